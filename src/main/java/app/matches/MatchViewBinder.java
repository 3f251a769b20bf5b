/*
 * Fills one match list row from a stored match JSON: both players' names and pictures, finish
 * markers, winner flags, per-player counts and the creation date. Each player's stats sit in the
 * match JSON under that player's own code as key. The opponent's picture gets a
 * MatchStatsClickListener, which reads the opponent code from the view's tag, and a one-time win
 * or loss flag per match is kept in shared preferences.
 */
package app.matches;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.RaldaLiaApp;
import app.config.DownloadItemBase;
import app.paths.BaseApplication;
import app.profile.UserSession;
import app.json.JsonUtils;

import ir.apgol.sidaassistant.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MatchViewBinder {

    /**
     * Returns matchView unchanged when the layout has no TxtMatchName, null when code, p1 or p2 is
     * missing, and the bound view otherwise, so a caller has to expect null.
     */
    public static View bindMatchView(View matchView, String resourceName, JSONObject jsonMatch) {
        final TextView   TxtMatchName = matchView.findViewById(R.id.TxtMatchName);
        if (TxtMatchName == null) return matchView;
        TxtMatchName.setText(resourceName);

        // Match Items - P1, P2
        final View Inc_Vs_P1 = matchView.findViewById(R.id.inc_vs_p1);
        final View Inc_Vs_P2 = matchView.findViewById(R.id.inc_vs_p2);
        final String myCode  = JsonUtils.getString("code", jsonMatch);
        final String myP1    = JsonUtils.getString("p1"  , jsonMatch);
        final String myP2    = JsonUtils.getString("p2"  , jsonMatch);
        // Stats objects are looked up with the player codes as keys; a player with no entry yet
        // stays null and is treated below as not finished.
        final JSONObject jsonP1Stats = JsonUtils.getJsonObject(myP1, jsonMatch);
        final JSONObject jsonP2Stats = JsonUtils.getJsonObject(myP2, jsonMatch);

        final boolean matchIsCorrupted = (myP1 == null || myP2 == null || myCode == null);

        // Match View Failed to Load ------------------------------------------------------------
        if (matchIsCorrupted) return null;

        // List-Items - Setup and initiate ------------------------------------------------------
        matchView.setTag(myCode);
        // The row and both player blocks carry the match code as their tag.
        Inc_Vs_P1.setTag(myCode);
        Inc_Vs_P2.setTag(myCode);

        // Profile pictures of both players
        final ImageView imgP1 = Inc_Vs_P1.findViewById(R.id.ImgUserProfile);
        final ImageView imgP2 = Inc_Vs_P2.findViewById(R.id.ImgUserProfile);

        UserSession profileSession = RaldaLiaApp.profileModel;
        profileSession.loadPictureFor(myP1, imgP1, null);
        profileSession.loadPictureFor(myP2, imgP2, null);

        imgP1.setTag(myP1);
        imgP2.setTag(myP2);
        // Only the opponent's picture opens the stats dialog
        final boolean iAmP1 = myP1.equals( profileSession.getUserCode() );
        // If the current user is p1 the opponent is p2; in every other case, including a user who
        // is neither player, p1 is taken as the opponent. Its code goes into the tag because
        // MatchStatsClickListener reads it from there.
        final ImageView imgOpponent = iAmP1 ? imgP2 : imgP1;
        ( imgOpponent ).setTag( iAmP1 ?   myP2  : myP1 );
        (imgOpponent).setOnClickListener(new MatchStatsClickListener());

        // Match Users Names
        final TextView TxtUserName_P1 = Inc_Vs_P1.findViewById(R.id.TxtUserName);
        final TextView TxtUserName_P2 = Inc_Vs_P2.findViewById(R.id.TxtUserName);
        TxtUserName_P1.setText(profileSession.getDisplayName(myP1));
        TxtUserName_P2.setText(profileSession.getDisplayName(myP2));

        // Match Stats
        final ImageView imgP1_Finish = matchView.findViewById(R.id.ImgP1_Stat_Finish);
        final ImageView imgP2_Finish = ( matchView.findViewById(R.id.ImgP2_Stat_Finish) );

        // A finish marker is drawn only for a player whose stats entry exists.
        if (jsonP1Stats != null) imgP1_Finish.setBackgroundResource(R.drawable.shape_circle_bordered_darkgreen_8dp_background_white);
        if (jsonP2Stats != null) imgP2_Finish.setBackgroundResource(R.drawable.shape_circle_bordered_darkgreen_8dp_background_white);

        // Winner Flags on Profiles
        final ImageView imgP1_Won = matchView.findViewById(R.id.ImgP1_Stat_Won);
        final ImageView imgP2_Won = matchView.findViewById(R.id.ImgP2_Stat_Won);
        // Both winner flags start hidden, so none shows unless the checks below turn one on.
        imgP1_Won.setVisibility(View.GONE);
        imgP2_Won.setVisibility(View.GONE);

        // Check for Winner : Display
        final String winner = JsonUtils.getString("winner", jsonMatch);
        // Winner equal to p1 gives a green flag on p1 only, equal to p2 a green flag on p2 only;
        // any other non-null value makes both flags orange and visible.
        if (winner != null) {
            if (winner.equals(myP1)) {
                imgP1_Won.setBackgroundResource(R.drawable.shape_circle_bordered_darkgreen_8dp_background_white);
                imgP1_Won.setVisibility(View.VISIBLE);
            }
            else {
                if (winner.equals(myP2))
                    imgP2_Won.setBackgroundResource(R.drawable.shape_circle_bordered_darkgreen_8dp_background_white);
                else {
                    imgP1_Won.setBackgroundResource(R.drawable.shape_circle_bordered_darkorange_8dp_background_white);
                    imgP2_Won.setBackgroundResource(R.drawable.shape_circle_bordered_darkorange_8dp_background_white);
                    imgP1_Won.setVisibility(View.VISIBLE);
                }

                // Reached both when p2 won and when the winner matches neither player.
                imgP2_Won.setVisibility(View.VISIBLE);
            }

        }

        // Saving winner
        if (winner != null) {

            // -1 means no state is saved yet; once saved, as 1 when the current user is the winner
            // and 0 otherwise, it is never overwritten here, so a later bind with a changed winner
            // keeps the first value.
            final int prefHasWinner = BaseApplication.preferences.getInt(myCode + "_WIN_STATE", -1);
            if (prefHasWinner == -1) {
                if (winner.equals(profileSession.getUserCode()))
                    BaseApplication.savePreferenceInt(myCode + "_WIN_STATE", 1);
                else BaseApplication.savePreferenceInt(myCode + "_WIN_STATE", 0);
            }

        }

        // Hide match stats holder
        final LinearLayout matchStats = matchView.findViewById(R.id.LinMatchStatsHolder);
        // The stats holder is hidden for every row, while the stat text views are still filled
        // below.
        matchStats.setVisibility(View.GONE);

        // ListView->MatchList : Handle and set stats value for each user
        if (jsonP1Stats != null) {
            final TextView TxtP1_Counts = matchView.findViewById(R.id.TxtP1_Counts);
            // Each stat is read as a string and parsed; a missing or non-numeric value throws and
            // is ignored, and a negative one is skipped, so the text view keeps its previous text.
            // For example, count "12" shows 12.
            try { final int p1CountQuestions = Integer.parseInt(JsonUtils.getString("count", jsonP1Stats));
                if (p1CountQuestions > -1)
                    TxtP1_Counts .setText(""+p1CountQuestions);
            } catch (Exception err) {}

            final TextView TxtP1_Corrects = matchView.findViewById(R.id.TxtP1_Corrects);
            try { final int p1CountCorrects = Integer.parseInt(JsonUtils.getString("correct", jsonP1Stats));
                if (p1CountCorrects > -1)
                    TxtP1_Corrects.setText(""+p1CountCorrects);
            } catch (Exception err) {}

            final TextView TxtP1_Wrongs = matchView.findViewById(R.id.TxtP1_Wrongs);
            try { final int p1CountWrongs = Integer.parseInt(JsonUtils.getString("wrong", jsonP1Stats));
                if (p1CountWrongs > -1)
                    TxtP1_Wrongs  .setText(""+p1CountWrongs);
            } catch (Exception err) {}

            final TextView TxtP1_Points = matchView.findViewById(R.id.TxtP1_Points);
            try { final int p1Points = Integer.parseInt(JsonUtils.getString("points", jsonP1Stats));
                if (p1Points > -1)
                    TxtP1_Points .setText(""+p1Points);
            } catch (Exception err) {}

        }

        // Same parsing and skipping rules as for p1.
        if (jsonP2Stats != null) {
            final TextView TxtP2_Counts   = matchView.findViewById(R.id.TxtP2_Counts);
            try { final int p2CountQuestions = Integer.parseInt(JsonUtils.getString("count", jsonP2Stats));
                if (p2CountQuestions > -1)
                    TxtP2_Counts .setText(""+p2CountQuestions);
            } catch (Exception err) {}

            final TextView TxtP2_Corrects = matchView.findViewById(R.id.TxtP2_Corrects);
            try { final int p2CountCorrects = Integer.parseInt(JsonUtils.getString("correct", jsonP2Stats));
                if (p2CountCorrects > -1)
                    TxtP2_Corrects.setText(""+p2CountCorrects);
            } catch (Exception err) {}

            final TextView TxtP2_Wrongs  = matchView.findViewById(R.id.TxtP2_Wrongs);
            try { final int p2CountWrongs = Integer.parseInt(JsonUtils.getString("wrong", jsonP2Stats));
                if (p2CountWrongs > -1)
                    TxtP2_Wrongs  .setText(""+p2CountWrongs);
            } catch (Exception err) {}

            final TextView TxtP2_Points   = matchView.findViewById(R.id.TxtP2_Points);
            try { final int p2Points = Integer.parseInt(JsonUtils.getString("points", jsonP2Stats));
                if (p2Points > -1)
                    TxtP2_Points .setText(""+p2Points);
            } catch (Exception err) {}

        }

        // Match Date Create
        final long   itemCreateDate = DownloadItemBase.getCreateTime(jsonMatch);
        // The create time is in seconds, so it is multiplied by 1000 for Date; SimpleDateFormat
        // then uses the default locale and time zone.
        final Date   itemDate       = new Date(itemCreateDate*1000);
        final DateFormat formatter  = new SimpleDateFormat("yyyy/MM/dd  HH:mm");

        ((TextView)matchView.findViewById(R.id.TxtMatchDate)).setText(formatter.format(itemDate).toString());

        return matchView;
    }
}
