/*
 * Wraps a call to the pusher's continuePushing() as a Runnable, so the next step of the
 * points-pushing flow can be posted or handed over as a callback.
 */
package app.sida.listeners;

import telvorix.activities.ActivitySidaPointsPusher;

/** Runnable that continues the points-pusher flow. */
public final class PointsPusherRunner implements Runnable {

    public final ActivitySidaPointsPusher pusher;

    public PointsPusherRunner(ActivitySidaPointsPusher pusher) {
        this.pusher = pusher;
    }

    @Override
    public final void run() {
        pusher.continuePushing();
    }
}
