/*
 * Robolectric tests that drive the messenger screen through its views while test data is written
 * straight into the server store's nested maps and reaches the app by SyncService syncs. Before
 * each test, two new users are created, friend gets the name Sara and private chats are switched
 * on. The app is then logged in as me with a session cookie and synced, and the test waits until
 * both the profile and that setting have arrived. The helpers build discussions on the server,
 * open the screen and the first chat, and pick popup menu items while idling the main looper.
 * Assertions read either ChatFragment's views or the server maps, and the activity controller is
 * kept in a static field that is torn down after every test.
 */
package app.chat.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import app.config.RaldaLiaApp;
import app.melsaro.GameFragmentBase;
import bravitra.routers.BraviTraMessengerRouter;
import ir.apgol.sidaassistant.R;
import raldalia.SyncService;
import raldalia.activities.LinkRouter;
import server.Request;
import server.Store;
import testing.AppTest;
import testing.FakeProvider;

/**
 * The messenger as the contacts screen opens it (BraviTraMessengerRouter), against the stand-in
 * server: me and friend are users, friend has a profile and the server allows private chats.
 */
public class MessengerTest extends AppTest {
    /**
     * Static so the static helpers open() and openFirstChat can set and use it. It stays null in
     * tests that never open the screen, which leave() checks before tearing it down.
     */
    static ActivityController<BraviTraMessengerRouter> screen;
    String me;
    String friend;
    /**
     * Code of friend's first message in the private chat. The "m1_" prefix plus my code keeps
     * message codes apart across test runs.
     */
    String first;

    @Before
    public void logIn() {
        Store store = server.store();
        // The number is 1000000 plus the floor of random times 8999999, which lies in
        // 1000000..9999998, so the code is "912" followed by seven digits. For example, random 0.5
        // gives 1000000 + 4499999 = 5499999 and the code "9125499999".
        me = store.newUser("912" + (1000000 + (int) (Math.random() * 8999999)));
        // The prefix 913 against 912 means friend and me never share a code, and at equal length
        // me always sorts first.
        friend = store.newUser("913" + (1000000 + (int) (Math.random() * 8999999)));
        first = "m1_" + me;
        store.user(friend, "profile").put("name", "Sara");
        // The nested maps are made on demand by child, so this works whether or not items,
        // messenger and settings exist yet.
        child(child(store.global("items"), "messenger"), "settings").put("android_messenger_private_allowed", "1");
        // The cookie must name my new session before initApp, so that the sync that follows runs
        // as me.
        RaldaLiaApp.defaultModel.cookie = Request.COOKIE + "=" + store.newSession(me, new LinkedHashMap<>());
        RaldaLiaApp.getApp().initApp();
        SyncService.requestSync(null);
        // Both conditions are needed: the profile code shows the login took effect, and the
        // setting shows the global settings were synced before any screen opens.
        waitFor(() -> me.equals(RaldaLiaApp.profileModel.getUserCode())
                && RaldaLiaApp.syncModel.getStringValue("android_messenger_private_allowed") != null);
        // The field is static and would keep the chat of the previous test; several tests assert
        // on it.
        ChatActivity.currentChatId = null;
    }

