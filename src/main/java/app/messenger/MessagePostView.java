/*
 * Renders one post, held as JSON, into holders for videos, images, audio, generic files and PDFs,
 * APKs, exam files, text with links, and attached posts. bind or update stores the JSON in post
 * and fixes the access level. buildSummary then sorts the file and file-link entries by category
 * into linksByType and picks a title, and renderPost builds child views from that index;
 * afterwards post and linksByType are reset to null. The view tag holds the post code and guards
 * renderPost, which does nothing while a tag is set. Subclasses supply the layout, tap and link
 * handlers, long-click listeners and attachment views.
 */
package app.messenger;

import raldalia.activities.LinkRouter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.PostListFragment;
import app.config.DownloadItemBase;
import app.config.ExamScreen;

import ir.apgol.sidaassistant.R;

import java.io.File;
import java.io.IOException;

import app.json.JsonUtils;

import org.json.JSONObject;

import app.paths.DeviceUtils;

import app.storage.StorageHelper;
import app.storage.StringUtils;

import app.sida.ui.AppStorage;
import app.sida.ui.ItemDatabase;
import app.sida.ui.ViewUtils;

/**
 * A custom view showing a post with its files, text and links
 */
public abstract class MessagePostView extends RelativeLayout {

    public MessagePostView(Context context) {
        super(context);
    }

    public MessagePostView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set only while bind or update runs and reset to null after renderPost, so the methods that
     * read it, such as createAudioView and createFileView, work only inside that pass.
     */
    public JSONObject post;
    /**
     * Mirrors the view tag through the setTag override; renderPost fills it from the post code or
     * a generated code, and fallon link clicks append it as the item parameter.
     */
    public String postCode;
    /**
     * Filled by buildSummary from the heading, text, file categories or code, ending at "Empty
     * Message", so it is non-null after a summary.
     */
    public String title;
    public JSONObject linksByType; // type (with "_LINKS" suffix for links) -> {code: 1, ...}
    /**
     * Five render options in bind's parameter order: show file images, use VideoView, enable edit,
     * text only, show attachments. renderPost returns without work if this is null or shorter than
     * five.
     */
    public boolean[] flags;
    /**
     * Holds the retriever from the latest duration read in createVideoView or createAudioView;
     * each read creates a new one and releases it right away.
     */
    public MediaMetadataRetriever metadataRetriever = null;
    public boolean canEdit = false;
    /**
     * Zero means not yet computed, 1 accessible and -1 not. bind and update set it from the
     * container's handleResponse, and isAccessible computes it only while it is still zero.
     */
    public int accessLevel = 0;
    /**
     * Zero means no tap is pending; otherwise it holds the time of a first tap that the tap
     * handler in createTextView is waiting to pair.
     */
    public long lastClickTime = 0;

    /**
     * Send a Broadcast with the edit post action where post code contained
     */
    public final void sendEditBroadcast() {
        Intent i = new Intent("raldaLia.action.edit.post");
        i.putExtra("code", postCode);
        getContainer().sendBroadcast(i);
    }

    /**
     * Sends the reply action for this post the same way sendEditBroadcast sends the edit action,
     * with the post code in the "code" extra.
     */
    public final void sendReplayBroadcast() {
        Intent i = new Intent("raldaLia.action.post.replay");
        i.putExtra("code", postCode);
        getContainer().sendBroadcast(i);
    }

    public abstract void onSingleTap(View v);

    public abstract void onDoubleTap(View v);

    public abstract void onLinkClick(String link);

    public abstract int getDefaultPostLayout();

    public abstract View.OnLongClickListener getFileLongClicked();

    public abstract View.OnLongClickListener getLinkLongClicked();

    public abstract MessagePostView createAttachmentView(Activity context, JSONObject postData);

