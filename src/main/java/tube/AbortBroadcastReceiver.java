/*
 * Stops further delivery of any ordered broadcast it receives and leaves other broadcasts alone.
 */
package tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AbortBroadcastReceiver extends BroadcastReceiver {

  @Override
  public final void onReceive(Context context, Intent intent) {
    if (isOrderedBroadcast()) {
      abortBroadcast();
    }
  }
}
