/*
 * Runnable that initApp posts to start SyncService and then broadcast the network-connected
 * action.
 */
package app.config;

import raldalia.SyncService;

import android.content.Intent;

public final class SyncStarter implements Runnable {
   @Override
   public final void run() {
      RaldaLiaApp app = RaldaLiaApp.getApp();
      RaldaLiaApp serviceContext = RaldaLiaApp.getApp();
      // Each getApp call returns the same application instance, which both starts the service and
      // sends the broadcast.
      app.startService(new Intent(serviceContext, SyncService.class));
      app = RaldaLiaApp.getApp();
      app.sendBroadcast(new Intent("ir.farsatech.adk.networkconnected.action"));
   }
}
