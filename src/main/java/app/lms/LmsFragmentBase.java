package app.lms;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.ApiClientBase;
import app.config.PostListFragment;
import app.config.DownloadItemBase;
import app.config.RaldaLiaApp;
import app.json.JsonUtils;
import app.messenger.MessagePostView;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.ItemDatabase;
import app.telvorix.ui.ExamsFragment;
import app.widgets.ViewFactory;

import ir.apgol.sidaassistant.R;

import java.io.IOException;

import org.json.JSONObject;

/**
 * The LMS screen the routers open. It lists the courses; a course or a set shows its header, its
 * sets, its lessons as posts and a footer with the actions on it. The lessons of the shown course
 * or set are pulled from the server when it opens. The tutor forms open over the list, in
 * rootLayout.
 */
public abstract class LmsFragmentBase extends PostListFragment {
    /**
     * 1 while the courses are listed, 2 while a course or a set is shown: back then steps up
     * instead of leaving.
     */
    public static int viewMode = 1;
    // The id of the "new" choice list (a lesson or a set), read by NewPostDialogListener
    public static int dialogId = 0;

    public ViewFactory viewFactory;
    public JSONObject buttonStyle;

    public abstract void onLoadStarted();

    public abstract void onLoadFinished();

    public abstract View createHeaderView(JSONObject item, boolean isCurrent);

    public abstract View createFooterView(JSONObject item, boolean isCurrent);

