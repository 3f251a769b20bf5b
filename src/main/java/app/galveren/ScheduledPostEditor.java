/*
 * Abstract fragment that holds the poster thumbnail, the attach button, the publish-date row
 * container and the pending camera capture path; the listeners in this package read and write all
 * of these. onLayoutInflated wires the thumbnail to deletion and the button to image choice, so a
 * subclass must assign both views before it runs. showDateTimeDialog gathers a from/to window,
 * formatSchedule turns one window into text, and collectPublishDates reads the rows' JSON tags as
 * pub1, pub2 and so on. Subclasses supply createPayload.
 */
package app.galveren;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.config.BaseFragment;
import app.config.FragmentRouterActivity;
import app.config.SimpleRouterActivity;

import app.paths.ResultHost;

import app.json.JsonUtils;

import app.paths.BaseApplication;

import app.sida.ui.ClearFromDateListener;
import app.sida.ui.ClearFromTimeListener;
import app.sida.ui.ClearToDateListener;
import app.sida.ui.ClearToTimeListener;
import app.sida.ui.DatePickerDialogListener;
import app.sida.ui.DatePickerListener;
import app.sida.ui.FilterDialogOkListener;
import app.sida.ui.TimePickerDialogListener;
import app.sida.ui.TimePickerListener;
import app.sida.ui.UiHelper;
import app.sida.ui.ViewUtils;

import ir.apgol.sidaassistant.R;

import java.io.File;

import org.json.JSONObject;

public abstract class ScheduledPostEditor extends BaseFragment {

    /**
     * Its tag holds the chosen image path, or null after deletion, and its visibility shows
     * whether an image is attached.
     */
    public ImageView thumbnailView;
    public Button attachButton;
    /**
     * Set by ImageSourceChooser when the camera is chosen, and cleared in onDestroyView once it
     * has been reported.
     */
    public String cameraImagePath = null;
    public LinearLayout dateContainer;
    /**
     * Either key helper sets this to new-item on first use when it is null, and that value is then
     * kept.
     */
    public String itemKeyPrefix;

    /**
     * For example, key title with no prefix set gives new-item[title].
     */
    public final String bracketKey(String key) {
        itemKeyPrefix = (itemKeyPrefix != null) ? itemKeyPrefix : "new-item";
        return ViewUtils.appendFour(new StringBuilder(), itemKeyPrefix, "[", key, "]");
    }

    /**
     * For example, key title with no prefix set gives new-item-title.
     */
    public final String dashedKey(String key) {
        itemKeyPrefix = (itemKeyPrefix != null) ? itemKeyPrefix : "new-item";
        return itemKeyPrefix + "-" + key;
    }

