/*
 * Decorates the visible rows of the downloads list once the ListView has laid them out, which is
 * why WebBrowser posts it to the list instead of running it at once. Each visible row is tagged
 * with its download URL and gets its shortened name and file-type icon. It also shows a trash icon
 * wired to DeleteItemListener.
 */
package raldalia.activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.json.JsonUtils;

import ir.apgol.sidaassistant.R;

public final class DownloadListSetup implements Runnable {
    public final WebBrowser browser;
    public final ListView listSub;
    public final String[] listNames;
    public final int[] listIcons;
    public final AlertDialog dialog;

    public DownloadListSetup(WebBrowser browser, ListView listSub, String[] listNames, int[] listIcons, AlertDialog dialog) {
        this.browser = browser;
        this.listSub = listSub;
        this.listNames = listNames;
        this.listIcons = listIcons;
        this.dialog = dialog;
    }

    @Override // java.lang.Runnable
    public void run() {
        ListView listSub = this.listSub;
        listSub.setAddStatesFromChildren(true);
        // Only on-screen rows exist as children, so the child index is position minus minPos. For
        // example, a first visible position of 3 with 4 children covers positions 3 to 6 and
        // children 0 to 3.
        int minPos = listSub.getFirstVisiblePosition();
        int maxPos = (listSub.getChildCount() + minPos) - 1;
        for (int child = minPos; child <= maxPos; child = child + 1) {
            RelativeLayout item = (RelativeLayout) listSub.getChildAt(child - minPos);
            // Keys are read again from downloadsJson by position, which relies on keysOf giving
            // the same order used when listNames and listIcons were built.
            item.setTag(JsonUtils.keysOf(this.browser.downloadsJson)[child]);
            TextView itemBaseIc = (TextView) item.findViewById(R.id.TxtListViewItem);
            itemBaseIc.setText(listNames[child]);
            ImageView itemIcon = (ImageView) item.findViewById(R.id.img_update_sign);
            itemIcon.setVisibility(View.VISIBLE);
            itemIcon.setImageResource(listIcons[child]);
            ImageView itemDelIcon = (ImageView) item.findViewById(R.id.img_item_icon);
            itemDelIcon.setVisibility(View.VISIBLE);
            itemDelIcon.setImageResource(R.drawable.img_clipart_trash);
            // The trash icon carries the same URL tag, which DeleteItemListener uses as the
            // downloadsJson key.
            itemDelIcon.setTag(item.getTag().toString());
            itemDelIcon.setOnClickListener(new DeleteItemListener(this));
        }
    }
}
