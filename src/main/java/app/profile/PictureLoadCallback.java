/*
 * Resumes ProfileHelper.SyncReceiver.syncPending after refreshProfile finishes one user's fetch:
 * the code is dropped from the receiver's pending set and the sync loop runs again for the next
 * code.
 */
package app.profile;

import android.app.Activity;
import android.content.Context;

import java.util.Arrays;

import app.storage.ContextCallback;

/** Continues the pending profile sync once a profile fetch has finished. */
public final class PictureLoadCallback extends ContextCallback {
    public final ProfileHelper.SyncReceiver receiver;
    public final String pictureName;
    public final Activity activity;

    public PictureLoadCallback(ProfileHelper.SyncReceiver syncReceiver, Context context, String pictureName, Activity activity) {
        super(context);
        this.receiver = syncReceiver;
        this.pictureName = pictureName;
        this.activity = activity;
    }

    @Override
    public final void onText(String str) {
        ProfileHelper.SyncReceiver syncReceiver = receiver;
        syncReceiver.pending.remove(pictureName);
        syncReceiver.syncPending(activity);
    }

    /** Called when the profile fetch gave no usable profile. */
    @Override
    public final void onBytes(byte[] bytes) {
        ProfileHelper.SyncReceiver syncReceiver;
        byte[] falseBytes = "false".getBytes();
        String code = pictureName;
        // refreshProfile sends "false" when the reply didn't parse and "null" when it had no
        // Profile. "null", or any other bytes, drops the code and moves on, while "false" retries
        // the same fetch with this same callback.
        if (!Arrays.equals(bytes, falseBytes)) {
            syncReceiver = receiver;
            syncReceiver.pending.remove(code);
            syncReceiver.syncPending(activity);
        } else {
            ProfileHelper.refreshProfile(code, this);
        }
    }
}
