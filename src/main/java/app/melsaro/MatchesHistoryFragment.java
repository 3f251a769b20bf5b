/*
 * Shows the current game's matches in two tabbed lists, completed and not completed. Rows are
 * paged from the local match store five at a time, and a "more" tile is added whenever a full page
 * comes back. While building rows, the screen also posts any locally stored results of an
 * unsubmitted turn that is still inside its tournament time window. onLayoutInflated must run
 * before loadMatches and refreshMatch, because it sets the two list fields. Row taps go to
 * MatchItemClickListener, and each row's button forwards to its row through
 * ButtonForwardClickListener.
 */
package app.melsaro;

import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;

import androidx.fragment.app.FragmentActivity;
import app.sida.ui.ItemDatabase;
import app.sida.ui.RequestTask;
import app.sida.ui.ViewUtils;
import app.paths.BaseApplication;
import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.DownloadItemBase;
import app.config.OfflineDataStore;
import app.sida.ui.UiHelper;
import ir.apgol.sidaassistant.R;
import app.json.JsonUtils;
import app.matches.BraviTraApp;
import app.matches.InviteApi;
import app.matches.MatchSync;
import online.MatchSyncTaskCallback;
import app.matches.MatchViewBinder;
import app.matches.PushScheduler;
import app.storage.LoadingDialog;
import app.storage.StringUtils;
import app.config.BaseFragment;

