package app.config;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import app.messenger.MessagePostView;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.AppStorage;
import app.json.JsonUtils;
import app.sida.ui.RequestTask;
import app.storage.StorageHelper;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import java.io.File;

import org.json.JSONObject;

import raldalia.views.BouncableScrollView;

/**
 * Base of the screens that list posts (chats, exams, tournaments, LMS and shop items). It binds
 * the scroll view and the posts container, renders posts through createPostView, marks the posts
 * that come into sight, and plays, opens, downloads or sells the files the posts carry. The media
 * player state is static, so it outlives the screen that started the playback.
 */
public abstract class PostListFragment extends BaseFragment {

    // The play or pause icon of the audio being played
    public static ImageView audioIcon;
    // The seek bar of the audio being played; only this one moves the shared player
    public static SeekBar activeSeekBar;
    // The "duration / elapsed" text of the audio being played
    public static TextView playingIntel;
    // The file entry being played
    public static JSONObject playingItem;
    // The file being downloaded in order to be played
    public static String playingLink;
    public static String playingPath;
    // The play sign over the video being shown
    public static View playIcon;
    // True while a secure file is being decrypted
    public static boolean busy;
    // True while a post screen is resumed
    public static boolean isActive;
    // The set shown by the LMS screen
    public static String currentSid;
    // The tag of a post shown from outside the board, which gets no file menu
    public static final String EXTERNAL_POST_TOKEN = "external-post";

