/*
 * Fetches the user's tournament list from the server and shows one chosen tournament in one of
 * three views: signup, in progress (a match score table) or finished (a ranking). loadTournaments
 * builds the list and tags each row with its tournament JSON. The row click handlers lead to
 * showTournament, which picks the view from the three date windows, the locally stored match file
 * and any server results. All three views share the countdown TextViews, actionButton and
 * tournamentJson, and the ticker Runnable steps that countdown once a second while the static
 * timerRunning flag stays true. pushResults posts the total that the in-progress view last stored
 * into tournamentJson.
 */
package app.melsaro;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.PostListFragment;
import app.config.DownloadItemBase;
import app.matches.BraviTraApp;
import app.matches.InviteApi;
import app.matches.MatchSync;
import app.matches.PushScheduler;
import app.galveren.MessagePostView;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.RequestTask;
import app.sida.ui.UiHelper;
import app.sida.ui.ViewUtils;
import app.storage.ContextCallback;
import app.storage.HttpRequest;
import app.storage.LoadingDialog;
import app.storage.StringUtils;
import app.json.JsonUtils;
import ir.apgol.sidaassistant.R;

/**
 * Base fragment that lists tournaments and renders the three tournament states:
 * not-yet-signed-up, in-progress, and finished.
 */
public abstract class TournamentFragment extends PostListFragment {

	/**
	 * Epoch seconds of the last list response that held tournament keys; 0 means no such response
	 * yet, so the next loadTournaments call always fetches.
	 */
	public long lastSyncTime = 0L;

	// Timer handler to update the remaining time of a tournament
	public Handler timerHandler;
	/**
	 * Static, so one flag is shared by every instance; ticker checks it on each run and stops
	 * rescheduling itself once it is false.
	 */
	public static boolean timerRunning;

	// Holder of the tournament view
	public LinearLayout containerLayout;

	/**
	 * The ticker reads its state back from these views' text, so they hold the live countdown;
	 * daysView also holds the localized day word after the number.
	 */
	public TextView daysView;
	public TextView hoursView;
	public TextView minutesView;
	public TextView secondsView;
	/**
	 * Points at whichever button the current view inflated: signup, start game, push results or
	 * view ranking.
	 */
	public Button actionButton;
	/**
	 * Mutated in place: "text", "text_edited" and "total_points" are written into it, so later
	 * renders and pushResults see those values.
	 */
	public JSONObject tournamentJson;

	@Override
	public final int getLayoutId() {
		return R.layout.bravitra_fragment_tournaments_view;
	}

	@Override
	public final void onViewReady() {
		// Must be assigned before loadTournaments, which hides this holder straight away.
		containerLayout = (LinearLayout) findViewByIdCompat(R.id.lin_tournament_view_holder);

		// With no network the request is never made, so the list stays as inflated and only a
		// toast is shown.
		if (DeviceUtils.isNetworkConnected()) { 
			loadTournaments(true);
		} else {
			BaseApplication.showResourceToast( R.string.str_please_turn_on_internet);
		}
	}

