/*
 * Abstract base for push schedulers with a fixed label and lifecycle hooks that subclasses
 * implement, plus a static reader for the push interval in minutes, taken from a stored setting.
 */
package app.matches;

import app.config.RaldaLiaApp;
import app.storage.StringUtils;

// Base push scheduler
public abstract class PushScheduler {

    public final String label;

    public PushScheduler(String label) {
        this.label = label;
    }

    // Scheduler handles
    public abstract void onStart();

    public abstract void onStop();

    public abstract void onRefresh();

    public abstract void onSync();

    public abstract void onFinish();

    public abstract void onCancel();


    // Static Methods
    public static int getPushIntervalMinutes() {

        final int MIN_PUSH = 1;
        final int DEF_PUSH = 15;

        final int tmpPushInteval = StringUtils.toInt(RaldaLiaApp.dataModel.getStringValue("gaps_settings_tournament_match_results_push_time"));
        // Values below 1 fall back to 15 (DEF_PUSH times MIN_PUSH); a stored 30 gives 30, a stored
        // 0 gives 15.
        if (tmpPushInteval < MIN_PUSH) return DEF_PUSH * MIN_PUSH;
        else return tmpPushInteval;
    }

}
