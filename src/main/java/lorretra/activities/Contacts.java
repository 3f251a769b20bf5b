/*
 * Extends the shared contacts screen with a versus-statistics fragment that fills grade and level
 * labels for the current user and, when opponent stats exist, for the opponent. Grades go through
 * SchoolPCApplication.signResource, with -1 mapped to an unknown string. Levels are 1-based
 * indexes into the sub-app's settings string array. Without opponent stats only the error text is
 * shown on the right.
 */
package lorretra.activities;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import app.config.RaldaLiaApp;
import app.config.DownloadItemBase;

import app.json.JsonUtils;

import app.main.SchoolPCApplication;
import app.main.SchoolSubApp;

import app.paths.BaseApplication;

import app.profile.UserSession;

import app.storage.StringUtils;

import app.matches.BraviTraApp;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public class Contacts extends quavotec.activities.Contacts {

    public static class GamerVsStats extends quavotec.activities.Contacts.VsStatsFragment {

        public TextView p1Grade, p1Level, p2Grade, p2Level;

        @Override
        public final int getLayoutId() {
            return R.layout.telvorix_view_gamer_vs_stats;
        }

        @Override
        public final void bindViews(View root) {
            super.bindViews(root);
            p1Grade = root.findViewById(R.id.TxtP1Grade);
            p2Grade = root.findViewById(R.id.TxtP2Grade);

            /** Player statistic : left */
            UserSession userSession = RaldaLiaApp.profileModel;
            // The profile is read only when it is set; otherwise userProfile stays null.
            JSONObject userProfile = userSession.profile != null ? userSession.profile : null;
            Object p1GradeValue = JsonUtils.getValue("grade", userProfile);
            // A missing grade passes -1 into signResource. A -1 result is replaced by str_unknown,
            // so the label always gets a string resource id.
            int p1_grade = SchoolPCApplication.signResource(p1GradeValue == null ? -1 : StringUtils.parseInt(p1GradeValue.toString()));
            if (p1_grade == -1)
                p1_grade = R.string.str_unknown;
            p1Grade.setText(p1_grade);

            /** Statistic : left */
            p1Level = (TextView) root.findViewById(R.id.TxtP1Level);
            Object p1LevelValue = userSession.getProfileField("user_level");
            if (p1LevelValue == null)
                p1LevelValue = "1";
            SchoolSubApp subApp = (SchoolSubApp) BraviTraApp.subApp;
            int p1LevelIndex = StringUtils.parseInt(p1LevelValue.toString());
            Resources resources = BaseApplication.getAppResources();
            subApp.getSettingsArray();
            // Levels are 1-based: a stored level of 3 shows array entry 2. A stored value outside
            // 1 to the array length has no matching entry.
            p1Level.setText(resources.getStringArray(subApp.getSettingsArray())[p1LevelIndex - 1]);

            /** Statistic : right */
            if (opponentStats != null) {

                // The opponent's code is read from the "opponent" object inside opponentStats, and
                // the profile for that code is fetched from the user session.
                JSONObject oppProfile = userSession.getProfileOf(DownloadItemBase.getCode(JsonUtils.getObject("opponent", opponentStats)));
                p2Level = root.findViewById(R.id.TxtP2Level);
                Object p2LevelValue = JsonUtils.getValue("user_level", oppProfile);
                if (p2LevelValue == null)
                    p2LevelValue = "1";
                subApp = (SchoolSubApp) BraviTraApp.subApp;
                int p2LevelIndex = StringUtils.parseInt(p2LevelValue.toString());
                resources = BaseApplication.getAppResources();
                subApp.getSettingsArray();
                p2Level.setText(resources.getStringArray(subApp.getSettingsArray())[p2LevelIndex - 1]);

                Object p2GradeValue = JsonUtils.getValue("grade", oppProfile);
                int p2_grade = SchoolPCApplication.signResource(p2GradeValue == null ? -1 : StringUtils.parseInt(p2GradeValue.toString()));
                if (p2_grade == -1)
                    p2_grade = R.string.str_unknown;
                p2Grade.setText((int) p2_grade);

            } else {
                // Without opponent stats, the right-hand level and grade labels are left as
                // inflated and the shared state text reports an error.
                vsStateText.setText(R.string.str_information_finding_error);
            }
        }
    }
}