    /**
     * Moves the active seek bar and the elapsed time once a second while the player plays.
     */
    public static final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            MediaPlayer player = DeviceUtils.mediaPlayer;
            if (player == null || !player.isPlaying()) {
                return;
            }
            if (activeSeekBar != null) {
                activeSeekBar.setProgress(player.getCurrentPosition());
            }
            if (playingIntel != null) {
                playingIntel.setText(StringUtils.formatTime(player.getDuration() / 1000) + " / "
                        + StringUtils.formatTime(player.getCurrentPosition() / 1000));
            }
            DeviceUtils.mainHandler.postDelayed(this, 1000);
        }
    };

    public BouncableScrollView scrollView;
    public LinearLayout postsContainer;
    public ViewGroup inputContainer;
    public View bottomBar;
    public View rootLayout;
    // Codes of the posts already seen on this screen
    public JSONObject seenCodes = new JSONObject();

    public abstract void openChat(JSONObject item);

    public abstract void onPostSent(JSONObject post);

    public abstract void onPostUpdated(JSONObject post, JSONObject item);

    public abstract void onBeforeRefresh();

    public abstract MessagePostView createPostView(JSONObject post);

    public abstract MessagePostView decoratePostView(MessagePostView view);

    public abstract Runnable createReloadTask();

    public abstract void bindReplyHeader(TextView title, TextView subtitle, JSONObject item);

    // The view shown when there is no post; null shows nothing
    public View createEmptyView() {
        return null;
    }

    // Called with the code of the shown item once its posts have been laid out
    public void showVisiblePosts(String code) {
    }

    // The store that holds the posts, by default the host router's session
    public DownloadItemBase getChatStore() {
        return getProgressController().getSession();
    }

    public ExamScreen getProgressController() {
        return (ExamScreen) getHostActivity();
    }

    /**
     * Binds the views every post layout may hold. A layout without one of them leaves its field
     * null, and a subclass may point postsContainer at a container of its own.
     */
    @Override
    public void onLayoutInflated() {
        scrollView = findViewByIdCompat(R.id.ScrlPostsScroll);
        postsContainer = findViewByIdCompat(R.id.LinPostsHolder);
        inputContainer = findViewByIdCompat(R.id.LinPostInputHolder);
        bottomBar = findViewByIdCompat(R.id.RelPostsBottomBar);
        rootLayout = findViewByIdCompat(R.id.FrmPostsRoot);
        // The refresh bar that a pull on the scroll view moves and fills
        if (scrollView != null) {
            scrollView.setRefreshingLayout((LinearLayout) findViewByIdCompat(R.id.LinPostsRefresh));
        }
        onViewReady();
    }

    // A pull or an up bounce on the scroll view runs the reload task
    public void onViewReady() {
        if (scrollView != null) {
            scrollView.setRefreshEnabled(true);
            scrollView.setRunOnScrollUpBounce(createReloadTask());
        }
    }

    @Override
    public void onResume() {
        isActive = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        isActive = false;
        super.onPause();
    }

    public final void onRetryRequested() {
        onBeforeRefresh();
        Runnable reload = createReloadTask();
        if (reload != null) {
            reload.run();
        }
    }

    public final View findPostView(String tag) {
        return postsContainer.findViewWithTag(tag);
    }

    /**
     * Shows the posts of item in place of the current ones, the newest at the bottom. No posts
     * shows the empty view.
     */
    public final void setPosts(JSONObject[] posts, JSONObject item) {
        renderPosts(posts, item, true, false, false, true);
    }

    /**
     * Posts arrive newest first. clear empties the container first, prepend puts the posts above
     * the shown ones (older pages), keepPosition scrolls back to the post that was on top, and
     * scrollToEnd scrolls to the newest post. The posts are marked seen under item's code.
     */
    public final void renderPosts(JSONObject[] posts, JSONObject item, boolean clear, boolean prepend,
                                  boolean keepPosition, boolean scrollToEnd) {
        if (clear) {
            postsContainer.removeAllViews();
            seenCodes = new JSONObject();
        }
        if (posts == null || posts.length == 0) {
            View empty = createEmptyView();
            if (clear && empty != null) {
                postsContainer.addView(empty);
            }
            return;
        }
        int added = 0;
        for (int i = 0; i < posts.length; i++) {
            // Appended pages are added oldest first, prepended pages newest first at the top.
            JSONObject post = prepend ? posts[i] : posts[posts.length - 1 - i];
            if (post == null) {
                continue;
            }
            MessagePostView view = decoratePostView(createPostView(post));
            if (view == null) {
                continue;
            }
            if (prepend) {
                postsContainer.addView(view, 0);
            } else {
                postsContainer.addView(view);
            }
            added++;
        }
        if (scrollView == null) {
            return;
        }
        String code = DownloadItemBase.getCode(item);
        DeviceUtils.mainHandler.postDelayed(new ScrollToPostRunnable(this, code, keepPosition, added, false, null), 300);
        if (scrollToEnd) {
            DeviceUtils.mainHandler.postDelayed(new ScrollToBottomTask(this), 300);
        }
    }

    /**
     * Shows fragment over the posts, in rootLayout, with back returning to the posts.
     */
    public final void showFragment(Fragment fragment, String tag) {
        rootLayout.bringToFront();
        getParentFragmentManager().beginTransaction()
                .replace(rootLayout.getId(), fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Handles a tap on a file of the post with code postCode. fileView is the file's row, whose
     * progress bar is tagged with the file link. A post the user may not open offers a purchase.
     * A local file offers opening and deleting, a file being downloaded for playback is stopped,
     * and any other file is downloaded.
     */
    public final void showItemPopup(final View fileView, String postCode) {
        if (busy) {
            return;
        }
        JSONObject post = getChatStore().getItem(postCode);
        if (post == null) {
            return;
        }
        if (!getProgressController().handleResponse(post)) {
            showPurchaseDialog(post);
            return;
        }
        final ProgressBar loader = (ProgressBar) fileView.findViewById(R.id.ProgFileLoader);
        final ImageView stat = (ImageView) fileView.findViewById(R.id.ImgFileStat);
        final JSONObject entry = findFileEntry(post, loader == null ? null : (String) loader.getTag());
        if (entry == null) {
            return;
        }
        final String link = DownloadItemBase.getString2("link", entry);
        final String path = DownloadItemBase.getString2("path", entry);
        final String type = DownloadItemBase.getString2("type", entry);
        final File file = new File(path);
        long size = DownloadItemBase.getInt("size", entry);
        if (file.exists() && file.length() >= size) {
            final String id = DownloadItemBase.getString2("name", entry);
            AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity())
                    .setTitle(file.getName())
                    .setPositiveButton(R.string.str_open_file, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            playingItem = entry;
                            openFile(id, type, file, fileView, entry.has("secure"));
                        }
                    })
                    .setNeutralButton(R.string.str_delete_file, new DeleteFileClickListener(file, fileView))
                    .setNegativeButton(R.string.str_cancel, new NoOpDialogListener());
            builder.create().show();
            return;
        }
        if (link == null) {
            return;
        }
        if (link.equals(playingLink) && ApiClientBase.isDownloading()) {
            ApiClientBase.cancelDownload(link);
            playingLink = null;
            playingPath = null;
            if (stat != null) {
                stat.setImageResource(R.drawable.icon_download);
            }
            return;
        }
        playingLink = link;
        playingPath = path;
        if (stat != null) {
            stat.setImageResource(R.drawable.icon_media_pause);
        }
        // The row shows the play icon once this download has finished
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!link.equals(intent.getStringExtra("link"))) {
                    return;
                }
                if (!intent.hasExtra("finish") && !intent.hasExtra("abort")) {
                    return;
                }
                context.unregisterReceiver(this);
                playingLink = null;
                playingPath = null;
                if (stat != null) {
                    stat.setImageResource(intent.hasExtra("finish") ? R.drawable.icon_media_play : R.drawable.icon_download);
                }
            }
        };
        BaseApplication.getAppInstance().registerReceiver(receiver, new IntentFilter("ir.fallon.download_progress"));
        RequestTask task = ApiClientBase.newDownloadTask();
        task.setProgressBar(loader);
        ApiClientBase.startDownload(link, path, task, null);
    }

    // The entry of "file" or "file_link" whose link is link
    public static JSONObject findFileEntry(JSONObject post, String link) {
        JSONObject files = DownloadItemBase.getFileObject(post);
        String[] keys = JsonUtils.keys(files);
        for (int i = 0; keys != null && i < keys.length; i++) {
            String key = keys[i];
            JSONObject entry = DownloadItemBase.getFileEntry(key, files);
            if (entry != null && (link == null || link.equals(DownloadItemBase.getString2("link", entry)))) {
                return entry;
            }
        }
        files = DownloadItemBase.getFileLinkObject(post);
        keys = JsonUtils.keys(files);
        for (int i = 0; keys != null && i < keys.length; i++) {
            String key = keys[i];
            JSONObject entry = DownloadItemBase.getFileLinkEntry(key, files);
            if (entry != null && (link == null || link.equals(DownloadItemBase.getString2("link", entry)))) {
                return entry;
            }
        }
        return null;
    }

    /**
     * A secure file is decrypted into the temporary folder first; it is then played from there.
     */
    public final void openFile(String id, String type, File file, View anchor, boolean secure) {
        if (!secure) {
            startPlayback(id, type, file.getAbsolutePath(), anchor, false);
            return;
        }
        String dest = AppStorage.getFilePath(RaldaLiaApp.storage.tmpDir + "/" + file.getName());
        AlertDialog.Builder errorBuilder = new AlertDialog.Builder(getHostActivity())
                .setTitle(R.string.str_action_failed)
                .setMessage(file.getName())
                .setPositiveButton(R.string.str_cancel, new NoOpDialogListener());
        DeviceUtils.mainHandler.post(new FileDecryptor(this, file, dest, id, type, anchor, errorBuilder));
    }

    /**
     * Audio plays in the shared player, with the router's audio bar and the row's seek bar. A
     * video row with a video view plays in place; anything else opens in another app.
     */
    public final void startPlayback(String id, String kind, String path, View anchor, boolean decrypted) {
        if (kind == null) {
            kind = StorageHelper.getMimeType(path);
        }
        if (kind.contains("audio")) {
            try {
                if (DeviceUtils.mediaPlayer == null) {
                    DeviceUtils.mediaPlayer = new MediaPlayer();
                }
                MediaPlayer player = DeviceUtils.mediaPlayer;
                player.reset();
                player.setDataSource(path);
                player.prepare();
                player.setOnCompletionListener(new PlaybackCompletionListener());
                if (audioIcon != null) {
                    audioIcon.setImageResource(R.drawable.icon_media_play);
                }
                audioIcon = (ImageView) anchor.findViewById(R.id.ImgFileStat);
                if (audioIcon != null) {
                    audioIcon.setImageResource(R.drawable.icon_media_pause);
                }
                activeSeekBar = (SeekBar) anchor.findViewById(R.id.SeekMusicPlayProgress);
                if (activeSeekBar != null) {
                    activeSeekBar.setMax(player.getDuration());
                    activeSeekBar.setProgress(0);
                    activeSeekBar.setOnSeekBarChangeListener(new SeekListener());
                }
                playingIntel = (TextView) anchor.findViewById(R.id.TxtAudioIntel);
                // The router starts the player and shows its audio bar
                getProgressController().showError(id == null ? new File(path).getName() : id);
                DeviceUtils.mainHandler.postDelayed(progressUpdater, 1000);
            } catch (Exception e) {
                BaseApplication.showLongToast(e.toString());
            }
            return;
        }
        if (kind.contains("video")) {
            VideoView video = (VideoView) anchor.findViewWithTag("real_video_player");
            if (video != null) {
                playIcon = anchor.findViewById(R.id.ImgFileStat);
                video.setVideoPath(path);
                video.setOnClickListener(new VideoToggleListener());
                video.start();
                if (playIcon != null) {
                    playIcon.setVisibility(View.GONE);
                }
                return;
            }
        }
        DeviceUtils.openFile(getHostActivity(), path, kind);
    }

    /**
     * Offers to buy the post on the site, or to charge the account first.
     */
    public final void showPurchaseDialog(JSONObject post) {
        Context context = getHostActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView price = new TextView(context);
        // Named as its post view names it: by its heading, else by its text (a lesson sent untitled)
        String title = DownloadItemBase.getHeading(post);
        price.setText((title != null ? title : DownloadItemBase.getText(post)) + " : " + DownloadItemBase.getPrice(post));
        layout.addView(price);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.INVISIBLE);
        layout.addView(progressBar);
        Button purchase = new Button(context);
        purchase.setText(R.string.str_purchase_complete_onsite);
        layout.addView(purchase);
        Button charge = new Button(context);
        charge.setText(R.string.str_charge_now);
        layout.addView(charge);
        Button cancel = new Button(context);
        cancel.setText(R.string.str_cancel);
        layout.addView(cancel);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).create();
        purchase.setOnClickListener(new PurchaseClickListener(this, purchase, charge, cancel, progressBar, dialog,
                DownloadItemBase.getCode(post)));
        charge.setOnClickListener(new ChargeAccountListener(dialog));
        cancel.setOnClickListener(new DismissClickListener(dialog));
        dialog.show();
    }
}
