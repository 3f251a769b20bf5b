/*
 * Shows the about layout and gives both social logo images one shared SocialLinkClickListener,
 * which handles taps on either logo.
 */
package bravitra.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import ir.apgol.sidaassistant.R;

import app.telvorix.ui.SocialLinkClickListener;

public class ActivityAbout extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bravitra_fragment_about);
        int[] socialButtons = {R.id.img_farsatech_telegram_logo, R.id.img_farsatech_whatsapp_logo};
        for (int viewId : socialButtons) {
            View content = this.findViewById(android.R.id.content);
            // Both ids must exist in the inflated layout, or findViewById returns null and the
            // call fails.
            content.findViewById(viewId).setOnClickListener(new SocialLinkClickListener());
        }
    }
}
