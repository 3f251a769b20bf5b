package app.matches;

import app.main.SchoolSubApp;
import app.paths.BaseApplication;

/**
 * The games module: the user's invites on the server, the matches kept on the device, the school
 * app the games belong to and the folders of the match files. Like RaldaLiaApp's modules, its
 * parts are made when the class is first used, which the games screens do after the app's start.
 */
public final class BraviTraApp {

    // Invites are kept in syncModel's "_chats" table under this category.
    public static final GameAccount currentUser = new GameAccount("Invites");
    public static final MatchSync matchStore = new MatchSync();
    public static final SchoolSubApp subApp = new SchoolSubApp();
    public static final MatchFileStorage networkClient = new MatchFileStorage(BaseApplication.getAppContext());

    /**
     * The most unfinished matches of one game a user may have before inviting to, accepting or
     * starting another; the same cap of 8 as the offers list.
     */
    public static int checkSubAppReady() {
        return 8;
    }
}
