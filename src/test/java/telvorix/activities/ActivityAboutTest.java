/*
 * Checks that clicking the logo on the about screen puts the text of that view's tag on the
 * clipboard as the first clip item.
 */
package telvorix.activities;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;

import ir.apgol.sidaassistant.R;
import testing.AppTest;

/**
 * The about screen: each logo copies its id.
 */
public class ActivityAboutTest extends AppTest {

    @Test
    public void logosCopyTheirId() {
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        about.findViewById(R.id.img_farsatech_whatsapp_logo).performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        // Comparing with the tag itself keeps the test from depending on the tag's value.
        assertEquals(about.findViewById(R.id.img_farsatech_whatsapp_logo).getTag().toString(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