public class MatchesHistoryFragment extends BaseFragment {
    public LinearLayout completedLayout;
    public LinearLayout notCompletedLayout;
    public ImageView refreshButton;
    /**
     * A full turn pivoting on the view's own centre (relative type 1, pivot 0.5 on both axes). The
     * repeat count and duration are set when refresh is pressed.
     */
    public final RotateAnimation refreshAnimation = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);

    @Override
    public final int getLayoutId() {
        return R.layout.bravitra_fragment_game_matches_history;
    }

    @Override
    public final void onLayoutInflated() {
        TabLayout tabLayout = (TabLayout) findViewByIdCompat(R.id.gMatchesTabLayout);
        tabLayout.setTag("Inited !");
        ScrollView scrollView = (ScrollView) findViewByIdCompat(R.id.tab1);
        ScrollView scrollView2 = (ScrollView) findViewByIdCompat(R.id.tab2);
        // Tab position 0 shows the first scroll view and any other position shows the second.
        TabSelectionListener tabSelectionListener = new TabSelectionListener(scrollView, scrollView2);
        tabLayout.addOnTabSelectedListener(tabSelectionListener);
        this.completedLayout = (LinearLayout) findViewByIdCompat(R.id.linCompeted);
        this.notCompletedLayout = (LinearLayout) findViewByIdCompat(R.id.linNotCompeted);
        this.refreshButton = (ImageView) findViewByIdCompat(R.id.imgRefreshHistory);
        this.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getHostActivity().hasPendingMatches()) {
                    // A repeat count of -1 keeps the animation spinning until it is cancelled, at
                    // one turn per second.
                    MatchesHistoryFragment.this.refreshAnimation.setRepeatCount(-1);
                    MatchesHistoryFragment.this.refreshAnimation.setDuration(1000L);
                    MatchesHistoryFragment.this.refreshButton.startAnimation(MatchesHistoryFragment.this.refreshAnimation);
                    return;
                }
                BaseApplication.showResourceToast(R.string.str_no_match_found);
            }
        });
    }

    /**
     * With z false the list is cleared and the first page loaded. With z true the next page is
     * appended, using the current child count as the offset.
     */
    public final void loadMatches(LinearLayout linearLayout, boolean z) {
        JSONObject queryMatches;
        boolean equals = linearLayout.equals(this.completedLayout);
        int childCount = z ? linearLayout.getChildCount() : 0;
        // Six or more children include the trailing "more" tile, so one is subtracted. Example: 5
        // rows plus the tile gives 6, so the offset is 5. After a second page, 10 rows plus the
        // tile gives an offset of 10.
        if (childCount >= 6) {
            childCount--;
        }
        if (equals) {
            OfflineDataStore offlineDataStore = BraviTraApp.matchStore;
            String gameName = GameFragmentBase.currentGameName;
            // With no current game the completed query is skipped, and the list is handled as
            // empty.
            if (gameName == null) {
                queryMatches = null;
            } else {
                String userCode = RaldaLiaApp.profileModel.getUserCode();
                StringBuilder gameClause = ViewUtils.newBuilderWith(ItemDatabase.contentLike(gameName), " AND ");
                StringBuilder categoryClause = ViewUtils.newBuilderWith(gameClause.append(ItemDatabase.categoryWhere("Matches")).toString(), " AND ");
                // The completed query requires content LIKE the game name, category "Matches", and
                // content LIKE "user%user", meaning the user code appears twice in order. Results
                // are ordered newest first by _create.
                String where = ViewUtils.concatStrings(categoryClause.append(ItemDatabase.contentLike(userCode + "%" + userCode)).toString(), " ORDER By `_create` DESC ");
                // An offset of 5 gives "LIMIT 5 OFFSET 5", and an offset of 0 gives "LIMIT 5 ".
                String limit = childCount >= 1 ? ViewUtils.concatInt("LIMIT 5 OFFSET ", childCount) : "LIMIT 5 ";
                queryMatches = offlineDataStore.database.findByCode(null, "*", where, limit);
            }
        } else {
            MatchSync matchSync = BraviTraApp.matchStore;
            // Not-completed matches come from the match store's own paged query: five entries at
            // the same offset, filtered by the current game.
            queryMatches = matchSync.queryMatches(5, childCount, GameFragmentBase.currentGameName);
        }
        // This method always adds the "more" tile last, so removing the last child drops it before
        // the new rows are appended beneath the old ones.
        if (z && linearLayout.findViewWithTag("more_pic") != null) {
            linearLayout.removeViewAt(linearLayout.getChildCount() - 1);
        }
        // A fresh load clears every row, including any earlier placeholder or tile.
        if (!z) {
            linearLayout.removeAllViews();
        }
        View inflate;
        if (queryMatches == null || queryMatches.length() == 0) {
            // An empty page leaves existing rows alone. Only an empty list gets the "no match"
            // placeholder.
            if (linearLayout.getChildCount() >= 1) {
                return;
            }
            inflate = getInflater().inflate(R.layout.fallon_adaptor_pattern_item_center, null);
            ((TextView) inflate.findViewById(R.id.TxtListViewItem)).setText(R.string.str_online_games_no_match);
        } else {
            // Each string taken from the query result is used as a match id and looked up in the
            // store.
            for (String str : JsonUtils.toStringArray(queryMatches)) {
                JSONObject findMatch = BraviTraApp.matchStore.findMatch(str);
                // Only matches found locally that carry a "mode" value, and that the binder can
                // fill, get a row.
                if (findMatch != null && JsonUtils.getValue("mode", findMatch) != null) {
                    View itemView = getInflater().inflate(R.layout.bravitra_pattern_online_matches_single_mode_view, null);
                    BraviTraApp.subApp.refresh();
                    View matchView = MatchViewBinder.bindMatchView(itemView, null, findMatch);
                    if (matchView != null) {
                        // A burned value of 0 or more, together with no key for the user's code,
                        // marks a turn that was played locally but not yet submitted.
                        int burned = BaseApplication.preferences.getInt(str + "_BURNED", -1);
                        // Send the locally stored results of a turn the user has not yet submitted
                        if (burned >= 0 && !findMatch.has(RaldaLiaApp.profileModel.getUserCode())) {
                            long tournamentTime = BaseApplication.preferences.getLong(str + "_TOURNAMENT", 1L);
                            boolean inTime;
                            // A stored time above 1 limits the upload to the push interval. With a
                            // 10-minute window, the upload is allowed only within 600 seconds of
                            // the stored time. Without a stored time the upload is always allowed.
                            if (tournamentTime > 1L) {
                                int pushIntervalMinutes = PushScheduler.getPushIntervalMinutes();
                                inTime = StringUtils.nowSeconds() - tournamentTime <= pushIntervalMinutes * 60L;
                            } else {
                                inTime = true;
                            }
                            // Missing preferences default to a count of 1 and to 0 correct, 0
                            // wrong and 0 points.
                            JSONObject results = JsonUtils.put(JsonUtils.put(JsonUtils.put(JsonUtils.put(new JSONObject(), "count",
                                    BaseApplication.preferences.getInt(str + "_COUNTS", 1)), "correct",
                                    BaseApplication.preferences.getInt(str + "_CORRECTS", 0)), "wrong",
                                    BaseApplication.preferences.getInt(str + "_WRONGS", 0)), "points",
                                    BaseApplication.preferences.getInt(str + "_POINTS", 0));
                            if (inTime) {
                                FragmentActivity hostActivity = getHostContext();
                                MatchSyncCallback callback = new MatchSyncCallback(str, burned);
                                // The results are posted as form fields named game_results[count],
                                // game_results[correct], game_results[wrong] and
                                // game_results[points].
                                JSONObject postData = JsonUtils.put(JsonUtils.put(JsonUtils.put(JsonUtils.put(new JSONObject(),
                                        "game_results[count]", JsonUtils.getValue("count", results)), "game_results[correct]",
                                        JsonUtils.getValue("correct", results)), "game_results[wrong]", JsonUtils.getValue("wrong", results)),
                                        "game_results[points]", JsonUtils.getValue("points", results));
                                String url = InviteApi.buildJsonUrl("Matches/sync/mid:" + str);
                                LoadingDialog loadingDialog = UiHelper.createLoadingDialog(hostActivity);
                                loadingDialog.setMessage(BaseApplication.getStringOrEmpty(R.string.str_online_games_syncing_match));
                                // MatchSyncCallback, wrapped here, updates the burned marker from
                                // the reply and removes the stored results.
                                RequestTask task = ApiClientBase.createTaskWithCallback(new MatchSyncTaskCallback(hostActivity, callback, url, str));
                                task.setFormData(postData);
                                task.progressDialog = loadingDialog;
                                task.execute(new String[]{url});
                            }
                        }
                        ((ProgressBar) matchView.findViewById(R.id.Prg_MatchLoadingBar)).setVisibility(View.INVISIBLE);
                        matchView.setOnClickListener(new MatchItemClickListener(this));
                        Button button = (Button) matchView.findViewById(R.id.btn_online_games_vs_sign);
                        // The button says "show stats" in the completed list and "play" otherwise.
                        // The button copies the row's tag so ButtonForwardClickListener can find
                        // the row.
                        button.setText(linearLayout.equals(this.completedLayout) ? R.string.str_show_stats : R.string.str_game_play);
                        button.setTag(matchView.getTag().toString());
                        button.setOnClickListener(new ButtonForwardClickListener(this));
                        linearLayout.addView(matchView);
                    }
                }
            }
            // Fewer than five results marks the last page, so no "more" tile is added. The count
            // includes results that produced no row.
            if (queryMatches.length() < 5) {
                return;
            }
            inflate = getInflater().inflate(R.layout.fallon_view_image_center_50dp, null);
            inflate.setTag("more_pic");
            ((ImageView) inflate.findViewById(R.id.ImgImageViewer)).setImageResource(R.drawable.icon_plus);
            inflate.setOnClickListener(new LoadMoreClickListener(this, linearLayout));
        }
        linearLayout.addView(inflate);
    }

    /**
     * Updates the row of one match after its data changes, looking the row up by the match code in
     * both lists.
     */
    public final void refreshMatch(String str) {
        JSONObject findMatch = BraviTraApp.matchStore.findMatch(str);
        String code = DownloadItemBase.getCode(findMatch);
        if (code == null) {
            return;
        }
        View findViewWithTag = this.completedLayout.findViewWithTag(code);
        boolean z = false;
        if (findViewWithTag == null) {
            findViewWithTag = this.notCompletedLayout.findViewWithTag(code);
            z = true;
        }
        if (findViewWithTag == null) {
            return;
        }
        // A row found in the not-completed list whose match now holds the user's key triggers a
        // rebuild of both lists, instead of a rebind in place.
        if (z && findMatch.has(RaldaLiaApp.profileModel.getUserCode())) {
            loadMatches(this.completedLayout, false);
            loadMatches(this.notCompletedLayout, false);
            return;
        }
        BraviTraApp.subApp.refresh();
        MatchViewBinder.bindMatchView(findViewWithTag, null, findMatch);
    }

    @Override
    public final void onResume() {
        // Both lists are rebuilt from the store each time the screen resumes.
        super.onResume();
        loadMatches(this.completedLayout, false);
        loadMatches(this.notCompletedLayout, false);
    }

    public final HostActivity getHostActivity() {
        // The cast requires the fragment to be hosted by a HostActivity.
        return (HostActivity) getHostContext();
    }
}