    /**
     * Rebuilds linksByType from the post's file entries, keyed by code, and its file-link entries,
     * keyed by link. Each entry goes under the first category that matches, checked in the order
     * video, audio, image, pdf, APK, fallon_eqc, and otherwise under application/x-unknown-file.
     * Entries with no object or no type are skipped. For example an "audio/mpeg" file lands under
     * "audio", and a link typed "application/pdf" lands under "pdf_LINKS".
     */
    public final void buildSummary() {
        linksByType = new JSONObject();
        // Records each category seen with the value 1, so its key count is the number of distinct
        // categories in the post.
        JSONObject types = new JSONObject();
        JSONObject files = DownloadItemBase.getFileObject(post);
        JSONObject filesLink = DownloadItemBase.getFileLinkObject(post);
        String[] keys = JsonUtils.getKeys(files);
        if (keys != null) {
            for (String code : keys) {
                JSONObject f = JsonUtils.getObject(code, files);
                if (f == null)
                    continue;
                String type = JsonUtils.getString("type", f);
                if (type == null)
                    continue;
                // Order matters: a type containing both "video" and "image" is filed under video
                // only, because every match continues to the next entry.
                if (type.indexOf("video") > -1) {
                    addLink("video", code, false);
                    types = JsonUtils.putValue(types, "video", 1);
                    continue;
                }
                if (type.indexOf("audio") > -1) {
                    addLink("audio", code, false);
                    types = JsonUtils.putValue(types, "audio", 1);
                    continue;
                }
                if (type.indexOf("image") > -1) {
                    addLink("image", code, false);
                    types = JsonUtils.putValue(types, "image", 1);
                    continue;
                }
                if (type.indexOf("pdf") > -1) {
                    addLink("pdf", code, false);
                    types = JsonUtils.putValue(types, "pdf", 1);
                    continue;
                }
                if (type.indexOf("application/vnd.android.package") > -1) {
                    addLink("application/vnd.android.package", code, false);
                    types = JsonUtils.putValue(types, "application/vnd.android.package", 1);
                    continue;
                }
                if (type.indexOf("fallon_eqc") > -1) {
                    addLink("fallon_eqc", code, false);
                    types = JsonUtils.putValue(types, "fallon_eqc", 1);
                    continue;
                }
                addLink("application/x-unknown-file", code, false);
                types = JsonUtils.putValue(types, "application/x-unknown-file", 1);
            }
        }
        keys = JsonUtils.getKeys(filesLink);
        if (keys != null) {
            // Links use the same tests through contains and an else-if chain, but addLink is
            // called with true, so they land under the "_LINKS" keys.
            for (String link : keys) {
                JSONObject l = JsonUtils.getObject(link, filesLink);
                if (l == null)
                    continue;
                String type = JsonUtils.getString("type", l);
                if (type == null)
                    continue;
                if (type.contains("video")) {
                    addLink("video", link, true);
                    types = JsonUtils.putValue(types, "video", 1);
                } else if (type.contains("audio")) {
                    addLink("audio", link, true);
                    types = JsonUtils.putValue(types, "audio", 1);
                } else if (type.contains("image")) {
                    addLink("image", link, true);
                    types = JsonUtils.putValue(types, "image", 1);
                } else if (type.contains("pdf")) {
                    addLink("pdf", link, true);
                    types = JsonUtils.putValue(types, "pdf", 1);
                } else if (type.contains("application/vnd.android.package")) {
                    addLink("application/vnd.android.package", link, true);
                    types = JsonUtils.putValue(types, "application/vnd.android.package", 1);
                } else if (type.contains("fallon_eqc")) {
                    addLink("fallon_eqc", link, true);
                    types = JsonUtils.putValue(types, "fallon_eqc", 1);
                } else {
                    addLink("application/x-unknown-file", link, true);
                    types = JsonUtils.putValue(types, "application/x-unknown-file", 1);
                }
            }
        }
        title = DownloadItemBase.getHeading(post);
        if (title == null)
            title = DownloadItemBase.getText(post);
        // With neither heading nor text, the title comes from the categories. Two or more distinct
        // ones give "Multiple Files", as with one video plus one image, while three videos are
        // still one category and give "Video File(s)". A post that has only unknown files falls
        // through to its code.
        if (title == null) {
            if (types.length() >= 2)
                title = "Multiple Files";
            else if (types.has("video"))
                title = "Video File(s)";
            else if (types.has("image"))
                title = "Picture File(s)";
            else if (types.has("audio"))
                title = "Audio File(s)";
            else if (types.has("pdf"))
                title = "PDF File(s)";
            else if (types.has("application/vnd.android.package"))
                title = "APK File(s)";
            else if (types.has("fallon_eqc"))
                title = "Exam File(s)";
            else title = DownloadItemBase.getCode(post);
        }
        // Final fallback when the post code is also missing.
        if (title == null)
            title = "Empty Message";
    }


    /**
     * @param postData        the post item data that contains file, text, ...
     * @param showFileImages  show the files of the post or not
     * @param useVideoView    use {@link VideoView} for viewing videos
     * @param enableEdit      enable edit mode on post if <b>true</b>
     * @param textOnly        show only the post text in view
     * @param showAttachments show the attached posts
     */
    public void bind(JSONObject postData, boolean showFileImages, boolean useVideoView, boolean enableEdit, boolean textOnly, boolean showAttachments) {
        if (isInEditMode()) { // we need to not show anything when rendering by android layout designer!
            return;
        }
        // A non-positive layout id from the subclass selects the default post layout, which is
        // inflated into this view.
        int layout = getDefaultPostLayout();
        if (layout <= 0)
            layout = R.layout.fallon_messenger_pattern_post_view;
        LayoutInflater.from(getContext()).inflate(layout, this);
        post = postData;
        // Access is decided here, so isAccessible later reads the cached level instead of the
        // post, which is cleared below.
        accessLevel = getContainer().handleResponse(post) ? 1 : -1;
        canEdit = getPostData().isWriter(null, post);
        // flags must be set before renderPost, which takes all its options from them.
        flags = new boolean[]{showFileImages, useVideoView, enableEdit, textOnly, showAttachments};
        buildSummary();
        renderPost();
        // Post data is not kept between passes; the next update supplies fresh data and rebuilds
        // the index.
        post = null;
        linksByType = null;
    }

    /**
     * Update the views with new post data
     *
     * @param data post data to load and show over available views
     */
    public final void update(JSONObject data) {
        if (isInEditMode()) {
            return;
        }
        // Reuses the views and flags from the previous bind without inflating again; if bind never
        // ran, flags is null and renderPost does nothing.
        post = data;
        accessLevel = getContainer().handleResponse(post) ? 1 : -1;
        canEdit = getPostData().isWriter(null, post);
        // super.setTag bypasses the override, which ignores null, so the tag is really cleared and
        // renderPost's guard lets the new render proceed.
        super.setTag(null);
        buildSummary();
        renderPost();
        post = null;
        linksByType = null;
    }

    public static final int NO_FLAGS = 0x0000;

