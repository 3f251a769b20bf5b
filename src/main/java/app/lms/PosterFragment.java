/*
 * Base for screens that edit an item with an optional poster image. addTreeParams walks a course
 * and its sets recursively into a code-to-title map. onLayoutInflated shows the stored poster if
 * there is one, wires the image tap to the delete prompt, and wires the button to the image
 * picker. posterView and posterButton must be set before onLayoutInflated runs, and the view's tag
 * holds the picked path.
 */
package app.lms;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.DownloadItemBase;
import app.sida.ui.ViewUtils;
import app.storage.StringUtils;

import app.json.JsonUtils;

import java.io.File;

import org.json.JSONObject;

public abstract class PosterFragment extends app.question.PosterFragment {
    public Button posterButton;
    public ImageView posterView;

    /**
     * Maps the item's code to its title, prefixed with one dash per indent level, then recurses
     * into the sets the search model gives for that code. Example: code 5 titled Math with one
     * set, code 9 titled Algebra, gives {5: Math, 9: -Algebra}.
     */
    public final JSONObject addTreeParams(JSONObject item, JSONObject params, int indent) {
        String code = DownloadItemBase.getCode(item);
        String title = DownloadItemBase.getHeading(item);
        // Items lacking a code or a title are left out, and so are their sets.
        if (code != null && title != null) {
            for (int i = 0; i < indent; i++) {
                title = ViewUtils.concatTwo("-", title);
            }
            if (params.has(title)) {
                StringBuilder sb = ViewUtils.newBuilderWith(title, "_");
                sb.append(StringUtils.randomDigits(1, 5));
                title = sb.toString();
            }
            params = JsonUtils.putField(params, code, title);
            
            JSONObject[] sets = RaldaLiaApp.searchModel.getSetsForCourse(code, DownloadItemBase.getDiscussion(item));
            // When the model gives no sets, the item is a leaf and the map is returned as it is.
            if (sets == null) {
                return params;
            }
            for (JSONObject leaf : sets) {
                params = addTreeParams(leaf, params, indent + 1);
            }
        }
        return params;
    }

    @Override
    public void onLayoutInflated() {
        // Without a poster field the image is hidden. The click listeners below are still set
        // either way.
        if (this.data == null || !this.data.has("poster")) {
            this.posterView.setVisibility(View.GONE);
        } else {
            String posterPathName = DownloadItemBase.getPosterFileName(this.data);
            File posterFile = new File(posterPathName);
            LmsSyncHandler appStorageModel = RaldaLiaApp.searchModel;
            String posterFileName = posterFile.getName();
            String fullUrl = ApiClientBase.toFullUrl(posterFileName);
            ImageView posterImage = this.posterView;
            // The model is given the local poster file and a server URL built from that file's
            // name.
            appStorageModel.loadImageInto(posterFile, fullUrl, posterImage, null);
            // A null tag means there is no newly picked path. PosterPickCallback puts a path here.
            this.posterView.setTag(null);
            this.posterView.setVisibility(View.VISIBLE);
        }
        ImageView imageView = this.posterView;
        PosterDeleteClickListener listener = new PosterDeleteClickListener(this);
        imageView.setOnClickListener(listener);
        Button button = this.posterButton;
        PosterPickClickListener listener2 = new PosterPickClickListener(this);
        button.setOnClickListener(listener2);
    }
}
