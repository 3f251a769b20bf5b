package app.storage;

import android.content.Context;

/**
 * Opening links, as in StringUtils.
 */
public final class LinkUtils {
    public static void openLink(Context context, String url) {
        StringUtils.openUrl(context, url);
    }
}