	/**
	 * showDialog controls only the loading dialog. The reload task passes false, while the first
	 * load and the reload after a push pass true.
	 */
	public final void loadTournaments(final boolean showDialog) {
		// First disable any processing about the timer
		timerRunning = false;
		// Any pending ticker run is cancelled and the handler dropped before the list replaces the
		// tournament view, so an old countdown cannot keep editing views that are no longer shown.
		if (timerHandler != null) { 
			timerHandler.removeCallbacks(ticker);
		}
		timerHandler = null;

		// Hide the timers layout
		containerLayout.setVisibility(View.GONE);
		// postsContainer is reset to the list, because showTournament points it at the tournament
		// holder.
		postsContainer = (LinearLayout) findViewByIdCompat(R.id.lin_tournaments_list);

		// Reload the list at most once a minute
		if (lastSyncTime == 0 || StringUtils.nowSeconds() - lastSyncTime > 60) {
			// The list is requested per user, with the user id in the path after "list/aid:".
			final String url = InviteApi.buildTournamentUrl("list/aid:" + BraviTraApp.subApp.userId);
			final LoadingDialog loadingDialog = new LoadingDialog(getHostContext());
			if (showDialog) loadingDialog.show();
			RequestTask rt = ApiClientBase.createTaskWithCallback(new ContextCallback(getHostContext()) {

				@Override
				public void onText(String json) {
					// The dialog exists even when showDialog is false, but it was shown only in
					// that case, so only then is it dismissed.
					if (showDialog && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}

					// Clear list and error view
					LinearLayout lay = (LinearLayout) findViewByIdCompat(R.id.lin_tournaments_list);
					// Old rows and any earlier "no tournaments" view are cleared before each new
					// response is drawn.
					lay.removeAllViews();

					// Tournaments are stored as keyed objects
					JSONObject root = ApiClientBase.parseJsonObject(json);
					JSONObject tournaments = JsonUtils.getJsonObject("tournaments", root);
					String[] keys = JsonUtils.getKeys(tournaments);
					// When there are no keys, lastSyncTime is not updated, so the next call
					// fetches again instead of waiting out the minute.
					if (keys == null) {
						lay.addView(UiHelper.createNoPostErrorView(getHostContext(),"",
								BaseApplication.getStringOrEmpty(R.string.str_no_tournaments_found)));
					} else {

						// Remember the last sync time
						lastSyncTime = StringUtils.nowSeconds();

						// Counts the rows actually added, because entries without "visible" are
						// skipped and a response of only hidden entries must still show the empty
						// message.
						int dds = 0;
						for (String key : keys) {
							JSONObject tournament = JsonUtils.getJsonObject(key, tournaments);
							// Only the presence of the "visible" key is checked, not its value.
							if (tournament.has("visible")) {
								String level = JsonUtils.getString("type", tournament);
								int layoutId = R.layout.bravitra_view_tournament_view_silver;
								// A missing type, or any type other than gold or diamond, falls
								// back to the silver layout.
								if (level == null || level.equals("silver")) {
									layoutId = R.layout.bravitra_view_tournament_view_silver;
								} else if (level.equals("gold")) {
									layoutId = R.layout.bravitra_view_tournament_view_gold;
								} else if (level.equals("diamond")) {
									layoutId = R.layout.bravitra_view_tournament_view_diamond;
								}

								// there are some tournaments
								View view = getInflater().inflate(layoutId, null);

								// Title of the tournament
								TextView tx = (TextView) view.findViewById(R.id.TxtTournamentTitle);
								String _sss = DownloadItemBase.getTitle(tournament);
								tx.setText(_sss);
								// Background of the tournament
								view.setBackgroundResource(R.drawable.shape_round_border_black_background_brightblue);

								// Attach the tournament code to the view
								view.setTag(tournament);

								// Set layout margin
								ViewGroup.MarginLayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // setMargins takes pixels, so these gaps are not scaled by screen
                                // density.
                                lp.setMargins(10, 20, 10, 0);
                                view.setLayoutParams(lp);
								// Click handler
                                view.setOnClickListener(new SelectTournamentClickListener(TournamentFragment.this));

                                dds++;
                                lay.addView(view);
							}
						}

						if (dds == 0) {
							lay.addView(UiHelper.createNoPostErrorView(getHostContext()
									, "" ,
									BaseApplication.getStringOrEmpty(R.string.str_no_tournaments_found)));
						}
					}
				}

				@Override
				public void onBytes(byte[] bytes) {
				}
			});
			// 10 second timeout
			HttpRequest request = rt.httpHelper;
			// The status message table is set up statically before the request runs. The task's
			// own HttpRequest then gets a 10000 ms timeout and is assigned back to the task.
			HttpRequest.initStatusMessages();
			request.timeoutMs = 10000;
			rt.httpHelper = request;
			rt.execute(url);
		}
	}

	// Return instance of activity
	public final HostActivity getHostActivity() { 
		// Throws ClassCastException if the host context is not a HostActivity; pushResults depends
		// on this to record the push state.
		return (HostActivity) getHostContext();
	}
	
	// Handler to manage the tournament countdown timer
	public final Runnable ticker = new Runnable() {
		public void run() {
			// Clearing timerRunning is enough to stop the countdown: the next tick removes itself
			// and returns without touching the views.
			if (! timerRunning) { 
				if (timerHandler != null) { 
					timerHandler.removeCallbacks(ticker);
				}
				return;
			}
			
			// Get time contents
			int seconds = (int) StringUtils.parseInt(secondsView.getText().toString());
			int minutes = (int) StringUtils.parseInt(minutesView.getText().toString());
			int hours = (int) StringUtils.parseInt(hoursView.getText().toString());
			String dayStr =  BaseApplication.getStringOrEmpty(R.string.str_day);
			// The day word is stripped before parsing, because daysView shows text such as "3"
			// followed by that word.
			int days = (int) StringUtils.parseInt(daysView.getText().toString().replace(dayStr,"").trim());

			// Decrease 1 sec
			seconds--;

			// A negative second borrows from the largest unit available. For 0 minutes, 2 hours
			// and 0 seconds, seconds goes to -1, minutes is 0, so hours becomes 1, minutes 59 and
			// seconds 59.
			if (seconds < 0) {
				if (minutes >= 1) {
					minutes--;
					seconds = 59;
				} else if (hours >= 1) {
					minutes = 59;
					hours--;
					seconds = 59;
				} else if (days >= 1) {
					hours = 23;
					days--;
					minutes = 59;
					seconds = 59;
				}
			}

			// Re-Bind the numbers
			secondsView.setText("" + seconds);
			minutesView.setText("" +minutes);
			hoursView.setText("" +hours);
			daysView.setText("" +days + " " + dayStr);

			// If the finished dates
			if (days == 0 && hours == 0 && minutes == 0 && seconds == 0) {
				if (tournamentJson != null) { 
					showTournament(tournamentJson);
				}
			} else {
				// The tick is only re-posted while the flag is still set, so a stop that happens
				// during a tick is honored.
				if (timerRunning) { 
					timerHandler.postDelayed(this, 1000);
				}
			}
		}
	};

