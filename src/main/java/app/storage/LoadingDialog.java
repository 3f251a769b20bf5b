package app.storage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress dialog: primaryDialog is an AlertDialog with a message above a progress bar, built by
 * create() or the first show(). As a ProgressListener it follows HttpTask and the copy tasks.
 * With timeOutSeconds set, a dialog still showing after that many seconds is dismissed and its
 * time-out prompt, alertDialog, is shown in its place as secondaryDialog.
 */
public final class LoadingDialog extends ProgressListener {
    private final Context context;
    private final int theme;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String message = null;
    public boolean cancelable = true;
    public int timeOutSeconds = 0;
    public AlertDialog alertDialog = null;
    public AlertDialog primaryDialog = null;
    public Dialog secondaryDialog = null;
    private TextView messageView = null;

    private final Runnable timeOut = new Runnable() {
        @Override
        public final void run() {
            if (!isShowing()) {
                return;
            }
            dismiss();
            if (alertDialog != null) {
                secondaryDialog = alertDialog;
                secondaryDialog.show();
            }
        }
    };

    public LoadingDialog(Context context) {
        this(context, 0);
    }

    /** theme 0 takes the context's default dialog theme. */
    public LoadingDialog(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }

    public final LoadingDialog create() {
        if (primaryDialog != null) {
            return this;
        }
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        messageView = new TextView(context);
        messageView.setText(message);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        layout.addView(messageView);
        layout.addView(progressBar);
        primaryDialog = new AlertDialog.Builder(context, theme).setView(layout).setCancelable(cancelable).create();
        return this;
    }

    @Override
    public final void show() {
        create();
        primaryDialog.show();
        if (timeOutSeconds > 0) {
            handler.postDelayed(timeOut, timeOutSeconds * 1000L);
        }
    }

    public final boolean isShowing() {
        return primaryDialog != null && primaryDialog.isShowing();
    }

    public final boolean isOpen() {
        return isShowing();
    }

    /** Dismisses the loading dialog; a time-out prompt already showing stays. */
    @Override
    public final void dismiss() {
        handler.removeCallbacks(timeOut);
        if (primaryDialog != null) {
            primaryDialog.dismiss();
        }
    }

    public final void hide() {
        dismiss();
    }

    public final void hideLoading() {
        dismiss();
    }

    @Override
    public final void complete() {
        dismiss();
    }

    /** Dismisses the loading dialog and its time-out prompt. */
    public final void close() {
        dismiss();
        if (secondaryDialog != null) {
            secondaryDialog.dismiss();
        }
    }

    public final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (primaryDialog != null) {
            primaryDialog.setCancelable(cancelable);
        }
    }

    public final void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public final void setMessage(int messageId) {
        setMessage(context.getString(messageId));
    }

    public final void setMessageText(String message) {
        setMessage(message);
    }

    public final void setMessageResId(int messageId) {
        setMessage(messageId);
    }

    @Override
    public final void setProgress(int percent) {
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(percent);
        }
    }

    /** The total of a copy is not known, so the bar keeps turning and the message tells the size. */
    @Override
    public final void updateProgress(int bytesDone) {
        if (messageView != null) {
            messageView.setText((message == null ? "" : message + " ") + StringUtils.formatSize(bytesDone));
        }
    }
}
