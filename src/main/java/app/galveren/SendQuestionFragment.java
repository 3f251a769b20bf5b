/*
 * Edits a question post and turns it into a JSON payload for sending. onLayoutInflated binds the
 * inputs and wires the file pickers, the badge dialog and the publish-date rows. It also wires the
 * type spinner, which swaps a question-type fragment under the tag "QTypeFragment" in the parent
 * fragment manager. createPayload later finds that same fragment by tag, takes its question JSON
 * and layers on the text, poster, files, timer, switches, badges and schedule. Pickers, dialogs
 * and payload building share state through the holder layouts: each child view carries its data as
 * a view tag, and payload building reads those tags back.
 */
package app.galveren;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

import androidx.fragment.app.FragmentTransaction;
import app.paths.BaseApplication;
import app.paths.BaseResultActivity;
import app.paths.ResultHost;
import app.question.QuestionFragments.BaseQuestionSendFragment;
import app.question.QuestionFragments.CorrectWrongSendFragment;
import app.question.QuestionFragments.FillingSendFragment;
import app.question.QuestionFragments.MultipleChoiceSendFragment;
import app.question.QuestionFragments.ShortAnswerSendFragment;
import app.json.JsonUtils;
import app.sida.ui.UiHelper;

public class SendQuestionFragment extends ScheduledPostEditor {
    public LinearLayout fileHolder;
    public LinearLayout badgeHolder;
    public Switch answerSwitch;
    public Spinner typeSpinner;
    public FrameLayout questionFrame;
    public EditText questionText;
    public EditText timerInput;
    public EditText returnLinkInput;
    public Switch mustAnswerSwitch;
    public Switch progressSwitch;
    
    @Override
    public final JSONObject createPayload() {
        JSONObject json = null;
        // Depends on the spinner listener having placed a fragment under "QTypeFragment" in the
        // same parent fragment manager.
        BaseQuestionSendFragment qf = (BaseQuestionSendFragment) getParentFragmentManager().findFragmentByTag("QTypeFragment");
        if ((json = qf.buildQuestionWithFiles()) == null) {
            BaseApplication.showLongToast("Question Creation Failed, Check Your Data");
            return null;
        }
        // Every payload from this editor is marked as a question post, whatever type the spinner
        // chose.
        json = JsonUtils.put(json, bracketKey("ptype"), "question");
        json = JsonUtils.put(json, bracketKey("ptype_question"), "t");
        String txt = questionText.getText().toString();
        // Empty question text is left out of the payload rather than sent as an empty string.
        if (txt.length() >= 1) {
            json = JsonUtils.put(json, bracketKey("text"), txt);
        }
        // The poster is added only when a thumbnail is both showing and tagged with a value; a
        // hidden thumbnail is skipped even if it still has a tag.
        if (thumbnailView.getVisibility() == View.VISIBLE && thumbnailView.getTag() != null) {
            json = JsonUtils.put(json, dashedKey("poster"), thumbnailView.getTag().toString());
        }
        // The holder is visible only while it has at least one child (FilePicker sets this), so an
        // empty file list adds no file keys.
        if (fileHolder.getVisibility() == View.VISIBLE) {
            json = UiHelper.buildSelectionJson(fileHolder, json, bracketKey("file_link"), dashedKey("files[]"), dashedKey("secure-files[]"), null, null);
        }
        txt = returnLinkInput.getText().toString();
        if (txt.length() >= 1) {
            json = JsonUtils.put(json, bracketKey("return"), txt);
        }
        txt = timerInput.getText().toString();
        // Empty means no timer. Non-numeric text or a value beyond int range, such as
        // "99999999999", makes Integer.valueOf throw NumberFormatException, which aborts the
        // payload.
        if (txt.length() != 0) {
            try {
                json = JsonUtils.put(json, bracketKey("timer"), Integer.valueOf(txt));
            } catch (NumberFormatException e) {
                BaseApplication.showLongToast("Question Creation Failed, Check Your Data");
                return null;
            }
        }
        // Each switch adds its key with the value 1 only when checked; an unchecked switch adds
        // nothing at all, not a 0.
        if (answerSwitch.isChecked()) {
            json = JsonUtils.put(json, bracketKey("qanswer"), 1);
        }
        if (progressSwitch.isChecked()) {
            json = JsonUtils.put(json, bracketKey("show_progress"), 1);
        }
        if (mustAnswerSwitch.isChecked()) {
            json = JsonUtils.put(json, bracketKey("must_answer"), 1);
        }
        // Badge rows carry a JSON tag with "title" and "point", set by the badge dialog; rows
        // lacking either value are skipped.
        if (badgeHolder.getVisibility() == View.VISIBLE && badgeHolder.getChildCount() >= 1) {
            JSONObject badges = new JSONObject();
            for (int i = 0; i <= badgeHolder.getChildCount() - 1; i++) {
                JSONObject jTag =(JSONObject)badgeHolder.getChildAt(i).getTag();
                String title = JsonUtils.getString("title", jTag);
                String point = JsonUtils.getString("point", jTag);
                if (jTag != null && title != null && point != null) {
                    // The badges object maps title to point, so a row with title "Gold" and point
                    // "10" gives {"Gold":"10"}.
                    badges = JsonUtils.put(badges, title, point);
                }
            }
            // The badge map goes into the payload as a JSON string, not as a nested object.
            json = JsonUtils.put(json, bracketKey("badges"), badges.toString());
        }
        // Publish dates are added, again as a string, only when collectPublishDates returns
        // something.
        JSONObject schedule = collectPublishDates();
        if (schedule != null) {
            json = JsonUtils.put(json, bracketKey("publish_dates"), schedule.toString());
        }
        
        return json;
    }
    