    public void renderPost() {
        if (flags == null || flags.length < 5)
            return;
        boolean showFileImages = flags[0];
        boolean useVideoView = flags[1];
        boolean enableEdit = flags[2];
        boolean textOnly = flags[3];
        boolean showAttachments = flags[4];
        // A set tag means this view was already rendered for its post; only update clears the tag.
        if (getTag() != null)
            return;
        flags = new boolean[5];
        flags[0] = showFileImages;
        flags[1] = useVideoView;
        flags[2] = enableEdit;
        flags[3] = textOnly;
        flags[4] = showAttachments;

        postCode = DownloadItemBase.getCode(post);
        // A post without a code gets a newly generated one, so the view is always tagged
        // afterwards, which isAccessible needs before it can report access.
        if (postCode == null)
            postCode = ItemDatabase.newCode("cod");
        setTag(postCode);
        setContentDescription(DownloadItemBase.getString2("edit", post));
        View c;
        View c2;
        View c3;

        LinearLayout filesHolder = (LinearLayout) findViewById(R.id.Lin_Post_Files_Holder);

        LinearLayout videoHolder = (LinearLayout) findViewById(R.id.Lin_PostVideoHolder);
        // Each holder is emptied and made visible first, and each category then hides its holder
        // when it has nothing to show.
        videoHolder.removeAllViews();
        videoHolder.setVisibility(View.VISIBLE);
        LinearLayout imageHolder = (LinearLayout) findViewById(R.id.Lin_PostImageHolder);
        imageHolder.removeAllViews();
        imageHolder.setVisibility(View.VISIBLE);
        LinearLayout audioHolder = (LinearLayout) findViewById(R.id.Lin_PostAudioHolder);
        audioHolder.removeAllViews();
        audioHolder.setVisibility(View.VISIBLE);
        LinearLayout pdfHolder = (LinearLayout) findViewById(R.id.Lin_PostPdfHolder);
        pdfHolder.removeAllViews();
        LinearLayout apkHolder = (LinearLayout) findViewById(R.id.Lin_PostApkHolder);
        apkHolder.removeAllViews();
        apkHolder.setVisibility(View.VISIBLE);
        LinearLayout ExamHolder = (LinearLayout) findViewById(R.id.Lin_PostExamFileHolder);
        ExamHolder.removeAllViews();
        ExamHolder.setVisibility(View.VISIBLE);
        LinearLayout postViewHolder = (LinearLayout) findViewById(R.id.Lin_PostCustomedViewHolder);
        postViewHolder.removeAllViews();
        LinearLayout attachHolder = (LinearLayout) findViewById(R.id.Lin_PostAttachHolder);
        attachHolder.removeAllViews();
        attachHolder.setVisibility(View.VISIBLE);
        String poster = DownloadItemBase.getPosterPath(post, true);
        // A post has files when it has a "file" or a "file_link" object. With neither, only the
        // poster is shown, if there is one, as an image with its status icon hidden.
        boolean hasFiles = JsonUtils.getObject("file", post) != null || JsonUtils.getObject("file_link", post) != null;

        if (!hasFiles) {
            videoHolder.setVisibility(View.GONE);
            if (poster != null) {
                c = inflate(getContext(), R.layout.fallon_messenger_view_image, null);
                ImageView img = (ImageView) c.findViewById(R.id.ImgFileStat);
                img.setVisibility(View.GONE);
                ((ImageView) c.findViewById(R.id.ImgImage)).setImageURI(Uri.parse(poster));
                imageHolder.addView(c);
            } else imageHolder.setVisibility(View.GONE);
            audioHolder.setVisibility(View.GONE);
            pdfHolder.setVisibility(View.GONE);
            apkHolder.setVisibility(View.GONE);
            ExamHolder.setVisibility(View.GONE);
        } else if (hasFiles && showFileImages) {
            // Files are shown only when showFileImages is set; otherwise the whole files holder is
            // hidden. export stays false, so keys lists the file entries of each category and
            // linkKeys its file-link entries.
            boolean export = false, edit;
            String[] keys;
            JSONObject f, fs, fls = DownloadItemBase.getFileLinkObject(post);
            fs = DownloadItemBase.getFileObject(post);
            keys = getLinkList("video", export);
            String[] linkKeys = getLinkList("video", true);
            if (keys == null && linkKeys == null)
                videoHolder.setVisibility(View.GONE);
            else {
                if (keys != null) {
                    for (String key : keys) {
                        // File entries are looked up by code in the "file" object and link entries
                        // by link in the "file_link" object; a key that no longer resolves is
                        // skipped.
                        f = DownloadItemBase.getFileEntry(key, fs);
                        if (f == null)
                            continue;
                        c = createVideoView(poster, f, enableEdit, useVideoView);
                        decorateFileView(c, f, enableEdit, export);
                        // Each child carries its file JSON as its tag, so the data travels with
                        // the view.
                        c.setTag(f);
                        videoHolder.addView(c);
                    }
                }
                if (linkKeys != null) {
                    for (String link : linkKeys) {
                        f = DownloadItemBase.getFileLinkEntry(link, fls);
                        if (f == null)
                            continue;
                        c = createVideoView(poster, f, enableEdit, useVideoView);
                        // Passing true keeps the external-link badge on link entries; file entries
                        // pass export, which is false, and lose the badge.
                        decorateFileView(c, f, enableEdit, true);
                        c.setTag(f);
                        videoHolder.addView(c);
                    }
                }
            }
            keys = getLinkList("image", export);
            linkKeys = getLinkList("image", true);
            if (keys == null && linkKeys == null)
                imageHolder.setVisibility(View.GONE);
            else {
                if (keys != null) {
                    for (String key : keys) {
                        f = DownloadItemBase.getFileEntry(key, fs);
                        if (f == null)
                            continue;
                        c = createImageView(poster, f, enableEdit);
                        decorateFileView(c, f, enableEdit, export);
                        c.setTag(f);
                        imageHolder.addView(c);
                    }
                }
                if (linkKeys != null) {
                    for (String link : linkKeys) {
                        f = DownloadItemBase.getFileLinkEntry(link, fls);
                        if (f == null)
                            continue;
                        c = createImageView(poster, f, enableEdit);
                        decorateFileView(c, f, enableEdit, true);
                        c.setTag(f);
                        imageHolder.addView(c);
                    }
                }
            }
            keys = getLinkList("audio", export);
            linkKeys = getLinkList("audio", true);
            if (keys == null && linkKeys == null)
                audioHolder.setVisibility(View.GONE);
            else {
                if (keys != null) {
                    for (String key : keys) {
                        f = DownloadItemBase.getFileEntry(key, fs);
                        if (f == null)
                            continue;
                        c = createAudioView(f, enableEdit);
                        decorateFileView(c, f, enableEdit, export);
                        c.setTag(f);
                        audioHolder.addView(c);
                    }
                }
                if (linkKeys != null) {
                    for (String link : linkKeys) {
                        f = DownloadItemBase.getFileLinkEntry(link, fls);
                        if (f == null)
                            continue;
                        c = createAudioView(f, enableEdit);
                        decorateFileView(c, f, enableEdit, true);
                        c.setTag(f);
                        audioHolder.addView(c);
                    }
                }
            }
            // add diverse files
            keys = getLinkList("application/x-unknown-file", export);
            // Unknown-type files share pdfHolder with PDFs, so either block may hide it early. The
            // child-count check after both blocks decides its final visibility; one unknown file
            // and no PDFs, for example, leaves one child and the holder shown.
            linkKeys = getLinkList("application/x-unknown-file", true);
            if (keys == null && linkKeys == null)
                pdfHolder.setVisibility(View.GONE);
            else {
                if (keys != null) {
                    for (String key : keys) {
                        f = DownloadItemBase.getFileEntry(key, fs);
                        if (f == null)
                            continue;
                        // The icon for unknown files is derived from the file's path rather than
                        // being the fixed PDF icon used below.
                        c = createFileView(enableEdit, f, AppStorage.iconFor(JsonUtils.getString("path", f), null));
                        decorateFileView(c, f, enableEdit, export);
                        c.setTag(f);
                        pdfHolder.addView(c);
                    }
                }
                if (linkKeys != null) {
                    for (String link : linkKeys) {
                        f = DownloadItemBase.getFileLinkEntry(link, fls);
                        if (f == null)
                            continue;
                        c = createFileView(enableEdit, f, AppStorage.iconFor(JsonUtils.getString("path", f), null));
                        decorateFileView(c, f, enableEdit, true);
                        c.setTag(f);
                        pdfHolder.addView(c);
                    }
                }
            }
            // add pdfs
            keys = getLinkList("pdf", export);
            linkKeys = getLinkList("pdf", true);
            if (keys == null && linkKeys == null)
                pdfHolder.setVisibility(View.GONE);
            else {
                if (keys != null) {
                    for (String key : keys) {
                        f = DownloadItemBase.getFileEntry(key, fs);
                        if (f == null)
                            continue;
                        c = createFileView(enableEdit, f, R.drawable.icon_pdf);
                        decorateFileView(c, f, enableEdit, export);
                        c.setTag(f);
                        pdfHolder.addView(c);
                    }
                }
                if (linkKeys != null) {
                    for (String link : linkKeys) {
                        f = DownloadItemBase.getFileLinkEntry(link, fls);
                        if (f == null)
                            continue;
                        c = createFileView(enableEdit, f, R.drawable.icon_pdf);
                        decorateFileView(c, f, enableEdit, true);
                        c.setTag(f);
                        pdfHolder.addView(c);
                    }
                }
            }
            if (pdfHolder.getChildCount() >= 1)
                pdfHolder.setVisibility(View.VISIBLE);
            else
                pdfHolder.setVisibility(View.GONE);
            // add apks
            keys = getLinkList("application/vnd.android.package", export);
            linkKeys = getLinkList("application/vnd.android.package", true);
            if (keys == null && linkKeys == null)
                apkHolder.setVisibility(View.GONE);
            else {
                if (keys != null) {
                    for (String key : keys) {
                        f = DownloadItemBase.getFileEntry(key, fs);
                        if (f == null)
                            continue;
                        c = createFileView(enableEdit, f, R.drawable.icon_android);
                        decorateFileView(c, f, enableEdit, export);
                        c.setTag(f);
                        apkHolder.addView(c);
                    }
                }
                if (linkKeys != null) {
                    for (String link : linkKeys) {
                        f = DownloadItemBase.getFileLinkEntry(link, fls);
                        if (f == null)
                            continue;
                        c = createFileView(enableEdit, f, R.drawable.icon_android);
                        decorateFileView(c, f, enableEdit, true);
                        c.setTag(f);
                        apkHolder.addView(c);
                    }
                }
            }
            // add exams
            edit = enableEdit;
            // Exam files are listed only in edit mode and only when the post itself is not an exam
            // post. Their views skip decorateFileView, so they get no long-click listener and
            // their badges are not hidden by it.
            if (edit) {
                if (!post.has("ptype_exam")) {
                    keys = getLinkList("fallon_eqc", export);
                    linkKeys = getLinkList("fallon_eqc", true);
                    if (keys == null && linkKeys == null)
                        ExamHolder.setVisibility(View.GONE);
                    else {
                        if (keys != null) {
                            for (String key : keys) {
                                f = DownloadItemBase.getFileEntry(key, fs);
                                if (f == null)
                                    continue;
                                c = createFileView(edit, f, R.drawable.icon_compose);
                                c.setTag(f);
                                ExamHolder.addView(c);
                            }
                        }
                        if (linkKeys != null) {
                            for (String link : linkKeys) {
                                f = DownloadItemBase.getFileLinkEntry(link, fls);
                                if (f == null)
                                    continue;
                                c = createFileView(edit, f, R.drawable.icon_compose);
                                c.setTag(f);
                                ExamHolder.addView(c);
                            }
                        }
                    }
                } else {
                    // An exam post hides this holder; its content is shown through the exam view
                    // below instead.
                    ExamHolder.setVisibility(View.GONE);
                }
            }
        } else filesHolder.setVisibility(View.GONE);

        // show in edit mode
        String[] keys;
        // The text area depends on edit and text-only. With edit on and text-only off it shows an
        // exam view, a question view, or, for other posts that are not polls, the text view.
        // Text-only shows the text view and returns before attachments; any other case hides the
        // area.
        if (enableEdit && !textOnly) {
            postViewHolder.removeAllViews();
            if (post.has("ptype_exam")) {
                View v = inflate(getContext(), R.layout.fallon_messenger_pattern_exam_view, null);
                v.setTag("exam");
                // The exam and question views are filled by runnables posted to the view, which
                // run later on the UI thread rather than during this call.
                v.post(new ExamItemBinder(this));
                postViewHolder.addView(v);
            } else if (post.has("ptype_question")) {
                View v = inflate(getContext(), R.layout.fallon_messenger_pattern_question_view, null);
                v.setTag("question");
                v.post(new QuestionLoader(this));
                postViewHolder.addView(v);
            } else if (!post.has("ptype_poll")) {
                c3 = createTextView(enableEdit, textOnly);
                postViewHolder.addView(c3);
            }
        } else if (textOnly) { // only the post text is shown
            c2 = createTextView(enableEdit, textOnly);
            postViewHolder.addView(c2);
            return;
        } else {
            postViewHolder.setVisibility(View.GONE);
        }
        // add Attachments
        if (showAttachments) {
            // Each attached code is resolved through the session and codes with no stored item are
            // skipped; the method returns with the holder visible only if at least one view was
            // added.
            JSONObject attached = JsonUtils.getObject("attached", post);
            keys = JsonUtils.getKeys(attached);
            if (keys != null) {
                if (keys.length == 0)
                    attachHolder.setVisibility(View.GONE);
                else {
                    for (String code : keys) {
                        JSONObject pj = getPostData().getItem(code);
                        if (pj != null) {
                            c2 = this.createAttachmentView(getActivity(), pj);
                            c2.setBackgroundResource(R.drawable.shape_round_border_white_background_transparent);
                            attachHolder.addView(c2);
                        }
                    }
                }
                if (attachHolder.getChildCount() == 0)
                    attachHolder.setVisibility(View.GONE);
                else return;
            }
        }
        // Reached when attachments are off, when the post has no attached keys, or when none of
        // its codes resolved.
        attachHolder.setVisibility(View.GONE);
    }

