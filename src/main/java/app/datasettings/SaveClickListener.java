/*
 * Writes the four footer texts to storage for the book and grade encoded in the footer's tag, then
 * shows a saved toast.
 */
package app.datasettings;

import android.view.View;
import android.widget.EditText;

import ir.apgol.sidaassistant.R;

import app.paths.BaseApplication;
import app.storage.NumberUtils;
import app.storage.StorageHelper;

public final class SaveClickListener implements View.OnClickListener {
    public final DataSettingsFragment fragment;

    public SaveClickListener(DataSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The holder's tag is "<bookKey>_<grade>".
        String[] tag = fragment.binding.footer.getTag().toString().split("_");
        String bookKey = tag[0];
        // Splitting, for example, "Riazi_3" gives bookKey "Riazi" and grade 3.
        int grade = NumberUtils.parseInt(tag[1]);
        // The footer holds the single view inflated by BookSelectListener, so child 0 is that
        // view.
        View footerView = fragment.binding.footer.getChildAt(0);
        EditText[] pointTexts = new EditText[]{footerView.findViewById(R.id.ETxtVGText),footerView.findViewById(R.id.ETxtGOText)
                , footerView.findViewById(R.id.ETxtACText), footerView.findViewById(R.id.ETxtNWText)};
        for(int i = 0; i <= 3; i++)
        {
            String pointText = pointTexts[i].getText().toString();
            // Empty fields are skipped, so clearing a field leaves any earlier saved file in
            // place, and loadPointText keeps returning it.
            if(pointText.length() < 1) continue;
            StorageHelper.writeStorageText(bookKey + "_lv" + (i + 1) + "_gr" + grade + ".tosif", pointText);
        }
        BaseApplication.showResourceToast(R.string.str_saved_intel);
    }
}
