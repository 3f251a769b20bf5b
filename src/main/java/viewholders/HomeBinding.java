/*
 * Holds the root ConstraintLayout of the home layout and its nine buttons as final public fields.
 * These are set once through the constructor.
 */
package viewholders;

import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The views of fragment_home that HomeFragment binds by hand. The fields are fixed after
 * construction.
 */
public final class HomeBinding {
    /**
     * The inflated root view; every button below lives inside it.
     */
    public final ConstraintLayout rootView;
    public final Button btnAbout;
    public final Button btnDownloadFaoto;
    public final Button btnDownloadKE;
    public final Button btnDownloadTMB;
    public final Button btnExit;
    public final Button btnGuide;
    public final Button btnLoginSignup;
    public final Button btnSettings;
    public final Button btnStartPusher;

    /**
     * Stores each argument into its field with no checks, so a null view is kept as given.
     */
    public HomeBinding(ConstraintLayout rootView, Button btnAbout, Button btnDownloadFaoto, Button btnDownloadKE,
                       Button btnDownloadTMB, Button btnExit, Button btnGuide, Button btnLoginSignup,
                       Button btnSettings, Button btnStartPusher) {
        this.rootView = rootView;
        this.btnAbout = btnAbout;
        this.btnDownloadFaoto = btnDownloadFaoto;
        this.btnDownloadKE = btnDownloadKE;
        this.btnDownloadTMB = btnDownloadTMB;
        this.btnExit = btnExit;
        this.btnGuide = btnGuide;
        this.btnLoginSignup = btnLoginSignup;
        this.btnSettings = btnSettings;
        this.btnStartPusher = btnStartPusher;
    }
}
