/*
 * Opens the reset dialog for the book key and grade captured when the book was chosen, offering
 * the four point levels plus an "all" entry. The choice goes to PointChoiceListener, which reads
 * bookKey and grade back from this listener.
 */
package app.datasettings;

import android.view.View;

import app.sida.ui.UiHelper;

import ir.apgol.sidaassistant.R;

import static app.paths.BaseApplication.getStringOrEmpty;

public final class RestartDefaultClickListener implements View.OnClickListener {

    public final BookSelectListener bookListener;
    public final String bookKey;
    public final int grade;

    public RestartDefaultClickListener(BookSelectListener bookListener, String bookKey, int grade) {
        this.bookListener = bookListener;
        this.bookKey = bookKey;
        this.grade = grade;
    }

    @Override
    public void onClick(View v) {
        // Label order fixes the mapping: positions 0 to 3 are levels 1 to 4, and position 4 is
        // all.
        String[] labels = new String[]{getStringOrEmpty(R.string.str_point_very_good),
                getStringOrEmpty(R.string.str_point_good), getStringOrEmpty(R.string.str_point_acceptable), getStringOrEmpty(R.string.str_point_need_more_work), getStringOrEmpty(R.string.str_all)};
        UiHelper.createChoiceDialog(bookListener.clickListener.fragment.getActivity(), labels, new PointChoiceListener(this)).setTitle(R.string.str_restart_default).setIcon(R.drawable.img_clipart_refresh).setPositiveButton(R.string.str_cancel, new NoOpDialogClickListener()).create().show();
    }
}
