/*
 * Handles a choice in the book dialog by turning the picked position into a book key and name for
 * the view model's grade. It then shows and arms the activity's static save button and fills the
 * fragment's footer with four editable texts, one per point level 1 to 4, each loaded through
 * loadPointText. The key and grade travel as the tag "<bookKey>_<grade>" on both the save button
 * and the footer, and SaveClickListener later splits that tag.
 */
package app.datasettings;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.main.SchoolPCApplication;
import app.paths.BaseApplication;
import app.json.JsonUtils;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

import telbeno.DataSettingsActivity;

public final class BookSelectListener implements DialogInterface.OnClickListener {

    public final BookSelectorClickListener clickListener;

    public BookSelectListener(BookSelectorClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int pos) {
        DataSettingsViewModel viewModel = clickListener.fragment.viewModel;
        int grade = viewModel.grade;
        // The list is rebuilt from the same grade the dialog was built from, so pos indexes the
        // same entries in both the values and the keys; for grade 1 that is seven keys, Quran to
        // Shayestegi.
        JSONObject books = DataSettingsViewModel.buildBookNames(grade);
        String bookName = JsonUtils.getValues(books)[pos];
        String bookKey = JsonUtils.getKeys(books)[pos];
        String collectionName = bookKey + "_" + grade;
        DataSettingsActivity.saveButton.setVisibility(View.VISIBLE);
        DataSettingsActivity.saveButton.setTag(collectionName);
        DataSettingsActivity.saveButton.setOnClickListener(new SaveClickListener(clickListener.fragment));
        LinearLayout footer = clickListener.fragment.binding.footer;
        // Clearing first leaves exactly one child after addView, which SaveClickListener reads
        // back as getChildAt(0).
        footer.removeAllViews();
        footer.setTag(collectionName);
        LayoutInflater inflater = clickListener.fragment.getLayoutInflater();
        View inflatedView = inflater.inflate(R.layout.app_sida_assistant_pattern_tosifi_text_view, null);
        TextView signText = inflatedView.findViewById(R.id.TxtTosifiTextSign);
        signText.setText(signText.getText() + " : " + bookName + " " + BaseApplication.getStringOrEmpty(SchoolPCApplication.signResource(grade)));
        EditText vgText = inflatedView.findViewById(R.id.ETxtVGText);
        // Levels 1 to 4 follow the order of the reset dialog's labels and of SaveClickListener's
        // array; each field shows the saved text if there is one, otherwise the bundled default.
        vgText.setText(DataSettingsViewModel.loadPointText(1, grade, bookKey));
        EditText goText = inflatedView.findViewById(R.id.ETxtGOText);
        goText.setText(DataSettingsViewModel.loadPointText(2, grade, bookKey));
        EditText acText = inflatedView.findViewById(R.id.ETxtACText);
        acText.setText(DataSettingsViewModel.loadPointText(3, grade, bookKey));
        EditText nwText = inflatedView.findViewById(R.id.ETxtNWText);
        nwText.setText(DataSettingsViewModel.loadPointText(4, grade, bookKey));
        inflatedView.findViewById(R.id.BtnRestartToDefault).setOnClickListener(new RestartDefaultClickListener(this, bookKey, grade));
        footer.addView(inflatedView);
    }
}