    @Override
    public void onLayoutInflated() {
        super.onLayoutInflated();
        viewFactory = new ViewFactory(getHostActivity());
        buttonStyle = JsonUtils.putValue(new JSONObject(), "marginTop", "5dp");
        buttonStyle = JsonUtils.putValue(buttonStyle, "marginStart", "15dp");
        buttonStyle = JsonUtils.putValue(buttonStyle, "marginEnd", "15dp");
        buttonStyle = JsonUtils.putValue(buttonStyle, "width", -1);
        buttonStyle = JsonUtils.putValue(buttonStyle, "height", -2);
        showCurrent(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshOnBroadcast(() -> showCurrent(false));
    }

    // The set shown, else the course shown, else null for the course list
    public final JSONObject getCurrentItem() {
        LmsSyncHandler session = RaldaLiaApp.searchModel;
        JSONObject item = session.getItem(PostListFragment.currentSid);
        return item != null ? item : session.getItem(LmsRouterActivity.currentCid);
    }

    /**
     * Shows the current course or set, or the courses when none is current. pull asks the server
     * for its lessons first when they were never pulled or the course wants real-time views.
     */
    public final void showCurrent(boolean pull) {
        JSONObject item = getCurrentItem();
        onLoadStarted();
        if (item == null) {
            viewMode = 1;
            renderPosts(null, null, true, false, false, false);
            JSONObject[] courses = RaldaLiaApp.searchModel.database.listItems(ItemDatabase.categoryWhere("courses"));
            if (courses != null) {
                for (JSONObject course : courses) {
                    postsContainer.addView(createHeaderView(course, false));
                }
            }
            postsContainer.addView(createFooterView(null, false));
        } else {
            viewMode = 2;
            String code = DownloadItemBase.getCode(item);
            if (pull && DeviceUtils.isNetworkConnected() && (LmsRouterActivity.realTimeSync
                    || BaseApplication.preferences.getLong(LmsRouterActivity.currentCid + "_" + code + "_PULL", 0L) <= 0L)) {
                LmsRequests.fetchLessons(LmsRouterActivity.currentCid, code);
            }
            renderPosts(RaldaLiaApp.searchModel.getLessons(code), item, true, false, false, false);
            postsContainer.addView(createHeaderView(item, true), 0);
            JSONObject[] sets = LmsSyncHandler.isCourseWithDiscussion(item)
                    ? RaldaLiaApp.searchModel.getSets(code)
                    : RaldaLiaApp.searchModel.getSetsForCourse(code, DownloadItemBase.getDiscussion(item));
            if (sets != null) {
                for (int i = 0; i < sets.length; i++) {
                    postsContainer.addView(createHeaderView(sets[i], false), i + 1);
                }
            }
            postsContainer.addView(createFooterView(item, true));
        }
        onLoadFinished();
    }

    /**
     * Opens a course or a set: a course becomes the current course, a set the current set of its
     * course.
     */
    @Override
    public void openChat(JSONObject item) {
        String code = DownloadItemBase.getCode(item);
        if (LmsSyncHandler.isCourseWithDiscussion(item)) {
            LmsRouterActivity.setCurrentCid(code);
            PostListFragment.currentSid = null;
        } else {
            LmsRouterActivity.setCurrentCid(DownloadItemBase.getString2("course", item));
            PostListFragment.currentSid = code;
        }
        showCurrent(true);
    }

    // The title of a course or set, with its tutor, its counts and, when shown, its about text
    public final View buildHeaderView(JSONObject item, boolean isCurrent) {
        LmsSyncHandler session = RaldaLiaApp.searchModel;
        String code = DownloadItemBase.getCode(item);
        String text = DownloadItemBase.getHeading(item);
        String tutor = DownloadItemBase.getString2("tutor", item);
        if (tutor != null && tutor.length() >= 1) {
            text = text + " - " + tutor;
        }
        text = text + "\n" + BaseApplication.getStringOrEmpty(R.string.lms_sets_count) + " " + session.countSets(code)
                + " , " + BaseApplication.getStringOrEmpty(R.string.lms_lessons_count) + " " + session.countLessons(code);
        if (isCurrent) {
            String about = DownloadItemBase.getString2("about", item);
            TextView header = viewFactory.createTextView(about == null ? text : text + "\n\n" + about);
            viewFactory.applyStyle(buttonStyle, header, postsContainer);
            return header;
        }
        View row = viewFactory.createButton(text, buttonStyle);
        row.setBackgroundResource(LmsRouterActivity.buttonDrawableFirst);
        row.setTag(code);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChat(RaldaLiaApp.searchModel.getItem(v.getTag().toString()));
            }
        });
        return row;
    }

    /**
     * The actions under the course list (a new course, the user's online exams) or under the shown
     * course or set: pull it again, and for its writer add a lesson or a set, edit it, or make an
     * exam from questions.
     */
    public final View buildFooterView(final JSONObject item, boolean isCurrent) {
        LinearLayout footer = new LinearLayout(getHostActivity());
        footer.setOrientation(LinearLayout.VERTICAL);
        if (item == null) {
            footer.addView(actionButton(R.string.lms_new_course, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFragment(new NewCourseFragment(), "newCourseSendFragment");
                }
            }));
            footer.addView(actionButton(R.string.str_exams_list, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFragment(new ExamsFragment(), "myExamsFragment");
                }
            }));
            return footer;
        }
        footer.addView(actionButton(R.string.str_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCurrent();
            }
        }));
        JSONObject course = RaldaLiaApp.searchModel.getItem(LmsRouterActivity.currentCid);
        if (!RaldaLiaApp.profileModel.isRoot() && !DownloadItemBase.isWriter(null, item) && !DownloadItemBase.isWriter(null, course)) {
            return footer;
        }
        footer.addView(actionButton(R.string.lms_new_lesson_or_set, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] choices = {BaseApplication.getStringOrEmpty(R.string.lms_new_lesson),
                        BaseApplication.getStringOrEmpty(R.string.lms_new_set)};
                new AlertDialog.Builder(getHostActivity()).setItems(choices,
                        new NewPostDialogListener(LmsFragmentBase.this, item)).create().show();
            }
        }));
        footer.addView(actionButton(R.string.lms_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LmsSyncHandler.isCourseWithDiscussion(item)) {
                    EditCourseFragment form = new EditCourseFragment();
                    form.data = item;
                    showFragment(form, "editCourseSendFragment");
                } else {
                    SetEditFragment form = new SetEditFragment();
                    form.data = item;
                    form.courseId = DownloadItemBase.getString2("course", item);
                    form.selectedParentKey = DownloadItemBase.getString2("parent", item);
                    showFragment(form, "editSetSendFragment");
                }
            }
        }));
        footer.addView(actionButton(R.string.lms_exam_creator, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new ExamCreatorFragment(), "examCreatorFragment");
            }
        }));
        return footer;
    }

    public final View actionButton(int text, View.OnClickListener listener) {
        View button = viewFactory.createButton(BaseApplication.getStringOrEmpty(text), buttonStyle);
        button.setBackgroundResource(LmsRouterActivity.buttonDrawableSecond);
        button.setOnClickListener(listener);
        return button;
    }

    // Pulls the shown course again and the lessons of the shown course or set
    public final void refreshCurrent() {
        if (!DeviceUtils.isNetworkConnected()) {
            BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
            return;
        }
        String cid = LmsRouterActivity.currentCid;
        JSONObject item = getCurrentItem();
        if (cid == null || item == null) {
            return;
        }
        ApiClientBase.createTaskWithCallback(new CourseSyncCallback(BaseApplication.getAppContext(), null, cid))
                .execute(LmsRequests.jsonCachePath(cid));
        LmsRequests.fetchLessons(cid, DownloadItemBase.getCode(item));
    }

    // Marks the shown course or set viewed now, so its lessons count as seen
    public void saveProgress() throws IOException {
        JSONObject item = getCurrentItem();
        if (item != null) {
            RaldaLiaApp.searchModel.markViewed(DownloadItemBase.getCode(item), DeviceUtils.currentTimeSeconds());
        }
    }

    /**
     * Closes a form shown over the list, or else steps up from a set to the set or course that
     * holds it, and from a course to the courses.
     */
    public void goBackToList() {
        if (rootLayout != null && getParentFragmentManager().findFragmentById(rootLayout.getId()) != null) {
            getParentFragmentManager().popBackStack();
            return;
        }
        JSONObject item = getCurrentItem();
        String parent = DownloadItemBase.getString2("parent", item);
        if (PostListFragment.currentSid != null && parent != null && !parent.equals(LmsRouterActivity.currentCid)) {
            PostListFragment.currentSid = parent;
        } else if (PostListFragment.currentSid != null) {
            PostListFragment.currentSid = null;
        } else {
            LmsRouterActivity.setCurrentCid(null);
        }
        showCurrent(false);
    }

    // The home button: the same step back as the back key inside the LMS screen
    public final void handleBack() throws IOException {
        saveProgress();
        if (viewMode == 2) {
            goBackToList();
        }
    }

    @Override
    public void onPostSent(JSONObject post) {
        showCurrent(false);
    }

    @Override
    public void onPostUpdated(JSONObject post, JSONObject item) {
        showCurrent(false);
    }

    @Override
    public void onBeforeRefresh() {
    }

    @Override
    public Runnable createReloadTask() {
        return new Runnable() {
            @Override
            public void run() {
                refreshCurrent();
                scrollView.resetRefreshLayout();
            }
        };
    }

    @Override
    public void bindReplyHeader(TextView title, TextView subtitle, JSONObject item) {
        title.setText(DownloadItemBase.getHeading(item));
        subtitle.setText(DownloadItemBase.getString2("about", item));
    }
}
