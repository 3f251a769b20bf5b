/*
 * Chat router activity built on ChatActivity that sets resources, uses MessengerChatFragment for
 * chats and seeds a default Products discussion in onCreate. MessengerChatFragment builds two
 * SlidePanels, attach options and prepared messages, keeps them in static fields and wires the
 * listener classes that read those fields back. Back closes an open panel first, then a reply,
 * then leaves the open chat for the list, and only after that finishes. Quick-game messages are
 * drawn by QuickGameView. Tapping a contact either shows game stats or offers to invite or save
 * the number.
 */
package telvorix.routers;

import lorretra.activities.Contacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.post.ChatActivity;
import app.chat.post.ChatFragment;
import app.chat.post.MessengerPostHolder;
import app.config.RaldaLiaApp;
import app.config.BaseFragment;
import app.config.DownloadItemBase;
import app.melsaro.GameFragmentBase;
import androidx.fragment.app.FragmentActivity;
import app.json.JsonUtils;
import app.matches.BraviTraApp;
import app.matches.InviteApi;
import app.messenger.MessagePostView;
import app.paths.BaseApplication;
import app.sida.ui.AppStorage;
import app.sida.ui.UiHelper;
import app.sida.ui.ViewUtils;
import app.storage.ContextCallback;
import app.storage.SlidePanel;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public class TelvoRixRouterMessenger extends ChatActivity {

    @Override
    public void onProfileUpdated() {

    }

    @Override
    public String getBackStackName() {
        return "TelvoRix_TempMessengerRouter";
    }

    @Override
    public int getFrameId() {
        return R.id.Frm_MessengerViewer;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fallon_com_messenger_router_default_layout;
    }

    @Override
    public int getMenuResId() {
        return -1;
    }

    @Override
    public String getActionBarTitle() {
        return BaseApplication.getStringOrEmpty(R.string.app_title);
    }

    @Override
    public BaseFragment createDefaultFragment() {
        return new MessengerChatFragment();
    }

    @Override
    public boolean handleResponse(JSONObject json) {
        // A response counts as handled when the sync model accepts it.
        return RaldaLiaApp.syncModel.isValid(json);
    }

    @Override
    public int getProgressViewId() {
        return R.id.IncRouterLoading;
    }

    @Override
    public void onMenuStateChanged() {

    }

    @Override
    public void setupSlidingMenu() {

    }

    @Override
    public ChatFragment createChatFragment() {
        return new MessengerChatFragment();
    }

    @Override
    public void onBackPressed() {
        // Both panels are static fields set in MessengerChatFragment.onViewReady. Before that they
        // are null and are skipped.
        if (MessengerChatFragment.attachOptions != null && MessengerChatFragment.attachOptions.visible) {
            // Each back press closes at most one layer: attach panel, prepared panel, reply, open
            // chat, then the activity.
            MessengerChatFragment.attachOptions.hide();
        } else if (MessengerChatFragment.preparedMessages != null && MessengerChatFragment.preparedMessages.visible) {
            MessengerChatFragment.preparedMessages.hide();
        } else {
            if (getActiveFragment() instanceof ChatFragment) {
                ChatFragment chatFragment = getChatFragment();
                // A visible reply bar is closed before the chat is left.
                if (chatFragment.replyHolder.getVisibility() == View.VISIBLE) {
                    chatFragment.closeReply();
                } else if (currentChatId != null) {
                    currentChatId = null;
                    chatFragment.showDiscussionList(true);
                } else {
                    finish();
                }
            } else {
                // Fragments other than ChatFragment use ChatActivity's own back handling.
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(R.string.str_chats);
        // The seeded cache holds code, title and category fields and is passed to JsonUtils.nest
        // together with Products.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // prepare default discussionJson
        ChatFragment.discussionsCache = JsonUtils.nest(
                JsonUtils.putString(
                JsonUtils.putString(
                JsonUtils.putString(
                new JSONObject(),
                "code", "Products"),
                "title", getString(R.string.str_intro_products)),
                "category", "Channels"),
                "Products");
    }

    /**
     * Post view for quick_game messages; bind fills it from the message's game_name and
     * game_filter and from the current BraviTraApp game.
     */
    public static final class QuickGameView extends MessengerPostHolder {

        public String gameName;
        public String gameFilter;

        public QuickGameView(FragmentActivity hostContext, JSONObject message) {
            super(hostContext, message);
        }

        @Override
        public void bind(final JSONObject message, boolean isFirst, boolean isLast, boolean isMiddle, boolean isVisible, boolean animate) {
            gameName = JsonUtils.readString("game_name", message);
            gameFilter = JsonUtils.readString("game_filter", message);
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            // Inflates the layout into this holder on every bind call.
            mInflater.inflate(R.layout.telvorix_pattern_games_view_chat, this);
            ImageView ImgGamePicView = (ImageView) findViewById(R.id.ImgGamePicView);
            TextView TxtGameName = (TextView) findViewById(R.id.TxtGameName);
            BraviTraApp.subApp.initGames();
            // The caption is str_quick_game, a colon and the game text, the same format
            // QuickGameClickListener writes into the message.
            StringBuilder result = ViewUtils.newBuilderWith(
                    BaseApplication.getStringOrEmpty(R.string.str_quick_game),
                    " : " + BraviTraApp.subApp.getGameTextOutput());
            TxtGameName.setText(result.toString());
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseApplication.showLongToast("No Gaming Router Introduced !");
                }
            });
            // The tag uses the Designation field when present, otherwise gameName_gameFilter, e.g.
            // chess with 42_abc gives chess_42_abc.
            if (message != null && message.has("Designation")) {
                setTag(JsonUtils.readString("Designation", message));
            } else {
                setTag(gameName + "_" + gameFilter);
            }
            // A content description is set only when a create field exists.
            if (message != null && message.has("create")) {
                setContentDescription(DownloadItemBase.getString2("create", message));
            }
        }
    }

    /**
     * Chat fragment whose onViewReady builds both panels. The listener classes and onBackPressed
     * read the panels through static fields, so they stay null until a view is ready, and each
     * later onViewReady replaces them.
     */
    public static class MessengerChatFragment extends ChatFragment {

        public static SlidePanel attachOptions;
        public static SlidePanel preparedMessages;

        @Override
        public void onViewReady() {
            super.onViewReady();
            // progressBar1 is hidden once the view is ready.
            findView(R.id.progressBar1).setVisibility(View.GONE);

            View incAttachOptions = findView(R.id.inc_attach_options);
            attachOptions = new SlidePanel(incAttachOptions);
            // Tapping ViewTempScreenTouch hides the panel. Each option below gets its own
            // listener, and the profile, contact and quick-game listeners keep this fragment.
            incAttachOptions.findViewById(R.id.ViewTempScreenTouch).setOnClickListener(new AttachOptionsHideListener());

            RelativeLayout OptionProfile = (RelativeLayout) incAttachOptions.findViewById(R.id.OptionProfile);
            OptionProfile.setOnClickListener(new ShareProfileClickListener(this));

            RelativeLayout OptionContact = (RelativeLayout) incAttachOptions.findViewById(R.id.OptionContact);
            OptionContact.setOnClickListener(new PickContactClickListener(this));

            RelativeLayout OptionQuickGame = (RelativeLayout) incAttachOptions.findViewById(R.id.OptionQuickGame);
            OptionQuickGame.setOnClickListener(new QuickGameClickListener(this));

            RelativeLayout OptionDrawing = (RelativeLayout) incAttachOptions.findViewById(R.id.OptionDrawing);
            OptionDrawing.setOnClickListener(new DrawingClickListener());

            View incPreparedMessages = findView(R.id.inc_prepared_messages);
            incPreparedMessages.setOnClickListener(new PreparedMessagesClickListener());
            LinearLayout LinMessagesHolder = (LinearLayout) incPreparedMessages.findViewById(R.id.lin_prepared_messages_holder);
            preparedMessages = new SlidePanel(incPreparedMessages);
            // Each key of the asset json/chats.json becomes one button whose text is that key's
            // string value.
            JSONObject jsonMessages = JsonUtils.parseObject(AppStorage.readAsset("json/chats.json"));
            String[] categories = JsonUtils.keys(jsonMessages);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are 10 pixels left, top and right and 0 at the bottom, and every button
            // shares them.
            lp.setMargins(10, 10, 10, 0);
            for (String category : categories) {
                Button button = (Button) getInflater().inflate(R.layout.fallon_view_widget_button, null);
                button.setLayoutParams(lp);
                String title = JsonUtils.readString(category, jsonMessages);
                button.setText(title);
                // The tag is the part after the first dash, e.g. key a-b-c gives tag b-c; keys
                // without a dash get no tag.
                if (category.contains("-")) { // extract message
                    String value = category.split("-", 2)[1];
                    button.setTag(value);
                }
                button.setOnClickListener(new PurchaseCallback(this));
                LinMessagesHolder.addView(button);
            }

            Button preparedMessageButton = (Button) findView(R.id.BtnPreparedMessages);
            // This button only opens the panel; the backdrop listener or back closes it.
            preparedMessageButton.setOnClickListener(new PreparedMessagesToggleListener());
        }

        @Override
        public boolean isLoggedIn() {
            // Returns true when the sync model has a non-null value for
            // android_messenger_private_allowed, whatever that value is.
            boolean isPublic = RaldaLiaApp.syncModel.getStringValue("android_messenger_private_allowed") != null;
            return isPublic;
        }

        @Override
        public void refreshHeaderView() {

        }

        @Override
        public void prepareComposer() {
            getHostContext().getActionBar().setDisplayOptions(8);
            getHostContext().getActionBar().setDisplayHomeAsUpEnabled(true);
            getHostContext().getActionBar().setTitle(R.string.str_chats);
        }

        @Override
        public void onStartNewChat() {
            showChatTypeDialog();
        }

        @Override
        public void onAttachClicked() {
            // Depends on onViewReady having already created attachOptions.
            attachOptions.show();
        }

        @Override
        public void openContactChat(String contactCode, final String contactName, final String contactNumber) {
            // A known contact code fetches game stats against that contact; otherwise an
            // invite-or-save choice dialog opens.
            if (contactCode != null) {
                ContextCallback callback = new ContextCallback(getHostContext()) {
                    @Override
                    public void onText(String text) {
                    }

                    @Override
                    public void onJson(JSONObject json) {
                        // Null JSON means the server gave no reply, so a toast is shown and no
                        // fragment opens.
                        if (json == null) {
                            BaseApplication.showResourceToast(R.string.str_no_server_response);
                            return;
                        }
                        Contacts.GamerVsStats compareFragment = new Contacts.GamerVsStats();
                        // The stats are stored in a static on VsStatsFragment before the
                        // comparison fragment is shown.
                        quavotec.activities.Contacts.VsStatsFragment.opponentStats = json;
                        MessengerChatFragment.this.showFragment(compareFragment, "CompareFragment");
                    }

                    @Override
                    public void onBytes(byte[] bytes) {
                    }
                };
                InviteApi.queryAgainstStats(getHostContext(), contactCode, GameFragmentBase.currentGameName, callback);
            } else {
                String[] options = new String[]{
                        BaseApplication.getStringOrEmpty(R.string.str_invite),
                        BaseApplication.getStringOrEmpty(R.string.str_save),
                };
                UiHelper.createChoiceDialog(getHostContext(), options, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FragmentActivity hostContext = getHostContext();
                        // Both choices need a number, so a null one stops either choice with a
                        // toast.
                        if (contactNumber == null) {
                            BaseApplication.showResourceToast(R.string.str_contact_number_not_received);
                            return;
                        }
                        String phoneNumber = StringUtils.normalizePhone(contactNumber);
                        // Index 0 invites by SMS: an sms: URI with str_message_invite_friends as
                        // the body. Any other index saves the contact.
                        if (which == 0) {
                            String text = BaseApplication.getStringOrEmpty(R.string.str_message_invite_friends);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber, null));
                            intent.putExtra("sms_body", text);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            hostContext.startActivity(intent);
                        } else {
                            // implementation of save contact
                            Intent intent = new Intent(Intent.ACTION_INSERT);
                            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                            // Name and normalized phone are added only when non-null, so the
                            // contacts editor opens with whatever is known.
                            if (contactName != null) {
                                intent.putExtra(ContactsContract.Intents.Insert.NAME, contactName);
                            }
                            if (phoneNumber != null) {
                                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
                            }
                            hostContext.startActivity(intent);
                        }
                    }
                }).setIcon(R.drawable.icon_profile)
                        .setTitle(R.string.str_select_action).create().show();
            }
        }

        @Override
        public MessagePostView createPostView(JSONObject json) {
            MessagePostView result;
            // Messages with a quick_game key get a QuickGameView; every other message,
            // drawing_share included, uses the base post view.
            if (json.has("quick_game")) {
                result = new QuickGameView(getHostContext(), json);
            } else if (json.has("drawing_share")) {
                result = super.createPostView(json);
            } else {
                result = super.createPostView(json);
            }
            return result;
        }

        @Override
        public MessagePostView decoratePostView(MessagePostView view) {
            return view;
        }

        @Override
        public int getLayoutId() {
            return R.layout.fallon_com_messenger_fragment_viewer;
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int itemId = item.getItemId();
        // Home acts like back, and every item is reported as handled by returning true.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
