/*
 * Renders one private-chat post and handles its interactions: a popup menu on single tap, a
 * reaction toggle on double tap or on a quick second tap of the reaction icon, and a leftward
 * swipe that fires the reply broadcast. renderPost extends the base rendering by choosing side and
 * background from whether the discussion field matches the current user, showing sent and seen
 * marks, filling the reply preview from the referenced item in getPostData(), and wiring the
 * reaction icon. toggleReaction and updateReactionIcon share the reactions object and the icon's
 * tag, and the swipe fields carry state between successive onTouchEvent calls.
 */
package app.chat.post;

import android.content.Intent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.sida.ui.ActionUrlBuilder;
import app.sida.ui.ItemForwardingCallback;

import app.config.DownloadItemBase;
import app.config.ApiClientBase;
import app.config.RaldaLiaApp;

import ir.apgol.sidaassistant.R;

import app.paths.DeviceUtils;
import app.paths.BaseApplication;

import androidx.fragment.app.FragmentActivity;

import app.storage.ContextCallback;
import app.storage.PermissionHelper;

import app.galveren.SaveTextCallback;

import app.json.JsonUtils;

import org.json.JSONObject;

public final class PrivatePost extends MessengerPostHolder {

    /**
     * Reaction value sent and stored for the current user when adding a reaction; "-1" is the
     * value used for removing one.
     */
    public final String defaultReaction = "heart";

    public PrivatePost(FragmentActivity activity, JSONObject post) {
        super(activity, post);
    }

    @Override
    public int getDefaultPostLayout() {
        return R.layout.fallon_com_messenger_pattern_chat_view_private;
    }

    public String getChatType() {
        return "Private";
    }

    @Override
    public final void onSingleTap(final View v) {
        final TextView txtTextView = (TextView) v;
        PopupMenu popupMenu = new PopupMenu(getActivity(), txtTextView);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.popup_action_replay) {
                    sendReplayBroadcast();
                } else if (item.getItemId() == R.id.popup_action_edit) {
                    sendEditBroadcast();
                } else if (item.getItemId() == R.id.popup_action_copy) {
                    DeviceUtils.copyToClipboard("Post Text", txtTextView.getText().toString());
                    BaseApplication.showResourceToast(R.string.str_text_copyed);
                } else if (item.getItemId() == R.id.popup_action_share) {
                    String postLink = getContainer().getApi().buildAnswerUrl(postCode);
                    DeviceUtils.shareText(getActivity(), "Post WebLink" , postLink);
                } else if (item.getItemId() == R.id.popup_action_save) {
                    if (PermissionHelper.hasStoragePermission(getActivity())) {
                        RaldaLiaApp.storage.shareFile(getActivity(), "" + postCode + ".txt", txtTextView.getText().toString());
                    } else {
                        PermissionHelper.requestStoragePermission(
                                getActivity(), new SaveTextCallback(PrivatePost.this, txtTextView.getText().toString())
                        ).request();
                    }
                }

