/*
 * Shows a versus dialog with the names and pictures for the first two strings taken from the
 * match. After three seconds on the main handler, it dismisses the dialog and starts the match on
 * the host. For a match whose length is 4, 8 or 10, no dialog is built and only the delayed start
 * happens. The constructor stores only the host and the match.
 */
package app.melsaro;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.paths.DeviceUtils;
import app.config.RaldaLiaApp;
import app.json.JsonUtils;
import app.profile.UserSession;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class VsDialogRunnable implements Runnable {
    public final HostActivity host;
    public final JSONObject match;

    @Override
    public final void run() {
        HostActivity hostActivity = this.host;
        JSONObject match = this.match;
        String[] stringArray = JsonUtils.toStringArray(match);
        AlertDialog dialog = null;
        if (match.length() != 4 && match.length() != 8 && match.length() != 10) {
            // The first two strings of the array are used as the two players' user codes for names
            // and pictures.
            String firstUserCode = stringArray[0];
            String secondUserCode = stringArray[1];
            AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
            // The dialog cannot be cancelled, so it stays up until the delayed dismiss.
            builder.setCancelable(false);
            View inflate = hostActivity.getLayoutInflater().inflate(R.layout.bravitra_games_vs_mode_single, null);
            View view = inflate.findViewById(R.id.inc_vs_p1);
            View view2 = inflate.findViewById(R.id.inc_vs_p2);
            UserSession profileModel = RaldaLiaApp.profileModel;
            String firstUserName = profileModel.getDisplayName(firstUserCode);
            String secondUserName = profileModel.getDisplayName(secondUserCode);
            ((TextView) view.findViewById(R.id.TxtUserName)).setText(firstUserName);
            profileModel.loadPictureFor(firstUserCode, (ImageView) view.findViewById(R.id.ImgUserProfile),
                    (ProgressBar) view.findViewById(R.id.PrgProfileImageDownload));
            ((TextView) view2.findViewById(R.id.TxtUserName)).setText(secondUserName);
            profileModel.loadPictureFor(secondUserCode, (ImageView) view2.findViewById(R.id.ImgUserProfile),
                    (ProgressBar) view2.findViewById(R.id.PrgProfileImageDownload));
            builder.setView(inflate);
            dialog = builder.create();
        }
        if (dialog != null) {
            dialog.show();
        }
        // A final copy lets the delayed runnable capture the dialog. It is null when no dialog was
        // built.
        final AlertDialog shownDialog = dialog;
        DeviceUtils.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shownDialog != null) {
                    shownDialog.dismiss();
                }
                // The match starts after the 3000 ms delay whether or not a dialog was shown.
                VsDialogRunnable.this.host.startMatch();
            }
        }, 3000L);
    }

    public VsDialogRunnable(final HostActivity hostActivity, String str, JSONObject jSONObject, final JSONObject jSONObject2, final boolean z) {
        this.host = hostActivity;
        this.match = jSONObject;
    }
}