	// Show a tournament details
	public final void showTournament(final JSONObject tournament) {
		// postsContainer now points at the tournament holder until loadTournaments points it back
		// at the list.
		postsContainer = (LinearLayout) findViewByIdCompat(R.id.lin_tournament_view_holder);
		timerHandler = new Handler();
		// Setting the flag here re-arms the shared ticker, which loadTournaments disarms.
		timerRunning = true;
		tournamentJson = tournament;
		long serverTime = StringUtils.nowSeconds();

		String signupDate = tournament == null ? null : JsonUtils.getString("signup", tournament);
		String startDate  = tournament == null ? null : JsonUtils.getString("start", tournament);
		String stopDate   = tournament == null ? null : JsonUtils.getString("finish", tournament);

		// Add time string to the dates
		String chalki = "10:10";

		// Signup time
		String hour_signup = tournament == null ? null : JsonUtils.getString("signup_time", tournament);
		String finish_hour = chalki;
		String start_hour  = chalki;
		// A time shorter than 3 characters, or a missing one, is replaced with the fixed "10:10";
		// start and finish times follow the same rule in reverse form below.
		if (hour_signup == null || hour_signup.length() < 3) {
			hour_signup = chalki;
		}

		String hour = tournament == null ? null : JsonUtils.getString("start_time", tournament);
		if (hour != null && hour.length() >= 3) {
			start_hour = hour;
		}
		hour = tournament == null ? null : JsonUtils.getString("finish_time", tournament);
		if (hour != null && hour.length() >= 3) {
			finish_hour = hour;
		}

		// The three flags are computed independently from the same current time, so more than one
		// can be true. The if chain below decides which one wins.
		boolean in_signup_mode   = StringUtils.matchesDateWindow(signupDate, null, hour_signup, null, serverTime, 10);
		boolean in_progress_mode = StringUtils.matchesDateWindow(startDate,  null, start_hour,  null, serverTime, 10);
		boolean is_finished      = StringUtils.matchesDateWindow(stopDate,   null, finish_hour, null, serverTime, 10);

		// The local match file is keyed by tournament code; a null result leads to the signup
		// view, where it also means "not signed up".
		JSONObject matchs = MatchSync.loadMatchFile(DownloadItemBase.getCode(tournament));
		JSONObject results = JsonUtils.getJsonObject("results", tournamentJson);
		// Once the server results list this user's code, the local file is replaced by a marker
		// object, so the view is treated as pushed whatever is stored locally.
		if (results != null && results.has(RaldaLiaApp.profileModel.getUserCode())) { 
			// The results are already pushed, so don't show the push buttons
			matchs = new JSONObject();
			JsonUtils.putValue(matchs, "pushed_to_server", 1);
		}
		boolean is_pushed = matchs != null && matchs.has("pushed_to_server");

		// Priority: pushed or finished shows the ranking; in progress with a local match file
		// shows the score table; everything else shows the signup view.
		if (is_pushed || is_finished) {
			showFinishedTournament();
		} else if (in_progress_mode && matchs != null) {
			// The user has signed up, now show game contents
			View alreadySignedView = getInflater().inflate(R.layout.bravitra_fragment_tournaments_view_runing, null);
			ImageView img = (ImageView) alreadySignedView.findViewById(R.id.ImgTrophy);

			img.setImageResource(MatchSync.trophyIconFor(tournamentJson));

			// Shall I add prizes?
			if (! tournamentJson.has("text_edited")) {
				// Builds three lines of place label, " : " and prize, then a blank line, then the
				// original text. "text_edited" stops the prefix from being added again when the
				// ticker or a reload renders the same JSON object.
				StringBuilder first = ViewUtils.newBuilder(ViewUtils.appendResourceText(R.string.str_1st_place_reward,
						new StringBuilder(), " : "));
				StringBuilder second = ViewUtils.newBuilder(ViewUtils.appendResourceText(R.string.str_2nd_place_reward,
						ViewUtils.newBuilder(ViewUtils.appendTwo(first, JsonUtils.getString("1st_prize", tournamentJson), "\n")), " : "));
				StringBuilder third = ViewUtils.newBuilder(ViewUtils.appendResourceText(R.string.str_3rd_place_reward,
						ViewUtils.newBuilder(ViewUtils.appendTwo(second, JsonUtils.getString("2nd_prize", tournamentJson), "\n")), " : "));
				String prizes = ViewUtils.newBuilder(ViewUtils.appendTwo(third, JsonUtils.getString("3rd_prize", tournamentJson), "\n\n"))
						.append(DownloadItemBase.getText(tournamentJson)).toString();
				JsonUtils.putValue(tournamentJson, "text", prizes);
				JsonUtils.putValue(tournamentJson, "text_edited", 1);
			}

			// Any exception while building or attaching the details view is swallowed, so the
			// score table and countdown still render.
			try {
                // View details
                MessagePostView details = new MessagePostView((Activity) getHostContext(), tournamentJson);
                LinearLayout details_container = (LinearLayout) alreadySignedView.findViewById(R.id.lin_tournament_details);
                details_container.removeAllViews();
                details_container.addView(details);
            } catch (Exception ignored) {
            } // Must not crash here

            ((ImageView) alreadySignedView.findViewById(R.id.img_show_tournament_details)).setOnClickListener(new ToggleDetailsClickListener());

			LinearLayout game_contents_container = (LinearLayout) alreadySignedView.findViewById(R.id.lin_matches_details_holder);
			game_contents_container.removeAllViews();

			String[] keys = JsonUtils.getKeys(matchs);
			// The number of table rows comes from "matches"; a missing value or one below 1 falls
			// back to 10 rows.
			int max_matchs = 10;
			if (tournamentJson != null) {
				max_matchs = JsonUtils.getInt("matches", tournamentJson);
				if (max_matchs < 1) { 
					max_matchs = 10;
				}
			}

			// Contents of the layout
			String _id = DownloadItemBase.getCode(tournamentJson);
			// These are used to calculate the points
			String corrects = RaldaLiaApp.dataModel.getStringValue("gaps_settings_tournament_correct_score");
			// Scoring weights come from stored settings. Only a null setting uses the defaults: 5
			// per correct answer, -2 per wrong one, 200 for a win, 100 when both played, -50 for a
			// loss.
			int corrects_score = corrects == null ? 5 : StringUtils.parseInt(corrects);
			corrects = RaldaLiaApp.dataModel.getStringValue("gaps_settings_tournament_wrong_score");
			int wrongs_score = corrects == null ? -2 : (int) StringUtils.parseInt(corrects);
			corrects = RaldaLiaApp.dataModel.getStringValue("gaps_settings_tournament_win_score");
			int win_score = corrects == null ? 200 : (int) StringUtils.parseInt(corrects);
			corrects = RaldaLiaApp.dataModel.getStringValue("gaps_settings_tournament_both_score");
			int both_score = corrects == null ? 100 : (int) StringUtils.parseInt(corrects);
			corrects = RaldaLiaApp.dataModel.getStringValue("gaps_settings_tournament_lost_score");
			int lost_score = corrects == null ? -50 : (int) StringUtils.parseInt(corrects);

			int totals = 0;
			// Row k uses the k-th key in the order getKeys returns them. Rows with no key, or no
			// stored content, stay as the "-" placeholder created first.
			for(int k = 1; k <= max_matchs; k++) {
				View v = createMatchRow(k + "", "-", "-", "-", "-");
				String match_key = null;
				// Guards the array index, so a file with fewer keys than max_matchs leaves the
				// extra rows as placeholders.
				if (keys != null && (k - 1) <= keys.length - 1) {
					match_key = keys[k - 1];
				}
				JSONObject content = match_key != null ? JsonUtils.getJsonObject(match_key, matchs) : null;

				// Stored content plus a true isAnswerCorrect counts as played and is scored.
				// Content without it becomes a resumable "?" row in the else-if below.
				if (content != null && MatchSync.isAnswerCorrect(_id, match_key)) {
					// The user has played this match
					String uid = RaldaLiaApp.profileModel.getUserCode();

					JSONObject globalMatch = BraviTraApp.matchStore.findMatch(match_key);

					int json_corrects = JsonUtils.getInt("correct", content);
					int json_wrong = JsonUtils.getInt("wrong", content);
					int this_correct_score = json_corrects * corrects_score;
					int this_wrong_score = json_wrong * wrongs_score;

					int win;
					String ews;

					// A "winner" field settles the outcome: this user's code earns win_score, the
					// literal "both" earns both_score and any other code earns lost_score.
					if (globalMatch != null && globalMatch.has("winner")) {
						// It has been finished
						String wuid = JsonUtils.getString("winner", globalMatch);
						if (uid.equals(wuid)) {
							// The user won
							win = win_score;
						} else if (wuid.equals("both")) {
							win = both_score;
						} else {
							win = lost_score;
						}
					} else if (globalMatch == null) {
						// Match no longer exists
						win = -1;
					} else {
						// The match has not been compeled or we still don't know who has won
						long create_time = DownloadItemBase.getCreateTime(globalMatch);
						String p1 = JsonUtils.getString("p1", globalMatch);
						String p2 = JsonUtils.getString("p2", globalMatch);
						// Determine who is winner
						int max_time = PushScheduler.getPushIntervalMinutes();
						// Both players are taken to have played when the match JSON holds a key
						// for each player code named in p1 and p2.
						if (p1 != null && globalMatch.has(p1) && p2 != null && globalMatch.has(p2)) {
							// Both has played
							win = both_score;
						} else if (globalMatch.has(uid)) {
							// The user has played and not the winner, check the time since match creation
							if (create_time != -1 && (StringUtils.nowSeconds() - create_time) > (max_time * 60L)) {
								// The match is finished and this person is winner as he finished
								// the game before the end time
								win = win_score;
							} else {
								win = 0;
							}
						} else {
							// The current user has not played yet
							// Check if the max waiting time to be finished has been reached
							if (create_time != -1 && (StringUtils.nowSeconds() - create_time) > (max_time * 60L)) {
								// The user has lost this match
								win = lost_score;
							} else {
								win = 0;
							}
						}
					}

					// Now show data, a missing match counts as zero points
					int row_score = this_correct_score + this_wrong_score + (win == -1 ? 0 : win);
					totals += row_score;
					// Pending (0) shows "?", missing (-1) shows "-" and any other outcome shows
					// its points.
					ews = win == 0 ?  "?" : (win == -1 ? "-" : "" + win) + "";
					v = createMatchRow(k + "", this_correct_score + "", this_wrong_score + "", ews, row_score + "");
					// If the match is not completed
					if (win == 0) {
						// Only pending rows get this listener; settled rows have no click action.
						v.setOnClickListener(new NotCompletedClickListener());
					}
				} else if (content != null) { 
					// The user has selected it, but has not completed that
					content = BraviTraApp.matchStore.findMatch(match_key);
					v = createMatchRow(k + "", "?", "?", "?", "?");
					v.setTag(content);
					// Set the event data
					if (content != null) { 
						v.setOnClickListener(new ResumeGameClickListener(this));
					} else {
						v.setTag(match_key);
						v.setOnClickListener(new ResumeDialogClickListener(this));
					}
				}
				game_contents_container.addView(v);
			}

			// Add another row
			String ojsr = BaseApplication.getStringOrEmpty(R.string.str_total);
			// A summary row with the sum of all row totals, drawn with its own green border.
			View v = createMatchRow(ojsr, " ", " ", " ", totals + "");
			v.setBackgroundResource(R.drawable.shape_round_border_green_background_transparent);
			game_contents_container.addView(v);

			// Attach the total points
			JsonUtils.putValue(tournamentJson, "total_points", totals);

			daysView = (TextView) alreadySignedView.findViewById(R.id.TxtTournamentRemainDays);
			hoursView = (TextView) alreadySignedView.findViewById(R.id.TxtTournamentRemainHours);
			minutesView = (TextView) alreadySignedView.findViewById(R.id.TxtTournamentRemainMinutes);
			secondsView = (TextView) alreadySignedView.findViewById(R.id.TxtTournamentRemainSeconds);

			String dayStr = BaseApplication.getStringOrEmpty(R.string.str_day);

			actionButton = (Button) alreadySignedView.findViewById(R.id.BtnTournamentStartGame);

			// matchs is non-null here because this branch needs it. Once it holds at least
			// max_matchs keys, the button pushes results, or shows the ranking if the marker is
			// already present.
			if (matchs.length() >= max_matchs) {
				actionButton.setEnabled(true);
				actionButton.setAlpha(1.0f);
				actionButton.setTag(matchs);
				// Is it pushed before? Or it needs to be Push Again?
				if (matchs.has("pushed_to_server")) {
					actionButton.setText(R.string.str_view_ranking);
					actionButton.setOnClickListener(new ViewRankingClickListener(this));
				} else {
					actionButton.setText(R.string.str_push_results);
					actionButton.setOnClickListener(new RetryClickListener(this));
				}
			} else  {
				actionButton.setEnabled(true);
				actionButton.setAlpha(1.0f);
				actionButton.setTag(matchs);
				// With fewer stored matches than required, the same button starts the next game
				// instead.
				actionButton.setOnClickListener(new GameStartClickListener(this));
			}

			// Set the counting
			long serverTime1 = StringUtils.nowSeconds();
			// The countdown target is the finish date with the fixed " 10:10" appended, not
			// finish_time, parsed with the yyyy-MM-dd HH:mm pattern.
			long finish_seconds = StringUtils.parseDateSeconds("yyyy-MM-dd HH:mm",
					(new StringBuilder()).append(tournamentJson == null ? (String) null : JsonUtils.getString("finish", tournamentJson))
					.append(" 10:10").toString());
			long seconds_remaining = finish_seconds - serverTime1;

			// Days
			long days = seconds_remaining / (24 * 60 * 60);
			days = days < 1 ? 0 : days;
			daysView.setText(days + " " + dayStr);
			seconds_remaining = seconds_remaining - days * (24 * 60 * 60);

			// Hours
			long hours = seconds_remaining / (60 * 60);
			hours = hours < 1 ? 0 : hours;
			hoursView.setText(hours + "");
			seconds_remaining = seconds_remaining - hours * (60 * 60);

			// Minutes
			long minutes = seconds_remaining / (60);
			minutes = minutes < 1 ? 0 : minutes;
			minutesView.setText(minutes + "");
			seconds_remaining = seconds_remaining - minutes * (60);

			// Seconds
			secondsView.setText(seconds_remaining + "");

			// Add timer handler
			timerHandler = new Handler();
			timerHandler.postDelayed(ticker, 1000);

			// The holder is cleared first, so it only ever shows one tournament view.
			containerLayout.removeAllViews();
			containerLayout.addView(alreadySignedView);
			containerLayout.setVisibility(View.VISIBLE);
		} else {
			// The user has not signed up yet, so get user to flow
			boolean already_signed = matchs != null;
			View before_signup_view = getInflater().inflate(R.layout.bravitra_fragment_tournaments_view_signup, null);
			ImageView img = (ImageView) before_signup_view.findViewById(R.id.ImgTrophy);

			img.setImageResource(MatchSync.trophyIconFor(tournamentJson));

			// Shall I add prizes?
			if (! tournamentJson.has("text_edited")) {
				StringBuilder first = ViewUtils.newBuilder(ViewUtils.appendResourceText(R.string.str_1st_place_reward,
						new StringBuilder(), " : "));
				StringBuilder second = ViewUtils.newBuilder(ViewUtils.appendResourceText(R.string.str_2nd_place_reward,
						ViewUtils.newBuilder(ViewUtils.appendTwo(first, JsonUtils.getString("1st_prize", tournamentJson), "\n")), " : "));
				StringBuilder third = ViewUtils.newBuilder(ViewUtils.appendResourceText(R.string.str_3rd_place_reward,
						ViewUtils.newBuilder(ViewUtils.appendTwo(second, JsonUtils.getString("2nd_prize", tournamentJson), "\n")), " : "));
				String prizes = ViewUtils.newBuilder(ViewUtils.appendTwo(third, JsonUtils.getString("3rd_prize", tournamentJson), "\n\n"))
						.append(DownloadItemBase.getText(tournamentJson)).toString();
				JsonUtils.putValue(tournamentJson, "text", prizes);
				JsonUtils.putValue(tournamentJson, "text_edited", 1);
			}

			try {
                // View details
                MessagePostView details = new MessagePostView((Activity) getHostContext(), tournamentJson);
                LinearLayout details_container = (LinearLayout) before_signup_view.findViewById(R.id.lin_tournament_view_holder);
                details_container.removeAllViews();
                details_container.addView(details);
            } catch (Exception ignored) {
            } // Must not crash here

            actionButton = (Button) before_signup_view.findViewById(R.id.BtnTournamentSignup);
			// The button stays disabled unless the signup window is open.
			actionButton.setEnabled(false);

			daysView = (TextView) before_signup_view.findViewById(R.id.TxtTournamentRemainDays);
			hoursView = (TextView) before_signup_view.findViewById(R.id.TxtTournamentRemainHours);
			minutesView = (TextView) before_signup_view.findViewById(R.id.TxtTournamentRemainMinutes);
			secondsView = (TextView) before_signup_view.findViewById(R.id.TxtTournamentRemainSeconds);
			String dayStr = BaseApplication.getStringOrEmpty(R.string.str_day);

			long serverTime2 = StringUtils.nowSeconds();
			// Defaults to the signup date. The signup window switches the target to the start date
			// and the progress window switches it to the finish date; when both apply, the later
			// assignment (finish) wins.
			String target_date = ViewUtils.appendTwo(new StringBuilder(),
					tournamentJson == null ? null : JsonUtils.getString("signup", tournamentJson), " 10:10");

			if (in_signup_mode) {
				String ewew = BaseApplication.getStringOrEmpty(R.string.str_remaining_to_end_signup);
				TextView tx = (TextView) before_signup_view.findViewById(R.id.TxtTournamentWaitSign);
				tx.setText(ewew);

				// Count down to the starting time
				target_date = ViewUtils.appendTwo(new StringBuilder(),
						tournamentJson == null ? null : JsonUtils.getString("start", tournamentJson), " 10:10");
				// Set the signup layout text correctly
				actionButton.setAlpha(1.0f);
				actionButton.setEnabled(true);
				// If the user has signed up for this tournament
				if (already_signed) {
					actionButton.setText(R.string.str_already_signed_up);
				}
				// The listener is attached even when the user already signed up; only the label
				// differs.
				actionButton.setOnClickListener(new SignUpClickListener(this));
			}

			if (in_progress_mode) {
				String ewew = BaseApplication.getStringOrEmpty(R.string.str_remaining_to_end);
				TextView tx = (TextView) before_signup_view.findViewById(R.id.TxtTournamentWaitSign);
				tx.setText(ewew);

				target_date = ViewUtils.appendTwo(new StringBuilder(),
						tournamentJson == null ? null : JsonUtils.getString("finish", tournamentJson), " 10:10");
			}

			// The same day, hour, minute and second split as in the in-progress view, using the
			// target chosen above.
			long seconds_remaining = StringUtils.parseDateSeconds("yyyy-MM-dd HH:mm", target_date) - serverTime2;

			// Days
			long days = seconds_remaining / (24 * 60 * 60);
			days = days < 1 ? 0 : days;
			daysView.setText(days + " " + dayStr);
			seconds_remaining = seconds_remaining - days * (24 * 60 * 60);

			// Hours
			long hours = seconds_remaining / (60 * 60);
			hours = hours < 1 ? 0 : hours;
			hoursView.setText(hours + "");
			seconds_remaining = seconds_remaining - hours * (60 * 60);

			// Minutes
			long minutes = seconds_remaining / (60);
			minutes = minutes < 1 ? 0 : minutes;
			minutesView.setText(minutes + "");
			seconds_remaining = seconds_remaining - minutes * (60);

			// Seconds
			secondsView.setText(seconds_remaining + "");

			// Add timer handler
			timerHandler = new Handler();
			timerHandler.postDelayed(ticker, 1000);

			containerLayout.removeAllViews();
			containerLayout.addView(before_signup_view);
			containerLayout.setVisibility(View.VISIBLE);
		}
	} 

