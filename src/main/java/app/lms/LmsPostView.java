/*
 * Shows one post built from a JSON item, on top of the generic post view of its parent class, with
 * a date line and admin tools that only owners keep. The constructor works out ownership once
 * (root user or the item's writer) and hands it to initFromJson. renderPost later reads the
 * inherited isOwner flag to hide the tools, and the two setters let a caller toggle the date and
 * intel areas afterwards.
 */
package app.lms;

import android.view.View;
import android.widget.TextView;

import app.config.RaldaLiaApp;
import app.galveren.MessagePostView;
import androidx.fragment.app.FragmentActivity;
import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class LmsPostView extends MessagePostView {
    public LmsPostView(FragmentActivity parent,JSONObject item) {
        super(parent);
        // A null item skips initFromJson entirely, so no post data is bound to the view.
        if (item==null)
            return;
        boolean isOwner=(RaldaLiaApp.profileModel.isRoot() || getPostData().isWriter(RaldaLiaApp.profileModel.getUserCode(),item));
        initFromJson(item,false, isOwner);
    }

    @Override
    public final void renderPost() {
        super.renderPost();
        TextView dateView=(TextView)findViewById(R.id.TxtPostDate);
        bindTimestamp(dateView);
        if (!isOwner) {
            View view = findViewById(R.id.Lin_PostAdminToolsHolder);
            if (view != null)
                view.setVisibility(View.GONE);
        }
    }

    @Override
    public int getDefaultPostLayout()
    {
        return R.layout.fallon_com_lms_pattern_post_view;
    }

    public void setDataTimeVisibility(int v)
    {
        TextView view=(TextView)findViewById(R.id.TxtPostDate);
        if (view!=null)
            view.setVisibility(v);
    }
    public void setIntelViewVisibility(int v)
    {
        View view=findViewById(R.id.Lin_PostIntelHolder);
        if(view!=null)
            view.setVisibility(v);
    }
}
