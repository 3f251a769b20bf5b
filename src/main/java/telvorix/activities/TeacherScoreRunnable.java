/*
 * Loads a fixed teacher score page into the web view of the browser reached through the given
 * ScorePageOpener. The caller decides when it runs, for example by posting it to a handler.
 */
package telvorix.activities;

import raldalia.activities.WebBrowser;

public final class TeacherScoreRunnable implements Runnable {
	public final ActivitySidaPointsPusher.PageClient.ScorePageOpener owner;

	@Override
	public final void run() {
		WebBrowser browser = owner.parent.browser;
		browser.webView.loadUrl("https://sida.medu.ir/#/scoreClassTosifiForTeacher/");
	}

	public TeacherScoreRunnable(ActivitySidaPointsPusher.PageClient.ScorePageOpener opener) {
		owner = opener;
	}
}