	// Creates a view for showing info about a match row
	public final View createMatchRow(String number, String corrects, String wrongs, String win, String total) { 
		View v = getInflater().inflate(R.layout.bravitra_views_tournament_match_details, null);
		// Set table data fields
		TextView tmp = (TextView) v.findViewById(R.id.TxtTournamentDetailRow);
		tmp.setText(number);
		tmp = (TextView) v.findViewById(R.id.TxtTournamentDetailCorrects);
		tmp.setText(corrects);
		tmp = (TextView) v.findViewById(R.id.TxtTournamentDetailWrongs);
		tmp.setText(wrongs);
		tmp = (TextView) v.findViewById(R.id.TxtTournamentDetailWin);
		tmp.setText(win);
		tmp = (TextView) v.findViewById(R.id.TxtTournamentDetailTotal);
		tmp.setText(total);
		return v;
	}

	public final void pushResults() {
		String code = DownloadItemBase.getCode(tournamentJson);
		JSONObject match = MatchSync.loadMatchFile(code);
		// Reads the local match file again instead of the table, so the checks below use what is
		// stored.
		String[] keys = JsonUtils.getKeys(match);

		// Check the needed data if they are set?
		if (keys == null) {
			BaseApplication.showResourceToast( R.string.str_phone_lose_memory_error);
			return;
		}

		// Is data pushed before
		if (match.has("pushed_to_server")) {
			BaseApplication.showResourceToast( R.string.str_already_pushed_data);
			return;
		}

		// Check that all the data is filled
		for(int k = 0; k <= keys.length - 1; k++) {
			JSONObject row = JsonUtils.getJsonObject(keys[k], match);
			if (row == null) {
				BaseApplication.showResourceToast( R.string.str_your_have_not_played_matchs);
				return;
			}

			// Same as before: check these fields if they are not set this row is not played
			if (! row.has("correct") || ! row.has("wrong")) {
				BaseApplication.showResourceToast( R.string.str_your_have_not_played_matchs);
				return;
			}
		}

		// Now that data is completed: submit it to server, Push the results
		int total = JsonUtils.getInt("total_points", tournamentJson);
		JSONObject fields = JsonUtils.putValue(new JSONObject(), "score", "" + total);

		// Make the API url and push data
		String url = InviteApi.buildTournamentUrl("Save/tid:" + code);
		
		// The host activity gets the tournament code before the request starts, and gets the
		// pushed state in the callback.
		getHostActivity().tournamentId = code;

		RequestTask t = ApiClientBase.createTaskWithCallback(new ContextCallback(getHostContext()) { 

			@Override
			public void onText(String json) {
				// Check result of the data post operation?
				JSONObject rtn = ApiClientBase.parseJsonObject(json);
				// A response with either "success" or "score" counts as accepted; anything else,
				// including unparseable text, shows the failure toast.
				if (rtn != null && (rtn.has("success") || rtn.has("score"))) { 
					// Set as pushed
					getHostActivity().pushState = "pushed_to_server";
					getHostActivity().setFlag("true", true);

					// Refresh this view
					loadTournaments(true);
				} else {
					BaseApplication.showResourceToast( R.string.str_result_pushing_failed);
				}
			}

			@Override
			public void onBytes(byte[] bytes) {
			}
		});
		t.httpMethod = "POST";
		t.setFormData(fields);
		// The task gets its own loading dialog and sends the score as a POST form.
		t.progressDialog = new LoadingDialog(getHostContext());
		t.execute(url);
	}

