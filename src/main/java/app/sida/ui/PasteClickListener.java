package app.sida.ui;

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
    // Needs a primary clip with a text item. getPrimaryClip returns null when the clipboard is
    // empty.
    final String pasteText = DeviceUtils.clipboardManager.getPrimaryClip()
    .getItemAt(0).getText().toString();
    editText.setText(pasteText);
	}
}
