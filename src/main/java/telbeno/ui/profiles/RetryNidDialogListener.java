/*
 * Reopens the quick-register dialog after the national-id notice by posting
 * ReopenProfileDialogRunnable, which clicks the add button 250 ms later on the main handler.
 */
package telbeno.ui.profiles;

import android.content.DialogInterface;

import app.paths.DeviceUtils;

public final class RetryNidDialogListener implements DialogInterface.OnClickListener {

  public final NidSubmitListener nidListener;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    DeviceUtils.mainHandler.postDelayed(new ReopenProfileDialogRunnable(this), 250);
  }

  public RetryNidDialogListener(NidSubmitListener nidListener) {
    this.nidListener = nidListener;
  }
}
