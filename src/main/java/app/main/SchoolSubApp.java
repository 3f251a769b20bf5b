package app.main;

import app.config.RaldaLiaApp;
import app.matches.BraviTraApp;
import app.melsaro.GameFragmentBase;

import ir.apgol.sidaassistant.R;

/**
 * The school app the games belong to, as the games module sees it: the signed-in user, the
 * current game and the names of the user levels.
 */
public class SchoolSubApp {

    // The code of the signed-in user, as of the last refresh
    public String userId;

    public void refresh() {
        userId = RaldaLiaApp.profileModel.getUserCode();
    }

    // Opens the store of the matches; later calls do nothing.
    public void initGames() {
        BraviTraApp.matchStore.init();
    }

    public String getGameTextOutput() {
        return GameFragmentBase.currentGameName;
    }

    // The names of the user levels: level N is entry N-1.
    public int getSettingsArray() {
        return R.array.games_list_levels;
    }
}
