/*
 * Shows either a list of discussions or one open conversation, and ChatActivity.currentChatId
 * decides which. onViewReady builds the message composer and the scroll hooks. It then either
 * opens the current chat through openDiscussion and openChat, or draws the list through
 * showDiscussionList, which reads the cached "me_discs.xml" and may call syncDiscussions to pull
 * fresh data. Sending a message adds a half-transparent pending view under a random "Post_" tag,
 * which updateSentPost later makes opaque and either retags or refreshes. onResume registers
 * broadcast receivers for scroll locking, editing and replying, and onPause removes them, so they
 * are active only while the fragment is resumed.
 */
package app.chat.post;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.PostListFragment;
import app.config.DownloadItemBase;
import app.config.ScrollToBottomTask;
import androidx.fragment.app.FragmentActivity;
import app.json.JsonUtils;
import http.ApiClient;
import app.messenger.MessagePostView;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.ItemDatabase;
import app.sida.ui.RequestTask;
import app.sida.ui.UiHelper;
import app.storage.ContextCallback;
import app.storage.StringUtils;
import app.profile.UserSession;

import ir.apgol.sidaassistant.R;

import java.util.Objects;

import org.json.JSONObject;

@SuppressLint("NewApi")
public abstract class ChatFragment extends PostListFragment {
  /**
   * Tags that are keys of this object count as default discussions, and the long-press menu
   * refuses to act on them, as it does for System, Admins and the app key.
   */
  public static JSONObject discussionsCache;
  public ActionBar actionBar;
  /**
   * Inflated in onViewReady and put into inputContainer; null before that.
   */
  public View composerView;
  public LinearLayout attachmentsHolder;
  /**
   * Its tag holds the code of the post being edited, set by the edit broadcast; a non-null tag
   * makes the send button issue an edit request instead of a new message.
   */
  public EditText messageInput;
  public ImageButton sendButton;
  public RelativeLayout replyHolder;
  public ImageView startNewChatButton;
  public TextView replyNameText;
  /**
   * Its tag holds the code of the post being replied to; the send handler reads it as the "replay"
   * value and closeReply clears it.
   */
  public TextView replyMessageText;
  
  /**
   * Opens one discussion: builds the action bar header from the chat record, renders the first
   * page of stored messages filtered by the chat settings, and shows the composer only when the
   * user may write. A null currentChatId empties the view instead, so callers must set the id
   * first, as openDiscussion does.
   */
  @Override
  public final void openChat(JSONObject chatdb) {
    startNewChatButton.setVisibility(View.GONE);
    if (ChatActivity.currentChatId == null) {
      inputContainer.setVisibility(View.GONE);
      setPosts(null, null);
      return;
    }
    
    // Pull-to-refresh and the bounce reload are off while a chat is open; showDiscussionList turns
    // them back on.
    scrollView.setRefreshEnabled(false);
    scrollView.setRunOnScrollUpBounce(null);
    
    // createPostView reads sharedText to pick the post class, so it must be set before renderPosts
    // runs. The channel test comes first, so a record that is both a channel and a group counts as
    // "Channels".
    ChatActivity.sharedText = (ChatStore.isChannel(chatdb)) ? ("Channels") : ((ChatStore.isGroup(chatdb)) ? ("Groups") : ("Private"));
    // A user record is identified by its "writer" value and any other record by "code", and this
    // value replaces currentChatId.
    String chatCode = JsonUtils.getString((chatdb.has("isUser") ? ("writer") : ("code")), chatdb);
    ChatActivity.currentChatId = chatCode;
    View view = getLayoutInflater().inflate(R.layout.fallon_view_profile_inline_chats_micro, null);
    ChatItem model = new ChatItem();
    String title = DownloadItemBase.getTitle(chatdb);
    String subtitle = (chatdb.has("isUser") ? "Private Account" : (ChatStore.isGroup(chatdb) ? "Group" : "Channel"));
    String category = ChatActivity.sharedText;
    model.code = chatCode;
    model.title = title;
    model.subtitle = subtitle;
    model.category = category;
    if (!chatdb.has("isUser")) {
      model.mediaUrl = DownloadItemBase.getPosterPath(chatdb, true);
    }
    // Passing true makes bindChatItem also write the title, which the adapter path gets from
    // toString instead.
    ChatListAdapter.bindChatItem(view, model, true);
    refreshHeaderView();
    if (getHostActivity() != null) {
      ActionBar theBar = getHostActivity().getActionBar();
      actionBar = theBar;
      if (theBar != null) {
        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so this replaces all display options with the
        // custom header view; showDiscussionList later turns the custom view off again.
        actionBar.setDisplayOptions(16);
        actionBar.setCustomView(view);
        actionBar.setDisplayHomeAsUpEnabled(true);
      }
    }
    // Offset 0 asks for the first page; the scroll-reach-up handler asks for further pages using
    // the child count as offset.
    String messageFilter = buildMessageFilter(getChatStore().resolveSettings(chatdb));
    JSONObject[] dbPosts = getChatStore().queryChatPage(chatCode, 0, messageFilter);
    JSONObject staticChatDb = null;
    // With no chat code or no stored page, the input is hidden and the raw record is kept for the
    // write check; otherwise the code is written into the record before rendering.
    if (chatCode == null || dbPosts == null) {
      this.inputContainer.setVisibility(View.GONE);
      setPosts(null, null);
      staticChatDb = chatdb;
    } else {
      postsContainer.removeAllViews();
      staticChatDb = JsonUtils.put(chatdb, "code", chatCode);
      renderPosts(dbPosts, staticChatDb, true, false, false, true);
    }
    // Channels take posts only from their owner, unless the current user is an admin
    boolean readOnly = (staticChatDb == null) ? true
        : ((staticChatDb.has("isUser") || (!ChatStore.isChannel(staticChatDb) && ChatStore.isGroup(staticChatDb))) ? false
        : !DownloadItemBase.isWriter(RaldaLiaApp.profileModel.getUserCode(), staticChatDb));
    // readOnly is false for user chats and for groups that are not channels; for the rest it is
    // true unless isWriter matches the current user. Root profiles can always write: a channel
    // owned by someone else gives readOnly true, and writeEnable stays true only if isRoot is
    // true.
    boolean writeEnable = !(readOnly && !RaldaLiaApp.profileModel.isRoot());

    if (writeEnable ) {
      this.inputContainer.setVisibility(View.VISIBLE);
    } else {
      this.inputContainer.setVisibility(View.GONE);
    }
  }
  