    @After
    public void leave() {
        // Pause, stop and destroy run in lifecycle order. blocksAUserFromTheRowMenu also calls
        // this in the middle of a test to restart the screen.
        if (screen != null)
            screen.pause().stop().destroy();
        screen = null;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> child(Map<String, Object> parent, String name) {
        // Returns the existing map under name, or stores and returns a new insertion-ordered one.
        // The cast is unchecked, so a non-map value under that name fails with a
        // ClassCastException.
        return (Map<String, Object>) parent.computeIfAbsent(name, n -> new LinkedHashMap<String, Object>());
    }

    static Map<String, Object> discussion(String key) {
        // Every discussion lives under global messenger/discussions, keyed by its discussion code.
        return child(child(server.store().global("messenger"), "discussions"), key);
    }

    String privateKey() {
        // The smaller code comes first, so both users get the same key. With me "9125499999" and
        // friend "9131234567" the key is "9125499999-9131234567".
        return me.compareTo(friend) < 0 ? me + "-" + friend : friend + "-" + me;
    }

    // The messages the server keeps for the private chat of me and friend
    Map<String, Object> privateChat() {
        Map<String, Object> chat = discussion(privateKey());
        // Both users are listed as members before the messages map is returned; tests count and
        // read that map to see what was sent.
        child(chat, "members").put(me, 1);
        child(chat, "members").put(friend, 1);
        return child(chat, "messages");
    }

    // A group or channel of friend's that I am a member of
    Map<String, Object> groupChat(String category) {
        // The code is the category followed by my code, so groupChat("Groups") gives "Groups" +
        // me. showsEveryDiscussionAsARow and aChannelOfAnotherOwnerIsReadOnly expect that value in
        // currentChatId.
        String code = category + me;
        Map<String, Object> chat = discussion(code);
        // Friend is the writer, so the chat belongs to another owner;
        // aChannelOfAnotherOwnerIsReadOnly depends on this.
        chat.put("chat", Request.object("code", code, "title", "Class " + me, "category", category,
                "writer", friend, "discussion", friend));
        child(chat, "members").put(me, 1);
        child(chat, "members").put(friend, 1);
        return chat;
    }

    // A message friend sent, kept by the server and handed to my next sync
    Map<String, Object> received(Map<String, Object> messages, String code, String to, Object... fields) {
        // Defaults are writer friend and create and edit times of 1000.
        Map<String, Object> message = Request.object("code", code, "writer", friend, "discussion", to,
                "category", "Message", "create", 1000, "edit", 1000);
        // Extra fields are read as key–value pairs, like the other Request.object calls, and
        // override the defaults. For example, "create", 1002 replaces 1000.
        message.putAll(Request.object(fields));
        messages.put(code, message);
        // The same map is also put in my own messenger messages and marked delivered, so my next
        // sync carries it and not only the discussion.
        child(child(server.store().user(me, "items"), "messenger"), "messages").put(code, message);
        server.store().user(me, "delivered").put(code, System.nanoTime());
        return message;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> last(Map<String, Object> messages) {
        // Relies on insertion order (child makes LinkedHashMaps), so the result is the message put
        // or sent last. An empty map throws ArrayIndexOutOfBoundsException.
        Object[] all = messages.values().toArray();
        return (Map<String, Object>) all[all.length - 1];
    }

    static ListView list(ChatFragment fragment) {
        // The discussion list is the first child of postsContainer. It is null when the container
        // is empty, which the leave and delete tests wait for.
        View content = fragment.postsContainer.getChildAt(0);
        return content == null ? null : (ListView) content.findViewById(R.id.Fallon_Layout_ListView);
    }

    // The messenger once its discussion list has come from the server
    static BraviTraMessengerRouter open() {
        // setup() drives the activity through create, start and resume in one call.
        screen = Robolectric.buildActivity(BraviTraMessengerRouter.class).setup();
        BraviTraMessengerRouter router = screen.get();
        // Waits for the fragment, the list, a non-empty adapter and a first row whose text is
        // something other than "-". Only then do tests read row texts.
        waitFor(() -> router.getChatFragment() != null && list(router.getChatFragment()) != null
                && !list(router.getChatFragment()).getAdapter().isEmpty()
                && !"-".equals(list(router.getChatFragment()).getAdapter().getItem(0).toString()));
        return router;
    }

    // Taps the first discussion of the list
    static ChatFragment openFirstChat(BraviTraMessengerRouter router) {
        ChatFragment fragment = router.getChatFragment();
        ListView list = list(fragment);
        // Clicks row 0 with a freshly built row view. The 400 ms idle lets posted and delayed
        // main-looper work run before the fragment is read. open() must have run first.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return fragment;
    }

    // Friend's first message, as my sync has stored it
    void firstMessageSynced() {
        // Put on the server, synced, then awaited in the local sync model, so the chat opens with
        // the message already stored.
        received(privateChat(), first, me, "text", "Hi there");
        SyncService.requestSync(null);
        waitFor(() -> RaldaLiaApp.syncModel.loadChatRecord(first) != null);
    }

    // The private chat with friend open, showing friend's first message
    ChatFragment chatWithMessage() {
        firstMessageSynced();
        return openFirstChat(open());
    }

    // Sends what is typed and waits until the server has it
    static void send(ChatFragment chat, String text, Map<String, Object> messages) {
        // The count is taken before the click and the wait is for exactly one more. messages must
        // be the server map the message goes to, or the wait never ends.
        int count = messages.size();
        chat.messageInput.setText(text);
        chat.sendButton.performClick();
        waitFor(() -> messages.size() == count + 1);
    }

    // Taps the text of a post and picks an item of the menu that opens
    static void pickFromText(ChatFragment chat, String code, int item) {
        // Tapping the text opens a popup menu; after the idle, the latest popup menu is that one.
        chat.findPostView(code).findViewById(R.id.TxtPostText).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        pick(ShadowPopupMenu.getLatestPopupMenu(), item);
    }

    // Long-presses the first discussion of the list and picks an item of the menu that opens
    static void pickFromRow(ChatFragment fragment, int item) {
        ListView list = list(fragment);
        // Calls the long-click listener directly on row 0 with a new row view; pick then runs the
        // chosen item and idles the looper.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        pick(ShadowPopupMenu.getLatestPopupMenu(), item);
    }

    // The line under the name in the first row of the list
    static String rowText(ChatFragment fragment) {
        ListView shown = list(fragment);
        // Null when there is no list or it is empty. Otherwise row 0 is rebuilt from the adapter
        // and its second line is read.
        return shown == null || shown.getAdapter().isEmpty() ? null : ((TextView) shown.getAdapter()
                .getView(0, null, shown).findViewById(R.id.TxtUserNumber)).getText().toString();
    }

    static void pick(PopupMenu popup, int item) {
        // Fires the menu's click listener with the item found by id, as a user's choice would,
        // then runs the work that item posted.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheDiscussionsOfTheServer() {
        received(privateChat(), first, me, "text", "Hi there");
        groupChat("Channels");
        ListView list = list(open().getChatFragment());
        // Rows follow the order of the server: the private chat is shown under friend's profile
        // name, and the channel under its title.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Sara", list.getAdapter().getItem(0).toString());
        assertEquals("Class " + me, list.getAdapter().getItem(1).toString());
    }

    @Test
    public void showsEveryDiscussionAsARow() {
        received(privateChat(), first, me, "text", "Hi there");
        groupChat("Channels");
        groupChat("Groups");
        ListView list = list(open().getChatFragment());
        waitFor(() -> list.getAdapter().getCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        // All three rows are laid out as children, and clicking the third opens the group, whose
        // code is "Groups" + me.
        assertEquals(3, list.getChildCount());
        list.performItemClick(list.getChildAt(2), 2, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("Groups" + me, ChatActivity.currentChatId);
    }

    @Test
    public void startsANewPrivateChatWithAContact() throws Exception {
        // The contacts screen keeps the phone's contacts that are users
        RaldaLiaApp.contentModel.applyItem(new JSONObject().put("contacts",
                new JSONObject().put("98-9130000000", new JSONObject().put("code", friend).put("name", "Sara"))));
        screen = Robolectric.buildActivity(BraviTraMessengerRouter.class).setup();
        ChatFragment chat = screen.get().getChatFragment();
        // me_discs.xml reads "{}" once an empty discussion list has been stored for me, since no
        // discussion exists yet.
        waitFor(() -> "{}".equals(RaldaLiaApp.syncModel.readFile("me_discs.xml")));
        chat.startNewChatButton.performClick();
        // The first item of the new-chat dialog starts the contacts screen in SELECT_MODE 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent contacts = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(RaldaLiaApp.contactsActivity.getName(), contacts.getComponent().getClassName());
        assertEquals(1, contacts.getIntExtra("SELECT_MODE", 0));

        // The contact choice is handed back through a static field that the screen reads when it
        // resumes, so pause then resume stands in for returning from the contacts screen.
        raldalia.activities.Contacts.selectedChatId = friend;
        screen.pause().resume();
        assertEquals(friend, ChatActivity.currentChatId);
        send(chat, "Hello Sara", privateChat());
        // For a private chat, the chat id and the stored discussion value are friend's code.
        assertEquals(friend, last(privateChat()).get("discussion"));
    }

    @Test
    public void loadsOlderMessagesAtTheTop() {
        // Adds m2..m12 with create 1002..1012. With first at 1000 the chat has 12 messages, of
        // which 10 are shown first.
        for (int i = 2; i <= 12; i++)
            received(privateChat(), "m" + i + "_" + me, me, "text", "Message " + i, "create", 1000 + i);
        ChatFragment chat = chatWithMessage();
        assertEquals(10, chat.postsContainer.getChildCount());
        // Reaching the top loads the 2 older ones, so the oldest, first, ends up at index 0.
        chat.scrollView.reachTopAction.run();
        assertEquals(12, chat.postsContainer.getChildCount());
        assertEquals(first, chat.postsContainer.getChildAt(0).getTag());
    }

    @Test
    public void sendsAMessageAndMarksItSent() {
        ChatFragment chat = chatWithMessage();
        assertEquals(friend, ChatActivity.currentChatId);
        assertNotNull(chat.findPostView(first));

        send(chat, "Hello Sara", privateChat());
        String code = (String) last(privateChat()).get("code");
        assertEquals("Hello Sara", last(privateChat()).get("text"));
        assertEquals(friend, last(privateChat()).get("discussion"));
        // Waits until the sent post is drawn fully opaque before checking that its sent mark is
        // visible.
        waitFor(() -> chat.findPostView(code) != null && chat.findPostView(code).getAlpha() == 1f);
        assertEquals(View.VISIBLE, chat.findPostView(code).findViewById(R.id.PostStatView_Sent).getVisibility());
    }

    @Test
    public void editsMyMessage() {
        ChatFragment chat = chatWithMessage();
        send(chat, "Helo", privateChat());
        String code = (String) last(privateChat()).get("code");
        waitFor(() -> chat.findPostView(code) != null);

        // Edit loads the old text into the input. Sending then changes the text of the same code,
        // and the view under that code shows the new text.
        pickFromText(chat, code, R.id.popup_action_edit);
        assertEquals("Helo", chat.messageInput.getText().toString());
        chat.messageInput.setText("Hello");
        chat.sendButton.performClick();
        waitFor(() -> "Hello".equals(last(privateChat()).get("text")) && chat.findPostView(code).getAlpha() == 1f);
        TextView text = chat.findPostView(code).findViewById(R.id.TxtPostText);
        assertEquals("Hello", text.getText().toString());
    }

    @Test
    public void repliesToAMessageOnce() {
        ChatFragment chat = chatWithMessage();
        // Reply shows the quote bar with the sender's name. Only the next send carries replay =
        // first; the one after carries none.
        pickFromText(chat, first, R.id.popup_action_replay);
        assertEquals(View.VISIBLE, chat.replyHolder.getVisibility());
        assertEquals("Sara", chat.replyNameText.getText().toString());

        send(chat, "Yes", privateChat());
        assertEquals(first, last(privateChat()).get("replay"));
        send(chat, "And more", privateChat());
        assertNull(last(privateChat()).get("replay"));
    }

    @Test
    public void jumpsToTheQuotedMessage() {
        // m2 quotes first. Clicking the quote in m2 gives first's view a background.
        received(privateChat(), "m2_" + me, me, "text", "See above", "replay", first);
        ChatFragment chat = chatWithMessage();
        View quote = chat.findPostView("m2_" + me).findViewById(R.id.Rel_PostReplayHolder);
        assertEquals(View.VISIBLE, quote.getVisibility());
        quote.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(chat.findPostView(first).getBackground());
    }

    @Test
    public void showsAndDownloadsAFileOfAMessage() {
        // The stored file name is the message code, two underscores, my code, two underscores and
        // notes.pdf. The post shows only "notes.pdf".
        String name = "m2_" + me + "__" + me + "__notes.pdf";
        server.store().putFile(name, new byte[]{1, 2, 3});
        received(privateChat(), "m2_" + me, me, "file", Request.object(name, Request.object("type", "application/pdf", "size", 3)));
        ChatFragment chat = chatWithMessage();
        TextView fileName = chat.findPostView("m2_" + me).findViewById(R.id.TxtFileName);
        assertEquals("notes.pdf", fileName.getText().toString());

        View row = fileName;
        // Climbs from the name to the nearest ancestor with a click listener. A file row without
        // one would reach a parent that is not a View and fail.
        while (!row.hasOnClickListeners())
            row = (View) row.getParent();
        row.performClick();
        File file = new File(RaldaLiaApp.storage.resolvePath(name, "application/pdf"));
        // The download is complete once the file at the storage path holds the 3 bytes put on the
        // server.
        waitFor(() -> file.length() == 3);
    }

    @Test
    public void opensTheAppLinkOfAMessage() {
        // The link field is a JSON string that maps each link to its button label, so one button
        // labelled Open is expected.
        received(privateChat(), "m2_" + me, me, "text", "Your results", "link",
                "{\"fallon://activities?activity=PdfCreator\":\"Open\"}");
        ChatFragment chat = chatWithMessage();
        LinearLayout links = chat.findPostView("m2_" + me).findViewById(R.id.Lin_PostLinkHolder);
        assertEquals("Open", ((Button) links.getChildAt(0)).getText().toString());
        links.getChildAt(0).performClick();
        Intent router = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(LinkRouter.class.getName(), router.getComponent().getClassName());
        // The started LinkRouter gets the link with target ChatStore and the message code
        // appended.
        assertTrue(router.getStringExtra("link").endsWith("&target=" + ChatStore.class.getName() + "&item=m2_" + me));
    }

    @Test
    public void aPricedMessageOpensOnceBought() {
        received(privateChat(), "m2_" + me, me, "text", "Solutions", "price", "500");
        ChatFragment chat = chatWithMessage();
        // A price of 500 makes m2 inaccessible, while first, which has no price, stays accessible.
        assertFalse(((app.messenger.MessagePostView) chat.findPostView("m2_" + me)).isAccessible());
        assertTrue(((app.messenger.MessagePostView) chat.findPostView(first)).isAccessible());
        // Bought on the site: the server lists it in my access
        child(child(server.store().user(me, "items"), "messenger"), "access").put("m2_" + me, 1);
        SyncService.requestSync(null);
        // After my access lists m2 and a sync runs, the local record of m2 becomes valid.
        waitFor(() -> RaldaLiaApp.syncModel.isValid(RaldaLiaApp.syncModel.loadChatRecord("m2_" + me)));
    }

    @Test
    public void heartsAMessage() {
        ChatFragment chat = chatWithMessage();
        View heart = chat.findPostView(first).findViewById(R.id.PostActionView_ReplayRight);
        // Clicked twice; the test expects the server message to end with a heart reaction under my
        // code.
        heart.performClick();
        heart.performClick();
        waitFor(() -> RaldaLiaApp.syncModel.loadChatRecord(first).has("reactions"));
        Map<?, ?> message = (Map<?, ?>) privateChat().get(first);
        assertEquals("heart", ((Map<?, ?>) message.get("reactions")).get(me));
    }

    @Test
    public void marksReceivedMessagesSeen() {
        chatWithMessage();
        // Opening the chat marks friend's message seen, both in the local record and on the
        // server.
        waitFor(() -> RaldaLiaApp.syncModel.loadChatRecord(first).has("seen"));
        assertTrue(((Map<?, ?>) privateChat().get(first)).containsKey("seen"));
    }

    @Test
    public void showsMessagesArrivingBySync() {
        ChatFragment chat = chatWithMessage();
        received(privateChat(), "m2_" + me, me, "text", "Are you there?");
        SyncService.requestSync(null);
        waitFor(() -> chat.findPostView("m2_" + me) != null);
        // The new message is added after first, at index 1, without reopening the chat.
        assertEquals(2, chat.postsContainer.getChildCount());
        assertEquals("m2_" + me, chat.postsContainer.getChildAt(1).getTag());
    }

    @Test
    public void blocksAUserFromTheRowMenu() {
        firstMessageSynced();
        ChatFragment fragment = open().getChatFragment();
        // Cleared and blocked, then unblocked, cleared and blocked again: each keeps both
        pickFromRow(fragment, R.id.action_menu_clean);
        waitFor(() -> "** Chat History Cleared **".equals(rowText(fragment)));
        pickFromRow(fragment, R.id.action_menu_block);
        waitFor(() -> "** You Blocked This User **".equals(rowText(fragment)));
        pickFromRow(fragment, R.id.action_menu_unblock);
        waitFor(() -> "** Chat History Cleared **".equals(rowText(fragment)));
        pickFromRow(fragment, R.id.action_menu_clean);
        pickFromRow(fragment, R.id.action_menu_block);
        waitFor(() -> "** You Blocked This User **".equals(rowText(fragment)));
        // The block entry is kept under me + "_" + friend in that order, not under the sorted
        // private key, and it lists me.
        Map<?, ?> settings = (Map<?, ?>) child(child(server.store().global("messenger"), "settings"), me + "_" + friend).get("block");
        assertTrue(settings.containsKey(me));
        // After a restart the menu offers Unblock and the chat still hides the cleared message
        leave();
        // A fresh screen must rebuild the blocked state from stored data, not from the destroyed
        // views.
        BraviTraMessengerRouter router = open();
        ListView list = list(router.getChatFragment());
        assertEquals("** You Blocked This User **", rowText(router.getChatFragment()));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_menu_unblock));
        // The cleared message stays hidden after the restart as well.
        assertNull(openFirstChat(router).findPostView(first));
    }

    @Test
    public void leavesAGroupFromTheRowMenu() {
        Map<String, Object> group = groupChat("Groups");
        ChatFragment fragment = open().getChatFragment();
        pickFromRow(fragment, R.id.action_menu_leave);
        // Leaving removes me from the group's members on the server. The list then goes away
        // because no discussions are left.
        waitFor(() -> !child(group, "members").containsKey(me));
        waitFor(() -> list(fragment) == null);
    }

    @Test
    public void deletesAPrivateChatFromTheRowMenu() {
        received(privateChat(), first, me, "text", "Hi there");
        ChatFragment fragment = open().getChatFragment();
        pickFromRow(fragment, R.id.action_menu_delete);
        waitFor(() -> list(fragment) == null);
        // Deleting takes me out of the private discussion's members on the server.
        assertFalse(child(discussion(privateKey()), "members").containsKey(me));
    }

    @Test
    public void clearsThePrivateHistoryFromTheRowMenu() {
        firstMessageSynced();
        BraviTraMessengerRouter router = open();
        pickFromRow(router.getChatFragment(), R.id.action_menu_clean);
        waitFor(() -> "** Chat History Cleared **".equals(rowText(router.getChatFragment())));
        ChatFragment chat = openFirstChat(router);
        assertNull(chat.findPostView(first));
        // A message friend sends after the clear comes alone with the next sync
        received(privateChat(), "m2_" + me, me, "text", "Back", "create", System.currentTimeMillis() / 1000 + 2);
        SyncService.requestSync(null);
        waitFor(() -> chat.findPostView("m2_" + me) != null);
        assertNull(chat.findPostView(first));
    }

    @Test
    public void pullingTheListDownSyncsIt() {
        received(privateChat(), first, me, "text", "Hi there");
        ChatFragment fragment = open().getChatFragment();
        // The group is added after the list was loaded, so only the refresh can bring the count to
        // 2.
        groupChat("Groups");
        TextView message = fragment.findViewById(R.id.TxtViewRefreshMsg3);
        long now = SystemClock.uptimeMillis();
        // the pull starts over the list's row, which takes touches
        for (int y : new int[]{0, 20, 30, 200, 210})
            fragment.scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 5, y, 0));
        assertEquals(fragment.getString(R.string.str_releaseToRefresh), message.getText().toString());
        fragment.scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 210, 0));
        assertEquals(fragment.getString(R.string.str_refreshing), message.getText().toString());
        waitFor(() -> list(fragment) != null && list(fragment).getAdapter().getCount() == 2);
    }

    @Test
    public void aDragDownOnAScrolledListScrollsIt() {
        // Fourteen groups make the list scrollable, and selecting row 10 scrolls it away from the
        // top.
        for (int i = 0; i < 14; i++)
            groupChat("Groups" + i);
        ChatFragment fragment = open().getChatFragment();
        ListView list = list(fragment);
        waitFor(() -> list.getAdapter().getCount() == 14);
        list.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        int shown = list.getFirstVisiblePosition();
        // the drag starts over a row of the scrolled list
        long now = SystemClock.uptimeMillis();
        // The same downward drag over a scrolled list moves the list back toward the top instead
        // of starting a refresh, so the message stays pull-to-refresh.
        for (int y : new int[]{50, 70, 80, 250, 260})
            fragment.scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now, y == 50 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 5, y, 0));
        assertEquals(fragment.getString(R.string.str_pullToRefresh), ((TextView) fragment.findViewById(R.id.TxtViewRefreshMsg3)).getText().toString());
        assertTrue(list.getFirstVisiblePosition() < shown);
    }

    @Test
    public void theNewestPostEndsAboveTheButtonAndTheInput() {
        // m2..m10 plus first make 10 messages, all within the 10 shown first, so m10 is the newest
        // post drawn.
        for (int i = 2; i <= 10; i++)
            received(privateChat(), "m" + i + "_" + me, me, "text", "Message " + i, "create", 1000 + i);
        ChatFragment chat = chatWithMessage();
        // scrolled to the bottom
        chat.scrollView.scrollTo(0, chat.postsContainer.getHeight());
        View newest = chat.findPostView("m10_" + me), button = chat.findViewById(R.id.BtnPreparedMessages);
        int[] post = new int[2], messages = new int[2], input = new int[2], root = new int[2];
        newest.getLocationOnScreen(post);
        button.getLocationOnScreen(messages);
        chat.inputContainer.getLocationOnScreen(input);
        chat.getView().getLocationOnScreen(root);
        // Checks the vertical stacking: the newest post, then the prepared-messages button, then
        // the input, all within the fragment's root view.
        assertTrue(post[1] + newest.getHeight() <= messages[1]);
        assertTrue(messages[1] + button.getHeight() <= input[1]);
        assertTrue(input[1] + chat.inputContainer.getHeight() <= root[1] + chat.getView().getHeight());
    }

    @Test
    public void sendsAPreparedMessageWithAName() {
        ChatFragment chat = chatWithMessage();
        chat.findViewById(R.id.BtnPreparedMessages).performClick();
        assertTrue(BraviTraMessengerRouter.MessengerFragment.preparedMessages.visible);
        LinearLayout buttons = chat.findViewById(R.id.lin_prepared_messages_holder);
        // The first child with a tag is taken as a prepared message; children without a tag are
        // skipped.
        for (int i = 0; i < buttons.getChildCount(); i++)
            if (buttons.getChildAt(i).getTag() != null) {
                buttons.getChildAt(i).performClick();
                break;
            }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is the name field; the sent text must contain the typed name in single
        // quotes.
        EditText name = (EditText) shadowOf(dialog).getView();
        name.setText("Ali");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> privateChat().size() == 2);
        assertTrue(((String) last(privateChat()).get("text")).contains("'Ali'"));
    }

    @Test
    public void challengesToAQuickGame() {
        // The static game name is read when the challenge is sent. The stored game_filter joins my
        // code and friend's code.
        GameFragmentBase.currentGameName = "chess";
        ChatFragment chat = chatWithMessage();
        chat.findViewById(R.id.OptionQuickGame).performClick();
        waitFor(() -> privateChat().size() == 2);
        assertEquals("chess", last(privateChat()).get("quick_game"));
        assertEquals(me + "_" + friend, last(privateChat()).get("game_filter"));
        View bubble = chat.postsContainer.getChildAt(chat.postsContainer.getChildCount() - 1);
        // The last post is drawn as a QuickGameItemView, whose game name ends with ": chess".
        assertTrue(bubble instanceof BraviTraMessengerRouter.QuickGameItemView);
        assertTrue(((TextView) bubble.findViewById(R.id.TxtGameName)).getText().toString().endsWith(": chess"));
    }

    @Test
    public void sharesMyProfilePicture() throws Exception {
        server.store().user(me, "profile").put("pictures", Request.object("p_" + me + ".png",
                Request.object("size", 3, "type", "image/png")));
        ChatFragment chat = chatWithMessage();
        chat.findViewById(R.id.OptionProfile).performClick();
        waitFor(() -> privateChat().size() == 2);
        assertEquals(chat.getString(R.string.str_my_profile_is_a_gift_to_you), last(privateChat()).get("text"));
        // file_link is a JSON string whose first key is the picture link, sized with iwidth:150.
        String link = new JSONObject((String) last(privateChat()).get("file_link")).keys().next();
        assertTrue(link.contains("/user/profile/picture/p_" + me + ".png/iwidth:150"));
    }

    /** The phone's contacts, as the contacts app hands a picked one back. */
    public static final class PhoneContacts extends FakeProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns the same single row for any uri or selection, number first and name second.
            // The projection must have exactly two columns, or MatrixCursor.addRow throws
            // IllegalArgumentException.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"0912 123 4567", "Ali"});
            return cursor;
        }
    }

    @Test
    public void sharesAPhoneContact() {
        // Registered under the contacts authority, so queries on the picked contact's uri reach
        // PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        ChatFragment chat = chatWithMessage();
        chat.findViewById(R.id.OptionContact).performClick();
        Intent pick = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns a picked contact's data uri as the contacts app would. The test expects "0912
        // 123 4567" to be stored as "98-9121234567" and shown as "+98 9121234567".
        shadowOf(screen.get()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        waitFor(() -> privateChat().size() == 2);
        assertEquals("98-9121234567", last(privateChat()).get("contact_number"));

        View card = chat.postsContainer.getChildAt(chat.postsContainer.getChildCount() - 1);
        assertEquals("Ali", ((TextView) card.findViewById(R.id.TxtUserName)).getText().toString());
        assertEquals("+98 9121234567", ((TextView) card.findViewById(R.id.TxtUserNumber)).getText().toString());
    }

    @Test
    public void showsAContactWhoseNumberHasNoCountryPart() {
        // A number stored without the "98-" part is shown with only a "+" in front.
        received(privateChat(), first, me, "contact_share", "1", "contact_name", "Ali", "contact_number", "09121234567");
        SyncService.requestSync(null);
        waitFor(() -> RaldaLiaApp.syncModel.loadChatRecord(first) != null);
        ChatFragment chat = openFirstChat(open());
        View card = chat.postsContainer.getChildAt(chat.postsContainer.getChildCount() - 1);
        assertEquals("+09121234567", ((TextView) card.findViewById(R.id.TxtUserNumber)).getText().toString());
    }

    @Test
    public void aChannelOfAnotherOwnerIsReadOnly() {
        groupChat("Channels");
        ChatFragment chat = openFirstChat(open());
        assertEquals("Channels" + me, ChatActivity.currentChatId);
        // The input is hidden because the channel's writer is friend, not me.
        assertEquals(View.GONE, chat.inputContainer.getVisibility());
    }

    @Test
    public void aRefusedMessageIsMarkedFailed() {
        Map<String, Object> group = groupChat("Groups");
        ChatFragment chat = openFirstChat(open());
        // Friend has put me out of the group meanwhile
        child(group, "members").remove(me);
        chat.messageInput.setText("Anyone?");
        chat.sendButton.performClick();
        View pending = chat.postsContainer.getChildAt(chat.postsContainer.getChildCount() - 1);
        String tag = (String) pending.getTag();
        // The pending post keeps its tag and turns fully opaque, while no message reaches the
        // group on the server.
        waitFor(() -> pending.getAlpha() == 1f);
        assertEquals(tag, pending.getTag());
        assertTrue(child(group, "messages").isEmpty());
    }

    @Test
    public void aUserWithoutDiscussionsIsNotAskedAgain() {
        screen = Robolectric.buildActivity(BraviTraMessengerRouter.class).setup();
        ChatFragment fragment = screen.get().getChatFragment();
        waitFor(() -> "{}".equals(RaldaLiaApp.syncModel.readFile("me_discs.xml")));
        // Even after 600 ms more, no rows are built once the empty list is stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, fragment.postsContainer.getChildCount());
    }

    @Test
    public void backLeavesTheChatThenTheScreen() {
        ChatFragment chat = chatWithMessage();
        // The first back closes the open chat, clears currentChatId and shows the list again; the
        // second back finishes the activity.
        screen.get().onBackPressed();
        assertNull(ChatActivity.currentChatId);
        assertNotNull(list(chat));
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
    }
}