    /**
     * Builds one image item with a size label, a status icon and an optional poster. When the view
     * may load content, it either shows the local file or starts an automatic download.
     */
    public final View createImageView(String poster, JSONObject f, boolean enableEdit) {
        String size;
        View c = inflate(getContext(), R.layout.fallon_messenger_view_image, null);
        c.setOnClickListener(new ContainerClickDispatcher(this));
        TextView info = (TextView) c.findViewById(R.id.TxtImageIntel);
        size = JsonUtils.getString("size", f);
        if (size == null)
            size = "-- MB";
        else size = StringUtils.formatSize(size);
        info.setText("IMAGE | " + size);

        ImageView icon = (ImageView) c.findViewById(R.id.ImgFileStat);
        icon.setImageResource(getFileStatusIcon(f, enableEdit));
        ProgressBar pr = (ProgressBar) c.findViewById(R.id.ProgFileLoader);
        ImageView iv = (ImageView) c.findViewById(R.id.ImgImage);
        if (poster != null) // load poster if set
            getPostData().showFile(poster, null, iv, pr);
        String link = JsonUtils.getString("link", f);
        if (link != null) {
            // The progress bar, status icon and info text are tagged with the link, first bare and
            // then with the "_STAT_IMAGE" and "_FILE_INTEL" suffixes, so the three views of one
            // file get distinct tags derived from its link.
            pr.setTag(link);
            icon.setTag(link + "_STAT_IMAGE");
            info.setTag(link + "_FILE_INTEL");
        }
        // Outside edit mode an inaccessible post stops here, so neither the local file nor a
        // download is touched.
        if (!enableEdit && !isAccessible())
            return c;
        String path = JsonUtils.getString("path", f);
        File file = new File(path);
        if (file.exists()) {
            icon.setVisibility(View.INVISIBLE);
            iv.setImageURI(Uri.parse(file.getAbsolutePath()));
            // Once the file is local, this replaces the ContainerClickDispatcher that was set at
            // the top.
            c.setOnClickListener(new LongClickForwarder());
        } else if (link != null) { // check download settings
            JSONObject cachedData = RaldaLiaApp.dataModel.cachedData;
            // Auto-download runs only when cached settings exist and their "auto_download_image"
            // flag is true. FileImageLoader receives the target file, status icon and image view
            // to update.
            boolean autoDownload = cachedData != null && JsonUtils.getBoolean("auto_download_image", cachedData);
            if (autoDownload) // do the download on view creation!
                ApiClientBase.startDownload(link, path, null, new FileImageLoader(getContext(), file, icon, iv));
        }
        return c;
    }