  /**
   * Turns chat settings into a condition for queryChatPage. Null settings, or settings with none
   * of the keys below, give null, meaning no filter. "destroy" or "delete" gives "1=2", which no
   * row satisfies, so nothing is shown. "history" keeps only messages created after the cleared
   * time, unless historyTime returns -1; a time of 5000 gives "_create > 5000".
   */
  public static String buildMessageFilter(JSONObject CD_ChatDb) {
    if (CD_ChatDb == null)
      return null;
    String filter = null;
    if (CD_ChatDb.has("destroy") || CD_ChatDb.has("delete"))
      filter = "1=2";
    else if (CD_ChatDb.has("history")) {
      long timeStamp = ChatStore.historyTime(CD_ChatDb);
      if (timeStamp != -1l)
        filter = "_create > " + timeStamp;
    }
    return filter;
  }
  
  /**
   * Row model for the discussion list and the chat header. ArrayAdapter writes toString(), which
   * is the title, into the TxtUserName view.
   */
  public static final class ChatItem {
    public String category;
    public String subtitle;
    public String code;
    public String title;
    public String mediaUrl;
    
    /**
     * Leaves mediaUrl null; callers set it afterwards when the chat has a poster.
     */
    public ChatItem(String code, String title, String subtitle, String category) {
      this.code = code;
      this.title = title;
      this.subtitle = subtitle;
      this.category = category;
    }
    
    public ChatItem() {}
    
    @Override
    public final String toString() {
      return title;
    }
  }
  
  /**
   * List adapter whose base class draws the title; getView adds an unread badge and the rest of
   * the row through bindChatItem.
   */
  public static final class ChatListAdapter extends ArrayAdapter<ChatItem> {
    public ChatListAdapter(FragmentActivity t) {
      super(t, R.layout.fallon_view_profile_inline_chats_small, R.id.TxtUserName);
    }
    
    @Override
    public final View getView(final int cPosition, View convertView, ViewGroup parent) {
      View getV = super.getView(cPosition, convertView, parent);
      ChatItem item = getItem(cPosition);
      // Unread counts come from a database count query on the shared syncModel, run once for each
      // row every time getView runs.
      ChatStore store = RaldaLiaApp.syncModel;
      ImageView updateView = ((ImageView) getV.findViewById(R.id.ImgUpdatedItem));
      
      int updatedCount = 0;
      // Private rows count Message items in the current user's discussion written by the other
      // user after their "_LastView" time. Other rows count every item in the discussion created
      // after that time.
      boolean isPrivate = item.category != null && item.category.equals("Private");
      if (isPrivate ) {
        String myCode = RaldaLiaApp.profileModel.getUserCode();
        long lastView = store.getLongValue(item.code + "_LastView");
        // A missing or zero last-view time falls back to 0 here, so every message counts; the
        // group and channel branch falls back to 1.
        long since = lastView >= 1L ? lastView : 0L;
        String condition = ItemDatabase.categoryWhere("Message") + " AND " + ItemDatabase.discussionWhere(myCode)
            + " AND " + ItemDatabase.writerWhere(item.code) + " AND `_create` > '" + since + "'";
        updatedCount = store.database.count("_chats", "_code", condition);
        if (updatedCount < 1)
          updatedCount = 0;
      } else {
        long lastView = store.getLongValue(item.code + "_LastView");
        long since = lastView > 0L ? lastView : 1L;
        String condition = "(" + ItemDatabase.discussionWhere(item.code) + ")" + " AND `_create`>" + since;
        updatedCount = store.database.count("_chats", "_code", condition);
      }
      
      if (updatedCount >= 1) {
        // Counts 1 to 10 pick the matching number icon, and 11 or more share the 10p icon, so 14
        // unread shows 10p.
        updateView.setImageResource((updatedCount >= 11) ? (R.drawable.icon_number_10p) : ((updatedCount == 10) ? (R.drawable.icon_number_10) : ((updatedCount == 9) ? (R.drawable.icon_number_9) : ((updatedCount == 8) ? (R.drawable.icon_number_8) : ((updatedCount == 7) ? (R.drawable.icon_number_7) : ((updatedCount == 6) ? (R.drawable.icon_number_6) : ((updatedCount == 5) ? (R.drawable.icon_number_5) : ((updatedCount == 4) ? (R.drawable.icon_number_4) : ((updatedCount == 3) ? (R.drawable.icon_number_3) : ((updatedCount == 2) ? (R.drawable.icon_number_2) : ((updatedCount == 1) ? (R.drawable.icon_number_1) : (R.drawable.icon_updated))))))))))));
        updateView.setVisibility(View.VISIBLE);
      } else
        updateView.setVisibility(View.GONE);
      
      bindChatItem(getV, item, false);
      return getV;
    }
    
    /**
     * Fills a row or header from a ChatItem. The subtitle is always trimmed and the title only
     * when onlyChatTitle is true, so a null in either throws there.
     */
    public static void bindChatItem(View view, ChatItem chatItem, boolean onlyChatTitle) {
      if (onlyChatTitle) {
        String title = chatItem.title.trim();
        ((TextView) view.findViewById(R.id.TxtUserName)).setText(title);
      }
      String subt = chatItem.subtitle.trim();
      // Subtitles of 80 or more characters are cut to their first 79, so a 100-character preview
      // shows 79.
      if (subt.length() >= 80) 
        subt = subt.substring(0, 79);
      ((TextView) view.findViewById(R.id.TxtUserNumber)).setText(subt);
      
      ImageView photoView = ((ImageView) view.findViewById(R.id.ImgUserProfile));
      ImageView typeIconView = ((ImageView) view.findViewById(R.id.ImgChatTypeView));
      
      final boolean isPrivate = chatItem.category != null && chatItem.category.equals("Private");
      // Private chats show the profile picture for the code, and others show their poster. Without
      // a poster, a built-in icon is picked by code: the app key, "System" and "Admins" each get
      // their own icon, and any other code gets the flag.
      if (isPrivate) 
        RaldaLiaApp.profileModel.loadPictureFor(chatItem.code, photoView, null);
      else if (chatItem.mediaUrl != null)
        RaldaLiaApp.profileModel.showFile(chatItem.mediaUrl, null, photoView, null);
      else {
        int icon = chatItem.code != null && chatItem.code.equals(RaldaLiaApp.appKey) ? (R.drawable.ic_launcher) : ((chatItem.code != null && chatItem.code.equals("System")) ? (R.drawable.ic_logo) : ((chatItem.code != null && chatItem.code.equals("Admins")) ? (R.drawable.icon_admin) : (R.drawable.icon_flag)));
        photoView.setImageResource(icon);
      }
      // The header layout may lack ImgChatTypeView, which makes this view null and skips the type
      // icon.
      if (typeIconView != null && !isPrivate) {
        if (chatItem.category != null)
          typeIconView.setImageResource((chatItem.category.equals("Channels")) ? (R.drawable.icon_megaphone) : (chatItem.category.equals("Groups") ? (R.drawable.icon_group) : (R.drawable.icon_question_mark)));
      }
        
      // The list click and long-press handlers read this tag back as the chat code.
      view.setTag(chatItem.code);
    }
  }
  
