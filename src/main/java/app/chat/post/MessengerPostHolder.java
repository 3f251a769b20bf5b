/*
 * Base view for messenger posts. After the parent has rendered, it fills in the date line for the
 * three messenger post kinds.
 */
package app.chat.post;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import app.config.DownloadItemBase;
import app.galveren.MessagePostView;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public abstract class MessengerPostHolder extends MessagePostView {
    public LinearLayout postLayout;

    public MessengerPostHolder(FragmentActivity activity, JSONObject jsonObject) {
        super((Activity) activity, jsonObject);
    }

    @Override
    public void renderPost() {
        super.renderPost();
        // Only ChannelPost, GroupPost and PrivatePost get postLayout and a date; for other
        // subclasses postLayout stays null.
        if (this instanceof ChannelPost || this instanceof GroupPost
                || this instanceof PrivatePost) {
            this.postLayout = findViewById(R.id.TmpLinMessengerPostViewHolder);
            TextView txt = findViewById(R.id.TxtPostDate);
            long dateT = DownloadItemBase.getCreateTime(post);
            // A negative create time hides the date. INVISIBLE still keeps its space in the
            // layout.
            if (dateT <= -1)
                txt.setVisibility(View.INVISIBLE);
            else {
                txt.setText(StringUtils.formatDateTime(dateT));
            }
        }
    }

    public void setDateTimeFormat(String format) {
    }
}
