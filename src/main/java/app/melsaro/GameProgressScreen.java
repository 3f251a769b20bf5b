/*
 * Abstract game fragment whose inflateContent() first inflates through the superclass, then looks
 * up the stats, countdown, points, timer and start-button views of the game progress layout. The
 * method is declared final, so subclasses keep this inflation order and customize elsewhere.
 */
package app.melsaro;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.apgol.sidaassistant.R;

public abstract class GameProgressScreen extends GameFragmentBase {

    @Override
    public final void inflateContent(int viewId) {
        // The superclass inflation has to run first because the lookups below search the inflated
        // layout. Each cast assumes its id resolves to the named widget type.
        super.inflateContent(viewId);

        TextView txtActionProgressCount = (TextView) findViewByIdCompat(R.id.txt_action_progress_count);
        TextView txtActionProgressCorrects = (TextView) findViewByIdCompat(R.id.txt_action_progress_corrects);
        TextView txtActionProgressWrongs = (TextView) findViewByIdCompat(R.id.txt_action_progress_wrongs);
        TextView txtActionProgressPoints = (TextView) findViewByIdCompat(R.id.txt_action_progress_points);
        RelativeLayout RelGameProgressHolder = (RelativeLayout) findViewByIdCompat(R.id.RelGameProgressHolder);
        findViewByIdCompat(R.id.IncGameStatsHolder);
        RelativeLayout RelGameCounDownHolder = (RelativeLayout) findViewByIdCompat(R.id.RelGameCounDownHolder);
        TextView TxtGameStartCountDown = (TextView) findViewByIdCompat(R.id.TxtGameStartCountDown);
        RelativeLayout RelPointsHolderContainer = (RelativeLayout) findViewByIdCompat(R.id.RelPointsHolderContainer);
        ProgressBar PrgGameTimer = (ProgressBar) findViewByIdCompat(R.id.PrgGameTimer);
        Button btnStartSingleGame = (Button) findViewByIdCompat(R.id.btnStartSingleGame);
        Button btnStartSingleGameReplay = (Button) findViewByIdCompat(R.id.btnStartSingleGameReplay);
        Button btnStartStrangerGame = (Button) findViewByIdCompat(R.id.btnStartStrangerGame);
    }
}