    @Override
    public final int getLayoutId() {
        return R.layout.fallon_messenger_fragment_ptype_qestion_send;
    }
    
    @Override
    public final void onLayoutInflated() {
        questionText = (EditText) findViewByIdCompat(R.id.EtxtSendQuestionText);
        attachButton = (Button) findViewByIdCompat(R.id.BtnSendQuestionSelectPoster);
        thumbnailView = (ImageView) findViewByIdCompat(R.id.ImgSendQuestionPosterView);
        // The poster preview starts hidden, so createPayload sends no poster until one is picked.
        thumbnailView.setVisibility(View.GONE);
        fileHolder = (LinearLayout) findViewByIdCompat(R.id.LinSendQuestionFileHolder);
        // Clearing and hiding the holder makes each inflation start with no files; FilePicker
        // shows it again once rows exist.
        fileHolder.removeAllViews();
        fileHolder.setVisibility(View.GONE);
        
        ((Button) findViewByIdCompat(R.id.BtnSendQuestionFileSelect)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must implement ResultHost; the picker is registered as its
                // callback before the dialog opens, so the chosen files come back to this picker.
                ResultHost b = (ResultHost) getHostActivity();
                FilePicker fp = new FilePicker();
                // False marks entries added through this button as non-secure; the next button
                // registers a picker with true.
                fp.isSecure = false;
                b.setResultCallback(fp);
                UiHelper.createSendFileDialog(getHostActivity(), false).create().show();
            }
        });
        ((Button) findViewByIdCompat(R.id.BtnSendQuestionSecureFileSelect)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResultHost b = (ResultHost) getHostActivity();
                FilePicker fp = new FilePicker();
                fp.isSecure = true;
                b.setResultCallback(fp);
                UiHelper.createSendFileDialog(getHostActivity(), true).create().show();
            }
        });
        
        typeSpinner = (Spinner) findViewByIdCompat(R.id.SpnrQuestionSendQuestionType);
        questionFrame = (FrameLayout) findViewByIdCompat(R.id.FrmQuestionSendShowQuestion);
        typeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> p1, View p2, int p3, long p4) {
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                BaseQuestionSendFragment frag = null;
                int pos = typeSpinner.getSelectedItemPosition();
                // Spinner positions map to question types: 3 short answer, 2 filling, 1 correct or
                // wrong, and any other position, 0 included, multiple choice.
                if (pos == 3) {
                    frag = new ShortAnswerSendFragment();
                } else if (pos == 2) {
                    frag = new FillingSendFragment();
                } else if (pos == 1) {
                    frag = new CorrectWrongSendFragment();
                } else {
                    frag = new MultipleChoiceSendFragment();
                }
                // Replacing under a fixed tag keeps only one question-type fragment in the frame,
                // and it is the one createPayload finds.
                ft.replace(questionFrame.getId(), frag, "QTypeFragment");
                ft.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> p1) {
                
            }
        });
        // Starts on position 0, which maps to multiple choice.
        typeSpinner.setSelection(0);
        
        returnLinkInput = (EditText) findViewByIdCompat(R.id.EtxtSendQuestionSettingLink);
        timerInput = (EditText) findViewByIdCompat(R.id.EtxtSendQuestionSettingQTime);
        answerSwitch = (Switch) findViewByIdCompat(R.id.EtxtSendQuestionSettingAnswer);
        progressSwitch = (Switch) findViewByIdCompat(R.id.EtxtSendQuestionSettingShowProgress);
        mustAnswerSwitch = (Switch) findViewByIdCompat(R.id.EtxtSendQuestionSettingMustAnswer);
        badgeHolder = (LinearLayout) findViewByIdCompat(R.id.LinSendQuestionBadgeHolder);
        badgeHolder.removeAllViews();
        // Badges start empty and hidden; the dialog below adds rows and shows the holder.
        badgeHolder.setVisibility(View.GONE);
        ((Button) findViewByIdCompat(R.id.BtnSendQuestionBadgePost)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getHostActivity());
                View dialogView = getInflater().inflate(R.layout.fallon_dialog_badge_post, null);
                dialogBuilder.setView(dialogView);
                final AlertDialog alertDialog = dialogBuilder.create();
                
                Button btn = (Button) dialogView.findViewById(R.id.BtnPostSendBadgeSubmit);
                final EditText point = (EditText) dialogView.findViewById(R.id.EdtxtPostSendBadgePoint);
                final EditText title = (EditText) dialogView.findViewById(R.id.EdtxtPostSendBadgeTitle);
                btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The point is required and only checked for being non-empty; an empty
                            // title is accepted and stored as "".
                            if (point.getText().toString().length() == 0) {
                                BaseApplication.showLongToast("Please Input The Badge Point");
                                point.setBackgroundResource(R.drawable.shape_round_border_red_background_transparent);
                                return;
                            }
                            String txt = title.getText().toString();
                            String number = point.getText().toString();
                            View view = getInflater().inflate(android.R.layout.simple_list_item_1, null);
                            TextView txtView = (TextView) view.findViewById(android.R.id.text1);
                            
                            txtView.setGravity(Gravity.CENTER);
                            // The row reads point first, for example "10 >>> Gold".
                            txtView.setText(number + " >>> " + txt);
                            // The tag's keys match the ones createPayload reads back for this row.
                            view.setTag(JsonUtils.put(JsonUtils.put(new JSONObject(), "title", txt), "point", number));
                            // Tapping a badge entry asks before removing it
                            view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View parent) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
                                        builder.setIcon(R.drawable.img_clipart_trash);
                                        builder.setTitle(R.string.str_confirm_deletion);
                                        
                                        builder.setMessage("Delete This Badge?");
                                        UiHelper.ClickListenerBase listener = new UiHelper.ClickListenerBase() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // After removal the holder hides itself when no
                                                // badge is left, so createPayload skips the badges
                                                // key.
                                                badgeHolder.removeView(parent);
                                                int count = badgeHolder.getChildCount();
                                                badgeHolder.setVisibility(count >= 1 ? View.VISIBLE : View.GONE);
                                            }
                                        };
                                        listener.view = parent;
                                        builder.setPositiveButton(R.string.str_yes, listener);
                                        builder.setCancelable(true);
                                        builder.setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                        builder.create().show();
                                    }
                                });
                            badgeHolder.addView(view);
                            badgeHolder.setVisibility(badgeHolder.getChildCount() >= 1 ? View.VISIBLE : View.GONE);
                            // The dialog closes only after a badge is added; a missing point keeps
                            // it open with the field outlined in red.
                            alertDialog.dismiss();
                        }
                    });
                alertDialog.show();
            }
        });

        dateContainer = (LinearLayout) findViewByIdCompat(R.id.LinSendQuestionPublishHolder);
        dateContainer.removeAllViews();
        // Publish-date rows start empty and hidden; each date confirmed in the picker dialog adds
        // one row.
        dateContainer.setVisibility(View.GONE);
        ((Button) findViewByIdCompat(R.id.BtnSendQuestionAddPublishDate)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiHelper.ClickListenerBase listener = new UiHelper.ClickListenerBase() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            View view = getInflater().inflate(android.R.layout.select_dialog_item, null);
                            TextView txtView = (TextView) view.findViewById(android.R.id.text1);
                            txtView.setGravity(Gravity.CENTER);
                            // The picked date is carried on the listener's view tag
                            JSONObject data = (JSONObject) this.view.getTag();
                            // With no picked date on the tag, no row is added.
                            if (data == null) return;
                            String text = formatSchedule(data);

                            txtView.setText(text);
                            // The row keeps the date JSON as its tag, and the row's delete
                            // listener receives this fragment.
                            view.setTag(data);
                            view.setOnClickListener(new PublishDateDeleteClickListener(SendQuestionFragment.this));
                            dateContainer.addView(view);
                            int count = dateContainer.getChildCount();
                            // The container is shown once it holds at least one date row.
                            dateContainer.setVisibility(count >= 1 ? View.VISIBLE : View.GONE);
                        }
                    };
                    showDateTimeDialog(R.layout.fallon_dialog_publish_datetime_picker, listener);
                }
            });
        // The base class's setup runs last, after this class has assigned its own views and
        // listeners, dateContainer among them.
        super.onLayoutInflated();
    }

    /**
     * Receives picker results and turns each chosen file into a row in fileHolder; isSecure picks
     * the row style for every file in a batch.
     */
    public final class FilePicker implements BaseResultActivity.ResultCallback {
        public boolean isSecure = false;
        
        @Override
        public final void onResult(int requestCode, JSONObject result) {
            // A null or empty result adds nothing and leaves visibility unchanged.
            if (result == null || result.length() == 0) return;
            // A "web" entry yields exactly one row, tagged with the web JSON object, whose name is
            // used only to build the row view.
            if (result.has("web")) {
                JSONObject web = JsonUtils.getObject("web", result);
                if (web == null) return;
                String name = JsonUtils.getString("name", web);
                View frame = inflateFileView(new File(name), true, isSecure);
                frame.setTag(web);
                fileHolder.addView(frame);
            } else {
                // Local results may list several paths; each one that exists on disk becomes a row
                // tagged with its absolute path, and missing paths are skipped without notice.
                for (String fl : JsonUtils.getFileList(result)) {
                    File f = new File(fl);
                    if (f.exists()) {
                        View frame = inflateFileView(f, false, isSecure);
                        frame.setTag(f.getAbsolutePath());
                        fileHolder.addView(frame);
                    }
                }
            }

            // Visibility follows the child count, so the holder stays hidden when every path was
            // missing.
            if (fileHolder.getChildCount() >= 1) {
                fileHolder.setVisibility(View.VISIBLE);
            } else fileHolder.setVisibility(View.GONE);
        }

    }
}
