/*
 * Shows a tube post either as a compact list item or, when fullView is set, as a full page with
 * author, counters, up to three related posts, a sliding comments panel, and share and heart
 * actions. In full view, renderPost binds the cached details file if it parses, or else the post
 * already held. It then calls refreshPost, which may fetch fresh details over the network and bind
 * them again through bindPost. The refresh sign and its progress bar swap visibility while a fetch
 * runs and are swapped back on every reply and on the offline path. bindPost removes the related
 * and last_comments entries from the object it is given.
 */
package raldalia.com_tube;

import app.json.JsonUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.config.ApiClientBase;
import app.config.RaldaLiaApp;
import app.config.DownloadItemBase;
import app.galveren.MessagePostView;
import app.messenger.CommentViewHolder;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.profile.UserSession;
import app.sida.ui.UiHelper;
import app.storage.ContextCallback;
import app.storage.SlidePanel;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

import tube.ContainerRouter;
import tube.PostDetailsCallback;
import tube.TubeActivity;
import tube.TubeApi;

public class TubePostView extends MessagePostView {

    /**
     * Chooses between the full and compact layouts in getDefaultPostLayout, and between the two
     * branches of renderPost.
     */
    public boolean fullView = false;
    /**
     * A new panel is created on every bindPost; the three toggle listeners read this field, so
     * they act on the panel from the latest bind.
     */
    public SlidePanel commentsPanel = null;

    public TubePostView(TubeActivity container) {
        super(container);
    }

    public TubePostView(Context context, AttributeSet attribute) {
        super(context, attribute);
    }

    @Override
    public int getDefaultPostLayout() {
        return fullView ? R.layout.fallon_com_tube_view_post_view : R.layout.fallon_com_tube_pattern_post_view;
    }

    public TubeActivity getTubeRouter() {
        // Throws ClassCastException if the container is not a TubeActivity.
        return (TubeActivity) super.getContainer();
    }


    @Override
    public final void onSingleTap(final View pv) {
        final TubeActivity router = (TubeActivity) getContainer();
        // Remember the tapped post code
        TubeActivity.currentChannelId = postCode;
        // The assignment refreshes router.currentFragment before the check: a ContainerRouter
        // already on screen has its state cleared, and otherwise a new root fragment replaces
        // whatever is shown.
        if ((router.currentFragment = router.getCurrentFragment()) instanceof ContainerRouter) {
            router.clearState();
        } else {
            router.showFragment(router.createRootFragment());
        }
    }


    public static final int DEFAULT_INDEX = 0;

    /**
     * Binds the full view of the given post.
     */
    public final void bindPost(final JSONObject post) {

        // Author widgets are looked up inside this included layout; each lookup below sits in a
        // try, so a null profileLayout or a view of another type leaves the reference null.
        final View profileLayout = findViewById(R.id.IncTmpProfileHolder);

        ((ImageView) findViewById(R.id.ImgClosePostViewer)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {

                        // Closing the full view is routed through the container's onRetry.
                        getContainer().onRetry();

                    }
                });

        final TextView TxtDate = (TextView) findViewById(R.id.TxtPostDate);

        this.bindTimestamp(TxtDate);

        // Show views
        final TextView TxtViews = (TextView) findViewById(R.id.TxtPostViews);
        final int views = JsonUtils.getInt("views", post);
        // Any negative views value is shown as 0; for example, -1 gives "0".
        TxtViews.setText(views >= 0 ? "" + views : "0");

        final TextView TxtPostRefresh = (TextView) findViewById(R.id.TxtPostRefreshIntelSign);
        // The tag holds last_pull as a string so the click handler below can pass it back to
        // refreshPost.
        TxtPostRefresh.setTag("" + JsonUtils.getLong("last_pull", post));

        final ProgressBar progress = (ProgressBar) findViewById(R.id.ProgPostIntelRefresh);

        TxtPostRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                progress.setVisibility(View.VISIBLE);
                v.setVisibility(View.INVISIBLE);
                final Object tag = v.getTag();
                // A missing tag passes -1; because userTouch is true, the fetch happens anyway.
                refreshPost(tag == null ? -1L : StringUtils.toLong(tag.toString()), true);

            }
        });

        final String writer = DownloadItemBase.getWriter(post);
        final UserSession profileModel = RaldaLiaApp.profileModel;
        // The writer's profile comes from the shared session object in RaldaLiaApp.
        final JSONObject profile = profileModel.getProfileOf(writer);


        ImageView profilePicture = null;

        try {

            profilePicture = (ImageView) profileLayout.findViewById(R.id.ImgUserProfile);

        } catch (Exception E) {
        }
        ProgressBar pictureProgress = null;

        try {
            // View.NO_ID: no progress bar is shown for the picture
            pictureProgress = (ProgressBar) profileLayout.findViewById(-1);
        }
        catch (Exception E){}

        profileModel.loadPicture(profile
                , profilePicture, pictureProgress);

        TextView TxtPostName = null;

        try {

            TxtPostName = (TextView) profileLayout.findViewById(R.id.TxtUserName);

        } catch (Exception E) {
        }

        UserSession.showName(profile, TxtPostName);

        final TextView postTitle = (TextView) findViewById(R.id.TxtPostTitle);
        postTitle.setText(DownloadItemBase.getTitle(post));

        final TextView postBody = (TextView) findViewById(R.id.TxtPostText);
        postBody.setText(DownloadItemBase.getText(post));

        // Related Posts

        final LinearLayout LinRelatedPosts = (LinearLayout) findViewById(R.id.LinPostsList4);

        final JSONObject related = JsonUtils.getObject("related", post);
        // Removing the key mutates the caller's object, so binding that same object again takes
        // the related == null branch.
        post.remove("related");

        if (related == null) {
            // A post whose details have not arrived yet keeps its related slots for them.
            if (post.has("last_pull")) {
                // All current slots and the loading view are replaced by a single placeholder.
                LinRelatedPosts.removeAllViews();
                LinRelatedPosts.addView(UiHelper.createNoPostErrorView(this.getActivity()
                        , "No Related Posts", " "));
            }
        } else {
            // The loading view is hidden, not removed, so it stays in the list for later lookups.
            final View loadingView = LinRelatedPosts.findViewById(R.id.IncLoadingView);
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            final String[] relatedCodes = JsonUtils.getKeys(related);

            // Numbered slots carry the tags "1" to "3", and tag is the next numbered slot to fill.
            int tag = 1;
            // An empty related object has no keys; every slot is then cleared below.
            if (relatedCodes != null) {
                for (final String postCode : relatedCodes) {
                    final JSONObject relatedJsonData = JsonUtils.getObject(postCode, related);

                    if (relatedJsonData != null) {
                        // For related {A, B} with slots "1" to "3": A binds slot "1", B binds slot
                        // "2", and tag ends at 3, so the loop below removes slot "3". If a
                        // numbered slot is missing, a view tagged with the related post's code is
                        // tried instead, and if that is missing too, tag does not advance.
                        app.messenger.MessagePostView relatedPostView = (TubePostView) LinRelatedPosts.findViewWithTag("" + tag);
                        if (relatedPostView != null) {
                            relatedPostView.bind(relatedJsonData, true, false, true, false, false);
                        } else {
                            relatedPostView = (TubePostView) LinRelatedPosts.findViewWithTag(postCode);
                        }
                        if (relatedPostView != null) {
                            relatedPostView.update(relatedJsonData);
                            tag++;
                        }


                    }
                }
            }
            // Clear unused Related Views
            while (tag < 4) {
                // Removal is permanent for this list: a removed numbered slot is not found by
                // later binds.
                final TubePostView relatedPostView = (TubePostView) LinRelatedPosts.findViewWithTag("" + tag);
                if (relatedPostView != null) {
                    LinRelatedPosts.removeView(relatedPostView);
                }
                tag++;
            }

        }

        final LinearLayout commentsHolder = (LinearLayout) this.findViewById(R.id.LinCommentsViewHolder);
        LinearLayout commentsView = (LinearLayout) commentsHolder.findViewById(R.id.LinCommentsHolder);
        // Show comments if any has been fetched
        if (post.has("last_comments")) {
            final JSONObject comments = JsonUtils.getObject("last_comments", post);
            // Removing the key means the list is rebuilt only when new data brings last_comments
            // again; otherwise the comments already shown stay.
            post.remove("last_comments");
            final String[] commentSet = JsonUtils.getKeys(comments);
            commentsView.removeAllViews();
            if (commentSet != null) {
                int lastUsedTag = 0;

                for (final String commentCode : commentSet) {
                    final JSONObject comment = JsonUtils.getObject(commentCode, comments);
                    if (comment != null) {
                        final CommentViewHolder commentView = new CommentViewHolder(this.getActivity(), comment);
                        commentsView.addView(commentView);
                        // Counts only comments actually added, so entries whose values are not
                        // objects are skipped.
                        lastUsedTag++;
                    }
                }
                // If no entry held an object, the list ends up with only the placeholder.
                if (lastUsedTag == 0) {
                    commentsView.removeAllViews();
                    commentsView.addView(UiHelper.createNoPostErrorView(this.getActivity(), "No Comments", " "));
                }
            } else {
                // When no keys come back, the placeholder is the only child.
                commentsView.addView(UiHelper.createNoPostErrorView(this.getActivity(), "No Comments", " "));
            }
        }

        // Each bind wraps the same commentsHolder in a fresh panel.
        commentsPanel = new SlidePanel(commentsHolder);

        ImageView commentsCloseIcon = (ImageView) commentsHolder.findViewById(R.id.ImgTmpCommentsCloseSign);
        TextView commentsCloseText = (TextView) commentsHolder.findViewById(R.id.TxtCloseCommentsSign);

        commentsCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                commentsPanel.toggle();

            }
        });

        commentsCloseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                commentsPanel.toggle();

            }
        });

        final LinearLayout LinActionComments = (LinearLayout) findViewById(R.id.LinActionComments);
        LinActionComments.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public final void onClick(View v) {

                        commentsPanel.toggle();
                    }

                }
        );

        final ImageView ImgCommentSignComment = (ImageView) LinActionComments.findViewById(R.id.ImgCommentSign);
        // The mere presence of my_comment switches the icon; its value is not read, and nothing
        // here switches the icon back.
        if (post.has("my_comment"))
            ImgCommentSignComment.setImageResource(
                    R.drawable.img_speach);


        final String comment_key = "comments";

        int N_comments = JsonUtils.getInt(comment_key, post);

        // Negative counts are clamped so the label never shows a value below 0.
        if (N_comments < 0)
            N_comments = 0;

        final TextView TxtCommentsCount = (TextView) LinActionComments.findViewById(R.id.TxtCommentsCount);
        TxtCommentsCount.setText(N_comments
                + " "
                + BaseApplication.getStringOrEmpty(R.string.str_comment));

        final LinearLayout LinActionHearts = (LinearLayout) this.findViewById(R.id.LinActionHearts);
        LinActionHearts.setOnClickListener(new HeartsClickListener());

        final ImageView ImgHeartSign = (ImageView) LinActionHearts.findViewById(R.id.ImgHeartSign);
        if (post.has("heart")) {
            // Any heart value other than -1 fills the heart; without the key, the icon from the
            // layout stays.
            if (JsonUtils.getInt("heart", post) != -1)
                ImgHeartSign.setImageResource(
                        R.drawable.img_heart_full_red);
        }
        // Set hearts count
        final TextView TxtLikesCount = (TextView) LinActionHearts.findViewById(R.id.TxtHeartsCount);

        // Clamped the same way as the comment count.
        int heartsCount = JsonUtils.getInt("hearts", post);
        if (heartsCount < 0)
            heartsCount = 0;

        // Set Hearts Count Sign
        TxtLikesCount.setText(heartsCount +
                " " +
                BaseApplication.getStringOrEmpty(
                        R.string.str_like));

        // Set Share Action

        this.<LinearLayout>findViewById(
                R.id.LinActionShare
        ).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public final void onClick(View share_view) {

                        // The link is built from the postCode field at the moment of the tap.
                        DeviceUtils.shareLink(
                                getContainer().getApi().buildAnswerUrl(
                                        postCode));

                    }
                }
        );

    }

    /**
     * Fetches fresh details when the user asked for them or the held data is old; otherwise it
     * only restores the refresh sign after a short delay.
     */
    public final void refreshPost(final long lastPull, final boolean userTouch) {

        final TextView userRefreshSign = (TextView) this.findViewById(R.id.TxtPostRefreshIntelSign);

        final ProgressBar userRefreshingProgress = (ProgressBar) this.findViewById(R.id.ProgPostIntelRefresh);

        final Context context = BaseApplication.appContext;

        // When offline, the sign is shown again so the user can retry, and the toast appears only
        // for a user tap.
        if (!DeviceUtils.isNetworkConnected()) {
            if (userTouch) {
                BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
            }

            userRefreshSign.setVisibility(View.VISIBLE);
            userRefreshingProgress.setVisibility(View.INVISIBLE);

            return;
        }

        // Old means more than 900 behind StringUtils.currentTime(): lastPull -1 always counts as
        // old, and a user tap forces a fetch whatever lastPull is.
        final boolean isOldPost = (userTouch || StringUtils.currentTime() - lastPull > 900L);


        if (!isOldPost) {

            // Only reached without a user tap; after 500 ms, on the main handler, the sign is
            // visible and the progress bar hidden.
            DeviceUtils.mainHandler.postDelayed(new RefreshSignRestorer(userRefreshSign, userRefreshingProgress), 500);

        } else {

            userRefreshSign.setVisibility(View.INVISIBLE);

            userRefreshingProgress.setVisibility(View.VISIBLE);

            // Captured before the request so the URL and PostDetailsCallback both use the code as
            // it is now.
            final String postCode = this.postCode;

            final ContextCallback callback = new ContextCallback() {

                @Override
                public final void onText(String text) {
                }

                @Override
                public final void onJson(final JSONObject jsonData) {

                    if (jsonData != null) {
                        // Only a response with a code key is bound. The refresh sign is restored
                        // on every reply, a failed one too, so the user can tap it again.
                        if (jsonData.has("code")) {

                            BaseApplication.showLongToast("Pulling Post View !");

                            // Rebinding from the reply refreshes every widget and registers all
                            // listeners again, including a new comments panel.
                            bindPost(jsonData);

                        }

                    }

                    // Reached for a null reply and for one without code as well.
                    userRefreshSign.setVisibility(View.VISIBLE);
                    userRefreshingProgress.setVisibility(View.INVISIBLE);

                }

                @Override
                public final void onBytes(byte[] bytes) {
                }
            };

            // PostDetailsCallback gets the post code along with the callback; the request goes to
            // the posts/details path with pid set to that code.
            ApiClientBase.createTaskWithCallback(new PostDetailsCallback(BaseApplication.getAppContext(), callback, postCode))
                    .execute(new String[]{TubeApi.buildJsonUrl("posts/details/pid:" + postCode)});

        }

    }

    @Override
    public final void renderPost() {

        super.renderPost();

        if (!fullView) {
            bindTimestamp((TextView) findViewById(R.id.TxtPostDate));
        } else {
            // Cached details are read from postCode + "_details.xj"; if they do not parse, the
            // post already held is bound instead.
            final JSONObject post = JsonUtils.parseObject(getPostData().readFile(postCode + "_details.xj"));

            bindPost(post != null ? post : this.post);
            // last_pull is read from the cached object, not from the fallback post.
            refreshPost(JsonUtils.getLong("last_pull", post), false);

            final String channelCode = postCode;

            // Adds an entry pairing the current time with this postCode to the shared
            // TubeActivity.pendingUpdates object.
            JsonUtils.putValue(TubeActivity.pendingUpdates, "" + StringUtils.currentTime(), channelCode);
        }
    }

    /**
     * Tap on the hearts action. Hearts are not sent anywhere yet, so it only shows a long toast.
     */
    public final class HeartsClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            BaseApplication.showLongToast("Heart This Post");
        }
    }

    /**
     * Shows the refresh sign again and hides its progress bar.
     */
    public static final class RefreshSignRestorer implements Runnable {
        public final TextView sign;
        public final ProgressBar progress;

        public RefreshSignRestorer(TextView sign, ProgressBar progress) {
            this.sign = sign;
            this.progress = progress;
        }

        @Override
        public final void run() {
            sign.setVisibility(View.VISIBLE);
            progress.setVisibility(View.INVISIBLE);
        }
    }

}