	@Override
	public final app.messenger.MessagePostView decoratePostView(app.messenger.MessagePostView item) {
		return item;
	}

	@Override
	public final void onBeforeRefresh() {
		// Must not be used here
	}

	@Override
	public final void openChat(JSONObject paramJSONObject) {
		// Must not be used here
	}

	@Override
	public final app.messenger.MessagePostView createPostView(JSONObject postJson) {
		// Returns null, because no post views are built through this path.
		return null;
	}

	@Override
	public final Runnable createReloadTask() {
		// The periodic reload skips the loading dialog and keeps the one-minute throttle in
		// loadTournaments.
		return new Runnable() {
			@Override
			public void run() {
				// Reload the content
				loadTournaments(false);
			}
		};
	}

	// Init tournament end values
	public final void showFinishedTournament() {
		View endView = getInflater().inflate(R.layout.bravitra_fragment_tournaments_view_finished, null);

		// Get components
		final LinearLayout lt = (LinearLayout) endView.findViewById(R.id.linTournamentTimer);
		final ImageView img = (ImageView) endView.findViewById(R.id.ImgTrophy);

		// The trophy image is set one second later on the main handler, reading tournamentJson at
		// that moment.
		DeviceUtils.mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				int tid = MatchSync.trophyIconFor(tournamentJson);
				img.setImageResource(tid);
			}
		}, 1000);

		// Shall I add prizes?
		if (! tournamentJson.has("text_edited")) {
			StringBuilder first = ViewUtils.newBuilder(ViewUtils.appendResourceText(R.string.str_1st_place_reward,
					new StringBuilder(), " : "));
			StringBuilder second = ViewUtils.newBuilder(ViewUtils.appendResourceText(R.string.str_2nd_place_reward,
					ViewUtils.newBuilder(ViewUtils.appendTwo(first, JsonUtils.getString("1st_prize", tournamentJson), "\n")), " : "));
			StringBuilder third = ViewUtils.newBuilder(ViewUtils.appendResourceText(R.string.str_3rd_place_reward,
					ViewUtils.newBuilder(ViewUtils.appendTwo(second, JsonUtils.getString("2nd_prize", tournamentJson), "\n")), " : "));
			String prizes = ViewUtils.newBuilder(ViewUtils.appendTwo(third, JsonUtils.getString("3rd_prize", tournamentJson), "\n\n"))
					.append(DownloadItemBase.getText(tournamentJson)).toString();
			JsonUtils.putValue(tournamentJson, "text", prizes);
			JsonUtils.putValue(tournamentJson, "text_edited", 1);
		}

		try {
            // View details
            MessagePostView details = new MessagePostView((Activity) getHostContext(), tournamentJson);
            LinearLayout details_container = (LinearLayout) endView.findViewById(R.id.lin_tournament_details);
            details_container.removeAllViews();
            details_container.addView(details);
        } catch (Exception ignored) {
        } // Must not crash here

        ((ImageView) endView.findViewById(R.id.img_show_tournament_details)).setOnClickListener(new ToggleDetailsClickListener());

		// Set a time counter
		daysView = (TextView) endView.findViewById(R.id.TxtTournamentRemainDays);
		hoursView = (TextView) endView.findViewById(R.id.TxtTournamentRemainHours);
		minutesView = (TextView) endView.findViewById(R.id.TxtTournamentRemainMinutes);
		secondsView = (TextView) endView.findViewById(R.id.TxtTournamentRemainSeconds);

		String dayStr = BaseApplication.getStringOrEmpty(R.string.str_day);
		// The same finish-date target and split as the in-progress view.
		long serverTime = StringUtils.nowSeconds();
		long finish_time = StringUtils.parseDateSeconds("yyyy-MM-dd HH:mm",
				(new StringBuilder()).append(tournamentJson != null ? JsonUtils.getString("finish", tournamentJson) : (String) null)
				.append(" 10:10").toString());
		long seconds_remaining = finish_time - serverTime;

		long days, hours, minutes, seconds;

		// Days
		days = seconds_remaining / (24 * 60 * 60);
		if (days < 1) days = 0;
		daysView.setText(days + " " + dayStr);
		seconds_remaining = seconds_remaining - days * (24 * 60 * 60);

		// Hours
		hours = seconds_remaining / (60 * 60);
		hours = hours < 1 ? 0 : hours;
		hoursView.setText(hours + "");
		seconds_remaining = seconds_remaining - hours * (60 * 60);

		// Minutes
		minutes = seconds_remaining / (60);
		minutes = minutes < 1 ? 0 : minutes;
		minutesView.setText(minutes + "");
		seconds_remaining = seconds_remaining - minutes * (60);

		// Seconds
		seconds = seconds_remaining;
		secondsView.setText(seconds_remaining + "");

		// Tournament finished, so hide the timer
		if (days <= 0 && hours <= 0 && minutes <= 0 && seconds <= 0) {
			lt.setVisibility(View.GONE);
		} else {
			lt.setVisibility(View.VISIBLE);
			// Add timer handler
			timerHandler = new Handler();
			timerHandler.postDelayed(ticker, 1000);
		}

		// Add results to list
		LinearLayout result_holder = (LinearLayout) endView.findViewById(R.id.lin_tournament_top_players_holder);
		result_holder.removeAllViews();

		// Show results
		JSONObject result = JsonUtils.getJsonObject("results", tournamentJson);
		String[] keys = JsonUtils.getKeys(result);

		// A missing "results" object, or one with no keys, shows a transparent "no results" view
		// instead of the ranking.
		if (result == null || keys == null) {
			View noPost = UiHelper.createNoPostErrorView(getHostContext(),"",
					BaseApplication.getStringOrEmpty(R.string.str_no_results_found));
			noPost.setBackgroundResource(android.R.color.transparent);
			result_holder.addView(noPost);
		} else {
			// Rows follow the key order of "results". Each key is a user code, used to load the
			// profile, and its value is shown as that user's points.
			for(int k = 0; k <= keys.length - 1; k++) {
				// Get user information and attach to the views
				JSONObject profile = RaldaLiaApp.profileModel.getProfileOf(keys[k]);

				View child = getInflater().inflate(R.layout.bravitra_pattern_user_point_viewer, null);
				TextView tx = (TextView) child.findViewById(R.id.TxtUserName);
				TextView ps = (TextView) child.findViewById(R.id.TxtUserPoints);
				ImageView img1 = (ImageView) child.findViewById(R.id.ImgUserProfile);

				// Update profile name and person image
				RaldaLiaApp.profileModel.showName(profile, tx);
                RaldaLiaApp.profileModel.loadPicture(profile, img1, null);

                // Update the points
                ps.setText(JsonUtils.getString(keys[k], result));

				result_holder.addView(child);
			}
		}

		// The finished view replaces whatever the holder showed before.
		containerLayout.removeAllViews();
		containerLayout.addView(endView);
		containerLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onPostUpdated(JSONObject result, JSONObject pushResult) {
		// Must not be used here
	}

	@Override
	public final void onPostSent(JSONObject pushResult) {
		// Must not be used here
	}

	@Override
	public final void bindReplyHeader(TextView seconds, TextView minutes, JSONObject item) {
		// Must not be used here
	}
}
