/*
 * Extends the shared profile screen with a school name field and a grade spinner. onCreate loads
 * both from the stored profile. The spinner adapter is set in a posted task, and the saved grade
 * is selected 250 ms after that. buildProfileJson writes the fields back. The school name is
 * stored only when non-empty and capped at 20 characters, and the grade is stored as the 1-based
 * spinner position.
 */
package lorretra.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import app.config.RaldaLiaApp;

import app.json.JsonUtils;

import app.paths.BaseApplication;

import app.profile.UserSession;

import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public class Profile extends quavotec.activities.Profile {

    public EditText schoolName;
    public Spinner gradeSpinner;
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final int getLayoutResId() {
        return R.layout.fallon_activity_profile;
    }

    @Override
    public final JSONObject buildProfileJson() {
        JSONObject profile = super.buildProfileJson();


        /** read school field */
        String schoolNameValue = StringUtils.farsi(this.schoolName.getText().toString()).trim();
        // Names of 20 or more characters keep the first 20; a 25-character name is cut to 20.
        if (schoolNameValue.length() >= 1 + 19)
            schoolNameValue = schoolNameValue.substring(0, 1 + 19);
        if (schoolNameValue.length() >= 1) {
            // A non-empty school name also sets the "force_pull_stats" preference to true before
            // the field is written.
            BaseApplication.savePreferenceBoolean("force_pull_stats", true);
            profile = JsonUtils.withValue(profile, userProfileKey("school"), schoolNameValue);
        }

        /** read grade field */
        int grade = this.gradeSpinner.getSelectedItemPosition() + 1;
        profile = JsonUtils.withValue(profile, userProfileKey("grade"), grade + "");

        return profile;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** read and set school name */
        this.schoolName = findViewById(R.id.EditTxt_SchoolName);
        UserSession userSession = RaldaLiaApp.profileModel;
        final Object school = userSession.getProfileField("school");
        // Only a non-empty stored school name is copied into the field; otherwise the field keeps
        // its layout default.
        if (school != null && school.toString().length() >= 1)
            this.schoolName.setText(school.toString());


        /** set control and handle event: grades listing */
        this.gradeSpinner = findViewById(R.id.SpnGradesList);
        // The adapter is set inside a posted task, and the selection comes from a second, delayed
        // task. So setSelection always runs after the adapter exists.
        this.gradeSpinner.post(new Runnable() {
            @Override
            public void run() {
                String[] gradesResource = BaseApplication.getAppResources().getStringArray(R.array.telvorix_list_grades);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(Profile.this, R.layout.fallon_adaptor_pattern_item_center, R.id.TxtListViewItem, gradesResource);
                Profile.this.gradeSpinner.setAdapter(adapter);

                Profile.this.gradeSpinner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Object selectedGrade = RaldaLiaApp.profileModel.getProfileField("grade");
                        if (selectedGrade != null) {
                            try {
                                int grade = StringUtils.parseInt(selectedGrade.toString());
                                // A stored grade N selects position N-1, matching how
                                // buildProfileJson saves it. Any exception during parsing or
                                // selection is swallowed, leaving the spinner's default.
                                Profile.this.gradeSpinner.setSelection(grade - 1);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }, 250);
            }
        });
    }

}
