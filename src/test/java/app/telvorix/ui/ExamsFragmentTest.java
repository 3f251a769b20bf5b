package app.telvorix.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import static app.lms.LmsScreenTest.findText;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.lms.LmsScreenTest;
import app.paths.BaseApplication;
import bravitra.routers.BraviTraLMSRouter;
import ir.apgol.sidaassistant.R;
import server.Request;
import testing.AppTest;

public class ExamsFragmentTest extends AppTest {

    @Test
    public void theTutorSeesHisOnlineExamsAndTheDetailsOfOne() {
        String user = LmsScreenTest.logIn();
        server.store().user(user, "exams").put("E1", Request.object("code", "E1", "title", "Midterm",
                "qcount", "12", "timer", "30", "try", "2"));
        BraviTraLMSRouter router = LmsScreenTest.openScreen().get();
        View screen = router.getWindow().getDecorView();
        String exams = BaseApplication.getStringOrEmpty(R.string.str_exams_list);
        waitFor(() -> findText(screen, exams) != null);
        findText(screen, exams).performClick();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return findText(screen, "Midterm") != null;
        });

        ((View) findText(screen, "Midterm").getParent()).performClick();
        AlertDialog actions = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        actions.getListView().performItemClick(null, 0, 0);
        AlertDialog details = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("12", ((android.widget.TextView) details.findViewById(R.id.TxtQCount)).getText().toString());
    }
}