                return false;
            }
        });

        MenuInflater menuInflater = popupMenu.getMenuInflater();

        // canEdit selects between the editable and read-only private menus; both are handled by
        // the same listener above.
        if (canEdit) {
            menuInflater.inflate(R.menu.fallon_com_messenger_post_text_popup_menu_private, popupMenu.getMenu());
        } else {
            menuInflater.inflate(R.menu.fallon_com_messenger_post_text_popup_menu_private_others, popupMenu.getMenu());
        }

        popupMenu.show();
    }

    @Override
    public final void renderPost() {
        // Base rendering runs first so the views looked up below already exist and postLayout is
        // set.
        super.renderPost();

        String discussion = DownloadItemBase.getDiscussion(post);
        // A discussion equal to the current user's code puts the post on the left with the dark
        // background; any other value, including null, takes the right-hand branch.
        if (discussion != null && discussion.equals(RaldaLiaApp.profileModel.getUserCode())) {
            findViewById(R.id.tmpTxtFakeLeft).setVisibility(View.GONE);
            postLayout.setBackgroundResource( R.drawable.shape_round_border_black_background_darkblue_left);
        } else {
            findViewById(R.id.tmpTxtFakeRight).setVisibility(View.GONE);
            postLayout.setBackgroundResource( R.drawable.shape_round_border_black_background_brightblue_right);

            // Delivery marks are shown only once the post is no longer flagged is_sending: create
            // or edit gives the sent mark, seen gives the seen mark, each only if its view exists
            // in the layout.
            if (!post.has("is_sending")) {
                if (post.has("create") || post.has("edit")) {
                    ImageView imageView = (ImageView) findViewById(R.id.PostStatView_Sent);
                    if (imageView != null) {
                        imageView.setImageResource(R.drawable.img_clipart_checkmark);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }

                if(post.has("seen")) {
                    ImageView imageView = (ImageView) findViewById(R.id.PostStatView_Seen);
                    if (imageView != null) {
                        imageView.setImageResource(R.drawable.img_clipart_checkmark);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        if (post.has("replay")) {

            String replay = DownloadItemBase.getString("replay", post);
            // The preview appears only when the referenced item is found in the local post data;
            // an unknown code leaves the holder as it was.
            JSONObject chatItem = getPostData().getItem(replay);

            if (chatItem != null) {
                String message = DownloadItemBase.getHeading(chatItem);
                // Preview text falls back in order: heading, then text, then a label for the first
                // attached media kind found (video, image, audio, pdf, package), then a file
                // label, then the item's code.
                if (message == null) message = DownloadItemBase.getText(chatItem);

                if (message == null) {
                    // Each media check tries both file keys and file link keys with both true and
                    // false third arguments, so any one of the four lookups returning non-null
                    // counts.
                    boolean hasVideo = DownloadItemBase.getFileKeys("video", chatItem, false, false) != null ||
                            DownloadItemBase.getFileKeys("video", chatItem, true, false) != null ||
                            DownloadItemBase.getFileLinkKeys("video", chatItem, false, false) != null ||
                            DownloadItemBase.getFileLinkKeys("video", chatItem, true, false) != null;
                    if (hasVideo) {
                        message = "Video File(s)";
                    } else {
                        boolean hasImage = DownloadItemBase.getFileKeys("image", chatItem, false, false) != null ||
                                DownloadItemBase.getFileKeys("image", chatItem, true, false) != null ||
                                DownloadItemBase.getFileLinkKeys("image", chatItem, false, false) != null ||
                                DownloadItemBase.getFileLinkKeys("image", chatItem, true, false) != null;
                        if (hasImage) {
                            message = "Picture File(s)";
                        } else {
                            boolean hasAudio = DownloadItemBase.getFileKeys("audio", chatItem, false, false) != null ||
                                    DownloadItemBase.getFileKeys("audio", chatItem, true, false) != null ||
                                    DownloadItemBase.getFileLinkKeys("audio", chatItem, false, false) != null ||
                                    DownloadItemBase.getFileLinkKeys("audio", chatItem, true, false) != null;
                            if (hasAudio) {
                                message = "Audio File(s)";
                            } else {
                                boolean hasPdf = DownloadItemBase.getFileKeys("pdf", chatItem, false, false) != null ||
                                        DownloadItemBase.getFileKeys("pdf", chatItem, true, false) != null ||
                                        DownloadItemBase.getFileLinkKeys("pdf", chatItem, false, false) != null ||
                                        DownloadItemBase.getFileLinkKeys("pdf", chatItem, true, false) != null;
                                if (hasPdf) {
                                    message = "PDF File(s)";
                                } else {
                                    boolean hasApk = DownloadItemBase.getFileKeys("application/vnd.android.package", chatItem, false, false) != null ||
                                            DownloadItemBase.getFileKeys("application/vnd.android.package", chatItem, true, false) != null ||
                                            DownloadItemBase.getFileLinkKeys("application/vnd.android.package", chatItem, false, false) != null ||
                                            DownloadItemBase.getFileLinkKeys("application/vnd.android.package", chatItem, true, false) != null;
                                    if (hasApk) {
                                        message = "APK File(s)";
                                    } else {
                                        if (DownloadItemBase.findLastFile(chatItem) != null) message = "Exam File(s)";
                                        else message = DownloadItemBase.getCode(chatItem);
                                    }
                                }
                            }
                        }
                    }
                }

                // Final fallback so the preview never shows null, e.g. when the item also has no
                // code.
                if (message == null) message = "Empty Message";

                RelativeLayout layout = (RelativeLayout) findViewById(R.id.Rel_PostReplayHolder);
                TextView textView = (TextView) layout.findViewById(R.id.TxtReplayMessage);
                textView.setText(message);

                String userName = DownloadItemBase.getWriter(chatItem);
                String displayName = RaldaLiaApp.profileModel.getDisplayName(userName);
                textView = (TextView) layout.findViewById(R.id.TxtReplayName);
                textView.setText(displayName);
                // The referenced code is stored as the tag so the click handler can broadcast it
                // without keeping a reference to chatItem.
                layout.setTag(DownloadItemBase.getString("replay", post));
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        // A null tag means no code was stored, so no broadcast is sent.
                        if (tag == null) return;

                        String code = tag.toString();
                        Intent intent = new Intent("raldaLia.action.post.replay.clicked");
                        intent.putExtra("code", code);
                        getContainer().sendBroadcast(intent);
                    }
                });
                layout.setVisibility(View.VISIBLE);
            }
        }

        ImageView reactionIcon = (ImageView) findViewById(R.id.PostActionView_ReplayLeft);
        ImageView replayIcon = (ImageView) findViewById(R.id.PostActionView_ReplayRight);

        // Which icon is used depends on DownloadItemBase.isWriter(null, post): when it is false
        // the right icon replaces the left one.
        if (!DownloadItemBase.isWriter(null, post)) {
            reactionIcon = replayIcon;
        }

        reactionIcon.setVisibility(View.VISIBLE);
        reactionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap records a time and schedules the reply broadcast 500 ms later; a
                // second tap whose currentTimeSeconds() difference is at most 499 clears
                // lastTapTime and toggles the reaction, so the pending runnable then finds 0 and
                // returns. A later second tap leaves lastTapTime set until the runnable fires.
                if (lastTapTime == 0) {
                    lastTapTime = DeviceUtils.currentTimeSeconds();
                    DeviceUtils.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (lastTapTime == 0) return;
                            lastTapTime = 0;
                            sendReplayBroadcast();
                        }
                    }, 500);
                } else if (DeviceUtils.currentTimeSeconds() - lastTapTime <= 499) {
                    lastTapTime = 0;
                    toggleReaction(v);
                }
            }
        });

        // Long clicks on the icon are left unconsumed.
        reactionIcon.setOnLongClickListener(new NoOpLongClickListener());
        JSONObject reactions = JsonUtils.getJsonObject("reactions", post);
        // The icon starts from the post's stored reactions; updateReactionIcon also writes the tag
        // that toggleReaction's offline path reads.
        updateReactionIcon(reactions, reactionIcon);
    }

    @Override
    public final void onDoubleTap(View v) {
        // The reaction goes to whichever of the two icons renderPost made visible, falling back to
        // the right one when the left is not visible.
        View v1 = findViewById(R.id.PostActionView_ReplayLeft);
        View v2 = findViewById(R.id.PostActionView_ReplayRight);

        if (v1.getVisibility() != View.VISIBLE) v1 = v2;
        toggleReaction(v1);
    }

    /**
     * Works out the current user's next reaction from the stored chat item, then either sends it
     * to the server and records it locally, or, offline, flips it based on the icon's tag, and
     * finally refreshes the icon.
     */
    public final void toggleReaction(View v) {
        JSONObject reactions = null;
        String reaction = defaultReaction;

        String userId = RaldaLiaApp.profileModel.getUserCode();

        JSONObject chat = getPostData().getItem(postCode);
        reactions = JsonUtils.getJsonObject("reactions", chat);

        if (reactions == null) reactions = new JSONObject();
        // No entry for the user means the reaction becomes heart; an entry becomes "-1", unless it
        // already is "-1", which turns back into heart. E.g. {"u1":"heart"} for u1 gives "-1".
        boolean isReplayed = reactions.has(userId);

        if (isReplayed) {
            String value = JsonUtils.getJsonString(userId, reactions);
            reaction = "-1";
            if (value != null && value.equals("-1")) {
                reaction = defaultReaction;
            }
        }

        ImageView reactionView = (ImageView) v;

        // Online, the request result replaces this post's data and is saved through ChatStore when
        // the JSON response is non-null; text and byte responses are ignored.
        if (DeviceUtils.isNetworkConnected()) {
            ContextCallback callback = new ContextCallback() {
                @Override
                public void onJson(JSONObject response) {
                    if (response != null) {
                        PrivatePost.this.update(response);
                        ((ChatStore) getPostData()).saveChat(response);
                    }
                }

                @Override
                public void onText(String response) {

                }

                @Override
                public void onBytes(byte[] data) {

                }
            };
            if (DeviceUtils.isNetworkConnected()) {
                String url = ActionUrlBuilder.buildActionUrl("messenger_chats", postCode, "direct_reaction", reaction);
                ApiClientBase.createTaskWithCallback(new ItemForwardingCallback(url, callback)).execute(new String[]{url});
            }
            // The reaction is written locally right away so the icon updates without waiting for
            // the response.
            reactions = JsonUtils.putString(reactions, userId, reaction);
        } else {
            // Offline, an untagged icon counts as the empty replay icon, so the first toggle adds
            // the default reaction.
            if (reactionView.getTag() == null) reactionView.setTag("" + R.drawable.img_clipart_replay);
            int resId = Integer.valueOf(reactionView.getTag().toString());

            // The tag holds a drawable id as a decimal string; the replay id adds a heart, the
            // heart and number icons remove the user's reaction, and any other id leaves the
            // reactions unchanged.
            switch (resId) {
                case R.drawable.img_clipart_replay:
                    reactions = JsonUtils.putString(reactions, userId, defaultReaction);
                    break;
                case R.drawable.img_clipart_heart:
                    reactions = JsonUtils.putString(reactions, userId, "-1");
                    break;
                case R.drawable.icon_number_2:
                    reactions = JsonUtils.putString(reactions, userId, "-1");
                    break;
            }
        }

        updateReactionIcon(reactions, reactionView);
    }

    /**
     * Cleans the reactions object in place, then picks the icon from how many users still react:
     * none gives the replay icon, one gives an empty red heart if it is the current user or a full
     * red heart otherwise, and two or more give the number icon.
     */
    public static void updateReactionIcon(JSONObject reactions, ImageView reactionView)
    {
        int resId = R.drawable.img_clipart_replay;
        String[] users = JsonUtils.getKeys(reactions);
        // When there are no keys, the method returns before changing the image or the tag.
        if (users == null) return;

        String userId = RaldaLiaApp.profileModel.getUserCode();

        // Entries with null or "-1" values are removed from the passed object itself while
        // iterating the key array taken before removal.
        for (String item : users) {
            String value = JsonUtils.getJsonString(item, reactions);
            if (value == null || value.equals("-1")) {
                reactions.remove(item);
            }
        }

        users = JsonUtils.getKeys(reactions);
        if (users != null && users.length != 0) {
            if (users.length == 1) {
                resId = users[0].equals(userId) ? R.drawable.img_heart_empty_red : R.drawable.img_heart_full_red;
            } else {
                resId = R.drawable.icon_number_2;
            }
        }

        reactionView.setImageResource(resId);
        // The id is stored as a string tag so toggleReaction can read the shown state back
        // offline.
        reactionView.setTag("" + resId);
    }

    /**
     * Swipe tracking: downRawX is the finger's screen X at press, lastRawX the previous move
     * position, and downX the view's X at press, restored on release.
     */
    public float downX = 0, downRawX = 0, currentRawX, lastRawX = 0;
    /**
     * Ensures the scroll-disable broadcast is sent once per swipe rather than on every move.
     */
    public boolean scrollDisabled = false;
    /**
     * Zero means no tap is pending on the reaction icon; it is set by the first tap and cleared by
     * the second tap or the delayed runnable.
     */
    public long lastTapTime = 0;

    /**
     * Turns a leftward drag into a horizontal slide of the post and fires the reply broadcast once
     * the drag reaches the threshold; every event is consumed.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        Intent intent = null;
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = downRawX = motionEvent.getRawX();
                downX = getX();
                break;

            case MotionEvent.ACTION_MOVE:
                currentRawX = motionEvent.getRawX();
                // Movement starts only after the finger is at least 30 px left of the press point,
                // e.g. press 500, move 460.
                if (downRawX - currentRawX >= 30) {
                    float currentX;

                    // The view moves by the distance since the previous move in the finger's
                    // direction, e.g. last 500, now 460 gives getX() minus 40.
                    if (currentRawX < lastRawX) {
                        currentX = getX() - Math.abs(currentRawX - lastRawX);
                    } else {
                        currentX = getX() + Math.abs(currentRawX - lastRawX);
                    }

                    // Clamped so the view never slides right of X 0.
                    if (currentX > 0) currentX = 0;
                    setX(currentX);
                    lastRawX = currentRawX;

                    // While the post is dragged, the fragment is told to disable scrolling, at
                    // most once per drag.
                    if (!scrollDisabled) {
                        scrollDisabled = true;
                        intent = new Intent("ir.androFalon.MessengerFragment.set.scroll.stat");
                        intent.putExtra("disabled", 1);
                        getContainer().sendBroadcast(intent);
                    }

                    // Do Reply
                    int replyThreshold = 350;
                    // Reply fires once the drag spans 350 px, e.g. press 500, now 140 gives 360.
                    if (Math.abs(currentRawX - downRawX) >= replyThreshold) {
                        sendReplayBroadcast();
                        // Resetting downRawX to 0 makes later moves fail the 30 px check until the
                        // next press, so one drag fires the reply only once.
                        lastRawX = currentRawX = downRawX = 0;
                        setX(0);

                        intent = new Intent("ir.androFalon.MessengerFragment.set.scroll.stat");
                        intent.putExtra("enabled", 1);
                        getContainer().sendBroadcast(intent);
                        scrollDisabled = false;
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release or cancel restores the view's X from the down event and re-enables scrolling.
                lastRawX = currentRawX = 0;
                setX(downX);

                // The enable broadcast is sent on every release or cancel, even when scrolling was
                // never disabled.
                intent = new Intent("ir.androFalon.MessengerFragment.set.scroll.stat");
                intent.putExtra("enabled", 1);
                getContainer().sendBroadcast(intent);

                scrollDisabled = false;
                break;
        }

        // Returning true consumes every event, so the down event keeps the following moves and the
        // release coming to this view.
        return true;
    }

}