  /**
   * Pulls the discussion list from the server and does nothing when offline. With showLoading set,
   * it shows five placeholder rows and a syncing title while waiting. Only a reply containing
   * "discs" records the pull time. With showLoading set, both outcomes redraw the list with
   * showDiscussionList(true), which will not start another sync.
   */
  public final void syncDiscussions(final boolean showLoading) {
    if (!DeviceUtils.isNetworkConnected()) {
      return;
    }
    if (showLoading) {
      postsContainer.removeAllViews();
      View contentV = View.inflate(getHostActivity(), R.layout.fallon_layout_listview, null);
      ListView cListview = ((ListView) contentV.findViewById(R.id.Fallon_Layout_ListView));
      
      ArrayAdapter<ChatItem> adapter = new ChatListAdapter(getHostActivity());
      // Placeholder rows use the code "non" and the category "Unknown", so no real chat is opened
      // from them.
      for (int i = 1; i <= 5; i++) 
        adapter.add(new ChatItem("non", "-", "Loading", "Unknown"));
      
      cListview.setAdapter(adapter);
      postsContainer.addView(contentV);
      if (getHostActivity() != null) {
        ActionBar theBar = getHostActivity().getActionBar();
        actionBar = theBar;
        if (theBar != null) {
          actionBar.setDisplayShowHomeEnabled(true);
          actionBar.setDisplayShowTitleEnabled(true);
          actionBar.setTitle(R.string.str_syncing);
          actionBar.setIcon(R.drawable.img_clipart_refresh);
        }
      }
    }
    String url = MessengerApi.buildJsonUrl("chats/face/show_items:1");
    ApiClientBase.createTaskWithCallback(new MessagesSyncCallback(new ContextCallback(){
      @Override
      public void onJson(JSONObject data) {
        if (data != null && data.has("discs")) {
          if (getHostActivity() != null) {
            getHostActivity().getActionBar().setTitle(R.string.str_chats);
          }
          // showDiscussionList compares against this stored time to decide whether an hour has
          // passed and a new pull is due.
          BaseApplication.savePreferenceLong("fallon_messenger_discussions_last_pull", DeviceUtils.currentTimeSeconds());
          if (showLoading) {
            showDiscussionList(true);
          }
        } else {
          if (showLoading) {
            showDiscussionList(true);
          } 
        }
      }
      @Override
      public void onText(String text){}
      @Override
      public void onBytes(byte[] bytes){}
    })).execute(new String[] {url});
  }
  
  /**
   * Marks on-screen posts as seen. port and buttom are the top and bottom of the visible window in
   * scroll coordinates, and each tagged child not yet in seenCodes is tested against them.
   */
  @Override
  public final void showVisiblePosts(String chatCode) {
    int port = scrollView.getScrollY();
    int buttom = port + scrollView.getMeasuredHeight();
    // Register Visible Posts
    for (int i = 0; i <= postsContainer.getChildCount() - 1; i++) {
      try {
        final View view = postsContainer.getChildAt(i);
        Object tag = view.getTag();
        if (tag == null)
          continue;
        final String postCode = tag.toString();
        
        if (seenCodes.has(postCode))
          continue;
        
        boolean postIsVisible = true;
        // A post is hidden only when neither its top nor its bottom falls between port and buttom.
        // With a window from 0 to 800, a post spanning 750 to 900 counts as visible and one
        // spanning -300 to -10 does not. With two or fewer children, or a container height equal
        // to buttom, every tagged post counts as visible.
        if (postsContainer.getChildCount() > 2 && postsContainer.getMeasuredHeight() != buttom && ((port > view.getTop() || view.getBottom() > buttom) && (port > view.getTop() || buttom < view.getTop()) && (port > view.getBottom() || view.getBottom() > buttom)))
          postIsVisible = false;
        if (postIsVisible) {
          // Adding the code first means each post is handled once, even when it is skipped further
          // down.
          seenCodes = JsonUtils.put(seenCodes, postCode, "1");
          
          CharSequence cDescription = view.getContentDescription();
          
          // The content description holds the post create time, which ContactShareView sets from
          // "create"; a missing value gives -1.
          long cTime = (cDescription == null) ? -1l : StringUtils.parseLong((String) cDescription);
          getChatStore().markViewed(chatCode, cTime);
          
          JSONObject post = getChatStore().loadChatRecord(postCode);
          
          // Posts that are not stored or already carry "seen" are skipped. markSeen is sent only
          // when isWriter(null, post) is false.
          if (post == null || post.has("seen"))
            continue;
          if (!DownloadItemBase.isWriter(null, post)) {
            RaldaLiaApp.syncModel.markSeen(chatCode, postCode);
          }
        }
      } catch (Exception e) {
        // A failure on one child is shown as a toast, and the loop carries on with the next child.
        BaseApplication.showLongToast("Show Posts Exception : " + e.toString());
      }
    }
  }
  
  public abstract void refreshHeaderView();
  
  /**
   * Sets currentChatId and opens the chat only when its record resolves; otherwise it just shows
   * progress and leaves the id unchanged.
   */
  public final void openDiscussion(final String chatCode) {
    startNewChatButton.setVisibility(View.GONE);
    JSONObject CD_ChatDb = getChatStore().resolveChatInfo(chatCode);
    if (CD_ChatDb != null) {
      ChatActivity.currentChatId = chatCode;
      openChat(CD_ChatDb);
    } else {
      getChatActivity().setProgressVisibility(View.VISIBLE);
    }
  }
  
