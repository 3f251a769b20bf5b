/*
 * Adds game-versus features to the contacts screen. onCreate installs a ContactsChallengeCallback,
 * which requests head-to-head stats for a chosen contact. ContactsStatsCallback stores the reply
 * in the static VsStatsFragment.opponentStats and shows a new VsStatsFragment. That fragment's
 * bindViews reads the static field to fill both player panels, the win/draw/loss counts and a
 * summary line. Its buttons carry the opponent code as their tag, which GoChatClickListener and
 * GameInviteClickListener read to open a chat or send a game invite.
 */
package quavotec.activities;

import app.json.JsonUtils;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.config.RaldaLiaApp;
import app.config.BaseFragment;
import app.config.DownloadItemBase;
import app.paths.BaseApplication;
import app.profile.UserSession;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public class Contacts extends raldalia.activities.Contacts
{

	/**
	 * Side-by-side panel of the current user and an opponent; all its opponent data comes from
	 * opponentStats, which must be set before the layout is inflated.
	 */
	public static class VsStatsFragment extends BaseFragment
    {
        public VsStatsFragment()
        {
            super();
        }
        /**
         * Writes the stats into the shared static field, so this also changes what every later
         * instance shows.
         */
        public VsStatsFragment(JSONObject stats)
        {
            super();
            opponentStats=stats;
        }

        @Override
        public int getLayoutId()
        {
            return R.layout.bravitra_view_gamer_vs_stats;
        }
        @Override
        public final void onLayoutInflated()
        {
            // Binding happens only after inflation, since every view is looked up from the
            // inflated root.
            bindViews(getView2());
        }

        public void bindViews(View filterview)
        {
            // Both profile blocks include the same layout, so identical ids are resolved inside
            // each block to tell player one from player two.
            View p1profile = filterview.findViewById(R.id.IncP1Profile);
            View p2profile = filterview.findViewById(R.id.IncP2Profile);
            profileProgress = (ProgressBar)p1profile.findViewById(R.id.PrgProfileImageDownload);
            profileImage = (ImageView)p1profile.findViewById(R.id.ImgUserProfile);
            profileName = (TextView)p1profile.findViewById(R.id.TxtUserName);
            UserSession userinfomodel = RaldaLiaApp.profileModel;
            ImageView userprofilepicture = profileImage;
            ProgressBar progressdownload = profileProgress;
            // Passes both the image view and its progress bar to the session, which loads the
            // current user's picture into them.
            userinfomodel.loadCurrentPicture(userprofilepicture, progressdownload);
            TextView profilename = profileName;
            String username = userinfomodel.getGuestName();
            profilename.setText(username);
            profileProvince = (TextView)filterview.findViewById(R.id.TxtP1Province);
            Object provincevalue = userinfomodel.getProfileField("province");
            // A missing province falls back to the country name string resource.
            String provincetext = (provincevalue == null ? BaseApplication.getStringOrEmpty(R.string.str_country_iran) : provincevalue)
                    .toString();
            // Province names are cut to 30 characters
            profileProvince.setText(provincetext.length() >= 30 ? provincetext.substring(0, 30) : provincetext);
            opponentProgress = (ProgressBar)p2profile.findViewById(R.id.PrgProfileImageDownload);
            opponentImage = (ImageView)p2profile.findViewById(R.id.ImgUserProfile);
            opponentName = (TextView)p2profile.findViewById(R.id.TxtUserName);

            TextView wincompare_sign = (TextView)filterview.findViewById(R.id.TxtSignWinsCompare);
            TextView draws_compare_sign = (TextView)filterview.findViewById(R.id.TxtSignDrawsCompare);
            TextView losts_compare_sign = (TextView)filterview.findViewById(R.id.TxtSignLostsCompare);

            myWins = (TextView)filterview.findViewById(R.id.TxtMyWins);
            myDraws = (TextView)filterview.findViewById(R.id.TxtMyDraws);
            myLosts = (TextView)filterview.findViewById(R.id.TxtMyLosts);
            TextView versusvalue = vsStateText = (TextView)filterview.findViewById(R.id.TxtVsState);

            // Without stats, none of the opponent views or buttons are filled; only an error
            // message is shown in the state line.
            JSONObject opponentStats2 = opponentStats;
            if (opponentStats2 != null)
            {
                // The opponent's code comes from the "opponent" object inside the stats and drives
                // the profile lookup, the picture and both button tags.
                String opponent_code = DownloadItemBase.getCode(JsonUtils.getJsonObject("opponent", opponentStats2));

                JSONObject opponent_profile = userinfomodel.getProfileOf(opponent_code);

                userinfomodel.loadPictureFor(opponent_code, opponentImage, opponentProgress);

                TextView opponentname = opponentName;
                String name = UserSession.extractNameOrDefault(opponent_profile);
                opponentname.setText(name);

                opponentProvince = (TextView)filterview.findViewById(R.id.TxtP2Province);
                Object provinceremotevalue = JsonUtils.getValue("province", opponent_profile);
                String provinceremotetext = (provinceremotevalue == null ? BaseApplication.getStringOrEmpty(R.string.str_country_iran) : provinceremotevalue)
                        .toString();
                // Applies the same 30-character cut as the own province: a 35-character name keeps
                // only its first 30 characters.
                opponentProvince.setText(provinceremotetext.length() >= 30 ? provinceremotetext.substring(0, 30) : provinceremotetext);


                String wins_text = JsonUtils.getString("wins", opponentStats);
                String draws_text = JsonUtils.getString("draws", opponentStats);
                String losts_text = JsonUtils.getString("losts", opponentStats);

                int winscount = StringUtils.parseIntSafe(wins_text);
                int drawscount = StringUtils.parseIntSafe(draws_text);
                int lostscount = StringUtils.parseIntSafe(losts_text);

                myWins.setText("" + winscount);
                myDraws.setText("" + drawscount);
                myLosts.setText("" + lostscount);


                String vsstatetext = "";
                int vsstatecolor = R.color.blue_navy;

                // All three counts at or below zero mean no game yet; in this case the text colour
                // stays as the layout set it, because setTextColor is only called in the else
                // branch.
                if (winscount <= 0 && drawscount <= 0 && lostscount <= 0)
                    vsstatetext=BaseApplication.getStringOrEmpty(R.string.str_game_not_played_yet);
                else
                {
                    // Equal wins and losses count as a tie regardless of draws, so 2 wins, 3 draws
                    // and 2 losses show the drawing text in navy.
                    if (winscount == lostscount)
                    {
                        vsstatetext=BaseApplication.getStringOrEmpty(R.string.str_game_drawing);
                        vsstatecolor=R.color.blue_navy;
                    }
                    else
                    {
                        if (winscount > lostscount)
                        {
                            // The lead is the difference: 5 wins and 2 losses show "3 " followed
                            // by the winning text in green, and the reverse shows 3 with the
                            // losing text in red.
                            vsstatetext=((new StringBuilder()).append(winscount - lostscount).append(" ")).append(BaseApplication.getStringOrEmpty(R.string.str_game_are_winning)).toString();
                            vsstatecolor=R.color.green_full;
                        }
                        else
                        {
                            vsstatetext=((new StringBuilder()).append(lostscount - winscount).append(" ")).append(BaseApplication.getStringOrEmpty(R.string.str_game_are_losing)).toString();
                            vsstatecolor=R.color.red_light;
                        }
                    }

                    versusvalue.setTextColor(BaseApplication.getColorValue(vsstatecolor));
                }

                versusvalue.setText(vsstatetext);

                goChatButton = (Button)filterview.findViewById(R.id.btnGoChat);
                // The tag is the only way the click listeners learn whom to chat with or invite.
                goChatButton.setTag(opponent_code);
                goChatButton.setOnClickListener(new GoChatClickListener());
                sendInviteButton = (Button)filterview.findViewById(R.id.btnSendGameInvite);
                sendInviteButton.setTag(opponent_code);
                sendInviteButton.setOnClickListener(new GameInviteClickListener());
            } else
            {
                versusvalue.setText(R.string.str_information_finding_error);
            }
        }

        // Fields
        public TextView myLosts;
        public TextView myDraws;
        public TextView myWins;
        public TextView opponentProvince;
        public TextView opponentName;
        public ImageView opponentImage;
        public ProgressBar opponentProgress;
        public TextView profileProvince;
        public TextView profileName;
        public ImageView profileImage;
        public ProgressBar profileProgress;
        public TextView vsStateText;
        public Button sendInviteButton;
        public Button goChatButton;
        /**
         * Static and shared by every instance; ContactsStatsCallback sets it before creating the
         * fragment with the no-argument constructor.
         */
        public static JSONObject opponentStats = null;
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        // The same activity serves as both owner and context of the callback that fetches versus
        // stats.
        contactCallback = new ContactsChallengeCallback(this,this);
    }

    @Override
    public final PopupMenu createItemMenu(View listItem){
        PopupMenu popupmenu = new PopupMenu(this, listItem);
        popupmenu.setGravity(Gravity.LEFT);
        popupmenu.inflate(R.menu.contacts_actions);
        // Each contact row gets its own popup, whose listener receives the row view it was opened
        // from.
        popupmenu.setOnMenuItemClickListener(new handlers.ContactMenuListener(this, listItem));
        return popupmenu;
    }

    public static final int requestMode=0;
}
