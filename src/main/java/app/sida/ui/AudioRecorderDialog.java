/*
 * Shows an Audio Recorder dialog whose record button is driven by RecordTouchListener while held,
 * with a timer text beside it. The recorded file's path passes through the static
 * DeviceUtils.clipboardText. The touch listener sets it when recording starts, and the accept
 * button reads it, hands it to the callback's onText and then clears it. With no recording, or a
 * failed one, the path is null and accepting does nothing.
 */
package app.sida.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.TextView;

import ir.apgol.sidaassistant.R;

import app.paths.DeviceUtils;
import app.storage.ContextCallback;

public final class AudioRecorderDialog
implements Runnable {
  public final Activity activity;
  public final ContextCallback callback;
  public AudioRecorderDialog(Activity activity, ContextCallback callback) {
    this.activity = activity;
    this.callback = callback;
  }

  @Override
  public final void run() {
    final Activity a = activity;

    final View recordLayout = a.getLayoutInflater()
    .inflate(R.layout.fallon_dialog_audio_recorder, null);

    final TextView txtTimer = (TextView) recordLayout
		.findViewById(R.id.TxtRecordAudioTimer);

    final Button	recordButton = (Button) recordLayout
		.findViewById(R.id.BtnRecordAudio);

    final OnTouchListener onTouchListener = new 
    RecordTouchListener(txtTimer);

		recordButton.setOnTouchListener(onTouchListener);

    final Builder audioRecorderBuilder = new AlertDialog.Builder(a);

    audioRecorderBuilder.setIcon(R.drawable.img_clipart_headphones);
		audioRecorderBuilder.setTitle("Audio Recorder");
		audioRecorderBuilder.setView(recordLayout);

    audioRecorderBuilder
		.setPositiveButton(R.string.str_accept_audio, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reads the path the touch listener stored; it stays null until a recording has
				// started.
				final String audioLink = DeviceUtils.clipboardText;

				if (audioLink == null) return;
				
				try {
					callback.onText(audioLink);
        } 
        catch (Exception ioe) {
          // An exception from the callback is rethrown unchecked, and the path below is then not
          // cleared.
          throw new RuntimeException(ioe);
        }
				// Cleared after delivery, so a later accept without a new recording sends nothing.
				DeviceUtils.clipboardText = null;
			}
		});
    audioRecorderBuilder.create().show();
  }
}
