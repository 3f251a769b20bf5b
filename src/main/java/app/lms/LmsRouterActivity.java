/*
 * Base activity for the LMS screens: it routes between fragments and reacts to app-wide LMS
 * broadcasts. onCreate sends the user to the launcher when the app is not initialized. Otherwise
 * it shows the course-subjects fragment, or a progress state until the subjects arrive. onResume
 * registers four receivers on the "raldalia.Lms.*" actions and onPause unregisters them, so they
 * live only while the screen is in front. The receivers drive the abstract hooks onRefreshView and
 * onSubjectsUpdated and forward refresh broadcasts. The static currentCid and realTimeSync are
 * shared by every instance and set through setCurrentCid.
 */
package app.lms;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.config.RaldaLiaApp;
import app.config.BaseFragment;
import app.config.ExamApiBase;
import app.config.FragmentRouterActivity;
import app.config.OfflineDataStore;
import app.config.DownloadItemBase;
import app.paths.BaseApplication;
import app.sida.ui.ItemDatabase;
import app.ui.LauncherActivity;
import ir.apgol.sidaassistant.R;

import farsatech.adk.jeremyfeinstein_slidingmenu.SlidingMenu;

import java.io.IOException;

import org.json.JSONObject;

public abstract class LmsRouterActivity extends FragmentRouterActivity {
    /**
     * Code of the course being viewed; CourseUpdateReceiver compares updates against it and
     * FullyLoadedReceiver passes it to showFragmentWithTitle.
     */
    public static String currentCid = null;
    /**
     * True only when the database item for currentCid carries a "real_time_sync_view" key;
     * recomputed on each setCurrentCid call.
     */
    public static boolean realTimeSync=false;

    /**
     * Each receiver field is non-null exactly while that receiver is registered, which lets
     * onPause unregister only what onResume registered.
     */
    public SyncedReceiver syncedReceiver;
    public CourseUpdateReceiver courseUpdateReceiver;
    public SubjectsUpdateReceiver subjectsUpdateReceiver;
    public FullyLoadedReceiver fullyLoadedReceiver;

    /**
     * While true, showNoSubjects returns at once, skipping both its hook and its toast.
     */
    public boolean busy = false;
    /**
     * Starting values only; onCreate reassigns both so they hold the two drawables in a random
     * order.
     */
    public static int buttonDrawableFirst=R.drawable.widget_button_square_border_white_background_10caff;
    public static int buttonDrawableSecond=R.drawable.widget_button_square_border_white_background_ffc000;

    /**
     * A null cid skips the database lookup and so forces realTimeSync to false.
     */
    public static void setCurrentCid(String cid) {
        currentCid = cid;
        final OfflineDataStore session=RaldaLiaApp.searchModel;
        JSONObject item = null;
        if (cid != null)
            item = session.database.findByWhere(null, ItemDatabase.codeWhere(cid));
        realTimeSync = item != null && item.has("real_time_sync_view");
    }

