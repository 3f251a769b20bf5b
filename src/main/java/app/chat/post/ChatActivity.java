/*
 * An abstract chat screen base. Once the app is initialized, it registers a contact-pick launcher
 * and shows the chat fragment a subclass supplies. While resumed, it listens for sync broadcasts
 * that refresh the discussion list, update sent posts, or add and update message views. The static
 * currentChatId links the parts: onResume sets it from Contacts.selectedChatId, back clears it,
 * and it decides which broadcasts, contact shares and profile-picture posts reach the open chat.
 * Contact picks and profile pictures become message JSON through the sync store and are shown as
 * pending messages only when their discussion is the open one.
 */
package app.chat.post;

import raldalia.activities.Contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;

import app.sida.ui.ViewUtils;

import app.config.RaldaLiaApp;
import app.config.DownloadItemBase;
import app.config.FragmentRouterActivity;
import app.config.ExamApiBase;
import app.config.ScrollToBottomTask;

import app.ui.LauncherActivity;

import ir.apgol.sidaassistant.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.paths.BaseApplication;
import app.paths.DeviceUtils;

import app.storage.StringUtils;
import app.storage.StorageHelper;

import app.profile.UserSession;

import app.messenger.MessagePostView;

import app.json.JsonUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentManager;

import org.json.JSONObject;

public abstract class ChatActivity extends FragmentRouterActivity {

    /**
     * Held statically: onResume creates and registers one only while this is null, and onPause
     * unregisters it and resets it so the next resume registers a fresh one.
     */
    public static BroadcastReceiver syncReceiver = null ;
    /**
     * Replaced on every onCreate that passes the initialization check, always wired to
     * contactPickCallback.
     */
    public static ActivityResultLauncher<Intent> resultLauncher = null ;
    /**
     * Time in seconds of the last accepted contact result; with last 99, a result at 100 gives 1,
     * not over 2, and is dropped, while one at 102 gives 3 and is kept.
     */
    public static long lastContactTime = 0 ;

    public static String sharedText ;

    /**
     * Turns a picked contact into a contact-share message; both the launcher and the legacy
     * onActivityResult deliver here, so both share the two-second guard.
     */
    public final ActivityResultCallback<ActivityResult> contactPickCallback = new ActivityResultCallback<ActivityResult>() {
        @Override
        public final void onActivityResult(ActivityResult result) {
            long now = StringUtils.currentTimeSeconds() ;
            ActivityResult data = result ;
            // ignore results arriving within two seconds of the previous one
            if (now - lastContactTime > 2)
                lastContactTime = now ;
            else
                return;

            // Only results whose string form mentions the contacts provider are handled; any other
            // result does nothing.
            if (data.toString().contains("com.android.contacts")) {
                Uri uri = data.getData().getData();
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

                // Only the number and display name columns are asked for.
                Cursor cursor = RaldaLiaApp.getApp().getContentResolver().query(uri, projection, null, null, null);

                // An empty or missing cursor skips message creation.
                if (cursor != null && cursor.moveToFirst()) {
                    // Any failure while reading columns or building the record is swallowed, so no
                    // message is added.
                    try {
                        int iNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int iName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        String contactNumber = cursor.getString(iNumber);
                        String contactName = cursor.getString(iName);

                        contactNumber = StringUtils.normalizeNumber(contactNumber);

                        // Random local id such as "contact_48213", used as the pending message
                        // key.
                        String id = "contact_" + StringUtils.randomInt(1000, 9999999);
                        // Each putValue result is kept as the record, so the three fields build on
                        // one chain.
                        JSONObject record = JsonUtils.putValue(new JSONObject(), "contact_share", "1");
                        record = JsonUtils.putValue(record, "contact_name", contactName);
                        record = JsonUtils.putValue(record, "contact_number", contactNumber);

                        ChatStore syncModel = RaldaLiaApp.syncModel;
                        // The store turns the payload into a message for currentChatId; the
                        // discussion read back from it decides whether it is shown.
                        record = syncModel.buildMessageJson(ChatActivity.this, currentChatId, id, record);
                        String chatCode = DownloadItemBase.getDiscussion(record);

                        // A pick made while no chat is open, or that resolves to another
                        // discussion, is not added to the view.
                        if (currentChatId != null && currentChatId.equals(chatCode))
                            getChatFragment().addPendingMessage(id, record);

                    } catch (Exception ignored) {
                    }
                }
                // Closed whenever the query returned a cursor, including when moveToFirst failed.
                if (cursor != null)
                    cursor.close();
            }
        }
    };

