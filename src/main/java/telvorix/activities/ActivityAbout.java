/*
 * About screen that replaces the base activity's content with its own layout and attaches a
 * separate SocialLinkClickListener to each of five logo images.
 */
package telvorix.activities;

import android.os.Bundle;

import ir.apgol.sidaassistant.R;

import app.telvorix.ui.SocialLinkClickListener;

public class ActivityAbout extends bravitra.activities.ActivityAbout {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telvorix_fragment_about);

        for (int id : new int[]{
                R.id.img_apgol_shad_logo,
                R.id.img_apgol_telegram_logo,
                R.id.img_apgol_whatsapp_logo,
                R.id.img_farsatech_telegram_logo,
                R.id.img_farsatech_whatsapp_logo}) {
            // The lookup runs under the content root, which holds the layout just set; if an id
            // were absent from that layout, findViewById would return null and this call would
            // throw.
            findViewById(android.R.id.content).findViewById(id).setOnClickListener(new SocialLinkClickListener());
        }
    }
}
