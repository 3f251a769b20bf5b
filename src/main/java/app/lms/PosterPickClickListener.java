package app.lms;

import android.view.View;

import app.config.SimpleRouterActivity;
import app.paths.BaseResultActivity;
import app.paths.DeviceUtils;

public final class PosterPickClickListener implements View.OnClickListener {
    public final PosterFragment poster;

    public PosterPickClickListener(PosterFragment poster) {
        this.poster = poster;
    }

    @Override
    public final void onClick(View v) {
        PosterFragment fragment = this.poster;
        BaseResultActivity host = fragment.getResultHost();
        PosterPickCallback callback = new PosterPickCallback(this);
        // The result callback is registered before the picker opens so the chosen image comes back
        // to this fragment.
        host.setResultCallback(callback);
        // From API 30 the host's registered launcher is used, so the host must be a
        // SimpleRouterActivity. Older versions pick with request code 2345.
        if (DeviceUtils.isSdkAtLeast(30)) {
            var host2 = (SimpleRouterActivity) fragment.getHostActivity();
            var launcher = host2.pickLauncher;
            DeviceUtils.pickImageWithCallback(fragment.getHostActivity(), launcher);
        } else {
            DeviceUtils.pickImage(fragment.getHostActivity(), 2345);
        }
    }
}
