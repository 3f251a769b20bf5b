/*
 * Carries out the item chosen from a file's popup menu in a post view. MessagePostView builds one
 * of these on each long press. It captures the post view, the file's JSON entry, the post id, the
 * local path, the type, the link and the pressed row, and each branch works only from these
 * values. Purchase, download and open are passed back to the container's showPopup on the view
 * tagged with the file's JSON. The other items open, share, copy, save or delete the local file
 * directly.
 */
package app.galveren;

import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import app.paths.BaseApplication;
import app.paths.DeviceUtils;

import app.sida.ui.FileShareUtil;

import app.storage.PermissionHelper;
import app.storage.StorageHelper;

import ir.apgol.sidaassistant.R;

import java.io.File;

import org.json.JSONObject;

public final class FileMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final MessagePostView owner;
    public final JSONObject item;
    public final String postId;
    public final String filePath;
    public final String fileType;
    public final String fileLink;
    /**
     * The long-pressed row, whose ImgFileStat icon is refreshed after the file is deleted.
     */
    public final View fileView ;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Purchase, download and open go to the container's showPopup. All other items are
        // handled here.
        if (item.getItemId() != R.id.fllfm_purchase && item.getItemId() != R.id.fllfm_download && item.getItemId() != R.id.fllfm_open) {
            if (item.getItemId() == R.id.fllfm_openwith) {
                DeviceUtils.openFile( this.owner.getActivity(), this.filePath, this.fileType);
            } else if (item.getItemId() == R.id.fllfm_share) {
                DeviceUtils.shareLink(this.owner.getContainer().getApi().buildAnswerUrl(this.postId));
            } else if (item.getItemId() == R.id.fllfm_share_file) {
                FileShareUtil.shareFile(this.owner.getActivity(), new File(this.filePath));
            } else if (item.getItemId() == R.id.fllfm_copy_link) {
                DeviceUtils.copyToClipboard("Fallon File link", this.fileLink);
                BaseApplication.showResourceToast(R.string.str_link_copyed);
            } else if (item.getItemId() == R.id.fllfm_save) {
                // Saving is skipped when the entry has no type. On API 29 and later no storage
                // permission check is made. Below that, the save runs at once if permission is
                // held, otherwise it runs from the permission request's callback.
                if (this.fileType != null) {
                    if (Build.VERSION.SDK_INT >= 29 || PermissionHelper.hasStoragePermission(this.owner.getActivity())) {
                        (new PurchaseRedirectListener(this.owner, this.filePath, this.item, this.fileType)).run();
                    } else {
                        (PermissionHelper.withStoragePermission(this.owner.getActivity(), new Runnable() {

                            @Override
                            public final void run() {
                                (new PurchaseRedirectListener(FileMenuItemListener.this.owner, FileMenuItemListener.this.filePath, FileMenuItemListener.this.item, FileMenuItemListener.this.fileType)).run();
                            }
                        })).request();
                    }
                }
            } else if (item.getItemId() == R.id.fllfm_delete_file) {
                // After the file is deleted, the status icon is recomputed from the file's JSON
                // and the owner's third flag, so the row reflects the deletion.
                StorageHelper.deleteFile(this.filePath);
                ((ImageView) fileView.findViewById(R.id.ImgFileStat)).setImageResource(this.owner.getFileStatusIcon(this.item, this.owner.flags[2]));

                BaseApplication.showResourceToast(R.string.str_file_deleted);
            }
        } else {
            // The row is found by the JSON object used as its tag; if no view carries that tag,
            // nothing happens.
            View view = this.owner.findViewWithTag(this.item);
            if (view != null) {
                this.owner.getContainer().showPopup(view, this.postId);
            }
        }

        // Returning false reports the click as not consumed.
        return false;
    }

    public FileMenuItemListener(MessagePostView owner, JSONObject item, String postId, String filePath, String fileType, String fileLink, View fileView) {
        this.owner = owner;
        this.item = item;
        this.postId = postId;
        this.filePath = filePath;
        this.fileType = fileType;
        this.fileLink = fileLink;
        this.fileView = fileView;

    }
}
