/*
 * Shows a grade button and a book button for one grade's data settings. Choosing a grade stores it
 * in the view model and then clicks the book button, whose listener chain fills the footer with
 * that book's texts. The starting grade comes from the "section_number" argument in onCreate,
 * which runs before onCreateView, so the view model exists before any listener reads it. Listeners
 * reach views only through binding, which is set in onCreateView and cleared in onDestroyView.
 */
package app.datasettings;

import android.app.AlertDialog;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.main.GradeLabels;
import app.paths.DeviceUtils;
import app.sida.ui.UiHelper;
import app.json.JsonUtils;

import ir.apgol.sidaassistant.R;

import viewholders.ButtonBarBinding;

public class DataSettingsFragment extends Fragment {

    public ButtonBarBinding binding;
    public DataSettingsViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_settings, container, false);
        // Tracks which required view is looked up, for the error message below.
        int missingId = R.id.BtnBookSelector;
        // Each required view is checked in turn; on the first null the code falls through to the
        // throw, naming the view still recorded in missingId.
        Button bookSelector = (Button) JsonUtils.findChildViewById(view, R.id.BtnBookSelector);
        if (bookSelector != null) {
            missingId = R.id.BtnGradeSelector;
            Button gradeSelector = (Button) JsonUtils.findChildViewById(view, R.id.BtnGradeSelector);
            if (gradeSelector != null) {
                missingId = R.id.linTextsHolder;
                LinearLayout textsHolder = (LinearLayout) JsonUtils.findChildViewById(view, R.id.linTextsHolder);
                if (textsHolder != null) {
                    binding = new ButtonBarBinding((LinearLayout) view, bookSelector, gradeSelector, textsHolder);
                    gradeSelector.setOnClickListener(gsView -> {
                       AlertDialog.Builder dialogBuilder = UiHelper.createChoiceDialog(getActivity(), new String[]{GradeLabels.gradeLabel(1), GradeLabels.gradeLabel(2), GradeLabels.gradeLabel(3), GradeLabels.gradeLabel(4), GradeLabels.gradeLabel(5), GradeLabels.gradeLabel(6)}, (d, pos) -> {
                           // Positions 0 to 5 map to grades 1 to 6; for example, the third entry
                           // gives grade 3.
                           viewModel.grade = pos + 1;
                           // The click runs 130 ms later on the main handler, after this callback
                           // has returned, and opens the book dialog for the new grade.
                           DeviceUtils.mainHandler.postDelayed(() -> binding.BtnBookSelector.performClick(), 130);
                       });
                       dialogBuilder.setIcon(R.drawable.icon_group).setTitle(R.string.str_select_grade).setCancelable(false).create().show();
                    });
                    binding.BtnBookSelector.setOnClickListener(new BookSelectorClickListener(this));
                    return binding.rootView;
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(DataSettingsViewModel.class);
        BaseBundle args = getArguments();
        int index;
        if(args != null) index = args.getInt("section_number"); else index = 1;
        viewModel.grade = index;
    }
}
