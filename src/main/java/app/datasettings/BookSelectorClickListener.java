/*
 * Opens a non-cancelable choice dialog listing the book names for the fragment's current grade.
 * The picked position goes to a BookSelectListener, which keeps this listener so it can reach the
 * fragment.
 */
package app.datasettings;

import android.app.AlertDialog;
import android.view.View;

import app.sida.ui.UiHelper;
import app.json.JsonUtils;

import ir.apgol.sidaassistant.R;

public final class BookSelectorClickListener implements View.OnClickListener {
    public final DataSettingsFragment fragment;

    public BookSelectorClickListener(DataSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        DataSettingsViewModel viewModel = fragment.viewModel;

        // Besides user taps, this also runs from performClick after a grade choice or a reset,
        // reopening the dialog with the current grade.
        AlertDialog.Builder dialogBuilder = UiHelper.createChoiceDialog(fragment.getActivity(), JsonUtils.getValues(DataSettingsViewModel.buildBookNames(viewModel.grade)), new BookSelectListener(this));
        dialogBuilder.setIcon(R.drawable.icon_booklet).setTitle(R.string.str_select_subject_book_lesson).setCancelable(false).create().show();
    }
}
