/*
 * Configures the shared chat activity and its fragment for this app. onCreate seeds the static
 * discussion cache with one "Products" channel entry. When the fragment's view is ready, it builds
 * two slide panels kept in static fields: attach options, and prepared messages read from a
 * bundled JSON asset. The click listener classes in this package read and hide those panels. Back
 * presses close whichever panel is open, then leave an open chat for the discussion list, then
 * finish the activity. Posts marked as quick games render through QuickGameItemView.
 */
package bravitra.routers;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.sida.ui.AppStorage;

import androidx.fragment.app.FragmentActivity;

import app.chat.post.ChatActivity;
import app.chat.post.ChatFragment;

import app.config.RaldaLiaApp;
import app.config.BaseFragment;
import app.config.DownloadItemBase;

import app.json.JsonUtils;

import app.messenger.MessagePostView;

import app.paths.BaseApplication;

import app.storage.SlidePanel;

import app.matches.BraviTraApp;

import ir.apgol.sidaassistant.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class BraviTraMessengerRouter extends ChatActivity {


    @Override
    public final String getActionBarTitle() {
        return BaseApplication.getStringOrEmpty(R.string.app_title);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fallon_com_messenger_router_default_layout;
    }

    @Override
    public final int getFrameId() {
        return R.id.Frm_MessengerViewer;
    }

    @Override
    public final int getMenuResId() {
        return -1;
    }

    @Override
    public final int getProgressViewId() {
        return R.id.IncRouterLoading;
    }

    @Override
    public final boolean handleResponse(JSONObject json) {
        // Synchronization responses are accepted when RaldaLiaApp.syncModel.isValid returns true
        // for the JSON.
        return RaldaLiaApp.syncModel.isValid(json);
    }

    @Override
    public final void setupSlidingMenu() {
        /** do nothing */
    }

    @Override
    public final void onMenuStateChanged() {
        /** do nothing */
    }

    @Override
    public final void onProfileUpdated() {
        /** Do nothing */
    }

    @Override
    public final String getBackStackName() {
        return "BraviTra_TempMessengerRouter";
    }

    @Override
    public final BaseFragment createDefaultFragment() {
        // createDefaultFragment and createChatFragment each return a new MessengerFragment, so the
        // default screen and the chat screen use the same fragment class.
        return new MessengerFragment();
    }

    @Override
    public final ChatFragment createChatFragment() {
        return new MessengerFragment();
    }


    @Override
    public final void onBackPressed() {
        // The checks run in a fixed order: attach panel, prepared-messages panel, then chat state.
        // So a single press closes only the topmost open layer.
        boolean handled = false;
        // attachOptions and preparedMessages are static and set only in onViewReady. Before that
        // they are null and are skipped.
        if (MessengerFragment.attachOptions != null && MessengerFragment.attachOptions.visible) {
            MessengerFragment.attachOptions.hide();
            handled = true;
        } else if (MessengerFragment.preparedMessages != null && MessengerFragment.preparedMessages.visible) {
            MessengerFragment.preparedMessages.hide();
            handled = true;
        } else if (this.getActiveFragment() instanceof ChatFragment) {
            // With a chat open, clearing the shared ChatActivity.currentChatId and showing the
            // discussion list keeps the activity open. Listeners that read currentChatId then see
            // no open chat.
            if (currentChatId != null) {
                currentChatId = null;
                ((ChatFragment) this.getActiveFragment()).showDiscussionList(true);
                handled = true; // Event is handled
            } else {

                int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();

                // With one back-stack entry or none the activity finishes. With more entries the
                // method returns without any action, and super.onBackPressed is not called on this
                // branch either.
                if (backStackEntryCount <= 1) {
                    this.finish();
                }
                return;

            }
        }

        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        // true is returned for every item, including items other than home, so no menu selection
        // reaches the base class.
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getActionBar().setTitle(R.string.str_chats);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        // withValue is chained three times to give a JSONObject code "Products", a localized title
        // and category "Channels". createObject then combines it with the key "Products", and the
        // result replaces ChatFragment.discussionsCache on each activity creation.
        ChatFragment.discussionsCache = JsonUtils.createObject(JsonUtils.withValue(JsonUtils.withValue(JsonUtils.withValue(new JSONObject(), "code", "Products"), "title", getString(R.string.str_intro_products)), "category", "Channels"), "Products");
    }

    public static class MessengerFragment extends app.chat.post.ChatFragment {

        /**
         * Set in onViewReady and read statically by the router's back handling and by the
         * package's click listeners, so they point at the most recently created fragment's views.
         */
        public static SlidePanel attachOptions;
        public static SlidePanel preparedMessages;

        @Override
        public final void onStartNewChat() {
            this.showChatTypeDialog();
        }

        @Override
        public final int getLayoutId() {
            return R.layout.fallon_com_messenger_fragment_viewer;
        }

        @Override
        public final void onViewReady() {
            super.onViewReady();
            View hidePendingView = this.findViewByIdCompat(R.id.progressBar1);
            // The progress bar is hidden unconditionally once the view is ready.
            hidePendingView.setVisibility(View.GONE);

            // Attach options viewer
            View slide = this.findViewByIdCompat(R.id.inc_attach_options);
            // attachOptions is assigned before any of the option listeners below are attached.
            // Those listeners dereference it without a null check, so this order matters.
            attachOptions = new SlidePanel(slide);
            View touchScreen = slide.findViewById(R.id.ViewTempScreenTouch);
            touchScreen.setOnClickListener(new ScreenTouchListener());
            RelativeLayout profileAttach = slide.findViewById(R.id.OptionProfile);
            profileAttach.setOnClickListener(new ProfileShareClickListener(this));
            RelativeLayout contactAttach = slide.findViewById(R.id.OptionContact);
            contactAttach.setOnClickListener(new ContactPickListener(this));
            RelativeLayout quickGameAttach = slide.findViewById(R.id.OptionQuickGame);
            quickGameAttach.setOnClickListener(new QuickGameClickListener(this));
            RelativeLayout drawingAttach = slide.findViewById(R.id.OptionDrawing);
            drawingAttach.setOnClickListener(new DrawingOptionListener());

            // Prepared messages slide panel
            View preparedMessagesView = this.findViewByIdCompat(R.id.inc_prepared_messages);
            preparedMessagesView.setOnClickListener(new ChatFlushClickListener());
            LinearLayout messagesViewContainer = preparedMessagesView.findViewById(R.id.lin_prepared_messages_holder);
            preparedMessages = new SlidePanel(preparedMessagesView);

            // Each key of the bundled chats.json becomes one button whose text is the key's value.
            // Buttons are added in the order keysOf returns.
            JSONObject prepareds = JsonUtils.parseObject(AppStorage.readAsset("json/chats.json"));
            String[] keys = JsonUtils.keysOf(prepareds);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // All buttons share one LayoutParams instance, with margins of 10 on left, top and
            // right and none at the bottom.
            layoutParams.setMargins(10, 10, 10, 0);

            for (String key : keys) {
                Button button = (Button) this.getInflater().inflate(R.layout.fallon_view_widget_button, null);
                button.setLayoutParams(layoutParams);
                button.setText(JsonUtils.getString(key, prepareds));
                // Keys with a dash carry a tag, the text after the first dash. For example,
                // "3-greet-hi" splits at most once into "3" and "greet-hi", and the tag is
                // "greet-hi". Keys without a dash leave the tag unset.
                if (key.contains("-")) {
                    String[] keyParts = key.split("-", 2);
                    button.setTag(keyParts[1]);
                }
                button.setOnClickListener(new ContactNameClickListener(this));
                messagesViewContainer.addView(button);
            }

            // Prepared messages button (opener)
            Button preparedMessagesButton = (Button) this.findViewByIdCompat(R.id.BtnPreparedMessages);
            preparedMessagesButton.setOnClickListener(new ChatResumeClickListener());
        }

        @Override
        public final MessagePostView decoratePostView(MessagePostView view) {
            return view;
        }

        @Override
        public final MessagePostView createPostView(JSONObject postJson) {
            // Posts carrying a "quick_game" key get the custom game view; all others use the base
            // post view.
            if (postJson.has("quick_game")) {
                return new QuickGameItemView(getHostContext(), postJson);
            }
            postJson.has("drawing_share");
            return super.createPostView(postJson);
        }

        @Override
        public final void prepareComposer() {
            // Resetting display options to DISPLAY_SHOW_TITLE alone clears other flags, so the
            // home arrow is then enabled again and the title reset.
            this.getHostContext().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
            this.getHostContext().getActionBar().setDisplayHomeAsUpEnabled(true);
            this.getHostContext().getActionBar().setTitle(R.string.str_chats);
        }

        @Override
        public final void openContactChat(String chatTitle, String chatId, String contactNumber) {
            // Do nothing
        }

        @Override
        public final void onAttachClicked() {
            // attachOptions is set in onViewReady, so this assumes the view is already ready when
            // the attach button is clicked.
            attachOptions.show();
        }

        @Override
        public final boolean isLoggedIn() {
            Object privateMessenger = RaldaLiaApp.syncModel.getStringValue("android_messenger_private_allowed");
            // Logged-in status means only that the sync model has a non-null
            // "android_messenger_private_allowed" value; the value itself is not inspected.
            return privateMessenger != null;
        }

        @Override
        public final void refreshHeaderView() {
            // Do nothing
        }
    }

    /**
     * Chat row for a quick-game post. bind reads the game fields, inflates the game layout into
     * this view and sets title, click action, tag and content description.
     */
    public static final class QuickGameItemView extends app.chat.post.MessengerPostHolder {

        public String gameName;
        public String gameFilter;

        // Constructor
        public QuickGameItemView(FragmentActivity context, JSONObject postJson) {
            super(context, postJson);
        }

        @Override
        public final void bind(JSONObject postJson, boolean selected, boolean showUserInfo, boolean allowActions, boolean grouped, boolean viewHasBeenUsed) {
            gameName = JsonUtils.getString("game_name", postJson);
            gameFilter = JsonUtils.getString("game_filter", postJson);

            // The layout is inflated into this view on every bind call, and the widgets are then
            // looked up inside it.
            LayoutInflater.from(getContext()).inflate(R.layout.bravitra_pattern_games_view_chat, this);
            ImageView icon = (ImageView) this.findViewById(R.id.ImgGamePicView);
            TextView title = (TextView) this.findViewById(R.id.TxtGameName);

            // initGames runs before getGameTextOutput so the title text reflects the game data
            // just prepared.
            BraviTraApp.subApp.initGames();
            String titleText = BaseApplication.getStringOrEmpty(R.string.str_quick_game) + " : " + BraviTraApp.subApp.getGameTextOutput();
            title.setText(titleText);
            this.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseApplication.showLongToast("No Gaming Router Introduced !");
                }
            });

            // The tag prefers an explicit "Designation" field. Otherwise it joins name and filter
            // with an underscore: game_name "puzzle" and game_filter "u1_c9" give "puzzle_u1_c9".
            String designation = null;
            if (postJson != null && postJson.has("Designation")) {
                designation = JsonUtils.getString("Designation", postJson);
            } else {
                designation = gameName + "_" + gameFilter;
            }
            this.setTag(designation);

            if (postJson != null && postJson.has("create")) {
                this.setContentDescription(DownloadItemBase.getString2("create", postJson));
            }
        }
    }
}
