/*
 * Collects a grade and a book for the points pusher through non-cancelable dialogs. The chosen
 * grade row becomes pusher.grade. 250 ms later, the pusher's book text is matched against the
 * configured book list, and a match continues through PointsPusherRunner after 100 ms. If nothing
 * matches, the user picks the book from the list instead, and ProfileChoiceListener handles the
 * pick.
 */
package app.sida.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.UiHelper;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import telvorix.activities.ActivitySidaPointsPusher;

/**
 * Shows a grade picker dialog, then after a short delay matches the book
 * name and continues via {@link PointsPusherRunner}.
 */
public final class GradePickerRunnable implements Runnable
{
    public final ActivitySidaPointsPusher pusher;

    public GradePickerRunnable(ActivitySidaPointsPusher pusher) {
        this.pusher = pusher;
    }

    @Override
    public final void run()
    {
        String[] grades = new String[]{
                BaseApplication.getStringOrEmpty(R.string.str_grade1),
                BaseApplication.getStringOrEmpty(R.string.str_grade2),
                BaseApplication.getStringOrEmpty(R.string.str_grade3),
                BaseApplication.getStringOrEmpty(R.string.str_grade4),
                BaseApplication.getStringOrEmpty(R.string.str_grade5),
                BaseApplication.getStringOrEmpty(R.string.str_grade6)
        };

        DialogInterface.OnClickListener gradeListener = new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
                // Rows are zero-based while grades start at 1, so tapping the third row stores 3.
                pusher.grade = which + 1;
                dialog.dismiss();
                DeviceUtils.mainHandler.postDelayed(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        ActivitySidaPointsPusher p = pusher;
                        p.getClass();
                        String[] userNames = BaseApplication.getAppResources()
                                .getStringArray(R.array.str_array_sida_pusher_books_list);
                        // Both sides are normalized before comparison, so the test runs on
                        // StringUtils.normalize output rather than raw text.
                        String settingName = StringUtils.normalize(p.bookText);
                        int i = 0;
                        while (i <= userNames.length - 1)
                        {
                            String userName = StringUtils.normalize(userNames[i]);
                            // This is a substring test in array order: the first entry contained
                            // in the book text wins, even if a later, longer entry also matches.
                            if (settingName.contains(userName)) {
                                // The normalized form is stored, not the raw array entry;
                                // bookIndex keeps the position in the array.
                                p.bookName = userName;
                                p.bookIndex = i;
                                DeviceUtils.mainHandler.postDelayed(new PointsPusherRunner(p), 100L);
                                // Returning here skips the fallback choice dialog below.
                                return;
                            }
                            i++;
                        }
                        AlertDialog.Builder choiceBuilder = UiHelper.createChoiceDialog(
                                p, userNames,
                                new ProfileChoiceListener(p, userNames));
                        // Back presses and outside touches cannot dismiss the book picker, so a
                        // book must be chosen.
                        choiceBuilder.setCancelable(false);
                        AlertDialog dialog2 = choiceBuilder.create();
                        dialog2.show();
                    }
                }, 250L);
            }
        };

        AlertDialog.Builder gradeBuilder = UiHelper.createChoiceDialog(pusher, grades, gradeListener);
        // The grade dialog works the same way and stays open until a row is chosen.
        gradeBuilder.setCancelable(false);
        AlertDialog gradeDialog = gradeBuilder.create();
        gradeDialog.show();
    }
}