    /**
     * When the app is not initialized, super.onCreate still runs before redirecting to
     * LauncherActivity with this class's toString as a true extra, then the activity finishes.
     * Otherwise the launcher is registered before super.onCreate, as registerForActivityResult
     * must happen before the activity starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!RaldaLiaApp.initialized) {
            Intent intent = new Intent(this, LauncherActivity.class);
            intent.putExtra(ChatActivity.class.toString(), true);
            super.onCreate(savedInstanceState);
            startActivity(intent);
            finish();
            return;
        }
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        resultLauncher = registerForActivityResult(contract, contactPickCallback);
        super.onCreate(savedInstanceState);

        // Checked after super.onCreate; without a container only a toast is shown and no fragment
        // is added.
        if(routerContainer == null){
            BaseApplication.showLongToast(BaseApplication.getStringOrEmpty(R.string.messenger_router_not_suitable));
            return;
        }

        // createChatFragment is called twice, once for the null check, and the second instance is
        // the one shown.
        if (createChatFragment() != null)
            showFragment(createChatFragment());
    }

    public abstract ChatFragment createChatFragment() ;

    /**
     * Looks up the stored item for code and lets formatRequest strip its markers from e, or from
     * fallback when e is null.
     */
    @Override
    public final String buildMessage(String e, String fallback, String code) {
        JSONObject message = RaldaLiaApp.syncModel.getItem(code);
        e = formatRequest(e, fallback, message);
        return e;
    }

    @Override
    public String formatRequest(String e, String fallback, JSONObject message) {

        // A null e falls back to fallback. Then the "<code>__" and "<discussion>__" markers are
        // removed, so with code "42" and discussion "7", "42__7__hi" becomes "hi". A null code
        // returns early and leaves the discussion marker in place.
        if (e == null) e = fallback;
        String code = DownloadItemBase.getCode(message);
        if (code == null) return e;
        e = e.replace(code + "__", "");
        String discs = DownloadItemBase.getDiscussion(message);
        if (discs == null) return e;
        e = e.replace(discs + "__", "");

        return e;
    }


    @Override
    public final DownloadItemBase getSession() {
        return RaldaLiaApp.syncModel;
    }

    @Override
    public final ExamApiBase getApi() {
        return RaldaLiaApp.cacheModel;
    }

    /**
     * Casts whichever fragment is current, so callers expect the chat fragment to be the one
     * shown.
     */
    public final ChatFragment getChatFragment(){
        return (ChatFragment) getCurrentFragment();
    }

    /**
     * Id of the open discussion, null while the discussion list is shown.
     */
    public static String currentChatId = null;