    @Override
    public final String buildMessage(String query, String discussionView, String view) {
        // The view code is resolved to its item in searchModel so that formatRequest can strip
        // that item's code and discussion prefixes.
        return formatRequest(query, discussionView,RaldaLiaApp.searchModel.getItem(view));
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Every branch still falls through to the super call, so the parent also sees the selected
        // item.
        if (item.getItemId() == R.id.action_menu_slider) {
            SlidingMenu slidingMenu = this.slidingMenu;
            if (slidingMenu != null)
                slidingMenu.d();
        }else if (item.getItemId() == R.id.action_subjects) {
            showNoSubjects();
        }else if( item.getItemId() == android.R.id.home ){
            BaseFragment fragment=getCurrentFragment();
            // An IOException from handleBack is rethrown unchecked, because this override cannot
            // declare it.
            if (fragment instanceof LmsFragmentBase) try {
                ((LmsFragmentBase)fragment).handleBack();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fallon_com_lms_router_main_menu, menu);
        // Kept in the inherited menu field so other code can reach the inflated items later.
        LmsRouterActivity.this.menu=menu;
        return true;
    }

    @Override
    public final ExamApiBase getApi() {
        return RaldaLiaApp.fileModel;
    }
    @Override
    public final DownloadItemBase getSession() {
        return RaldaLiaApp.searchModel;
    }

    @Override
    public final void onPause() {
        // Each receiver is unregistered and nulled, so the next onResume builds and registers a
        // fresh one.
        if (syncedReceiver!=null) {
            unregisterReceiver(syncedReceiver);
            syncedReceiver = null;
        }
        if (courseUpdateReceiver!=null) {
            unregisterReceiver(courseUpdateReceiver);
            courseUpdateReceiver = null;
        }
        if (subjectsUpdateReceiver!=null) {
            unregisterReceiver(subjectsUpdateReceiver);
            subjectsUpdateReceiver = null;
        }
        if (fullyLoadedReceiver!=null)
        {
            unregisterReceiver(fullyLoadedReceiver);
            fullyLoadedReceiver = null;
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        if (syncedReceiver == null) {
            syncedReceiver = new SyncedReceiver();
            try {
                unregisterReceiver(syncedReceiver);
            } catch (Exception e) {
            }
            registerReceiver(syncedReceiver, new IntentFilter("raldalia.Lms.synced"));
        }
        if (subjectsUpdateReceiver == null) {
            subjectsUpdateReceiver = new SubjectsUpdateReceiver();
            try {
                unregisterReceiver(subjectsUpdateReceiver);
            } catch (Exception e) {
            }
            registerReceiver(subjectsUpdateReceiver, new IntentFilter("raldalia.Lms.subjectsupdate"));
        }
        // The subjects receiver is registered just above, so this broadcast reaches it at once:
        // the loading view is hidden and onSubjectsUpdated runs when no course subjects are stored
        // yet.
        if(RaldaLiaApp.searchModel.getCourseSubjectsData() == null)
            sendBroadcast(new Intent("raldalia.Lms.subjectsupdate"));

        if (courseUpdateReceiver == null) {
            courseUpdateReceiver = new CourseUpdateReceiver();
            try {
                unregisterReceiver(courseUpdateReceiver);
            } catch (Exception e) {
            }
            registerReceiver(courseUpdateReceiver, new IntentFilter("raldalia.Lms.courseupdate"));
        }

        if (fullyLoadedReceiver == null) {
            fullyLoadedReceiver = new FullyLoadedReceiver();
            try {
                unregisterReceiver(fullyLoadedReceiver);
            } catch (Exception e) {
            }
            registerReceiver(fullyLoadedReceiver, new IntentFilter("raldalia.Lms.fullyloaded"));
        }

        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate is still called before finish, as Android requires, and the launcher gets
        // an extra keyed by this class's name so it knows where the user came from.
        if (!RaldaLiaApp.initialized) {
            super.onCreate(savedInstanceState);
            Intent i = new Intent(LmsRouterActivity.this, LauncherActivity.class);
            i.putExtra(LmsRouterActivity.class.toString(), true);
            startActivity(i);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        // Without a router container in the layout, a toast is shown and the drawable and subjects
        // setup below never runs.
        if (routerContainer==null)
        {
            BaseApplication.showLongToast(BaseApplication.getStringOrEmpty(R.string.messenger_router_not_suitable));
            return;
        }
        int[] buttonDrawables=new int[] {R.drawable.widget_button_square_border_white_background_10caff,
                R.drawable.widget_button_square_border_white_background_ffc000};
        // Math.random() is in [0,1), so i is 0 or 1. For i=1, the first drawable gets index 1 and
        // i drops to 0 for the second, so the two always differ.
        int i=(int)(Math.random()*(double)2);
        buttonDrawableFirst=buttonDrawables[i];
        if(i==0)
            i++;
        else
            i--;
        buttonDrawableSecond=buttonDrawables[i];

        final OfflineDataStore session = RaldaLiaApp.searchModel;
        String data=session.getStringValue("course_subjects");
        // With no stored course subjects the router stays hidden behind the progress view until a
        // broadcast arrives. Otherwise the value is written back and passed as the fragment's
        // title argument.
        if (data==null) {
            setProgressVisibility(View.VISIBLE);
            if (routerContainer!=null)
                routerContainer.setVisibility(View.INVISIBLE);
        }else {
            session.putStringValue("course_subjects", data);
            showFragmentWithTitle(data);
        }
    }

    public abstract void onSubjectsMissing();

    public abstract void onSubjectsUpdated();

    public abstract void onRefreshView();

    public final void showNoSubjects()
    {
        if (busy)
            return;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // The subclass hook runs before the toast, so it can react to the missing subjects first.
        onSubjectsMissing();
        BaseApplication.showResourceToast(R.string.lms_error_no_subjects);
    }

    @Override
    public final String formatRequest(String request, String endpoint,JSONObject item)
    {
        // Without a request, the endpoint string is cleaned instead. For example, item code "c7"
        // with discussion "d3" turns "c7__d3__list" into "list". When the item has no code,
        // nothing is stripped, not even the discussion prefix.
        if (request==null)
            request=endpoint;
        String cid = DownloadItemBase.getCode(item);
        if (cid==null)
            return request;
        request=request.replace(cid + "__", "");
        String discussion=DownloadItemBase.getDiscussion(item);
        if (discussion==null)
            return request;
        else
            return request.replace(discussion + "__", "");
    }

    /**
     * Listens for "raldalia.Lms.synced", the action LmsSyncHandler reports, then refreshes this
     * screen and tells the messenger fragments to refresh theirs.
     */
    public class SyncedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            onRefreshView();
            sendBroadcast(new Intent("ir.raldaLia.messengerFragment.refresh_current_view"));
        }
    }

    public class SubjectsUpdateReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Aborting an ordered broadcast stops lower-priority receivers from handling the same
            // subjects update.
            if (isOrderedBroadcast())
                abortBroadcast();
            findViewById(R.id.IncRouterLoading).setVisibility(View.INVISIBLE);
            onSubjectsUpdated();
        }

    }

    public class CourseUpdateReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String cid = intent.getStringExtra("CID_UPDATE");
            // With no course selected, updates are ignored; otherwise only an update whose
            // "CID_UPDATE" matches currentCid triggers a refresh.
            if (currentCid == null) return;

            if (cid.equals(currentCid))
            {
                Intent i=new Intent("ir.raldaLia.messengerFragment.refresh_current_view");
                sendBroadcast(i);
            }
        }

    }

    public class FullyLoadedReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Redraws the fragment for the current course once loading completes, using its cid as
            // the title argument.
            String cid=currentCid;
            showFragmentWithTitle(cid);
        }
    }

}
