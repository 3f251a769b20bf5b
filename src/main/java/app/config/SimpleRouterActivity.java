/*
 * Runs the screen-reload, audio-bar and back-stack logic of FragmentRouterActivity on a
 * SlidingMenuActivity base, without the methods that route a new fragment in. clearState swaps the
 * frame's fragment for a fresh instance behind the progress view. showError, hideLoading and
 * refresh drive DeviceUtils.mediaPlayer and the notification bar, and onBackPressed resyncs
 * currentFragment after a pop. When getLayoutResId() is positive, onCreate binds the views through
 * initRouterView before the superclass onCreate runs.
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
 * Same routing model as FragmentRouterActivity, built on SlidingMenuActivity.
 */
public  abstract class SimpleRouterActivity  extends SlidingMenuActivity implements ExamScreen {

    /**
     * Frame for routed screens; RevealRouterViewTask reads it directly, so it must be bound before
     * such a task runs.
     */
    public FrameLayout routerContainer;
    public View progressView=  null;
    /**
     * Fragment last placed in the frame by clearState or picked up by onBackPressed; showPopup
     * casts it to PostListFragment.
     */
    public BaseFragment currentFragment;
    public  RelativeLayout notificationArea;
    /**
     * Removes the fragment in getFrameId() at once. 500 ms later, on a Handler of the calling
     * thread's Looper, it puts a new instance of the same class in its place and reveals the
     * container. The class needs an accessible no-argument constructor, or the posted task throws
     * a RuntimeException wrapping the reflection error.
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
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fm1 = getSupportFragmentManager();
                    FragmentTransaction ftb = fm1.beginTransaction();
                    // Built through reflection, so the new fragment gets none of the old
                    // instance's arguments or field values.
                    currentFragment =(BaseFragment)(currentFragment.getClass().newInstance());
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
        };
        handler.postDelayed(runnable,500);





    }
    /**
     * Resumes DeviceUtils.mediaPlayer, then, for a non-null message, replaces the bar with a new
     * one captioned by the message. Captions longer than 60 characters are cut to 59: a
     * 61-character message shows characters 0 to 58. With null, only playback resumes.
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
            txtBook.setText(message.length() > 60 ? message.substring(0, 59) : message);
            ImageView imgPlay = (ImageView) view.findViewById(R.id.ImgNotificationAudioController);
            ImageView imgCloser = (ImageView) view.findViewById(R.id.ImgNotificationAudioCloser);
            // Toggle: while the player is playing, this sets play icons and pauses through
            // hideLoading. Otherwise it sets pause icons and resumes through showError(null).
            imgPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageView imgPlay=(ImageView)view;
                    // DeviceUtils.mediaPlayer and PostListFragment.audioIcon must be non-null when
                    // tapped.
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
            // Stops playback, clears the shared PostListFragment seek bar, icon and playing item
            // while ignoring any exception, then removes the bar.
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
     * Pauses playback and resets the bar's button to the play image. It returns early when there
     * is no notificationArea or no bar in it.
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
     * Any exception from the pop or the resync is swallowed, so the progress view is hidden even
     * then. currentFragment changes only when it was already non-null and the frame now holds a
     * different fragment.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            BaseFragment f = ((BaseFragment) getSupportFragmentManager().findFragmentById(getFrameId()));
            if (f != null) {
                if (currentFragment != null && !f.equals(currentFragment))
                    currentFragment = f;
            }
        }
        catch (Exception ex)
        {

        }
        setProgressVisibility(View.INVISIBLE);
    }
    /**
     * Only stops playback.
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
    public abstract int getFrameId();
    public abstract int getLayoutResId() ;
    /**
     * Returns 0 for subclasses that do not override it.
     */
    @Override
    public  int getMenuLayout()
    {
        return 0;
    }
    @Override
    public abstract boolean handleResponse(JSONObject result);

    /**
     * Final here, so subclasses cannot change how retries are routed.
     */
    @Override
    public final void onRetry() {
        // Only PostListFragment screens react to a retry.
        BaseFragment current = getCurrentFragment();
        if (current instanceof PostListFragment) {
            ((PostListFragment) current).onRetryRequested();
        }
    }


    /**
     * A non-BaseFragment in the frame makes the cast throw ClassCastException.
     */
    public final BaseFragment getCurrentFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentById(getFrameId());
    }

    /**
     * Replaces the content view only for a non-null pageView, then binds the frame, progress view
     * and notification area. Each lookup has its own try, so one failed cast leaves just that
     * field null.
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
     * Skips a null progress view, so screens without one still swap.
     */
    @Override
    public final void setProgressVisibility(int visibility) {
        if (progressView != null) {
            progressView.setVisibility(visibility);
        }
    }


    /**
     * Creates a callback-driven RequestTask, hands it progressBs to show progress, and executes it
     * on the URL the API builds from params.
     */
    @Override
    public final void bindProgress(ProgressBar progressBs, ShopSubjectsCallback quickAccess2, String params) {

        RequestTask task = ApiClientBase.createTaskWithCallback(quickAccess2);
        task.setProgressBar(progressBs);
        task.execute(getApi().buildExamUrl(params));

    }


    /**
     * False when the session has no item for param; otherwise the subclass's handleResponse gives
     * the answer.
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
     * Tag for the fragment that clearState puts back into the frame.
     */
    public abstract String getBackStackName();

    /**
     * With a positive layout id, the view is set and the router fields bound before super.onCreate
     * runs. The session's init follows and is skipped when getSession() is null.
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
     * Requires currentFragment to be a PostListFragment.
     */
    @Override
    public final void showPopup(View view ,String id)
    {
        ((PostListFragment)currentFragment).showItemPopup(view,id);
    }
    @Override
    public final String  getCurrentId()
    {
        return getApi().getClassName();
    }

	/**
	 * Calls the superclass onBackPressed directly, bypassing this class's override, so
	 * currentFragment is not resynced and the progress view is left as it is.
	 */
	public final void popBackStackQuietly() {
		super.onBackPressed();
		getActionBar();
	}


}
