/*
 * Base for game screens that, while resumed, listen for game-state broadcasts. On each broadcast
 * the class looks up the current user's "Stats" record for the named game in the local match store
 * and passes it to the subclass through onGameStateUpdated. The receiver is created in onResume
 * and unregistered and cleared in onPause, so updates arrive only between those calls.
 * currentGameName is a static shared with the match history screen, which filters its queries by
 * it.
 */
package app.melsaro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;

import org.json.JSONObject;

import app.sida.ui.ItemDatabase;
import app.sida.ui.ViewUtils;
import app.config.RaldaLiaApp;
import app.config.OfflineDataStore;
import ir.apgol.sidaassistant.R;
import app.matches.BraviTraApp;
import app.config.BaseFragment;

public abstract class GameFragmentBase extends BaseFragment {
    /**
     * Read by MatchesHistoryFragment when it builds its match queries. While it is null, that
     * screen's completed list finds no matches.
     */
    public static String currentGameName;
    public BroadcastReceiver gameUpdateReceiver;

    /**
     * Receives the first stored Stats record that matches the broadcast's game name. It is not
     * called when no record matches.
     */
    public abstract void onGameStateUpdated(JSONObject jSONObject);

    @Override
    public int getLayoutId() {
        return R.layout.bravitra_fragment_game_layout;
    }

    @Override
    public void onLayoutInflated() {
    }

    @Override
    public void onPause() {
        BroadcastReceiver broadcastReceiver = this.gameUpdateReceiver;
        if (broadcastReceiver != null) {
            unregisterReceiverSafe(broadcastReceiver);
            // Clearing the field tells onResume that no receiver is registered, so it builds a new
            // one.
            this.gameUpdateReceiver = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (getHostContext().getActionBar() != null) {
            getHostContext().getActionBar().show();
        }
        if (this.gameUpdateReceiver == null) {
            this.gameUpdateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Aborting an ordered broadcast keeps lower-priority receivers from also
                    // handling it.
                    if (isOrderedBroadcast()) {
                        abortBroadcast();
                    }
                    BaseBundle extras = intent.getExtras();
                    if (extras == null) {
                        return;
                    }
                    // A broadcast with no extras, or with no "GameName" string, is ignored.
                    String string = extras.containsKey("GameName") ? extras.getString("GameName") : null;
                    if (string == null) {
                        return;
                    }
                    OfflineDataStore matchStore = BraviTraApp.matchStore;
                    String userCode = RaldaLiaApp.profileModel.getUserCode();
                    // The where clause joins three conditions with AND: the user's discussion,
                    // category "Stats", and content LIKE the game name.
                    JSONObject findByWhere = matchStore.database.findByWhere(null, ViewUtils.newBuilderWith(ItemDatabase.discussionWhere(userCode) + " AND " + ItemDatabase.categoryWhere("Stats"), " AND ").append(ItemDatabase.contentLike(string)).toString());
                    if (findByWhere != null) {
                        GameFragmentBase.this.onGameStateUpdated(findByWhere);
                    }
                }
            };
        }
        // The receiver is registered on every resume, which pairs with the unregister in onPause.
        registerReceiverCompat(this.gameUpdateReceiver, new IntentFilter("ir.farsatech.bravitra.updategamestate"));
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
