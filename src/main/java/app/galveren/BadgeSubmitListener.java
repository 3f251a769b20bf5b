/*
 * Submit button of the add-badge dialog. It checks the point input, then appends a row to the exam
 * editor's badge holder whose tag is a JSON object with title and point. It makes that row
 * deletable through BadgeDeleteClickListener and closes the dialog. createPayload later reads
 * those tags to build the badges map.
 */
package app.galveren;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.json.JsonUtils;
import app.paths.BaseApplication;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class BadgeSubmitListener implements View.OnClickListener {
    public final SendExamFragment fragment;
    public final EditText pointInput;
    public final EditText titleInput;
    public final AlertDialog dialog;

    public BadgeSubmitListener(SendExamFragment fragment, EditText pointInput, EditText titleInput, AlertDialog dialog) {
        this.fragment = fragment;
        this.pointInput = pointInput;
        this.titleInput = titleInput;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        String pointsText = pointInput.getText().toString();
        // An empty point adds nothing, marks the point input with a red border and keeps the
        // dialog open; an empty title is still accepted.
        if (pointsText.length() == 0) {
            BaseApplication.showLongToast("Please Input The Badge Point");

            pointInput.setBackgroundResource(R.drawable.shape_round_border_red_background_transparent);
            return;
        }

        String titleText = titleInput.getText().toString();
        LayoutInflater inflater = fragment.getInflater();

        View rowView = inflater.inflate(android.R.layout.simple_list_item_1, null);
        TextView textView = rowView.findViewById(android.R.id.text1);
        textView.setGravity(Gravity.CENTER);

        StringBuilder format = new StringBuilder();
        // Example: point 10 and title Gold are shown as "10 >>> Gold".
        format.append(pointsText).append(" >>> ").append(titleText);

        textView.setText(format.toString());

        JSONObject data = new JSONObject();
        data = JsonUtils.put(data, "title", titleText);
        data = JsonUtils.put(data, "point", pointsText);
        // Title and point are kept as strings, and createPayload maps each title to its point from
        // this tag.
        rowView.setTag(data);

        rowView.setOnClickListener(new BadgeDeleteClickListener(this));
        fragment.badgeHolder.addView(rowView);

        int viaGone;
        View holder;

        // Both branches pick the same holder, and a row was just added, so the count is at least 1
        // and the holder always becomes visible.
        if (fragment.badgeHolder.getChildCount() >= 1) {
            holder = fragment.badgeHolder;
            viaGone = View.VISIBLE;
        } else {
            holder = fragment.badgeHolder;
            viaGone = View.GONE;
        }

        holder.setVisibility(viaGone);
        dialog.dismiss();
    }
}
