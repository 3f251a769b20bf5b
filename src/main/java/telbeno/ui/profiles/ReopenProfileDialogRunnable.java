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
    // Binding is cleared if the screen was left before the delay ran out.
    if (retryListener.nidListener.addListener.profilesFragment.binding == null) {
      return;
    }
    retryListener.nidListener.addListener.profilesFragment.binding
      .getLayout()
      .findViewById(R.id.ImgPlusSign)
      .performClick();
  }

  public ReopenProfileDialogRunnable(RetryNidDialogListener retryListener) {
    this.retryListener = retryListener;
  }
}
