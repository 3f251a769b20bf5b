package app.storage;

import android.widget.ProgressBar;

/**
 * What HttpTask and the copy tasks report to. setProgress takes a percentage (HttpTask sets
 * progressBar's max to 100), updateProgress the bytes copied so far; complete ends a copy.
 */
public abstract class ProgressListener {
    public ProgressBar progressBar = null;

    public abstract void show();

    public abstract void dismiss();

    public abstract void setProgress(int percent);

    public abstract void updateProgress(int bytesDone);

    public abstract void complete();
}
