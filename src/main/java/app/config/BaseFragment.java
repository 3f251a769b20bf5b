/*
 * Base fragment that inflates its own layout into a held content view and makes that view what
 * getView returns, so view lookups and the onCreateView result use the same hierarchy. Subclasses
 * supply a layout id and react in onLayoutInflated; an id of zero or less leaves view creation to
 * the framework. It also wraps receiver registration and offers a refresh hook that lasts until
 * onPause. Most helpers reach the activity through requireActivity, so they throw when the
 * fragment is not attached.
 */
package app.config;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.paths.DeviceUtils;

public abstract class BaseFragment extends Fragment {
    public static final int NONE = 0;

    /**
     * Set by inflateContent and cleared in onDestroyView; while non-null it overrides the
     * framework view in getView.
     */
    public View contentView;

    public abstract int getLayoutId();

    public final LayoutInflater getInflater() {
        return requireActivity().getLayoutInflater();
    }

    public FragmentActivity getHostActivity() {
        return requireActivity();
    }

    public FragmentActivity getHostContext() {
        return requireActivity();
    }

    public final View getView2() {
        return getView();
    }

    public final View getContentView() {
        return getView();
    }

    public final void startActivityCompat(final Intent intent) {
        startActivity(intent);
    }

    public abstract void onLayoutInflated();

    public void inflateContent(final int layoutId) {
        // Inflating with a null parent means the root's XML layout params are not applied.
        // onLayoutInflated runs only after contentView is set, so subclasses can look up views in
        // it.
        contentView = getInflater().inflate(layoutId, null);
        onLayoutInflated();
    }

    /**
     * Searches the fragment's view first and falls back to the activity's window when no view
     * exists yet.
     */
    public final <T extends View> T findViewByIdCompat(final int id) {
        if (getView() != null) {
            return getView().findViewById(id);
        } else {
            return requireActivity().findViewById(id);
        }
    }

    public final <T extends View> T findView(final int id) {
        return findViewByIdCompat(id);
    }

    public final <T extends View> T findViewById(final int id) {
        return findViewByIdCompat(id);
    }

    public final View findViewByTag(final Object tag) {
        // android.R.id.content is the activity's content root, so the tag search covers the whole
        // visible layout.
        final View containerView = getView() != null ? getView() : requireActivity().findViewById(android.R.id.content);
        return containerView.findViewWithTag(tag);
    }

    public final  void unregisterReceiverSafe(final BroadcastReceiver receiver) {
        requireActivity().unregisterReceiver(receiver);
    }

    public final void unregisterBroadcast(final BroadcastReceiver receiver) {
        unregisterReceiverSafe(receiver);
    }

    public final void unregisterReceiver(final BroadcastReceiver receiver) {
        unregisterReceiverSafe(receiver);
    }

    public BroadcastReceiver refreshReceiver;

    // While the fragment is resumed, each refresh_current_view broadcast runs refresh; onPause stops it
    public final void refreshOnBroadcast(final Runnable refresh) {
        // Only one refresh receiver is held at a time: a second call before onPause is ignored,
        // even with a different Runnable.
        if (refreshReceiver != null)
            return;
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh.run();
            }
        };
        registerReceiver(refreshReceiver, new IntentFilter("ir.raldaLia.messengerFragment.refresh_current_view"));
    }

    @Override
    public void onPause() {
        if (refreshReceiver != null) {
            // Unregistering and clearing the field lets the next refreshOnBroadcast call register
            // again.
            unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        super.onPause();
    }

    public final void registerBroadcast(final BroadcastReceiver receiver, final IntentFilter intentFilter) {
        registerReceiverCompat(receiver, intentFilter);
    }

    public final void registerReceiver(final BroadcastReceiver receiver, final IntentFilter intentFilter) {
        registerReceiverCompat(receiver, intentFilter);
    }


    // Registers the receiver as not exported where the platform supports receiver flags
    public final void registerReceiverCompat(final BroadcastReceiver receiver, final IntentFilter intentFilter) {
        // There are three cases: API 34 and up go through ContextCompat, 26 to 33 use the flag
        // overload of registerReceiver, and older versions register without flags.
        if(DeviceUtils.isSdkAtLeast(34)){
            ContextCompat.registerReceiver(requireActivity(), receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }else{
            if(Build.VERSION.SDK_INT >= 26){
                requireActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            }else{
                requireActivity().registerReceiver(receiver, intentFilter);
            }
        }
    }

    // Prefers the inflated content view over the fragment's own view
    @Override
    public final View getView() {
        return contentView == null ? super.getView() : contentView;
    }

    @Override
    public final Context getContext() {
        return requireActivity();
    }

    @Override
    @SuppressLint("SuspiciousIndentation")
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Zero or less means there is no layout, so the framework's default view creation is used
        // and contentView stays null.
        if (getLayoutId() <= 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        inflateContent(getLayoutId());
        return getView();
    }

    // Drops the inflated content view when the fragment view is torn down
    @Override
    public void onDestroyView() {
        if (super.getView() != null) {
            contentView = null;
        }
        super.onDestroyView();
    }
}
