/*
 * Handles a choice in a level list dialog of ActivitySidaPointsPusher, where the clicked index
 * plus one is the level number. Level 5 dismisses the dialog and reports a null name. Any other
 * level looks up the name for the activity's current grade in levelGrades and either reports it
 * through onLevelSelected or, when it is missing, shows a toast and finishes the activity.
 */
package telvorix.activities;

import android.content.DialogInterface;

import app.json.JsonUtils;
import app.paths.BaseApplication;

import org.json.JSONObject;

public final class LevelGradeClickListener implements DialogInterface.OnClickListener {
	public final ActivitySidaPointsPusher.LevelValueCallback owner;

	public LevelGradeClickListener(ActivitySidaPointsPusher.LevelValueCallback callback) {
		owner = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String schoolLevelGradeName;
		// For example, which 0 looks in lv1, and grade 7 looks for the key gr_7 inside it.
		int levelIndex = which + 1;
		if(levelIndex == 5) {
			dialog.dismiss();
			owner.activity.onLevelSelected(null, levelIndex);
			return;
		} else {
			JSONObject json = owner.activity.levelGrades;

			String levelName = "lv" + levelIndex;
			JSONObject levelData = JsonUtils.getObject(levelName, json);

			int grade =  owner.activity.grade;
			String gradeName = "gr_" + grade;

			schoolLevelGradeName = JsonUtils.getString(gradeName, levelData);

			if(schoolLevelGradeName == null) {
				BaseApplication.showLongToast("Sida Point Pusher Outdated !");
				owner.activity.finish();
				return;
			} else {
				owner.activity.onLevelSelected(schoolLevelGradeName, levelIndex);
			}
		}
	}
}