    /**
     * Contact results arriving here are wrapped and passed to the same callback; everything else
     * goes to the default handling.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && data.toString().contains("com.android.contacts")) {
            ActivityResult resultData = new ActivityResult(resultCode, data);
            contactPickCallback.onActivityResult(resultData);
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onPause() {

        if (syncReceiver != null) {
            this.unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        if (syncReceiver == null) {
            syncReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Ordered broadcasts are aborted so later receivers don't get them; normal
                    // broadcasts pass through.
                    if (isOrderedBroadcast()) abortBroadcast();
                    ChatActivity e = ChatActivity.this;
                    if (intent.getExtras() == null) return;

                    Bundle arg = intent.getExtras();

                    // With no chat open, only extras carrying discs, items or profiles matter, and
                    // any one refreshes the list.
                    if(currentChatId == null) {
                        boolean success = arg.containsKey("discs") || arg.containsKey("items") || arg.containsKey("profiles") ;
                        if(success)
                            ((ChatFragment)e.getCurrentFragment()).showDiscussionList(true);
                        return;
                    }

                    // A Designation id with a failed flag marks that post failed; otherwise the
                    // code value becomes its new state; with neither, nothing changes.
                    String temp = "Designation" ;
                    if (arg.containsKey("Designation")) {
                        String rid = arg.getString(temp);
                        String type = arg.getString("code");
                        if (rid != null && arg.containsKey("failed")) {
                            e.getChatFragment().updateSentPost(rid, "failed");
                        } else if (rid != null && type != null) {
                            e.getChatFragment().updateSentPost(rid, type);
                        }
                    } else if (arg.containsKey("edit_message")) {
                        // Edits refresh the sent post with a null state.
                        String rid = arg.getString("edit_message");
                        if (rid == null) return;
                        e.getChatFragment().updateSentPost(rid, null);
                    } else if (arg.containsKey("updated_messages")) {
                        String[] items = arg.getStringArray("updated_messages");

                        if (items == null) return;

                        for (String id : items) {
                            ChatStore syncModel = RaldaLiaApp.syncModel;
                            JSONObject m = syncModel.loadChatRecord(id);
                            String cid = DownloadItemBase.getDiscussion(m);
                            // Records that are missing or lack a discussion are skipped.
                            if (m == null || cid == null) continue;
                            // own messages are filed under the writer's discussion
                            if (cid.equals(RaldaLiaApp.profileModel.getUserCode()))
                                cid = DownloadItemBase.getWriter(m);
                            // Only messages of the open chat touch the view: a missing view is
                            // created, appended, scrolled to after 200 ms and marked seen by its
                            // tag, while an existing view is updated in place.
                            if (cid != null && currentChatId.equals(cid)) {
                                MessagePostView pv = (MessagePostView) e.getChatFragment().findPostView(id);
                                if (pv == null) {
                                    View view = ((ChatFragment)e.getCurrentFragment()).createPostView(m);
                                    ((ChatFragment)e.getCurrentFragment()).postsContainer.addView(view);
                                    ChatFragment fragment = (ChatFragment) e.getCurrentFragment();
                                    DeviceUtils.mainHandler.postDelayed(new ScrollToBottomTask(fragment), 200);
                                    syncModel.markSeen(currentChatId, view.getTag().toString());
                                } else {
                                    pv.update(m);
                                }
                            }
                        }
                        return;
                    }
                }
            };
            // Unregistering a receiver that was never registered throws, so the call is wrapped
            // and the error ignored.
            try {
                unregisterReceiver(syncReceiver);
            } catch (Exception ignored) {
            }
            // One receiver listens for all three sync actions.
            IntentFilter intentFilter = new IntentFilter("com.example.app.Messenger.synced");
            intentFilter.addAction("com.example.app.messenger.messages.synced");
            intentFilter.addAction("com.example.app.messenger.chat.message.synced");
            // On Android 13 and later the receiver is registered as not exported, so other apps
            // cannot reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(syncReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(syncReceiver, intentFilter);
        }

        // The selection is consumed only when the fragment is logged in; otherwise it stays for a
        // later resume.
        if (Contacts.selectedChatId != null) {
            ChatFragment fragment = getChatFragment();
            if (fragment.isLoggedIn()) {
                String discussion = Contacts.selectedChatId;
                currentChatId = discussion;
                Contacts.selectedChatId = null;
                fragment.openDiscussion(discussion);
            }
        }
        super.onResume();
    }

    public final void sendProfilePicture(String caption) {
        // Without a network connection only a toast is shown and nothing is built.
        if(!DeviceUtils.isNetworkConnected()){
            BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);return;
        }
        UserSession ps = RaldaLiaApp.profileModel;
        String id = UserSession.extractPictureName(ps.profile);
        String storageLink = ViewUtils.appendFour(new StringBuilder(), RaldaLiaApp.jsonServerUrl, "/user/profile/picture/", id, "/ToBase64/iwidth:150/iheight:150/ui:file") + "/original_size:1";
        // Dropping "ToBase64/" turns ".../ToBase64/iwidth:150/..." into ".../iwidth:150/...",
        // which becomes the picture link.
        String picLink = storageLink.replace("ToBase64/", "");

        String filePath = ps.getPictureUri();
        // File.length gives 0 for a missing file, so the size field is then 0.
        long size = new File(filePath).length();
        String fileName = new File(filePath).getName();
        String ext = StorageHelper.getMimeType(filePath);

        // A null caption falls back to a fixed text.
        String messageContent = caption == null ? "My Profile :)" : caption;

        String id2 = "profile_" + StringUtils.randomInt(1000, 9999999);
        JSONObject record = new JSONObject();
        record = JsonUtils.putValue(record, "size", size);
        record = JsonUtils.putValue(record, "type", ext);
        record = JsonUtils.putEntry(record, picLink + "/" + fileName);
        record = JsonUtils.putEntry(record, "file_link");
        record = JsonUtils.putValue(record, "text", messageContent);

        ChatStore syncModel = RaldaLiaApp.syncModel;
        // Built and filtered the same way as a contact share: shown as pending only if it lands in
        // the open chat.
        record = syncModel.buildMessageJson(this, currentChatId, id2, record);
        String ccc = DownloadItemBase.getDiscussion(record);

        if (currentChatId != null && currentChatId.equals(ccc))
            getChatFragment().addPendingMessage(id2, record);
    }

    /**
     * While the chat fragment shows an open chat, back closes it and returns to the list instead
     * of leaving. With no chat open, back is consumed here. Other fragments get the default
     * behavior.
     */
    @Override
    public void onBackPressed() {

        if (getCurrentFragment() instanceof ChatFragment) {
            if (currentChatId == null) {
                FragmentManager builders = getSupportFragmentManager();
                if (builders != null) {
                    builders.getBackStackEntryCount();
                }
                return;
            }
            currentChatId = null;
            ((ChatFragment) getCurrentFragment()).showDiscussionList(true);
        }
        else
            super.onBackPressed();
    }
}
