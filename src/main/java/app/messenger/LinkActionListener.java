/*
 * Handles a choice from the link action dialog that LinkLongClickListener builds. That dialog
 * lists copy, share and report in that order, so which values 0, 1 and 2 stand for those actions.
 * Each action works on the link captured at construction and uses the owning post view's activity
 * for the browser.
 */
package app.messenger;

import android.content.DialogInterface;

import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.ViewUtils;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import java.net.URLDecoder;
import java.net.URLEncoder;

public final class LinkActionListener implements DialogInterface.OnClickListener {
    public final LinkLongClickListener longClickListener;
    public final String link;

    public LinkActionListener(LinkLongClickListener longClickListener, String link) {
        this.longClickListener = longClickListener;
        this.link = link;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        // Report opens the bug-report link with the URL-encoded text "<phrase>\n\n<link>"
        // appended.
        if (which == 2) {
            // The encoded message is appended directly after this resource string, so it lands
            // wherever that string ends.
            String bugLink = BaseApplication.getStringOrEmpty(R.string.development_bug_report_link);
            String brokenPhr = BaseApplication.getStringOrEmpty(R.string.str_link_is_broken);
            StringBuilder builder = ViewUtils.newBuilder(bugLink);
            String brokenText = ViewUtils.concatThree(brokenPhr, "\n\n", link);
            String brokenMessage = null;
            try {
                brokenMessage = URLEncoder.encode(brokenText, "utf-8");
            } catch (Exception e) {
            }
            String url = builder.append(brokenMessage).toString();
            StringUtils.openInBrowser(longClickListener.postView.getActivity(), url);
        } else if (which == 1) {
            // A failed decode keeps this copy of the original link.
            String link2 = link;
            try {
                // The link is percent-decoded before sharing; a failed decode shares it as is.
                link2 = URLDecoder.decode(link, "utf-8");
            } catch (Exception e) {
            }
            DeviceUtils.shareLink(link2);
        } else {
            // Reached for choice 0.
            DeviceUtils.copyToClipboard("Post Link", link);
            longClickListener.postView.getActivity();
            // Any which value other than 1 and 2 also takes this copy branch.
            BaseApplication.showResourceIdToast(R.string.str_link_copyed);
        }
    }
}
