/*
 * Runs press-to-record: pressing the button starts a MediaRecorder writing microphone audio to a
 * new file, and lifting or cancelling stops and releases it. The live recorder and the output path
 * are kept in the static DeviceUtils.mediaRecorder and DeviceUtils.clipboardText, which
 * AudioRecorderDialog's accept button reads. The timer is a main-handler runnable that reposts
 * itself each second and keeps its count in the timer view's tag. Stopping sets that tag to
 * "finish", which the next tick resets to null before ending. onTouch returns false in every case,
 * so the button's own touch handling still runs.
 */
package app.sida.ui;

import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ir.apgol.sidaassistant.R;

import app.paths.DeviceUtils;
import app.storage.StorageHelper;

public final class RecordTouchListener
implements View.OnTouchListener {
  private final TextView timerView;

	public RecordTouchListener(TextView timerView) {
    this.timerView = timerView;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		final int action = event.getActionMasked();
		final TextView	txtTimer = this.timerView;
		
		switch (action) {
			case MotionEvent.ACTION_DOWN:
      // Each press names a new file by the current time in seconds, as Rec_<seconds>.mp3, though
      // the content is AAC in an MPEG-4 container.
      final String outputFile = AppStorage
      .getFilePath("Rec_" + DeviceUtils.currentTimeSeconds() + ".mp3");
			// Deletes the previous take that was never accepted before its path is replaced, so it
			// doesn't linger once the next one starts.
			StorageHelper.deleteFile(DeviceUtils.clipboardText);
			DeviceUtils.clipboardText = outputFile;

			DeviceUtils.mediaRecorder = new MediaRecorder();
			DeviceUtils.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			DeviceUtils.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			DeviceUtils.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			DeviceUtils.mediaRecorder.setOutputFile(outputFile);

			try {
        DeviceUtils.mediaRecorder.prepare();
				DeviceUtils.mediaRecorder.start();
			}
      catch (Exception e) {
				// On a failed prepare or start the path is cleared and the recorder released, so
				// accepting delivers nothing and no recording state is shown.
				DeviceUtils.clipboardText = null;
				DeviceUtils.mediaRecorder.release();
				DeviceUtils.mediaRecorder = null;
				return false;
			}
			view.setBackgroundResource(R.drawable.shape_circle_bordered_darkred_8dp_background_lightred);
			((Button) view).setText(R.string.str_recording);

			txtTimer.setText("00:00");

			// Ticks the mm:ss timer every second until the tag is set to "finish"
			DeviceUtils.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						Object tag = txtTimer.getTag();
						if (tag == null) tag = "0";

						final String val = tag.toString();

						if (val.equals("finish")) {
							txtTimer.setTag(null);
							return;
						}

						// The tag holds the seconds shown so far; e.g. tag 59 becomes 60, giving
						// minute 1 and second 0, shown as 01:00.
						int time = Integer.valueOf
                       (tag.toString());

						++time;

						final int minute = time / 60;
						final int second = time - minute * 60;

						txtTimer.setText((minute <= 9 ? "0" : "") + minute + ":" + (second <= 9 ? "0" : "") + second);
						txtTimer.setTag(time);

						DeviceUtils.mainHandler
            .postDelayed(this, 1000);
					} catch (Exception e) {

					}
				}
			}, 1000);
				break;

			// Any failure while stopping is ignored and the button still resets. A failed stop
			// drops the recording's file and path, and the recorder is still released.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// With no live recorder, as after a failed start, the button and the timer tag are
				// left unchanged.
				if (DeviceUtils.mediaRecorder == null) break;
				try {
					DeviceUtils.mediaRecorder.stop();
				}
				catch (Exception e) {
					StorageHelper.deleteFile(DeviceUtils.clipboardText);
					DeviceUtils.clipboardText = null;
				}
				try {
					DeviceUtils.mediaRecorder.reset();
					DeviceUtils.mediaRecorder.release();
					DeviceUtils.mediaRecorder = null;
        }
        catch (Exception e) { }
				view.setBackgroundResource(R.drawable.shape_circle_bordered_white_8dp_background_white);
				((Button) view).setText(R.string.str_record_again);
				
				txtTimer.setTag("finish");
			break;
		}

		return false;
	}
}