    public abstract JSONObject createPayload();

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // A pending capture is reported with 741213463, the camera code ImagePickedCallback
        // accepts, in a JSON object keyed by the path, because that callback reads the path from
        // the first key. The path is then cleared so it is reported only once.
        if (cameraImagePath != null) {
            JSONObject resultData = JsonUtils.newObject(cameraImagePath, cameraImagePath);
            ResultHost host = (ResultHost) getHostActivity();
            // As in ImageChooseClickListener, any host other than a FragmentRouterActivity is
            // treated as a SimpleRouterActivity.
            if (!(host instanceof FragmentRouterActivity)) {
                ((SimpleRouterActivity) host).getResultCallback().onResult(741213463, resultData);
            } else {
                ((FragmentRouterActivity) host).getResultCallback().onResult(741213463, resultData);
            }
            cameraImagePath = null;
        }
    }

    /**
     * Builds a "From ... To ..." description of a publish window.
     */
    public static String formatSchedule(JSONObject json) {
        String fromDate = JsonUtils.getString("from_day", json);
        String fromDay = (fromDate != null) ? (fromDate + " ") : "";
        String fromTime = JsonUtils.getString("from_hour", json);
        // Each side joins its day and hour and is trimmed, and a missing side contributes nothing.
        // For example, from_day Mon, from_hour 09:00 and to_hour 17:00 give From Mon 09:00 To
        // 17:00.
        String fullFrom = (fromTime != null) ? ViewUtils.concatThree(fromDay, fromTime, " ") : fromDay;
        String fullFrom2 = fullFrom.trim();
        if (fullFrom2.length() >= 1) {
            fullFrom2 = "From ".concat(fullFrom2);
        }
        String toDate = JsonUtils.getString("to_day", json);
        String toDay = (toDate != null) ? (toDate + " ") : "";
        String toTime = JsonUtils.getString("to_hour", json);
        String fullTo = (toTime != null) ? ViewUtils.concatThree(toDay, toTime, " ") : toDay;
        String fullTo2 = fullTo.trim();
        // The To part is appended even when the From part is empty, so to values alone give " To
        // 17:00" with a leading space.
        if (fullTo2.length() >= 1) {
            return ViewUtils.concatThree(fullFrom2, " To ", fullTo2);
        }
        return fullFrom2;
    }

    public final void showDateTimeDialog(int layoutRes, UiHelper.ClickListenerBase confirmListener) {
        View dialogView = getInflater().inflate(layoutRes, null);
        FragmentActivity activity = getHostActivity();
        DialogCancelListener cancelListener = new DialogCancelListener();
        String acceptText = BaseApplication.getStringOrEmpty(R.string.str_accept);

        ImageButton deleteDate1 = (ImageButton) dialogView.findViewById(R.id.ImgBtnDeleteDate1);
        ImageButton deleteDate2 = (ImageButton) dialogView.findViewById(R.id.ImgBtnDeleteDate2);
        ImageButton deleteTime1 = (ImageButton) dialogView.findViewById(R.id.ImgBtnDeleteTime1);
        ImageButton deleteTime2 = (ImageButton) dialogView.findViewById(R.id.ImgBtnDeleteTime2);
        deleteDate1.setOnClickListener(new ClearFromDateListener());
        deleteDate2.setOnClickListener(new ClearToDateListener());
        deleteTime1.setOnClickListener(new ClearFromTimeListener());
        deleteTime2.setOnClickListener(new ClearToTimeListener());

        EditText editDate1 = (EditText) dialogView.findViewById(R.id.EdTxtSelectDate1);
        EditText editTime1 = (EditText) dialogView.findViewById(R.id.EdTxtSelectTime1);
        EditText editDate2 = (EditText) dialogView.findViewById(R.id.EdTxtSelectDate2);
        EditText editTime2 = (EditText) dialogView.findViewById(R.id.EdTxtSelectTime2);
        ImageButton pickerBtn1 = (ImageButton) dialogView.findViewById(R.id.ImgBtnSelectDate1);
        ImageButton pickerBtn2 = (ImageButton) dialogView.findViewById(R.id.ImgBtnSelectDate2);
        ImageButton pickerBtn3 = (ImageButton) dialogView.findViewById(R.id.ImgBtnSelectTime1);
        ImageButton pickerBtn4 = (ImageButton) dialogView.findViewById(R.id.ImgBtnSelectTime2);

        // Each picker button fills its matching EdTxt field: date 1, date 2, time 1 and time 2.
        pickerBtn1.setOnClickListener(new DatePickerListener(activity, acceptText, editDate1));
        pickerBtn2.setOnClickListener(new DatePickerDialogListener(activity, acceptText, editDate2));
        pickerBtn3.setOnClickListener(new TimePickerListener(activity, acceptText, editTime1));
        pickerBtn4.setOnClickListener(new TimePickerDialogListener(activity, acceptText, editTime2));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        UiHelper.ClickListenerBase okListener = new FilterDialogOkListener(confirmListener);
        okListener.view = dialogView;
        builder.setPositiveButton(R.string.str_accept, okListener);
        // Back or an outside tap only dismisses through DialogCancelListener; the OK listener is
        // not called.
        builder.setOnCancelListener(cancelListener);
        builder.create().show();
    }

    public View inflateFileView(File file, boolean external, boolean secure) {
        View item = getInflater().inflate(R.layout.fallon_messenger_view_file, null);
        // Clicking the row goes to FileDeleteClickListener, which receives this editor cast to
        // SendQuestionFragment.
        item.setOnClickListener(new FileDeleteClickListener((SendQuestionFragment) this));
        ImageView externalIcon = (ImageView) item.findViewById(R.id.ImgFileStatExternal);
        // The badges are hidden with INVISIBLE rather than GONE, so they keep their space in the
        // row.
        if (!external) {
            externalIcon.setVisibility(View.INVISIBLE);
        }
        ImageView secureIcon = (ImageView) item.findViewById(R.id.ImgFileStatSecure);
        if (!secure) {
            secureIcon.setVisibility(View.INVISIBLE);
        }
        ImageView typeIcon = (ImageView) item.findViewById(R.id.ImgFileStat);
        int icon = UiHelper.getFileIcon(file.getAbsolutePath());
        typeIcon.setImageResource(icon);
        ((TextView) item.findViewById(R.id.TxtFileName)).setText(file.getName());
        return item;
    }

    public final JSONObject collectPublishDates() {
        JSONObject filled = null;
        JSONObject result = new JSONObject();
        // Rows are read only while the container is VISIBLE. Untagged rows are skipped and tagged
        // rows are numbered in order, so tags on rows 0 and 2 give pub1 and pub2.
        if (dateContainer.getVisibility() == View.VISIBLE) {
            int first = 0;
            int i = 0;
            while (i <= dateContainer.getChildCount() - 1) {
                View child = dateContainer.getChildAt(i);
                JSONObject dateData = (JSONObject) child.getTag();
                if (dateData != null) {
                    result = JsonUtils.put(result, "pub" + (result.length() + 1), dateData);
                }
                i++;
            }
            String[] days = JsonUtils.getKeys(null);
            if (days != null) {
                String[] dayArray = days;
                int length = dayArray.length;
                while (first < length) {
                    String day = dayArray[first];
                    if (!result.has(day)) {
                        result = JsonUtils.put(result, day, false);
                    }
                    first++;
                }
            }
        }
        // An empty result yields null, so a hidden container or one with no tagged rows returns
        // null rather than an empty object.
        filled = result.length() >= 1 ? result : null;
        return filled;
    }

    @Override
    public void onLayoutInflated() {
        thumbnailView.setOnClickListener(new ImageDeleteClickListener(this));
        attachButton.setOnClickListener(new ImageChooseClickListener(this));
    }
}
