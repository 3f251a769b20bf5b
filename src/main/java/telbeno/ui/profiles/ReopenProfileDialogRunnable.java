package telbeno.ui.profiles;

import ir.apgol.sidaassistant.R;

/**
 * Reopens the dialog by simulating a tap on the plus sign, so the network check and field refill
 * run again.
 */
public final class ReopenProfileDialogRunnable implements Runnable {

  public final RetryNidDialogListener retryListener;

  @Override
  public final void run() {
    // Throws if binding was cleared before the delay ran out.
    retryListener.nidListener.addListener.profilesFragment.binding
      .getLayout()
      .findViewById(R.id.ImgPlusSign)
      .performClick();
  }

  public ReopenProfileDialogRunnable(RetryNidDialogListener retryListener) {
    this.retryListener = retryListener;
  }
}
