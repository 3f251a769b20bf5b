/*
 * Handles taps on the about screen's logos. It copies the view's tag text to the clipboard and
 * shows a toast. If the content description holds a non-blank link, it opens that link with a VIEW
 * intent.
 */
package app.telvorix.ui;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import app.paths.BaseApplication;
import app.paths.DeviceUtils;

public final class SocialLinkClickListener implements View.OnClickListener {
	public SocialLinkClickListener() {
	}

	@Override
	public final void onClick(View v) {
		final int i = AboutFragment.DEFAULT_INDEX4;
		Context ctx = v.getContext();
		// The tag holds the id that is copied; the content description holds an optional link to open.
		String un = v.getTag().toString();
		// From Android O the toast text is the view's first autofill hint; older versions show a
		// fixed message.
		String screenReaderText = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? v.getAutofillHints()[i] : "No Social Id Found";
		String navn = v.getContentDescription().toString();
		ClipData clipData = ClipData.newPlainText("SocialMedia Id-Number", un);
		DeviceUtils.clipboardManager.setPrimaryClip(clipData);
		BaseApplication.showToast(1, ctx, screenReaderText);
		String link = navn.trim();
		// Trimming first means a description made only of spaces opens nothing.
		if ((link != null) && (link.length() != 0)) {
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
			ctx.startActivity(intent);
		}
	}
}
