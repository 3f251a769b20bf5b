package app.config;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.paths.DeviceUtils;

import n1.o_2;

public abstract class BaseFragment extends o_2 {
    public static final int NONE = 0;

    public View contentView;

    @Override
    public final void K(View view) {
    }

    public abstract int getLayoutId();

    public final LayoutInflater getInflater() {
        return c().getLayoutInflater();
    }

    public abstract void onLayoutInflated();

    public void inflateContent(final int layoutId) {
        contentView = getInflater().inflate(layoutId, null);
        onLayoutInflated();
    }

    public final View findViewByIdCompat(final int id) {
        if (n() != null) {
            return n().findViewById(id);
        } else {
            return c().findViewById(id);
        }
    }

    public final View findViewByTag(final Object tag) {
        final View containerView = n() != null ? n() : c().findViewById(android.R.id.content);
        return containerView.findViewWithTag(tag);
    }

    public final  void unregisterReceiverSafe(final BroadcastReceiver receiver) {
        c().unregisterReceiver(receiver);
    }


    // Registers the receiver as not exported where the platform supports receiver flags
    public final void registerReceiverCompat(final BroadcastReceiver receiver, final IntentFilter intentFilter) {
        if(DeviceUtils.isSdkAtLeast(34)){
            r0.a.c(c(), receiver, intentFilter);
        }else{
            if(Build.VERSION.SDK_INT >= 26){
                c().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            }else{
                c().registerReceiver(receiver, intentFilter);
            }
        }
    }

    // Prefers the inflated content view over the fragment's own view
    @Override
    public final View n() {
        return contentView == null ? H : contentView;
    }

    @Override
    public final Context g() {
        return c();
    }

    @Override
    @SuppressLint("SuspiciousIndentation")
    public View x(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (getLayoutId() <= 0) {
            return super.x(inflater, container, savedInstanceState);
        }

        inflateContent(getLayoutId());
        return n();
    }

    // Drops the inflated content view when the fragment view is torn down
    @Override
    public void G() {
        if (H != null) {
            contentView = null;
        }
        F = true;
    }
}
