/*
 * Starts an image pick for the poster. The result callback is registered on the fragment's result
 * host before the picker opens, so the chosen file reaches PosterPickCallback.
 */
package app.lms;

import android.view.View;

import app.paths.DeviceUtils;
import app.paths.ResultActivity;
import app.paths.ResultHost;

public final class PosterPickClickListener implements View.OnClickListener {
    public final PosterFragment poster;

    public PosterPickClickListener(PosterFragment poster) {
        this.poster = poster;
    }

    @Override
    public final void onClick(View v) {
        PosterFragment fragment = this.poster;
        ResultHost host = fragment.getProgressController();
        PosterPickCallback callback = new PosterPickCallback(this);
        // This is set before launching, so a result arriving at the host finds the callback
        // already in place.
        host.setResultCallback(callback);
        // From API 30 the launcher of a host that registers one is used. Other hosts and older
        // versions pick with request code 2345.
        if (DeviceUtils.isSdkAtLeast(30) && fragment.getHostActivity() instanceof ResultActivity) {
            var host2 = (ResultActivity) fragment.getHostActivity();
            var launcher = host2.pickLauncher;
            DeviceUtils.pickImageWithCallback(fragment.getHostActivity(), launcher);
        } else {
            DeviceUtils.pickImage(fragment.getHostActivity(), 2345);
        }
    }
}
