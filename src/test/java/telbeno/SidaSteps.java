package telbeno;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import app.config.RaldaLiaApp;
import ir.apgol.sidaassistant.R;
import raldalia.SyncService;
import raldalia.activities.Registeration;
import server.StandInServer;

/**
 * Steps the sida tests share: logging in through the registration screen, syncing the server's
 * settings, answering dialogs.
 */
public final class SidaSteps {

    /** Logs the phone's user in (the account is made on the first login) and gives its code. */
    public static String logIn(StandInServer server, String phone) {
        Registeration registration = Robolectric.buildActivity(Registeration.class).setup().get();
        ((EditText) registration.findViewById(R.id.InpPhone_numb)).setText(phone);
        ((CheckBox) registration.findViewById(R.id.ChbxPrivacy)).performClick();
        registration.findViewById(R.id.BtnCheckNumber).performClick();
        clickAndWait(DialogInterface.BUTTON_POSITIVE);
        click(DialogInterface.BUTTON_POSITIVE);
        ((EditText) registration.findViewById(R.id.EdtTxt_OtpAccept)).setText(server.store().otp(phone));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        registration.findViewById(R.id.BtnSendOTP).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        click(DialogInterface.BUTTON_POSITIVE);
        return server.store().userByPhone(phone);
    }

    /** The main screen as the launcher opens it, once the app's modules are loaded. */
    public static ActivityController<MainActivity> openMain() {
        RaldaLiaApp.getApp().initApp();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Syncs the server's settings into the app and waits until the key has this value. */
    public static void sync(String key, String value) {
        RaldaLiaApp.getApp().initApp();
        SyncService.requestSync(null);
        waitFor(() -> value.equals(RaldaLiaApp.dataModel.getStringValue(key)));
    }

    public static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button of the latest dialog and waits for the next dialog (a server's answer). */
    public static void clickAndWait(int button) {
        AlertDialog before = dialog();
        before.getButton(button).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
