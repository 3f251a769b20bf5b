/*
 * Reopens the quick-register dialog after the name notice by posting
 * ReopenProfileDialogNameRunnable, which clicks the add button 250 ms later on the main handler.
 */
package telbeno.ui.profiles;

import android.content.DialogInterface;

import app.paths.DeviceUtils;

public final class RetryNameDialogListener implements DialogInterface.OnClickListener {

  public final NidSubmitListener nidListener;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    DeviceUtils.mainHandler.postDelayed(new ReopenProfileDialogNameRunnable(this), 250);
  }

  public RetryNameDialogListener(NidSubmitListener nidListener) {
    this.nidListener = nidListener;
  }
}
