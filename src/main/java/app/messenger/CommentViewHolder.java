/*
 * Builds the view for one comment from its JSON object. The base MessagePostView binds the comment
 * first, then the constructor fills in the writer's picture and name from the shared profile
 * model, the heart icon, a fixed age label, the likes count and the replies count. Counts below
 * one hide their views. Single tap, double tap, attachment and long-click hooks do nothing or
 * return null, and a link click opens the URL in the holder's activity. Heart and reply taps go to
 * listeners that only show a toast.
 */
package app.messenger;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.RaldaLiaApp;
import app.config.DownloadItemBase;

import app.json.JsonUtils;

import app.paths.BaseApplication;

import app.profile.UserSession;

import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class CommentViewHolder extends MessagePostView {
    public TextView userNameView;
    public ImageView profileImage;
    public ProgressBar profileProgress;
    public ImageView likeIcon;
    public TextView likesCountView;
    public TextView repliesCountView;
    public RelativeLayout repliesLoader;

    @Override
    public final void onSingleTap(View view) {

    }

    public CommentViewHolder(Activity activity, JSONObject comment) {
        super(activity);
        // The comment is bound through the base class before any widget below is looked up, with
        // only the fifth flag set to true.
        bind(comment, false, false, false, true, false);
        // Find widgets
        this.userNameView = (TextView) findViewById(R.id.TxtUserName);
        this.profileImage = (ImageView) findViewById(R.id.ImgUserProfile);
        this.profileProgress = (ProgressBar) findViewById(R.id.PrgProfileImageDownload);
        // Load Comment's Sender's profile image and name
        String writerId = DownloadItemBase.getWriter(comment);
        UserSession model = RaldaLiaApp.profileModel;
        JSONObject writer = model.getProfileOf(writerId);
        model.loadPicture(writer, this.profileImage, this.profileProgress);
        UserSession.showName(writer, this.userNameView);
        // Set image of like icon
        this.likeIcon = (ImageView) findViewById(R.id.ImgLike);
        // A "heart" value of 1 or more shows the full red heart, and anything lower shows the
        // empty one.
        if (JsonUtils.getInt("heart", comment) >= 1) {
            this.likeIcon.setImageResource(R.drawable.img_heart_full_red);
        } else {
            this.likeIcon.setImageResource(R.drawable.img_heart_empty);
        }
        this.likeIcon.setOnClickListener(new HeartCommentClickListener());
        // Set Post's Date and Time view
        TextView view = (TextView) findViewById(R.id.TxtPostDate);
        // The age label is always the fixed text "1h", whatever the comment holds.
        view.setText("1h");
        // Set Post's Likes number view
        this.likesCountView = (TextView) findViewById(R.id.TxtPostLikes);
        // Example: a "hearts" value of 3 shows "3 " followed by the likes string. A value below 1
        // sets the view to GONE, so it takes no space in the row.
        int likesNumber = JsonUtils.getInt("hearts", comment);
        if (likesNumber >= 1) {
            this.likesCountView.setText(likesNumber + " " + BaseApplication.getStringOrEmpty(R.string.str_likes));
        } else {
            this.likesCountView.setVisibility(View.GONE);
        }
        // Set number replays number view
        TextView btnReplay = (TextView) findViewById(R.id.TxtPostReplay);
        btnReplay.setOnClickListener(new ReplayPostClickListener());
        this.repliesLoader = (RelativeLayout) findViewById(R.id.LinReplaysLoader);
        this.repliesCountView = (TextView) this.repliesLoader.findViewById(R.id.TxtReplaysCount);
        // The "replays" count works the same way, but a value below 1 hides the whole loader
        // layout that contains the count view.
        int repliesNumber = JsonUtils.getInt("replays", comment);
        if (repliesNumber >= 1) {
            this.repliesCountView.setText(repliesNumber + " " + BaseApplication.getStringOrEmpty(R.string.str_replays));
        } else {
            this.repliesLoader.setVisibility(View.GONE);
        }
        // Hide replays box of the comment
        LinearLayout commentsLayout = (LinearLayout) findViewById(R.id.LinReplaysHolder);
        // The replies box always starts hidden when the comment view is built.
        commentsLayout.setVisibility(View.GONE);
    }

    @Override
    public final MessagePostView createAttachmentView(Activity activity, JSONObject post) {
        // A comment never gets an attachment view.
        return null;
    }

    @Override
    public final void onDoubleTap(View view) {
    }

    @Override
    public int getDefaultPostLayout() {
        // Layout resource that the base class uses for a comment.
        return R.layout.fallon_messenger_pattern_comment_view;
    }

    @Override
    public final View.OnLongClickListener getFileLongClicked() {
        return null;
    }

    @Override
    public View.OnLongClickListener getLinkLongClicked() {
        return null;
    }

    @Override
    public final void onLinkClick(String url) {
        // The URL is opened with this holder's activity as the context.
        StringUtils.openLink(this.getActivity(), url);
    }
}
