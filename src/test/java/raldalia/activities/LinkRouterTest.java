package raldalia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.config.RaldaLiaApp;
import testing.AppTest;

public class LinkRouterTest extends AppTest {

    /** A post's fallon link naming an activity opens it with the post's text, and the router closes. */
    @Test
    public void activitiesLinkOpensTheNamedScreenWithTheItemText() throws Exception {
        // The app is initialized before items are saved into the sync model.
        RaldaLiaApp.getApp().initApp();
        RaldaLiaApp.syncModel.saveObject("_Items", new JSONObject().put("code", "p7").put("discussion", "d1").put("category", "post")
                .put("text", "<p>Report</p>"));
        // target is the sync model's store name and item is the saved code, so the router can load
        // the item's text.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), LinkRouter.class).putExtra("link",
                "fallon://activities?activity=PdfCreator&target=" + RaldaLiaApp.syncModel.getStoreName() + "&item=p7");

        LinkRouter router = Robolectric.buildActivity(LinkRouter.class, link).setup().get();

        // The start happens during setup, so no wait is needed.
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(PdfCreator.class.getName(), next.getComponent().getClassName());
        assertEquals("<p>Report</p>", next.getStringExtra("pdf_creator_html_identifier"));
        assertTrue(router.isFinishing());

        // A later launch with only a data link opens that link, not the earlier one
        RaldaLiaApp.syncModel.saveObject("_Items", new JSONObject().put("code", "p8").put("discussion", "d1").put("category", "post")
                .put("text", "<p>Marks</p>"));
        // Same link with p8 in place of p7, given as the intent's data and without a link extra.
        Intent data = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getStringExtra("link").replace("p7", "p8")));
        router = Robolectric.buildActivity(LinkRouter.class, data).setup().get();
        // Expects p8's text, so the router must read this launch's data rather than the first
        // launch's link.
        assertEquals("<p>Marks</p>", shadowOf(router).getNextStartedActivity().getStringExtra("pdf_creator_html_identifier"));
    }
}