    /**
     * Builds one video item, using either a poster layout or a layout with a real VideoView
     * depending on useVideoView, and adds the duration when the file is already local.
     */
    public final View createVideoView(String poster, JSONObject f, boolean enableEdit, boolean useVideoView) {
        View c;
        String path, size, link;
        if (!useVideoView) {
            c = inflate(getContext(), R.layout.fallon_messenger_view_video, null);
        } else {
            c = inflate(getContext(), R.layout.fallon_messenger_view_video_real, null);
            VideoView vp = (VideoView) c.findViewById(R.id.VidVideoPlayer);

            if (poster != null) {
                vp.setBackground(Drawable.createFromPath(poster));
            } else {
                vp.setBackgroundResource(R.drawable.img_multimedia_poster);
            }
            vp.setTag("real_video_player");
        }
        c.setOnClickListener(new ContainerClickForwarder(this));
        TextView info = (TextView) c.findViewById(R.id.TxtVideoIntel);
        size = JsonUtils.getString("size", f);
        if (size == null)
            size = "-- MB";
        else size = StringUtils.formatSize(size);
        info.setText("VIDEO | " + size);

        ImageView icon = (ImageView) c.findViewById(R.id.ImgFileStat);
        int ico = getFileStatusIcon(f, enableEdit);
        icon.setImageResource(ico);

        ProgressBar pr = (ProgressBar) c.findViewById(R.id.ProgFileLoader);
        if (!useVideoView) {
            ImageView iv = (ImageView) c.findViewById(R.id.ImgVideoPoster);
            if (poster != null) // load video poster if set
                getPostData().showFile(poster, null, iv, pr);
        }
        pr.setMax(100);

        // The play icon from getFileStatusIcon means the file is fully local, so its duration can
        // be read. The milliseconds are divided by 1000 before formatting, so 125000 ms becomes
        // 125 seconds, and the result is placed before the size.
        if (ico == R.drawable.icon_media_play) { // download done previously
            path = JsonUtils.getString("path", f);
            metadataRetriever = new MediaMetadataRetriever();
            try {
                metadataRetriever.setDataSource(path);
                size = StringUtils.formatTime(StringUtils.parseDuration(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000) + " | " + size;
                info.setText(size);
            } catch (RuntimeException e) {
            }
            try {
                // Release runs after the read whether it succeeded or not.
                metadataRetriever.release();
            } catch (IOException e) {
            }
        }
        link = JsonUtils.getString("link", f);
        if (link != null) {
            pr.setTag(link);
            icon.setTag(link + "_STAT_IMAGE");
            info.setTag(link + "_FILE_INTEL");
        }

        return c;
    }

    /**
     * Builds one audio item with its name, its size or duration, and a status icon. When this file
     * is the one now playing, it also reattaches the shared media player's seek bar.
     */
    public final View createAudioView(JSONObject f, boolean enableEdit) {
        View c = inflate(getContext(), R.layout.fallon_messenger_view_audio, null);
        c.setOnClickListener(new ContainerClickListener(this));
        TextView info = (TextView) c.findViewById(R.id.TxtAudioName);
        String name = JsonUtils.getString("name", f);
        // The raw name goes through the container's formatRequest with the current post. A null
        // result becomes "Unknown Audio", and a name of 60 characters or more is cut to its first
        // 60.
        name = getContainer().formatRequest(name, null, post);
        if (name == null) {
            name = "Unknown Audio";
        } else if (name.length() >= 60) {
            name = name.substring(0, 60);
        }
        info.setText(name);

        // info now points at the detail line, so the duration and the link tags below go to it
        // rather than to the name.
        info = (TextView) c.findViewById(R.id.TxtAudioIntel);
        name = JsonUtils.getString("size", f);
        if (name == null)
            name = "-- MB";
        else name = StringUtils.formatSize(name);
        info.setText(name);

        ImageView icon = (ImageView) c.findViewById(R.id.ImgFileStat);
        int ico = getFileStatusIcon(f, enableEdit);
        icon.setImageResource(ico);

        if (ico == R.drawable.icon_media_play) { // download done previously
            String path = JsonUtils.getString("path", f);
            metadataRetriever = new MediaMetadataRetriever();
            try {
                metadataRetriever.setDataSource(path);
                // The detail line becomes the total duration followed by " / 00:00"; a 90000 ms
                // track, for example, is formatted from 90 seconds.
                name = StringUtils.formatTime(StringUtils.parseDuration(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000) + " / 00:00";
                info.setText(name);
            } catch (Exception e) {

            }
            try {
                metadataRetriever.release();
            } catch (IOException e) {
            }
        }
        ProgressBar pr = (ProgressBar) c.findViewById(R.id.ProgFileLoader);
        pr.setMax(100);
        name = JsonUtils.getString("link", f);
        if (name != null) {
            pr.setTag(name);
            icon.setTag(name + "_STAT_IMAGE");
            info.setTag(name + "_FILE_INTEL");
        }
        // The match compares the JSON text of this file with that of the playing item, so both
        // must serialize identically, key order included.
        if (PostListFragment.playingItem != null // update media player that contains item in this view item
                && DeviceUtils.mediaPlayer != null && DeviceUtils.mediaPlayer.isPlaying()
                && f.toString().equals(PostListFragment.playingItem.toString())) {
            SeekBar seek = (SeekBar) c.findViewById(R.id.SeekMusicPlayProgress);
            icon.setImageResource(R.drawable.icon_media_pause);
            seek.setMax(DeviceUtils.mediaPlayer.getDuration());
            seek.setProgress(DeviceUtils.mediaPlayer.getCurrentPosition());
            seek.setOnSeekBarChangeListener(new MediaSeekListener());
            PostListFragment.activeSeekBar = seek;
            PostListFragment.playingIntel = info;
            // The seek bar and detail text become the shared targets of PostListFragment's
            // progress updater, whose first run comes one second later.
            DeviceUtils.mainHandler.postDelayed(PostListFragment.progressUpdater, 1000);
        }

        return c;
    }

    /**
     * creates a custom view for default file viewing
     *
     * @param f          file JsonObject
     * @param enableEdit edit post or not
     * @param fileIcon   the file type icon, see {@linkplain AppStorage#iconFor(String, String)} for more data
     * @return a {@link View} containing all items of file viewing item
     */
    public final View createFileView(boolean enableEdit, JSONObject f, int fileIcon) {
        String size, name;
        View c = inflate(getContext(), R.layout.fallon_messenger_view_file, null);
        c.setOnClickListener(new ContainerClickHandler(this));
        TextView info = (TextView) c.findViewById(R.id.TxtFileName);
        name = JsonUtils.getString("name", f);
        // "Unkonwn_File.x" is the fallback handed to formatRequest; exam files, passed with the
        // compose icon, are labelled "Exam File" instead of by name.
        name = getContainer().formatRequest(name, "Unkonwn_File.x", post);
        info.setText(fileIcon == R.drawable.icon_compose ? "Exam File" : name);

        info = (TextView) c.findViewById(R.id.TxtFileIntel);
        size = JsonUtils.getString("size", f);
        if (size == null)
            size = "-- MB";
        else size = StringUtils.formatSize(size);
        info.setText(size);

        ImageView icon = (ImageView) c.findViewById(R.id.ImgFileStat);
        int ico = getFileStatusIcon(f, enableEdit);
        // For a fully local file the type icon is kept, unless the file is a PDF whose PNG
        // thumbnail, named after the file's base name, exists in storage. In that case the bitmap
        // is shown and fileIcon is set to -1 so it is not overwritten. Any other status, such as
        // download or locked, replaces the type icon.
        if (ico == R.drawable.icon_media_play) { // download done previously
            String path = JsonUtils.getString("path", f);
            File file = new File(path);
            boolean pdf = StorageHelper.mimeTypeContains(path, "pdf");
            if (pdf && file.exists()) {
                String name2 = AppStorage.fileBaseName(file.getName()) + ".png";
                String cacheName = RaldaLiaApp.storage.resolvePath(name2, null);
                file = new File(cacheName);
                if (file.exists()) { // load thumbnail poster of PDF File!
                    Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
                    icon.setImageBitmap(b);
                    fileIcon = -1; // keep the thumbnail
                }
            }
        } else {
            fileIcon = ico;
        }
        if (fileIcon != -1)
            icon.setImageResource(fileIcon);
        ProgressBar pr = (ProgressBar) c.findViewById(R.id.ProgFileLoader);
        pr.setMax(100);
        name = JsonUtils.getString("link", f);
        if (name != null) {
            pr.setTag(name);
            icon.setTag(name + "_STAT_IMAGE");
            info.setTag(name + "_FILE_INTEL");
        }
        return c;
    }

    /**
     * creates a custom view for the post text and links
     *
     * @param enableEdit edit post or not
     * @param textOnly   show only post text as a large text
     * @return a {@link View} containing all items of text view item
     */
    public final View createTextView(boolean enableEdit, boolean textOnly) {
        View c3 = inflate(getContext(), R.layout.fallon_messenger_pattern_message_view, null);
        TextView info = (TextView) c3.findViewById(R.id.TxtPostTitle);
        String name;
        // The title view is shown only when the post has a "title" key.
        if (post.has("title"))
            info.setText(DownloadItemBase.getHeading(post));
        else info.setVisibility(View.GONE);
        info = (TextView) c3.findViewById(R.id.TxtPostText); // main post text
        if (post.has("text")) {
            name = DownloadItemBase.getText(post);
            if (name == null)
                name = "";
            // Script tags are rewritten as bracketed text and line breaks become <br>.
            // Html.fromHtml(...).toString() then reduces the result to plain text, so "a\nb" comes
            // out as two lines with any markup removed.
            name = name.replace("<script>", "[script]").replace("</script>", "[/script]");
            name = name.replace(System.lineSeparator(), "<br>").replace("\n", "<br>");
            info.setText(Html.fromHtml(name, Html.FROM_HTML_MODE_LEGACY).toString());
        } else
            info.setVisibility(View.GONE);
        // A first tap records the time and schedules a single tap 300 ms later. A second tap
        // within 545 units of DeviceUtils.currentTimeSeconds clears the time and fires a double
        // tap, which makes the scheduled runnable return without acting. A second tap after that
        // window does nothing.
        if (enableEdit) { // single and double tap on the text
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (lastClickTime == 0) {
                        lastClickTime = DeviceUtils.currentTimeSeconds();
                        DeviceUtils.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (lastClickTime == 0)
                                    return;
                                lastClickTime = 0;
                                MessagePostView.this.onSingleTap(v);
                            }
                        }, 300);
                    } else {
                        long l = DeviceUtils.currentTimeSeconds() - lastClickTime;
                        if (l <= 545) {
                            lastClickTime = 0;
                            MessagePostView.this.onDoubleTap(v);
                        }
                    }
                }
            });
        }
        // Text-only views stop here, before any links are added.
        if (textOnly)
            return c3;
        name = DownloadItemBase.getString2("link", post);
        LinearLayout ll = (LinearLayout) c3.findViewById(R.id.Lin_PostLinkHolder);
        JSONObject l;
        String[] keys, okeys;
        if (name == null)
            ll.setVisibility(View.GONE);
        else {
            l = JsonUtils.parseObject(name);
            keys = JsonUtils.getKeys(l);
            okeys = new String[0];
            // An empty JSON object skips both branches, so no link views are added.
            if (l == null || l.length() != 0) {
                if (keys == null) { // links are plain text separated by new lines
                    keys = name.split("\n");
                    okeys = name.split("\n");
                } else {
                    okeys = new String[keys.length];
                    int i = 0;
                    for (String key : keys) {
                        String link = JsonUtils.getString(key, l);
                        // A missing or empty label falls back to the target itself.
                        if (link == null || link.length() == 0)
                            link = key;
                        okeys[i++] = link;
                    }
                }
            }
            if (keys != null && keys.length > 0) {
                for (int i = 0; i <= keys.length - 1; i++) {
                    View linkView;
                    Uri linkUri = Uri.parse(keys[i]);
                    RaldaLiaApp.getApp().loadSettings();
                    RaldaLiaApp.getApp().loadProfile();
                    // Targets with the "fallon" scheme, in any letter case, become buttons; all
                    // others use the plain link layout.
                    if (linkUri != null && "fallon".equalsIgnoreCase(linkUri.getScheme())) {
                        linkView = inflate(getContext(), R.layout.fallon_view_widget_button, null);
                        ((Button) linkView).setBackgroundResource(R.drawable.widget_button_round_border_black_background_brightblue);
                        ((Button) linkView).setText(okeys[i]);
                    } else {
                        linkView = inflate(getContext(), R.layout.fallon_messenger_view_link, null);
                        ((TextView) linkView.findViewById(R.id.TxtLink)).setText(okeys[i]);
                    }
                    // The tag holds the target, not the label; the click listener below and
                    // LinkLongClickListener both read it back.
                    linkView.setTag(keys[i]);
                    if (enableEdit)
                        linkView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String link = v.getTag().toString();
                                Uri uri = Uri.parse(link);
                                if (uri != null && "fallon".equalsIgnoreCase(uri.getScheme())) {
                                    // A fallon link gets "&target=" with the session's store name
                                    // and "&item=" with the post code appended before LinkRouter
                                    // opens it; other links go to the subclass's onLinkClick.
                                    link = ViewUtils.newBuilderWith(link, "&target=").append(getPostData().getStoreName()).append("&item=").append(postCode).toString(); // append real link data
                                    Intent it = new Intent(getActivity(), LinkRouter.class);
                                    it.putExtra("link", link);
                                    getActivity().startActivity(it);
                                } else MessagePostView.this.onLinkClick(link);
                            }
                        });
                    if (enableEdit) {
                        View.OnLongClickListener listener = getLinkLongClicked();
                        // When the subclass supplies no listener, the copy, share and report
                        // dialog is used.
                        if (listener == null)
                            listener = new LinkLongClickListener(this);
                        linkView.setOnLongClickListener(listener);
                    }
                    ll.addView(linkView);
                }
            }
        }
        return c3;
    }

    /**
     * In edit mode this adds the subclass's file long-click listener. It hides the secure badge
     * unless the file has a "secure" key, hides the external badge for non-link entries, and sets
     * the type icon from the file's MIME type.
     */
    public final void decorateFileView(View c, JSONObject f, boolean enableEdit, boolean link) {
        if (enableEdit) // edit mode is enabled on post
            c.setOnLongClickListener(getFileLongClicked());
        if (!f.has("secure")) {
            try {
                c.findViewById(R.id.ImgFileStatSecure).setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
        if (!link) {
            try {
                c.findViewById(R.id.ImgFileStatExternal).setVisibility(View.GONE); // remove external link from views
            } catch (Exception e) {
            }
        }
        // file type icon of the attachment view
        int typeIcon = AppStorage.iconFor(null, JsonUtils.getString("type", f));
        ImageView iv = (ImageView) c.findViewById(R.id.ImgFileTypeIcon);
        // A layout without a type-icon view is left unchanged.
        if (iv != null)
            iv.setImageResource(typeIcon);
    }


    /**
     * @param type the type of the post item: <p>video, audio, image, pdf, application/vnd.android.package, fallon_eqc,
     *             application/x-unknown-file</p>
     * @param code the key of the file item, finds the item to show in view creation!
     * @param link indicates if the <param>code</param> value is link or a file item!
     */
    public final void addLink(String type, String code, boolean link) {
        // For example, addLink("pdf", "abc", true) yields {"pdf_LINKS": {"abc": 1}}; adding the
        // same code again only rewrites its key, so duplicates collapse into one.
        String type2 = type + (link ? "_LINKS" : "");
        JSONObject linkType = JsonUtils.getObject(type2, linksByType);
        if (linkType == null)
            linkType = new JSONObject();
        linkType = JsonUtils.putValue(linkType, code, 1); // add link to type list
        linksByType = JsonUtils.putValue(linksByType, type2, linkType);
    }

    /**
     * Finds and returns the links of the post items that are collected in {@linkplain #linksByType}
     *
     * @param type the type of the post item: <p>video, audio, image, pdf, application/vnd.android.package, fallon_eqc,
     *             application/x-unknown-file</p>
     * @param link indicates if the links or the file items are returned
     */
    public final String[] getLinkList(String type, boolean link) {
        String type2 = type + (link ? "_LINKS" : "");
        JSONObject linkType = JsonUtils.getObject(type2, linksByType);
        // Returns the keys of one category bucket; renderPost treats a null result as a category
        // with no items.
        String[] keys = JsonUtils.getKeys(linkType);
        return keys;
    }

    /**
     * @return a direct reference to the parent {@link FragmentActivity} activity
     */
    public FragmentActivity getFragmentActivity() {
        // getContext() must be a FragmentActivity, or a ClassCastException is thrown.
        return ((FragmentActivity) getContext());
    }

    public final DownloadItemBase getPostData() {
        // The session comes from the hosting ExamScreen.
        return getContainer().getSession();
    }

    public Activity getActivity() {
        return (Activity) getContext();
    }

    public ExamScreen getContainer() {
        // The context is cast, so the view must be hosted by an ExamScreen, or a
        // ClassCastException is thrown.
        return (ExamScreen) getContext();
    }

    @Override
    public void setTag(Object tag) {
        // Null tags are ignored, so postCode is never nulled through this path; update uses
        // super.setTag(null) to really clear the tag.
        if (tag == null)
            return;
        super.setTag(tag);
        postCode = tag.toString();
    }

    /**
     * @return the drawable resource of the file status icon
     */
    public final int getFileStatusIcon(JSONObject f, boolean enableEdit) {
        int ico;
        String path = JsonUtils.getString("path", f);
        String link = JsonUtils.getString("link", f);
        long size = JsonUtils.getLong("size", f);
        // The icon is chosen in priority order. Editing without access gives locked. For the link
        // now playing, an active download gives pause; without one, the stale playing link and
        // path are cleared and play is shown. Otherwise a missing local file, or one shorter than
        // the recorded size, gives download, and a complete file gives play. For example, a size
        // of 1000 with 400 bytes on disk gives the download icon.
        if (enableEdit && !isAccessible()) {
            ico = R.drawable.icon_locked;
        } else {
            if (path == null)
                path = "";
            File file = new File(path);
            if (PostListFragment.playingLink != null && PostListFragment.playingLink.equals(link)) {
                if (ApiClientBase.currentDownload != null) {
                    ico = R.drawable.icon_media_pause;
                } else { // may not be selected!
                    PostListFragment.playingLink = null;
                    PostListFragment.playingPath = null;
                    ico = R.drawable.icon_media_play;
                }
            } else {
                if (!file.exists()) {
                    ico = R.drawable.icon_download;
                } else {
                    if (file.exists() && size > file.length()) {
                        ico = R.drawable.icon_download;
                    } else
                        ico = R.drawable.icon_media_play;
                }
            }
        }
        return ico;
    }

    /**
     * Check if the post is accessible for the user
     *
     * @return true, if the post is accessible.
     */
    public final boolean isAccessible() {
        String nc = getTag() == null ? null : getTag().toString();
        // An untagged view, one not yet rendered, is never accessible.
        if (nc == null)
            return false;
        if (accessLevel == 0) {
            // Computed at most once and cached in accessLevel; bind and update normally set the
            // level beforehand.
            boolean has = getContainer().handleResponse(post);
            accessLevel = has ? 1 : -1;
        }
        return accessLevel >= 1;
    }

}
