/*
 * Specializes the messenger post view. Tapping the text opens a reply, edit, copy, share and save
 * menu. Long-pressing an attachment row builds a file menu, filtered by access, by how much of the
 * file is on disk and by a secure flag; FileMenuItemListener then carries out the chosen action.
 * Constructors bind JSON through initFromJson, which sets isOwner and passes the attachment flag
 * on to bind. Attachments are created as this same class by createAttachmentView, so nested views
 * get the same menus. bindTimestamp formats the post's creation time.
 */
package app.galveren;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.config.RaldaLiaApp;
import app.config.DownloadItemBase;
import app.config.PostListFragment;

import androidx.fragment.app.FragmentActivity;

import app.json.JsonUtils;

import app.paths.BaseApplication;
import app.paths.DeviceUtils;

import app.sida.ui.ViewUtils;

import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import java.io.File;

import org.json.JSONObject;

public class MessagePostView extends app.messenger.MessagePostView {
    /**
     * Set only through initFromJson: the Activity constructor passes true, and the Context and
     * FragmentActivity JSON constructors pass false.
     */
    public boolean isOwner = false;
    @Override
    public void onSingleTap(View v) {
        TextView t = (TextView) v;
        PopupMenu popup = new PopupMenu(this.getActivity(), t);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_popup_replay) {
                    MessagePostView.this.sendReplayBroadcast();
                } else if (item.getItemId() == R.id.action_popup_edit) {
                    MessagePostView.this.sendEditBroadcast();
                }
                else if(item.getItemId() == R.id.action_popup_copy){
                    DeviceUtils.copyToClipboard("Post Text", t.getText().toString());
                    t.getContext();
                    BaseApplication.showResourceIdToast(  R.string.str_text_copyed );
                }
                else if(item.getItemId() == R.id.action_popup_share){
                    DeviceUtils.shareText( MessagePostView.this.getActivity(), "Post WebLink", t.getText().toString() );
                }
                else if(item.getItemId() == R.id.action_popup_save ) {
                    String text = t.getText().toString();
                    // Saving writes the text to a file named after postCode with .txt appended;
                    // for example, code 42 gives 42.txt.
                    RaldaLiaApp.storage.shareFile( MessagePostView.this.getActivity(), ViewUtils.appendTwo(new StringBuilder(), postCode, ".txt"), text );
                }
                return false;
            }
        });


        // When canEdit is false, the alternate menu resource is inflated instead.
        int menuId = R.menu.fallon_postview_text_menu;

        if(!canEdit ){
            menuId = R.menu.fallon_postview_text_menu_others;
        }
        popup.getMenuInflater().inflate(menuId, popup.getMenu());
        popup.show();

    }

    @Override
    public void onDoubleTap(View v) {
        this.onSingleTap(v);
    }

    public MessagePostView(Activity ctx, JSONObject clipboardData) {
        super(ctx);

        // A null JSON leaves the view unbound; the other JSON constructors return early in the
        // same way.
        if (clipboardData == null) {
            return;
        }

        // Binds as a non-attachment with isOwner true.
        this.initFromJson(clipboardData, false, true);
    }

    public MessagePostView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    @Override
    public void onLinkClick(String link) {
        StringUtils.openLink( this.getActivity(), link);
    }

    @Override
    public View.OnLongClickListener getLinkLongClicked() {
        return null;
    }

    @Override
    public app.messenger.MessagePostView createAttachmentView(Activity act, JSONObject attachment) {

        // act is cast to Context, so this resolves to the (Context, JSONObject) constructor: bound
        // with isAttachment true and isOwner false.
        return new MessagePostView((Context) act, attachment );
    }
    public MessagePostView(Context ctx, JSONObject super_post_json) {
        super(ctx);

        if (super_post_json == null) {
            return;
        }

        // Binds as an attachment with isOwner false.
        this.initFromJson(super_post_json, true, false);
    }
    /**
     * Same binding as the Context overload, chosen when the caller's type is FragmentActivity.
     */
    public MessagePostView(FragmentActivity ctx, JSONObject super_post_json) {
        super(ctx);

        if (super_post_json == null) {
            return;
        }

        this.initFromJson(super_post_json, true, false);
    }

    public MessagePostView(FragmentActivity ctx) {
        super(ctx);
    }

    public final void initFromJson( JSONObject super_post_json, boolean isAttachment, boolean ownerTag ) {
        this.isOwner = ownerTag;
        // bind receives !isAttachment and isAttachment as separate flags, so exactly one of them
        // is true.
        this.bind(super_post_json, true, false, !isAttachment, isAttachment, true );

    }
    @Override
    public int getDefaultPostLayout() {
        return R.layout.fallon_messenger_pattern_post_view;
    }

    @Override
    public View.OnLongClickListener getFileLongClicked() {
        return new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {

                // Without a post id on this view or a JSON entry on the row, the long press is
                // consumed and no menu is shown.
                if (MessagePostView.this.getTag() == null) {

                    return true;
                }

                String postId = MessagePostView.this.getTag().toString();
                if (v.getTag() == null) {
                    return true;
                }


                JSONObject item = (JSONObject) v.getTag();

                String fileSAddress = JsonUtils.getString("path", item);
                long size = JsonUtils.getLong("size", item);
                String fileType = JsonUtils.getString("type", item);


                // Posts tagged with the external token return false before any menu is built,
                // which leaves the long press unconsumed.
                if (PostListFragment.EXTERNAL_POST_TOKEN.equals(postId)) {
                    return false;
                }


                PopupMenu menu = new PopupMenu( MessagePostView.this.getActivity(), v);


                menu.getMenuInflater().inflate(R.menu.fallon_postview_file_menu, menu.getMenu());


                Menu menuItems = menu.getMenu();

                // Without access, the download, open, open-with, file-share, copy-link, save and
                // delete entries are removed; purchase and share are not removed here.
                if (!MessagePostView.this.isAccessible()) {
                    menuItems.removeItem(R.id.fllfm_download);
                    menuItems.removeItem(R.id.fllfm_open);
                    menuItems.removeItem(R.id.fllfm_openwith);
                    menuItems.removeItem(R.id.fllfm_share_file);
                    menuItems.removeItem(R.id.fllfm_copy_link);
                    menuItems.removeItem(R.id.fllfm_save);
                    menuItems.removeItem(R.id.fllfm_delete_file);
                } else {
                    // With access, purchase is removed, and which entries remain depends on how
                    // much of the file is on disk.
                    menuItems.removeItem(R.id.fllfm_purchase);
                    File f = new File(fileSAddress);

                    // The file counts as complete when its local length reaches the size in the
                    // JSON. For example, 1024 of 2048 bytes keeps download and removes open,
                    // open-with, share-file, save and delete. A missing file has length 0, so it
                    // takes the incomplete branch whenever the size is above 0.
                    if (f.length() >= size) {
                        menuItems.removeItem(R.id.fllfm_download);
                        // Complete images lose plain open but keep open-with.
                        if (fileType != null && fileType.indexOf("image") > -1) {
                            menuItems.removeItem(R.id.fllfm_open);
                        }
                    } else {
                        menuItems.removeItem(R.id.fllfm_open);
                        menuItems.removeItem(R.id.fllfm_openwith);
                        menuItems.removeItem(R.id.fllfm_share_file);
                        menuItems.removeItem(R.id.fllfm_save);
                        menuItems.removeItem(R.id.fllfm_delete_file);
                    }

                    // A secure key, whatever its value, also strips open-with, file sharing, link
                    // copying and saving, on top of the earlier removals.
                    if(item.has("secure")){
                        menuItems.removeItem(R.id.fllfm_openwith);
                        menuItems.removeItem(R.id.fllfm_share_file);
                        menuItems.removeItem(R.id.fllfm_copy_link);
                        menuItems.removeItem(R.id.fllfm_save);
                    }
                }


                // The listener gets the post id, the row view, and the path, type and link from
                // the row's JSON, so its actions match this menu.
                menu.setOnMenuItemClickListener( new FileMenuItemListener( MessagePostView.this, item, MessagePostView.this.getTag().toString(), JsonUtils.getString("path", item), JsonUtils.getString("type", item), JsonUtils.getString( "link", item), v));

                menu.show();

                // Returning false leaves the long press unconsumed even though a menu is shown.
                return false;
            }
        };
    }

    public final void bindTimestamp(TextView container) {
        if (container == null) {
            return;
        }

        long nTimestamp = DownloadItemBase.getCreateTime( this.post );
        // A value of -1 hides the label with INVISIBLE, so it keeps its layout space.
        if (nTimestamp != -1) {
            try {
                container.setText(StringUtils.formatTimestamp(nTimestamp));
            } catch (Exception e) {
                // If the default formatter throws, this fallback prints the full month name, day,
                // year and 24-hour time.
                container.setText(StringUtils.formatDate("MMMM dd, yyyy - HH:mm", nTimestamp));
            }
        } else {
            container.setVisibility(View.INVISIBLE);
        }

    }
}