  public abstract void onAttachClicked();
  
  /**
   * Shows a message before the server confirms it: the view is dimmed to half opacity and tagged
   * so updateSentPost can find it later. The scroll to the bottom waits 300 ms so layout can
   * include the new view first.
   */
  public final void addPendingMessage(String tag, JSONObject tempPostDb) {
    MessagePostView createdViewPost = createPostView(tempPostDb);
    createdViewPost.setBackgroundColor(0);
    createdViewPost.setTag(tag);
    createdViewPost.setAlpha(0.5f);
    postsContainer.addView(createdViewPost);
    messageInput.setText("");
    
    DeviceUtils.mainHandler.postDelayed(new ScrollToBottomTask(this), 300);
  }
  
  /**
   * Finds the pending view by tag, so a view carrying that tag must be a MessengerPostHolder.
   * "failed" restores opacity and, for private posts, sets the uncheck icon. Any other status
   * becomes the view's new tag and shows the sent checkmark. A null status reloads the record
   * stored under the tag and redraws the view.
   */
  public final void updateSentPost(String tag, String status) {
    MessengerPostHolder postView = (MessengerPostHolder) postsContainer.findViewWithTag(tag);
    if (postView == null)
      return;
    if (status != null) {
      postView.setAlpha(1.0f);
      if (status.equals("failed")) {
        if (postView instanceof PrivatePost) {
          ImageView replayView = ((ImageView) ((PrivatePost) postView).findViewById(R.id.PostActionView_Replay));
          if (replayView != null)
            replayView.setImageResource(R.drawable.icon_uncheck_original);
        }
      } else {
        postView.setTag(status);
        ImageView sentView = ((ImageView) postView.findViewById(R.id.PostStatView_Sent));
        if (sentView != null) {
          sentView.setImageResource(R.drawable.img_clipart_checkmark);
          sentView.setVisibility(View.VISIBLE);
        }
      }
    } else {
      JSONObject post = getChatStore().loadChatRecord(tag);
      if (post != null)
        postView.update(post);
      postView.setAlpha(1.0f);
    }
  }
  
  /**
   * Registered in onResume and removed in onPause; null means it is not registered.
   */
  public BroadcastReceiver scrollStateReceiver = null;

  /**
   * Unregisters each receiver and nulls it, so the next onResume registers a fresh one.
   */
  @Override
  public final void onPause() {
    if (scrollStateReceiver != null) {
      unregisterReceiver(scrollStateReceiver);
      scrollStateReceiver = null;
    }
    if (editPostReceiver != null) {
      unregisterReceiver(editPostReceiver);
      editPostReceiver = null;
    }
    if (replayClickedReceiver != null) {
      unregisterReceiver(replayClickedReceiver);
      replayClickedReceiver = null;
    }
    if (replayReceiver != null) {
      unregisterReceiver(replayReceiver);
      replayReceiver = null;
    }
    super.onPause();
  }
  
