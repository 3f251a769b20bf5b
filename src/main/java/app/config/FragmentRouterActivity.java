/*
 * Swaps BaseFragment screens in the frame given by getFrameId() and masks each swap. The container
 * is hidden and progressView shown, the fragment transaction is committed, and a task posted 500
 * ms later hides the progress and reveals the container. currentFragment follows the screen:
 * showFragment, showFragmentWithTitle and clearState set it, and onBackPressed resyncs it after a
 * back-stack pop. showError, hideLoading and refresh drive the shared DeviceUtils.mediaPlayer and
 * an audio bar in notificationArea, whose buttons also update static PostListFragment state. When
 * getLayoutResId() is positive, onCreate binds the views through initRouterView before the
 * superclass onCreate runs.
 */
package app.config;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.paths.DeviceUtils;
import app.sida.ui.RequestTask;

import ir.apgol.sidaassistant.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONObject;

/**
 * Base activity that routes BaseFragment screens through the frame from getFrameId(). While a
 * screen is being swapped, the container is hidden behind the progress view. Subclasses supply the
 * API, session, layout ids and default fragment.
 */
public  abstract  class FragmentRouterActivity extends SlidingMenuFragmentActivity implements ExamScreen {

    /**
     * Frame that hosts the routed screens, hidden while a swap is in progress. The swap methods
     * use it directly, so initRouterView must have bound it before any of them runs.
     */
    public FrameLayout routerContainer;
    /**
     * Progress indicator shown during swaps; it may stay null, since setProgressVisibility skips a
     * null view.
     */
    public View progressView=  null;
    /**
     * Fragment last routed into the frame; showPopup casts it to PostListFragment, and
     * onBackPressed replaces it with the fragment left in the frame after a pop.
     */
    public BaseFragment currentFragment;
    /**
     * Holds the audio bar; showError empties it before adding a new bar, so repeated calls replace
     * the bar rather than stack it.
     */
    public  RelativeLayout notificationArea;
    /**
     * Reloads the current screen: the fragment in the frame is removed at once, and 500 ms later a
     * new instance of its class replaces it and the container is revealed. The class needs an
     * accessible no-argument constructor, or the posted task throws a RuntimeException. Handler()
     * binds to the calling thread's Looper, so call this on the main thread.
     */
    @Override
    public final void  clearState()
    {
        setProgressVisibility(View.VISIBLE);
        routerContainer.setVisibility(View.INVISIBLE);
        routerContainer.removeAllViews();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ftb = fm.beginTransaction();
        if (Build.VERSION.SDK_INT >= 26)
        {
            ftb.setReorderingAllowed(false);
        }
        // take the current fragment out of the frame first
        currentFragment = getCurrentFragment();
        ftb.remove(currentFragment);
        ftb.commit();
        Handler handler = new Handler();
        // then put a fresh instance of the same fragment class back in
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fm1 = getSupportFragmentManager();
                    FragmentTransaction ftb = fm1.beginTransaction();
                    // The new instance starts from its default state; the removed fragment's
                    // arguments and field values are not carried over.
                    currentFragment =(BaseFragment)(currentFragment.getClass().newInstance());
                    // Uses replace without addToBackStack, so a reload adds no back-stack entry.
                    ftb.replace(getFrameId(), currentFragment,getBackStackName());
                    ftb.commit();
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                }
                setProgressVisibility(View.INVISIBLE);
                routerContainer.setVisibility(View.VISIBLE);
            }
        }, 500);
    }
    /**
     * Starts or resumes DeviceUtils.mediaPlayer, then, for a non-null message, rebuilds the audio
     * bar in notificationArea with the message as its caption. A null message only resumes
     * playback, which is how the play button uses it.
     */
    @Override
    public final void showError(String message)
    {
        if (DeviceUtils.mediaPlayer!=null)
            DeviceUtils.mediaPlayer.start();
        if(message==null)
        {
            return ;
        }
        if (notificationArea!=null) {
            notificationArea.removeAllViews();
            View view = getLayoutInflater().inflate(R.layout.fallon_view_notification_audioplay, null);
            TextView txtBook = (TextView) view.findViewById(R.id.TxtNotificationAudioName);
            // Captions longer than 60 characters are cut to their first 59: a 75-character message
            // shows characters 0 to 58, while one of exactly 60 is shown whole.
            txtBook.setText(message.length() > 60 ? message.substring(0, 59) : message);
            ImageView imgPlay = (ImageView) view.findViewById(R.id.ImgNotificationAudioController);
            ImageView imgCloser = (ImageView) view.findViewById(R.id.ImgNotificationAudioCloser);
            // Play button toggles playback. While playing, it switches both icons to the play
            // image and pauses through hideLoading. Otherwise it switches them to pause and
            // resumes through showError(null), which leaves the bar in place.
            imgPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageView imgPlay=(ImageView)view;
                    // DeviceUtils.mediaPlayer and PostListFragment.audioIcon must be non-null when
                    // the button is tapped.
                    if (DeviceUtils.mediaPlayer.isPlaying()) {
                        imgPlay.setImageResource(R.drawable.icon_media_play);
                        PostListFragment.audioIcon.setImageResource(R.drawable.icon_media_play);
                        hideLoading();
                    }
                    else {
                        imgPlay.setImageResource(R.drawable.icon_media_pause);
                        PostListFragment.audioIcon.setImageResource(R.drawable.icon_media_pause);
                        showError(null);
                    }
                }
            });
            // Close button stops playback and resets the shared PostListFragment seek bar, icon
            // and playing item. Exceptions from that reset are swallowed, so the bar is still
            // removed.
            imgCloser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DeviceUtils.mediaPlayer != null)
                        DeviceUtils.mediaPlayer.stop();
                    try {
                        if (PostListFragment.activeSeekBar != null)
                        {
                            PostListFragment.activeSeekBar.setProgress(0);

                        }
                        if (PostListFragment.audioIcon != null) {
                            PostListFragment.audioIcon.setImageResource(R.drawable.icon_media_play);
                        }
                        if (PostListFragment.playingItem != null)
                            PostListFragment.playingItem = null;
                    } catch (Exception e) {
                    }

                    notificationArea.removeAllViews();
                }
            });
            notificationArea.addView(view);
        }
    }
    /**
     * Pauses DeviceUtils.mediaPlayer and, when the audio bar is shown, sets its button to the play
     * image. With no notificationArea or no bar inside it, only the pause happens.
     */
    @Override
    public final void hideLoading()
    {
        if(DeviceUtils.mediaPlayer!=null)
            DeviceUtils.mediaPlayer.pause();
        if(notificationArea==null)
        {
            return;
        }
        ImageView imgPlay=(ImageView)notificationArea.findViewById(R.id.ImgNotificationAudioController);
        if(imgPlay==null)
            return;
        try
        {
            imgPlay.setImageResource(R.drawable.icon_media_play);
        }
        catch (Exception ex)
        {

        }

    }

    /**
     * Routes fragment into the frame as a new back-stack entry named getBackStackName(), then
     * reveals the container 500 ms later on DeviceUtils.mainHandler. The container is hidden and
     * emptied before the null check, so a null fragment leaves the progress showing and the
     * container hidden.
     */
    public final void showFragment(BaseFragment fragment) {
        setProgressVisibility(View.VISIBLE);
        routerContainer.setVisibility(View.INVISIBLE);
        routerContainer.removeAllViews();
        if(fragment==null)
        {
            return ;
        }
        currentFragment = fragment;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ftb = fm.beginTransaction();
        // The back-stack entry lets onBackPressed return to the previous screen.
        ftb.addToBackStack(getBackStackName());
        ftb.replace(getFrameId(), currentFragment, getBackStackName());
        ftb.commit();
        Handler mainHandler=DeviceUtils.mainHandler;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setProgressVisibility(View.INVISIBLE);
                routerContainer.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    /**
     * Routes like showFragment, but the fragment comes from createDefaultFragment(). The action
     * bar title is set from getActionBarTitle() before the transaction, when that title is
     * non-null and an action bar exists.
     */
    public final void showFragmentWithTitle(String title)
    {
        setProgressVisibility(View.VISIBLE);
        routerContainer.setVisibility(View.INVISIBLE);
        routerContainer.removeAllViews();
        BaseFragment fragment =  createDefaultFragment();
        if (fragment == null)
        {
            return;
        }
        currentFragment = fragment;

        String newTitle=getActionBarTitle();

        if(newTitle!=null) {

            if (getActionBar() != null) {
                if (getActionBar().getTitle() != null)
                    getActionBar().getTitle().toString();
                getActionBar().setTitle(newTitle);
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ftb = fm.beginTransaction();
        ftb.addToBackStack(getBackStackName());
        ftb.replace(getFrameId(), currentFragment, getBackStackName());
        ftb.commit();
        Handler mainHandler = DeviceUtils.mainHandler;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setProgressVisibility(View.INVISIBLE);
                routerContainer.setVisibility(View.VISIBLE);
            }
        }, 500);

    }
    /**
     * Routes fragment into the fixed R.id.Fallon_Frame_Layout rather than getFrameId(). It reveals
     * the container at once with no 500 ms delay and does not hide it first.
     */
    public final void showFragmentInFrame(BaseFragment fragment)
    {
            currentFragment = fragment;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ftb = fm.beginTransaction();
            ftb.addToBackStack(getBackStackName());
            ftb.replace(R.id.Fallon_Frame_Layout, currentFragment, getBackStackName());
            ftb.commit();
            setProgressVisibility(View.INVISIBLE);
            routerContainer.setVisibility(View.VISIBLE);

    }

    /**
     * After the superclass pops the back stack, currentFragment is resynced to whatever now sits
     * in getFrameId(). It is left unchanged when the frame is empty or currentFragment was null.
     * The progress view is hidden here because a pop posts no reveal task.
     */
    @Override
    public void onBackPressed()
    {

        super.onBackPressed();
        BaseFragment f= ((BaseFragment)getSupportFragmentManager().findFragmentById(getFrameId()));
        if(f!=null)
        {
            if(currentFragment!=null && !f.equals(currentFragment))
                currentFragment=f;
        }
        setProgressVisibility(View.INVISIBLE);
    }
    /**
     * Only stops DeviceUtils.mediaPlayer; reloading the screen is done by clearState.
     */
    @Override
    public final void refresh()
    {
        if(DeviceUtils.mediaPlayer!=null)
            DeviceUtils.mediaPlayer.stop();

    }
    @Override
    public abstract ExamApiBase getApi() ;
    @Override
    public abstract DownloadItemBase getSession() ;
    /**
     * View id of the FrameLayout hosting routed fragments; initRouterView, the swap methods and
     * the fragment lookups all use it.
     */
    public abstract int getFrameId();
    /**
     * A value of 0 or less makes onCreate skip both setContentView and initRouterView, so
     * initRouterView must then be called with a page view.
     */
    public abstract int getLayoutResId() ;
    @Override
    public abstract boolean handleResponse(JSONObject result);
    /**
     * Supplies the screen for showFragmentWithTitle; returning null aborts that call with the
     * progress still showing.
     */
    public abstract BaseFragment createDefaultFragment();

    @Override
    public void onRetry() {
        BaseFragment current = getCurrentFragment();
        // Only PostListFragment screens react to a retry; other fragments ignore it.
        if (current instanceof PostListFragment) {
            ((PostListFragment) current).onRetryRequested();
        }
    }


    /**
     * Reads from the FragmentManager rather than the currentFragment field, so the two can differ.
     * A non-BaseFragment in the frame throws ClassCastException.
     */
    public final BaseFragment getCurrentFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentById(getFrameId());
    }
    public abstract String getActionBarTitle();

    /**
     * Binds the router views, first replacing the content view when pageView is non-null. Each
     * lookup has its own try, so a view of the wrong type nulls only that field; a missing id also
     * yields null.
     */
    public void initRouterView(View pageView)
    {
        if(pageView!=null)
        setContentView(pageView);
        try {
            routerContainer = (FrameLayout) findViewById(getFrameId());
        } catch (Exception ex) {
            routerContainer = null;
        }

        try {
            progressView = findViewById(getProgressViewId());
        } catch (Exception ex) {
            progressView = null;
        }
        try {
            notificationArea=(RelativeLayout)findViewById(R.id.RelNotificationErea);
        } catch (Exception ex) {
            notificationArea = null;
        }


    }

    /**
     * Same lookup as getCurrentFragment.
     */
    public final BaseFragment getActiveFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentById(getFrameId());
    }

    @Override
    public final void setProgressVisibility(int visibility) {
        if (progressView != null) {
            progressView.setVisibility(visibility);
        }
    }


    /**
     * Builds a RequestTask wired to quickAccess2 through ApiClientBase, lets it drive progressBs,
     * and runs it on the URL that getApi().buildExamUrl(params) returns.
     */
    @Override
    public final void bindProgress(ProgressBar progressBs, ShopSubjectsCallback quickAccess2, String params) {

        RequestTask task = ApiClientBase.createTaskWithCallback(quickAccess2);
        task.setProgressBar(progressBs);
        task.execute(getApi().buildExamUrl(params));

    }

    /**
     * A missing session item yields false; otherwise handleResponse decides. getSession() must be
     * non-null here.
     */
    @Override
    public final boolean isValid(String param)
    {
        JSONObject current = getSession().getItem(param);
        if (current == null)
        {
            return  false;
        }
        return handleResponse(current);
    }


    public abstract int getProgressViewId();

    /**
     * The layout and router views are bound before super.onCreate, so they exist when
     * SlidingMenuFragmentActivity.onCreate does its menu setup. The session's init follows and is
     * skipped when getSession() is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        if(getLayoutResId()>0)
        {
            setContentView(getLayoutResId());
            initRouterView(null);
        }
        super.onCreate(savedInstanceState);

        if(getSession()!=null)
        {
            getSession().init();
        }

    }

    @Override
    public final String getTitle2() {
        return getSession().getStoreName();
    }

    /**
     * currentFragment must be a PostListFragment, or the cast throws ClassCastException.
     */
    @Override
    public final void showPopup(View view ,String id)
    {
        ((PostListFragment)currentFragment).showItemPopup(view,id);
    }
    /**
     * Identifies the screen by the API's class name rather than by the fragment.
     */
    @Override
    public final String  getCurrentId()
    {
        return getApi().getClassName();
    }

}
