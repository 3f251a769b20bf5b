/*
 * Drives the friendly-invites screen of HostActivity against the test server. The tests cover
 * sending an invite to a contact picked on the contacts screen, recalling an accepted invite into
 * a match, rejecting a received invite, paging received invites, deleting an expired one, and the
 * toast shown when the server refuses an invite. Each test sets up server state through the
 * inherited send helper or by writing into the server store, opens the host, and then waits on an
 * invites list. The row helper is where the tests synchronise: it blocks until a list shows
 * exactly one invite with a given status text, then hands back that row for its buttons to be
 * clicked.
 */
package app.melsaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import app.config.RaldaLiaApp;

import ir.apgol.sidaassistant.R;

/**
 * The RealTabHost shadows make TabHost run its real code, so the invites screen's tabs get their
 * indicators.
 */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class FriendlyOffersTest extends GamesTestBase {

    // Waits until listId holds a FriendlyOffersFragment.InvitesAdapter with exactly one item whose
    // TxtInviteStat reads status, so an extra or missing invite makes the wait time out. The
    // returned row is built afresh by the adapter's getView with no view to reuse, not taken from
    // the ListView's children, and clicks on it go to the listeners that getView binds.
    private static View row(HostActivity host, int listId, String status) {
        ListView list = host.findViewById(listId);
        // The adapter type is checked as well as the count because the list can hold another
        // adapter, as the expired-invite test relies on once its only row is deleted.
        waitFor(() -> list.getAdapter() instanceof FriendlyOffersFragment.InvitesAdapter && list.getAdapter().getCount() == 1
                && ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.TxtInviteStat)).getText().toString().equals(status));
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void sendsAnInviteToThePickedContact() {
        ActivityController<HostActivity> controller = openHost(null);
        HostActivity host = controller.get();
        // The permission is granted after setup and before the click, so the send button goes on
        // to open the contacts screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        host.findViewById(R.id.btnSendInvite).performClick();
        // The started intent is only inspected: it must target the contacts activity in
        // SELECT_MODE, and it is never launched.
        Intent contacts = shadowOf(host).getNextStartedActivity();
        assertEquals(quavotec.activities.Contacts.class.getName(), contacts.getComponent().getClassName());
        assertTrue(contacts.getBooleanExtra("SELECT_MODE", false));

        // The device's contacts screen hands the pick back in selectedContact.
        raldalia.activities.Contacts.selectedContact = rival;
        // Pausing and resuming stands for coming back from the contacts screen, and the invite to
        // selectedContact is sent from that resume.
        controller.pause().resume();

        // Only the wait matters here: the sent row must appear, and the returned view is unused.
        row(host, R.id.LstMyGameOffers, host.getString(R.string.str_online_games_invite_stat_sended));
        Map<String, Object> invite = null;
        // Scans the server's invites for the one whose writer is me; with several, the last one
        // seen wins, and with none, invite stays null and the asserts below fail.
        for (Object value : server.store().global("invites").values()) {
            if (me.equals(((Map<?, ?>) value).get("writer"))) {
                invite = (Map<String, Object>) value;
            }
        }
        // The picked contact becomes the invite's discussion, and the game comes from the GameName
        // extra "chess" that openHost sets.
        assertEquals(rival, invite.get("discussion"));
        assertEquals("chess", invite.get("game"));
    }

    @Test
    public void recallingAnAcceptedInviteOpensTheMatch() throws Exception {
        String code = acceptedInvite();
        HostActivity host = openHost(null).get();

        // On an accepted invite, BtnAccept_Resend is labelled recall.
        View row = row(host, R.id.LstMyGameOffers, host.getString(R.string.str_online_games_invite_stat_accepted));
        Button recall = row.findViewById(R.id.BtnAccept_Resend);
        assertEquals(host.getString(R.string.str_recall), recall.getText().toString());
        recall.performClick();

        // The recall is done once the server marks the invite with execute and the host sets
        // pendingGame; the match record is keyed me_rival with me as p1.
        waitFor(() -> serverRecord("invites", code).containsKey("execute") && HostActivity.pendingGame != null);
        assertEquals(me, serverRecord("matches", me + "_" + rival).get("p1"));
        // The players are shown for 3 s, then the match's turn begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // matchCode has the same me_rival form as the server's match key.
        waitFor(() -> host.getScreen() instanceof HostActivity.GameScreen);
        assertEquals(me + "_" + rival, host.matchCode);
    }

    @Test
    public void aReceivedInviteCanBeRejected() throws Exception {
        // The invite comes from the rival's session, so it reaches me as a received invitation.
        String code = send(rivalSession, "Matches/Invite", "game=chess&type=single&opponent=" + me + "&text=Play").getString("code");
        HostActivity host = openHost(null).get();

        View row = row(host, R.id.LstMyGameInvitations, host.getString(R.string.str_online_games_invite_stat_received));
        Button reject = row.findViewById(R.id.BtnReject_Delete_Cancel);
        assertEquals(host.getString(R.string.str_reject), reject.getText().toString());
        // A received row offers reject on one button and deal on the other.
        assertEquals(host.getString(R.string.str_deal), ((Button) row.findViewById(R.id.BtnAccept_Resend)).getText().toString());
        reject.performClick();

        // The row turns to rejected, and the server keeps the refusal as rejected = 1 on the
        // invite record.
        row(host, R.id.LstMyGameInvitations, host.getString(R.string.str_online_games_invite_stat_rejected));
        assertEquals(1, serverRecord("invites", code).get("rejected"));
    }

    @Test
    public void loadMoreAddsTheNextInvitesBelowTheShownOnes() throws Exception {
        // Six invites, one more than the five the list shows at first.
        String[] codes = new String[6];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = send(rivalSession, "Matches/Invite", "game=chess&type=single&opponent=" + me + "&text=Play").getString("code");
        }
        HostActivity host = openHost(null).get();
        ListView invites = host.findViewById(R.id.LstMyGameInvitations);
        // All six must be in syncModel on the device while only five are listed; the count is
        // asserted right after the click with no wait, so load-more adds the sixth within the
        // click.
        waitFor(() -> java.util.Arrays.stream(codes).allMatch(code -> RaldaLiaApp.syncModel.loadChatRecord(code) != null)
                && invites.getAdapter() != null && invites.getAdapter().getCount() == 5);
        host.findViewById(R.id.ImgLoadInvites).performClick();
        assertEquals(6, invites.getAdapter().getCount());
    }

    @Test
    public void anExpiredInvitationCanBeDeleted() {
        // Times are in seconds: old is 1000 s before now, so the invite is already past its time
        // when the screen opens.
        long old = System.currentTimeMillis() / 1000 - 1000;
        Map<String, Object> invite = new java.util.LinkedHashMap<>();
        // The record is built as a sent invite from the rival to me, with its code equal to its
        // store key "old" + old.
        for (Object[] field : new Object[][]{{"code", "old" + old}, {"writer", rival}, {"discussion", me}, {"category", "Invites"},
                {"game", "chess"}, {"type", "single"}, {"text", "Play"}, {"create", old}, {"edit", old}, {"sent", 1}}) {
            invite.put((String) field[0], field[1]);
        }
        server.store().global("invites").put("old" + old, invite);
        // The poll keeps it; the expired tab shows it when the screen is opened again.
        openHost(null);
        // The second host must be built only after the poll has stored the record on the device.
        waitFor(() -> RaldaLiaApp.syncModel.loadChatRecord("old" + old) != null);
        HostActivity host = openHost(null).get();

        View row = row(host, R.id.LstMyExpiredInvitations, host.getString(R.string.str_online_games_invite_stat_expired));
        // An expired row offers send again on BtnAccept_Resend, and its other button deletes.
        assertEquals(host.getString(R.string.str_online_games_invite_send), ((Button) row.findViewById(R.id.BtnAccept_Resend)).getText().toString());
        row.findViewById(R.id.BtnReject_Delete_Cancel).performClick();

        ListView expired = host.findViewById(R.id.LstMyExpiredInvitations);
        // The test reads the map it put in the store, which the server marks deleted; the expired
        // list also drops its InvitesAdapter once its only row is gone.
        waitFor(() -> invite.containsKey("deleted") && !(expired.getAdapter() instanceof FriendlyOffersFragment.InvitesAdapter));
    }

    @Test
    public void anInviteTheServerRefusesIsReported() {
        ActivityController<HostActivity> controller = openHost(null);
        // "nobody" is not a user made by the store, so the server refuses the invite sent on
        // resume.
        raldalia.activities.Contacts.selectedContact = "nobody";
        controller.pause().resume();

        // The refusal shows as a str_request_faild toast.
        waitFor(() -> controller.get().getString(R.string.str_request_faild).equals(ShadowToast.getTextOfLatestToast()));
    }
}