  /**
   * Each receiver is created and registered only when its field is null, so repeated resumes do
   * not register it twice.
   */
  @Override
  public final void onResume() {
    if (scrollStateReceiver == null) {
      scrollStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context contxt, Intent intent) {
          // Scrolling is locked only by a "disabled" extra; no extras, "enabled" or any other
          // extra unlock it.
          if (intent.getExtras() == null)  {
            scrollView.setScrollEnabled(true);
            return;
          }
          if (intent.hasExtra("enabled")) {
            scrollView.setScrollEnabled(true);
          } else if (intent.hasExtra("disabled")) {
            scrollView.setScrollEnabled(false);
          } else {
            scrollView.setScrollEnabled(true);
          }
        }
      };
      IntentFilter intentF = new IntentFilter("ir.androFalon.MessengerFragment.set.scroll.stat");
      registerReceiver(scrollStateReceiver, intentF);
    }
    
    if (editPostReceiver == null) {
      editPostReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context contxt, Intent intent) {
          // Copies the post's text into the composer and tags the input with the post code, which
          // switches the send button to its edit path.
          if (!intent.hasExtra("code"))
            return;
          final String replayTag = intent.getExtras().getString("code");
          View editView = findPostView(replayTag);
          if (editView != null) {
            TextView textV = ((TextView) editView.findViewById(R.id.TxtPostText));
            if (textV != null)
              messageInput.setText(textV.getText());
            messageInput.setTag(replayTag);
          }
        }
      };
      IntentFilter intentF2 = new IntentFilter("raldaLia.action.edit.post");
      registerReceiver(editPostReceiver, intentF2);

    }
    
    if (replayClickedReceiver == null) {
      replayClickedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context contxt, Intent intent) {
          if (!intent.hasExtra("code")) {
              BaseApplication.showLongToast("Replay Message Not Founded");
              return;
            }
          final String replayTag = intent.getExtras().getString("code");
          // Scrolls so the quoted post sits 150 px below the top and highlights it;
          // ReplayHighlightReset clears the border 2000 ms later.
          final View replayPV = postsContainer.findViewWithTag(replayTag);
            if (replayPV != null) {
              scrollView.scrollTo(0, replayPV.getTop() - 150);
              replayPV.setBackgroundResource(R.drawable.shape_square_border_non_background_8833cc99);
              DeviceUtils.mainHandler.postDelayed(new ReplayHighlightReset(replayPV), 2000L);
            } else {
              BaseApplication.showLongToast("Replay Message Not Founded");
            }
          
        }
      };
      IntentFilter intentF3 = new IntentFilter("raldaLia.action.post.replay.clicked");
      registerReceiver(replayClickedReceiver, intentF3);
    }
    if (replayReceiver == null) {
      // Fills the reply bar with the writer's display name and the post title. It tags
      // replyMessageText with the post code so the next send carries it, then focuses the input
      // and shows the keyboard. The post stays highlighted until closeReply clears it.
      replayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context contxt, Intent intent) {
          if (!intent.hasExtra("code")) {
            BaseApplication.showLongToast("Replay Error : No Replay Post Code");
            return;
          }
          final String postTag = intent.getExtras().getString("code");
            final MessengerPostHolder postV = (MessengerPostHolder) postsContainer.findViewWithTag(postTag);
            final String replayWriter = DownloadItemBase.getWriter(getChatStore().loadChatRecord(postTag));
            final String rName = RaldaLiaApp.profileModel.getDisplayName(replayWriter);
            if (postV != null) {
              replyNameText.setText (rName);
              replyMessageText.setTag(postTag);
              replyMessageText.setText(postV.title);
              replyHolder.setVisibility(View.VISIBLE);
              scrollView.scrollTo(0, postV.getTop() - DeviceUtils.fileSelectCode / 2);
              messageInput.requestFocus();
              DeviceUtils.inputMethodManager.showSoftInput(messageInput, 1);
              postV.setBackgroundResource(R.drawable.shape_square_border_non_background_8833cc99);
            } else {
              BaseApplication.showLongToast("Replay Error : Replay Post View Not Founded");
            }
        }
      };
      IntentFilter intentF4 = new IntentFilter("raldaLia.action.post.replay");
      registerReceiver(replayReceiver, intentF4);
    }
    
    super.onResume();
  }
  
  
  public BroadcastReceiver editPostReceiver;
  public BroadcastReceiver replayClickedReceiver;
  public BroadcastReceiver replayReceiver;
  
  
  /**
   * Lists private, group and channel choices; picking the private option at index 0 opens the
   * contacts activity with SELECT_MODE 1.
   */
  public final void showChatTypeDialog() {
    String[] ChatTypes = {
      BaseApplication.getStringOrEmpty(R.string.str_private_chat), 
      BaseApplication.getStringOrEmpty(R.string.str_group_chat), 
      BaseApplication.getStringOrEmpty(R.string.str_channel)};
    AlertDialog.Builder dialog__ = UiHelper.createActivityChoiceDialog(getHostActivity(),ChatTypes, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog,int which) {
        if (which == 0) {
          Intent PV_Intent = new Intent(getHostActivity(), RaldaLiaApp.contactsActivity);
          PV_Intent.putExtra("SELECT_MODE", 1);
          getHostActivity().startActivity(PV_Intent);
        }
      }
    });
    dialog__.setIcon(R.drawable.icon_chats);
    dialog__.setTitle(R.string.str_select_chat_type);
    dialog__.setCancelable(true);
    dialog__.create().show();
  }
  
  public abstract void prepareComposer();
  
  @Override
  public int getLayoutId() {
    return R.layout.fallon_com_messenger_fragment_viewer;
  }
  
  /**
   * Builds the composer, wires attach, reply-close, text and send listeners, and installs the
   * load-older handler. It then reopens the chat in currentChatId if one is set, or shows the list
   * otherwise.
   */
  @Override
  public void onViewReady() {
    actionBar = getHostActivity().getActionBar();
    
    super.onViewReady();
    composerView = View.inflate(getHostActivity(), R.layout.fallon_view_send_message_single, null);
    attachmentsHolder = ((LinearLayout) composerView.findViewById(R.id.TmpMessageFilesHolder));
    messageInput = ((EditText) composerView.findViewById(R.id.EdTxtMessageText));
    sendButton = ((ImageButton) composerView.findViewById(R.id.BtnSendMessage));
    ImageButton attachButton = ((ImageButton) composerView.findViewById(R.id.ImgAttachOptions));
    
    attachButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onAttachClicked();
        }
      });
      
      
    replyHolder = ((RelativeLayout) composerView.findViewById(R.id.Rel_PostReplayHolder));
    replyMessageText = ((TextView)replyHolder.findViewById(R.id.TxtReplayMessage));
    replyNameText = ((TextView)replyHolder.findViewById(R.id.TxtReplayName));
    ImageView deleteReplayBtn = ((ImageView)replyHolder.findViewById(R.id.ImgReplaySign));
    deleteReplayBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          closeReply();
        }
      });
      
    // The send button is enabled when there is text or at least one attachment.
    messageInput.addTextChangedListener(new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s,int start, int before, int count) {
          int textLength = s.length();
          boolean empty = (textLength == 0 && attachmentsHolder.getChildCount() == 0) ? true : false;
          sendButton.setEnabled(!empty);
        }
        @Override
        public void afterTextChanged(Editable sq) {}
        @Override
        public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
      });
      
    // Starts disabled because the input starts empty.
    sendButton.setEnabled(false);
    sendButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Get Current Chat Database
            JSONObject CD_ChatDb =  getChatStore().resolveChatInfo(ChatActivity.currentChatId);
            
            // A current chat id with no resolvable record stops the send with a toast.
            if (CD_ChatDb == null) {
              BaseApplication.showLongToast("Sth Went Wrong : Problem With Chat Data");
              return;
            }
            
            // When the empty placeholder from createEmptyView is showing, it is removed so the
            // pending post does not appear beside it.
            boolean messagesUnLoaded = postsContainer.findViewWithTag("NO_POST_ERROR") != null;
            if (messagesUnLoaded)
              postsContainer.removeAllViews();
              
            // Hide Reply Holder
            replyHolder.setVisibility(View.GONE);
            
            // The reply bar is hidden before this check, so an empty press still hides it, while
            // the reply tag stays set.
            if (messageInput.getText().length() == 0 && attachmentsHolder.getChildCount() == 0)
              return;
              
            final String editTag = messageInput.getTag() != null ? messageInput.getTag().toString() : null;
            
            // Edit Post
            if (editTag != null) {
              FragmentActivity host = getHostActivity();
              String editText = messageInput.getText().toString();
              // The edit request is sent as form fields edit-msg[code] and edit-msg[text].
              JSONObject editJson = JsonUtils.put(JsonUtils.put(new JSONObject(),"edit-msg[code]", editTag),"edit-msg[text]",editText);

              final String chatRequestUrl = MessengerApi.buildJsonUrl("chat/edit");
              RequestTask editTaskForDeliver = ApiClientBase.createTaskWithCallback(new EditMessageCallback(host));
              editTaskForDeliver.setFormData(editJson);
              editTaskForDeliver.execute(new String[] { chatRequestUrl });
            
              // The dimmed view, input clearing and tag reset happen only when the edited view is
              // found; otherwise the input keeps its text and edit tag.
              View editView = postsContainer.findViewWithTag(editTag);
              if (editView != null) {
                editView.setBackgroundColor(0);
                editView.setAlpha(0.5f);
                messageInput.setText("");
                scrollView.scrollTo(0, editView.getTop());
                messageInput.setTag(null);
              }
            // Send New Post
            } else {
              // A random tag between 1000 and 9999999 names the pending view; it is also sent
              // under the Designation key.
              final String _tag = "Post_" + StringUtils.randomInt(1000, 9999999);
              final String replyTxt = replyMessageText.getTag() != null ? replyMessageText.getTag().toString() : null;
              FragmentActivity host = getHostActivity();
              String _chatId = ChatActivity.currentChatId;
              String _text = messageInput.getText().toString();
              JSONObject message = new JSONObject();
              
              // Server-side keys go through ChatStore.newMsgKey; "replay" is null when no reply is
              // picked.
              message = JsonUtils.put(message,ChatStore.newMsgKey("writer"),RaldaLiaApp.profileModel.getUserCode());
              message = JsonUtils.put(message,ChatStore.newMsgKey("discussion"),_chatId);
              message = JsonUtils.put(message,ChatStore.newMsgKey("category"),"Message");
              message = JsonUtils.put(message,ChatStore.newMsgKey("replay"),replyTxt);
              message = JsonUtils.put(message,ChatStore.newMsgKey("text"),_text);
              message = JsonUtils.put(message,ChatStore.newMsgKey("Designation"),_tag);
              
              MessengerApi.sendNewMessage(message , null,host);
              
              // The local copy uses plain keys, takes the current time as both create and edit
              // time, and sets is_sending to 1.
              addPendingMessage(_tag,JsonUtils.put(
                JsonUtils.put(
                JsonUtils.put(
                JsonUtils.put(
                JsonUtils.put(
                JsonUtils.put(new JSONObject(),
                "writer",RaldaLiaApp.profileModel.getUserCode()),
                "replay",replyTxt),
                "text",_text),
                "create",DeviceUtils.currentTimeSeconds()),
                "edit",DeviceUtils.currentTimeSeconds()),
                "is_sending",1));
              // The quote is sent once; the next message is no reply unless one is picked again.
              if (replyTxt != null)
                closeReply();
            }
          }
        });
        
    inputContainer.removeAllViews();
    inputContainer.addView(composerView);
    
    bottomBar.setVisibility(View.GONE);
    scrollView.setRunOnScrollUpBounce(null);
    scrollView.setRefreshEnabled(false);
    // Reaching the top loads older messages using the current child count as offset, so 20 shown
    // posts ask for the page starting at 20.
    scrollView.setRunOnScrollReachUp(new Runnable() {
        @Override
        public void run() {
          String chatId = ChatActivity.currentChatId;
          
          JSONObject chatDb = getChatStore().resolveChatInfo(chatId);
          if (chatDb == null)
            return;
            
          String msgFilter = buildMessageFilter(getChatStore().resolveSettings(chatDb));
          int prevCount = postsContainer.getChildCount();
          JSONObject[] posts = getChatStore().queryChatPage(chatId, prevCount, msgFilter);
          if (posts != null) {
              renderPosts(posts, chatDb, false, true, true,false);
            }
        }
      });
      
    startNewChatButton = ((ImageView) findViewById(R.id.ImgStartNewChat));
    startNewChatButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onStartNewChat();
        }
      });
      
    String openChatId = ChatActivity.currentChatId;
    if (openChatId != null)
      openDiscussion(openChatId);
    else
      showDiscussionList(false);
  }
  
  /**
   * Hides the reply bar, hides the keyboard and removes the highlight from the quoted post. The
   * tag is cleared last because it is needed to find that post.
   */
  public final void closeReply() {
    replyHolder.setVisibility(View.GONE);
    replyMessageText.setText("");
    messageInput.clearFocus();
    DeviceUtils.inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
    if (replyMessageText.getTag() != null) {
      View replyViewPort = postsContainer.findViewWithTag(replyMessageText.getTag().toString());
      if (replyViewPort != null)
        replyViewPort.setBackgroundColor(0);
    }
    replyMessageText.setTag(null);
  }
  
  public abstract void onStartNewChat();
  
  public abstract boolean isLoggedIn();
  
  /**
   * Switches to list mode: clears currentChatId, empties and hides the composer and turns on
   * refresh. Rows are built from "me_discs.xml", each showing whichever is newer of the cached
   * entry and the newest local message. A sync starts when the last pull is stale, a chat record
   * is missing or a title is absent, unless syncingLoaded is true. With an empty cache, it syncs
   * with a loading view when syncingLoaded is false.
   */
  public final void showDiscussionList(boolean syncingLoaded) {
    if (isLoggedIn())
      startNewChatButton.setVisibility(View.VISIBLE);
    else
      startNewChatButton.setVisibility(View.GONE);
    prepareComposer();
    scrollView.setRefreshEnabled(true);
    scrollView.setRunOnScrollUpBounce(new ReloadRunnable(this));
    ChatActivity.currentChatId = null;
    messageInput.setText("");
    attachmentsHolder.removeAllViews();
    inputContainer.setVisibility(View.GONE);
    getChatActivity().setProgressVisibility(View.VISIBLE);
    if (getHostActivity().getActionBar() != null) {
      actionBar = getHostActivity().getActionBar();
      actionBar.setTitle(R.string.str_chats);
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setDisplayShowCustomEnabled(false);
    }
    postsContainer.removeAllViews();
    JSONObject meChatDb = JsonUtils.parse(RaldaLiaApp.syncModel.readFile("me_discs.xml"));
    if (meChatDb != null && meChatDb.length() >= 1) {
      View contentV = View.inflate(getHostActivity(), R.layout.fallon_layout_listview, null);
      ListView cListview = ((ListView) contentV.findViewById(R.id.Fallon_Layout_ListView));
      getProgressController().setProgressVisibility(View.VISIBLE);
      String[] popupItems = JsonUtils.keys(meChatDb);
      ArrayAdapter<ChatItem> adapter = new ChatListAdapter(getHostActivity());
      
      long localDiscCTime = BaseApplication.preferences.getLong("fallon_messenger_discussions_last_pull", 0l);
      // A new pull is needed once 3600 units of DeviceUtils.currentTimeSeconds() have passed. With a last
      // pull at 1000 and now at 4700, the difference is 3700 and a sync starts.
      boolean shouldSyncDisc = DeviceUtils.currentTimeSeconds() - localDiscCTime < 3600L ? false : true;
      boolean shouldResyncLoadedDisc = false;
      for (String item : popupItems) {
        JSONObject model = JsonUtils.getObject(item, meChatDb);
        if (model == null)
          continue;
        long lastLocalItemMessageCTime = DownloadItemBase.getCreateTime(model);
        // Newest message of this discussion stored on the device
        JSONObject localNotRemoteMessagesDb;
        if (item == null) {
          localNotRemoteMessagesDb = null;
        } else {
          String condition = ItemDatabase.discussionWhere(item);
          UserSession users = RaldaLiaApp.profileModel;
          // For the user's own code or a known profile, messages written by that code count too,
          // not only those in the discussion.
          if (item.equals(users.getUserCode()))
            condition = ItemDatabase.writerWhere(item) + " OR " + ItemDatabase.discussionWhere(item);
          if (users.getProfileOf(item) != null)
            condition = ItemDatabase.writerWhere(item) + " OR " + ItemDatabase.discussionWhere(item);
          String query = "( " + condition + " ) AND " + ItemDatabase.categoryWhere("Message") + " ORDER By `_create` DESC";
          localNotRemoteMessagesDb = getChatStore().database.findFirst("_chats", query, "LIMIT 1");
        }
        String localNotRemoteCDesc = DownloadItemBase.getText(model);
        // A local message at least as new as the cached entry wins: cached 100 and local 120 take
        // the local text and time and replace the entry. Equal times also replace it, and any
        // replacement makes the file be rewritten.
        if (localNotRemoteMessagesDb != null && DownloadItemBase.getCreateTime(model) <= DownloadItemBase.getCreateTime(localNotRemoteMessagesDb)) {
          lastLocalItemMessageCTime = DownloadItemBase.getCreateTime(localNotRemoteMessagesDb);
          localNotRemoteCDesc = DownloadItemBase.getText(localNotRemoteMessagesDb);
          meChatDb = JsonUtils.put(meChatDb, item, localNotRemoteMessagesDb);
          // Messages with no text are described by their share type.
          if (localNotRemoteCDesc == null)
            localNotRemoteCDesc = localNotRemoteMessagesDb.has("contact_share") ? ("Contact Shared") : (localNotRemoteMessagesDb.has("location_share") ? ("Location Shared") : ("Customized Message"));
          shouldResyncLoadedDisc = true;
        }
        JSONObject localDiscDb = getChatStore().resolveChatInfo(item);
        // A discussion with no local record is left out of the list and forces a sync.
        if (localDiscDb == null) {
          shouldSyncDisc = true;
          continue;
        }
        String chatTitle;
        if (localDiscDb.has("isUser")) {
          // User chats are hidden while logged out.
          if (!isLoggedIn())
            continue;
          chatTitle = UserSession.extractNameOrDefault(localDiscDb);
        } else {
          chatTitle = DownloadItemBase.getTitle(localDiscDb);
        }
        JSONObject chatSettings = getChatStore().resolveSettings(localDiscDb);
        if (chatSettings != null) {
          if (chatSettings.has("delete") || chatSettings.has("destroy"))
            continue;
          // The block check runs after the history check, so its text wins when both apply.
          // History cleared after the last message time replaces the preview.
          if (chatSettings.has("history") && ChatStore.historyTime(chatSettings) > lastLocalItemMessageCTime)
            localNotRemoteCDesc = "** Chat History Cleared **";
          if (chatSettings.has("block") && ChatStore.blockState(chatSettings) >= 1 )
            localNotRemoteCDesc = "** You Blocked This User **";
        }
        if (chatTitle == null) {
          chatTitle = "UnTitled Conversation";
          shouldSyncDisc = true;
        }
        if (localNotRemoteCDesc == null)
          localNotRemoteCDesc = "** No Messages **";
        String category = DownloadItemBase.getString("category", localDiscDb);
        // Any category other than Channels or Groups becomes Private, while null stays null, which
        // takes the non-private badge path and shows no type icon.
        if (category != null && (!category.equals("Channels") && !category.equals("Groups")))
          category = "Private";
        ChatItem model2 = new ChatItem(item, chatTitle, localNotRemoteCDesc, category);
        model2.mediaUrl = DownloadItemBase.getPosterPath(localDiscDb, true);
        adapter.add(model2);
      }
      if (shouldResyncLoadedDisc) {
        RaldaLiaApp.syncModel.writeFile(meChatDb.toString(), "me_discs.xml");
      }
      if (shouldSyncDisc && ! syncingLoaded) {
        syncDiscussions(false);
      }
      cListview.setAdapter(adapter);
      cListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            openDiscussion(view.getTag().toString());
          }
        });
        
      cListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
          final String _tag = view.getTag().toString();
          final JSONObject _chatDB=RaldaLiaApp.syncModel.resolveChatInfo(_tag) ;     
          // Long-press is refused for System, Admins, the app key and codes in discussionsCache.
          boolean isDefault = (_tag == null) ? false : (_tag.equals("System") || _tag.equals("Admins") || _tag.equals(RaldaLiaApp.appKey) || (discussionsCache != null && discussionsCache.has(_tag)));
          if (isDefault) {
            BaseApplication.showResourceToast(R.string.str_action_disabled);
            return true;
          }
          boolean hasDeletePrivilege= DownloadItemBase.isWriter(null, _chatDB);
          PopupMenu popup = new PopupMenu(view.getContext(), view);
          int menuItem = -1;
          // User chats get a menu based on block state. Channels and groups get one based on
          // isWriter, whose result is also passed to ChatMenuListener as the delete privilege.
          if (_chatDB.has("isUser"))
            menuItem = ChatStore.blockState(getChatStore().querySettings(_tag)) >= 1 ? R.menu.fallon_com_messenger_discussion_popup_menu_users_blocked : R.menu.fallon_com_messenger_discussion_popup_menu_users;
          else if (ChatStore.isChannel(_chatDB))
            menuItem = (hasDeletePrivilege) ? (R.menu.fallon_com_messenger_discussion_popup_menu_channels) : (R.menu.fallon_com_messenger_discussion_popup_menu_channels_others);
          else
            menuItem = (hasDeletePrivilege) ? (R.menu.fallon_com_messenger_discussion_popup_menu_groups) : (R.menu.fallon_com_messenger_discussion_popup_menu_groups_others);
          popup.inflate(menuItem);
          popup.setOnMenuItemClickListener(new ChatMenuListener(ChatFragment.this, _tag, hasDeletePrivilege));
          popup.show();
          return true;
        }
      });
        
      postsContainer.addView(contentV);
      
      getChatActivity().setProgressVisibility(View.INVISIBLE);
    } else if (!syncingLoaded) {
      syncDiscussions(true);
    } else {
      getChatActivity().setProgressVisibility(View.INVISIBLE);
    }
  }
  
  public final ChatActivity getChatActivity() {
    return (ChatActivity) getHostActivity();
  }
  
  /**
   * Throws NullPointerException when there is no host activity; the store returned is the shared
   * syncModel.
   */
  @Override
  public final ChatStore getChatStore() {
    Objects.requireNonNull(getChatActivity());
    return RaldaLiaApp.syncModel;
  }
  
  /**
   * Contact shares take precedence; otherwise sharedText, set by openChat, picks the channel or
   * group view, and null or anything else gives a private post.
   */
  @Override
  public MessagePostView createPostView(JSONObject postDb_) {
    if (postDb_.has("contact_share"))
      return new ContactShareView(getHostActivity(), postDb_);
    if (ChatActivity.sharedText == null)
      return new PrivatePost(getHostActivity(), postDb_);
    if (ChatActivity.sharedText.equals("Channels"))
      return new ChannelPost(getHostActivity(), postDb_);
    else if (ChatActivity.sharedText.equals("Groups"))
      return new GroupPost(getHostActivity(), postDb_);
    else
      return new PrivatePost(getHostActivity(), postDb_);
  }
  
  @Override
  public final void onPostSent(JSONObject postDb) {
    
  }
  
  @Override
  public final void onPostUpdated(JSONObject postDb, JSONObject visibleChatDb) {
    
  }
  
  @Override
  public final void onBeforeRefresh() {
  }
  
  @Override
  public final Runnable createReloadTask() {
    return new ReloadRunnable(this);
  }
    
  /**
   * The "NO_POST_ERROR" tag lets the send handler find and remove this placeholder.
   */
  @Override
  public final View createEmptyView() {
    View errorV = UiHelper.createNoPostErrorView(getHostActivity(), "", "No Messages");
    errorV.setTag("NO_POST_ERROR");
    return errorV;
  }
  
  @Override
  public final void bindReplyHeader(TextView view, TextView subtitle, JSONObject replyDb) {
  }
  
  

  
  /**
   * Post view for a shared contact. bind inflates its layout into itself, looks up a stored
   * contact, and sets the tag and content description that showVisiblePosts reads.
   */
  public final class ContactShareView extends MessengerPostHolder {
    public ContactShareView(FragmentActivity t, JSONObject postDb) {
      super(t, postDb);
    }
    
    public String contactName;
    public String contactNumber;
    public String contactImage;
    
    @Override
    public final void bind(JSONObject postDb, boolean sentByMe, boolean readMode, boolean verifiedWriter, boolean unSaved, boolean isTemporal) {
      LayoutInflater.from(getContext()).inflate(R.layout.fallon_view_profile_inline_contacts_small, this);
      contactName = JsonUtils.getString("contact_name", postDb);
      contactNumber = JsonUtils.getString("contact_number", postDb);
      
      ApiClient contactModule = RaldaLiaApp.contentModel;
      // Without "-" in contactNumber no contact lookup is made. "12-345" gives key "345"
      // and is shown as "+12 345".
      String contactKey = (contactNumber != null && contactNumber.contains("-")) ? contactNumber.split("-", 2)[1] : null;
      // The loaded object may hold the contact under the full number as a key, in which case that
      // inner object is used.
      JSONObject gContacts = (contactKey == null) ? null : contactModule.loadObject(contactKey);
      if (gContacts != null && gContacts.has(contactNumber)) {
        gContacts = JsonUtils.getObject(contactNumber, gContacts);
      }
      
      // The matched contact's code serves as a profile code for the name and picture lookup below.
      if (gContacts != null)
        contactImage = DownloadItemBase.getCode(gContacts);
      
      TextView nameView = ((TextView) findViewById(R.id.TxtUserName));
      nameView.setText(contactName);
      TextView numberView = ((TextView) findViewById(R.id.TxtUserNumber));
      numberView.setText(contactNumber == null ? "" : "+" + contactNumber.replace("-", " "));
      ImageView imageV = ((ImageView) findViewById(R.id.ImgUserProfile));
      if (contactImage != null) {
        UserSession model = RaldaLiaApp.profileModel;
        String derivedName = model.getNameOf(contactImage);
        // When the profile has a name, it takes the name line, and the number line becomes "+12
        // 345 - " followed by the shared name.
        if (derivedName != null && derivedName.length() > 0) {
          String tmp_contactNumber = numberView.getText().toString() + " - " + contactName;
          nameView.setText(derivedName);
          numberView.setText(tmp_contactNumber);
        }
        model.loadPictureFor(contactImage, imageV, null);
      }
      
      setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            String cImage = contactImage;
            String cName = contactName;
            String cNumber = contactNumber;
            openContactChat(cImage, cName, cNumber);
          }
        });
        
      // The tag is the Designation value when present, otherwise the contact number;
      // showVisiblePosts uses it as the post code.
      String tagValue = postDb != null && postDb.has("Designation") ? (JsonUtils.getString("Designation", postDb)) : (contactNumber);
      setTag(tagValue);
      
      if (postDb != null && postDb.has("create"))
        setContentDescription(DownloadItemBase.getString("create", postDb));
    }
    
    @Override
    public int getDefaultPostLayout() {
      return 0;
    }
    
    @Override
    public final MessagePostView createAttachmentView(Activity context,  JSONObject dbItem) {
      return null;
    }
    
    @Override
    public final void onSingleTap(View view) {
    }

    @Override
    public final void onDoubleTap(View view) {
    }

    @Override
    public final OnLongClickListener getFileLongClicked() {
      return null;
    }
    @Override
    public OnLongClickListener getLinkLongClicked() {
      return null;
    }
    @Override
    public final void onLinkClick(String link) {
    }

  }

  /**
   * Called when a shared contact is tapped, with values taken from the post; any of them may be
   * null.
   */
  public abstract void openContactChat(String contactImage, String contactName, String contactNumber);
}
