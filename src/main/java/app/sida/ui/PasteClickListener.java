/*
 * Copies the text of the first item in the primary clip of the shared DeviceUtils.clipboardManager
 * into the given EditText. The field is left untouched when there is no clip or that item has no
 * text.
 */
package app.sida.ui;

import android.content.ClipData;
import android.view.View;
import android.widget.EditText;

import app.paths.DeviceUtils;

public final class PasteClickListener
implements View.OnClickListener {
  private final EditText editText;
  public PasteClickListener(EditText editText) {
    this.editText = editText;
  }
		
	@Override
	public final void onClick(View view) {
    final ClipData clip = DeviceUtils.clipboardManager.getPrimaryClip();
    if (clip == null || clip.getItemAt(0).getText() == null) {
      return;
    }
    final String pasteText = clip.getItemAt(0).getText().toString();
    editText.setText(pasteText);
	}
}
