/*
 * Lists the current user's friendly game invitations in three tabs: offers, invites created in the
 * last 900 seconds, and older invites. Each load method builds a SQL where clause for the current
 * game account and queries the sync model's chat records. It drops rows that fail isShowableInvite
 * and fills its ListView with an InvitesAdapter, whose bindInviteView draws each row's status and
 * buttons. A broadcast receiver, registered in onResume and removed in onPause, redraws visible
 * rows or reloads lists when records sync. It can also start a 20-second wait for the opponent
 * that ends by opening the match. Static helpers send a new invite.
 */
package app.melsaro;

import raldalia.activities.Contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.json.JSONObject;

import ir.apgol.sidaassistant.R;

import app.matches.BraviTraApp;
import app.matches.GameAccount;
import app.matches.InviteApi;
import app.sida.ui.UiHelper;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.config.RaldaLiaApp;
import app.config.DownloadItemBase;
import app.profile.UserSession;
import app.storage.ContextCallback;
import app.storage.LoadingDialog;
import app.storage.StringUtils;
import androidx.fragment.app.FragmentActivity;
import app.config.BaseFragment;
import app.json.JsonUtils;

@SuppressWarnings({"deprecation", "WeakerAccess", "unused", "CanBeFinal", "ConstantConditions", "FieldCanBeLocal"})
public class FriendlyOffersFragment extends BaseFragment
{
    // Set in onLayoutInflated; setTabTitle reads this host's tab widget, so no load method may run
    // before it is assigned.
    public TabHost tabHost;

    public ListView offersList;
    public ListView invitesList;
    public ListView expiredList;
    // Holders of the load-more images; each is shown only while its list has at least pageSize
    // rows.
    public RelativeLayout invitesLoadHolder, expiredLoadHolder;

    // Page size for the invites and expired queries, and the row count at which a load-more holder
    // appears; the offers list is not paged.
    public final int pageSize = 5;

    // Id that waitForOpponentReply is polling for; non-null means a wait is running, and any
    // further wait is refused. Static, so it is shared by all instances.
    public static String pendingInviteId = null;
    // Compared with pendingInviteId on each wait tick; equal values end the wait and open the
    // match. Reset to null when a wait starts and when it ends.
    public static String pendingReplyId = null;

    // Non-null only between onResume and onPause.
    public BroadcastReceiver syncReceiver = null;

    // Decides whether a record is listed. Null records and records without a code are rejected
    // with no side effect. Records with "execute" are hidden but kept. Any other hidden record is
    // passed to syncModel.removeChat, so each load method also prunes the store as it filters.
    // Example: a record that is canceled, written by another user and canceled by this user is
    // removed and returns false.
    public static boolean isShowableInvite(JSONObject invite)
    {
        final String idInvite = DownloadItemBase.getCode(invite);
        if(invite == null  || idInvite == null){return false;}

        // Only records without "deleted" can be shown; a deleted record goes straight to removal.
        if(invite.has("deleted") == false)
        {
            // An executed invite is hidden here, but its record is left in place.
            if(invite.has("execute")){return false;}
            if(invite.has("canceled") == false){return true;}

            // A canceled invite stays listed unless the current user wrote or canceled it.
            final String writer = DownloadItemBase.getWriter(invite);
            if((writer == null) || (writer.equals(RaldaLiaApp.profileModel.getUserCode()) == false))
            {
                final String canceler = JsonUtils.getString("canceled", invite);
                if((canceler == null) || (canceler.equals(RaldaLiaApp.profileModel.getUserCode()) == false)){return true;}
            }
        }

        // Reached for deleted records and for canceled ones that this user wrote or canceled.
        RaldaLiaApp.syncModel.removeChat(idInvite);
        return false;
    }
    // Maps a record to one of eight status words; the first matching test wins, in the order
    // expired, canceled, deleted, rejected, accepted, received, sent, then sending. Age beats
    // every flag: a record created 901 seconds ago reads "expired" even if it has "accepted",
    // while one exactly 900 seconds old does not. A null record reads "sending".
    public static String getInviteStatus(JSONObject invite)
    {
        if(null == invite){return "sending";}
        final long timeDiff = (DeviceUtils.currentTimeSeconds() - DownloadItemBase.getCreateTime(invite));

        return ((invite.has("expired") == true) || (timeDiff > 900)) ? "expired" : invite.has("canceled") ? "canceled" : invite.has("deleted") ? "deleted" : invite.has("rejected") ? "rejected" : invite.has("accepted") ? "accepted" : invite.has("received") ? "received" : invite.has("sent") ? "sent" : "sending";
    }

    // Fills tab 0 with chats whose discussion is not this user's code, limited to the current
    // account's category and with no LIMIT text. When the query returns null, the list gets a
    // one-row placeholder and the title carries no count. Otherwise the title counts only rows
    // that passed isShowableInvite: for example, 6 records with 2 hidden gives "My Offers(4)".
    public final void loadMyOffers()
    {
        String where = "`_discussion`!='"+RaldaLiaApp.profileModel.getUserCode()+"'";
        where = where+" AND "+RaldaLiaApp.syncModel.database.categoryWhere(BraviTraApp.currentUser.label);

        final JSONObject[] offers = RaldaLiaApp.syncModel.queryChats(where, null);
        final String title;

        if(null == offers)
        {
            final ArrayAdapter<String> adapter = UiHelper.createCenteredListAdapter(getHostActivity());
            adapter.add(BaseApplication.getStringOrEmpty(R.string.str_online_games_not_have));
            offersList.setAdapter(adapter);
            title = "My Offers";
        }
        else
        {
            final InvitesAdapter adapter = new InvitesAdapter(getHostActivity());
            // Mode 1 makes bindInviteView show the discussion user's profile and the sender-side
            // buttons.
            adapter.listMode = 1;

            for(JSONObject offer : offers)
            {
                if(isShowableInvite(offer) == false){continue;}
                adapter.add(offer);
            }

            offersList.setAdapter(adapter);
            title = "My Offers("+adapter.getCount()+")";
        }

        setTabTitle(title, 0);
    }
    // Fills tab 1 with this user's discussion chats created within the last 900 seconds, oldest
    // edit first, one page of pageSize at a time. Called with false to replace the list, and with
    // true from the load-more image to append the next page.
    public final void loadInvites(boolean loadMore)
    {
        String where = RaldaLiaApp.syncModel.database.discussionWhere(RaldaLiaApp.profileModel.getUserCode());
        where = where+" AND "+RaldaLiaApp.syncModel.database.categoryWhere(BraviTraApp.currentUser.label);
        where = where+" AND `_create`>='"+(DeviceUtils.currentTimeSeconds() - 900L)+"'"+" ORDER BY `_edit`";

        // The offset is the current row count, e.g. 5 rows on screen gives "LIMIT 5 OFFSET 5". On
        // load more the fetched page is appended to the current adapter.
        final String limitCondition = "LIMIT "+pageSize+(loadMore ? " OFFSET "+invitesList.getCount() : "");
        // Cut-off is now minus 900 seconds: at 10000 only rows with _create >= 9100 match. The
        // same cut-off splits this tab from the expired one.
        final JSONObject[] invitations = RaldaLiaApp.syncModel.queryChats(where, limitCondition);
        final String title;

        if(null == invitations)
        {
            // A load more past the last row keeps the rows shown.
            if(loadMore){invitesLoadHolder.setVisibility(View.GONE); return;}

            final ArrayAdapter<String> adapter = UiHelper.createCenteredListAdapter(getHostActivity());
            adapter.add(BaseApplication.getStringOrEmpty(R.string.str_online_games_not_have));
            invitesList.setAdapter(adapter);
            title = "Invites";
        }
        else
        {
            // On load more the existing InvitesAdapter is kept, so the new page goes below the
            // current rows. A fresh load, or a list still showing the placeholder, starts a new
            // adapter.
            final InvitesAdapter adapter = (loadMore && (invitesList.getAdapter() instanceof InvitesAdapter)) ? (InvitesAdapter) invitesList.getAdapter() : new InvitesAdapter(getHostActivity());
            // Mode 2 gives received-invite buttons (reject and deal).
            adapter.listMode = 2;

            for(JSONObject invite : invitations)
            {
                if(isShowableInvite(invite) == false){continue;}
                adapter.add(invite);
            }

            invitesList.setAdapter(adapter);
            // The count covers every row in the adapter, so after load more it is cumulative: 5
            // rows plus 3 gives "Invites(8)".
            title = "Invites("+adapter.getCount()+")";
        }
        setTabTitle(title, 1);

        View loadHolder = this.invitesLoadHolder;
        // The image shows once a full page is listed: 5 rows shows it, 3 rows hides it, and the
        // one-row placeholder always hides it.
        loadHolder.setVisibility((invitesList.getCount() >= pageSize) ? View.VISIBLE : View.GONE);
    }
    // Same paging as loadInvites, for tab 2, but for records created strictly before the
    // 900-second cut-off, so the two tabs split these records by age with no overlap.
    public final void loadExpiredInvites(boolean loadMore)
    {
        String where = RaldaLiaApp.syncModel.database.discussionWhere(RaldaLiaApp.profileModel.getUserCode());
        where = where+" AND "+RaldaLiaApp.syncModel.database.categoryWhere(BraviTraApp.currentUser.label);
        where = where+" AND `_create`<'"+(DeviceUtils.currentTimeSeconds() - 900L)+"'"+" ORDER BY `_edit`";

        final String limitCondition = "LIMIT "+pageSize+(loadMore ? " OFFSET "+expiredList.getCount() : "");
        final JSONObject[] invitations = RaldaLiaApp.syncModel.queryChats(where, limitCondition);
        final String title;

        if(null == invitations)
        {
            // A load more past the last row keeps the rows shown.
            if(loadMore){expiredLoadHolder.setVisibility(View.GONE); return;}

            final ArrayAdapter<String> adapter = UiHelper.createCenteredListAdapter(getHostActivity());
            adapter.add(BaseApplication.getStringOrEmpty(R.string.str_online_games_not_have));
            expiredList.setAdapter(adapter);
            title = "Expired";
        }
        else
        {
            final InvitesAdapter adapter = (loadMore && (expiredList.getAdapter() instanceof InvitesAdapter)) ? (InvitesAdapter) expiredList.getAdapter() : new InvitesAdapter(getHostActivity());
            // Mode 3 gives the expired-row buttons, delete and send again.
            adapter.listMode = 3;

            for(JSONObject invite : invitations)
            {
                if(isShowableInvite(invite) == false){continue;}
                adapter.add(invite);
            }

            expiredList.setAdapter(adapter);
            title = "Expired("+adapter.getCount()+")";
        }
        setTabTitle(title, 2);

        View loadHolder = this.expiredLoadHolder;
        // Same rule as the invites tab: at least pageSize rows shows the load-more image.
        loadHolder.setVisibility((expiredList.getCount() >= pageSize) ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onResume()
    {
        // The null guard stops a second resume from registering a second receiver; onPause clears
        // the field, so the next resume registers again.
        if(syncReceiver == null)
        {
            // Handles three kinds of sync broadcast, chosen by which extra is present: a JSON list
            // of synced ids, a single synced id, or anything else, which reloads lists by flag.
            syncReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    final BaseBundle extras = intent.getExtras();
                    if(extras == null){return;}

                    // The failure toast is shown whichever branch runs next.
                    if(extras.containsKey("failed")){BaseApplication.showResourceToast(R.string.str_request_faild);}
                    final FriendlyOffersFragment $self = FriendlyOffersFragment.this;

                    if(extras.containsKey("synced_list") == true)
                    {
                        final String json = extras.getString("synced_list");
                        final String[] list = JsonUtils.toStringArray(JsonUtils.parseArray(json));

                        // Bit 1 marks an offer written by this user that needs a reload, and bit 2
                        // an invite from someone else. For example, one id of each gives 3, so
                        // both lists reload once each however many ids arrived.
                        int result = 0;
                        final String myId = RaldaLiaApp.profileModel.getUserCode();

                        if(list != null)
                        {
                            for(String id : list)
                            {
                                // Null comes back for records that are gone, hidden, or already
                                // redrawn in a visible row, so those ids trigger no reload.
                                final String opponent = $self.checkSyncedInvite(id, RaldaLiaApp.syncModel.loadChatRecord(id));
                                if(opponent == null){continue;}

                                result = ((String)opponent).equals(myId) ? (result | 1) : (result | 2);
                            }
                        }

                        if(result != 0)
                        {
                            if((result & 1) != 0){$self.loadMyOffers();}
                            if((result & 2) != 0){$self.loadInvites(false);}
                        }
                    }
                    else
                    if(extras.containsKey("synced_invite"))
                    {
                        final String idSynced = extras.getString("synced_invite");

                        final String opponent = $self.checkSyncedInvite(idSynced, RaldaLiaApp.syncModel.loadChatRecord(idSynced));
                        if(opponent != null)
                        {
                            //noinspection SimplifiableConditionalExpression
                            final boolean forMe = opponent.equals((RaldaLiaApp.profileModel.getUserCode()));
                            // A writer equal to this user means the row belongs to the offers tab.
                            if(forMe == true){$self.loadMyOffers();}else{$self.loadInvites(false);}
                        }

                        // These flags mean the opponent has acted on the invite, so a wait dialog
                        // polls the record until the match can open.
                        if(extras.containsKey("accepted") || extras.containsKey("recalled") || extras.containsKey("returned"))
                        {
                            $self.waitForOpponentReply(idSynced);
                        }
                    }
                    else
                    {
                        // Any other broadcast reloads offers and invites only when flagged, but
                        // always reloads the expired tab.
                        if(extras.containsKey("offers")){$self.loadMyOffers();}
                        if(extras.containsKey("invites")){$self.loadInvites(false);}
                        $self.loadExpiredInvites(false);
                    }
                }
            };

            registerBroadcast(syncReceiver, new IntentFilter("ir.farsatech.bravitra.invitation.sync"));
        }

        // Send an invite to the contact picked in the contacts screen.
        if(null != Contacts.selectedContact)
        {
            startOnlineGame(getHostActivity(), new InviteCallback(), Contacts.selectedContact+"");
            // Clearing the contact stops the next resume from sending the same invite again.
            Contacts.selectedContact = null;
        }

        super.onResume();
    }
    @Override
    public final void onPause()
    {
        super.onPause();
        final Object receiver = syncReceiver;

        if(receiver != null)
        {
            // The field is cleared before unregistering so that onResume builds and registers a
            // fresh receiver.
            syncReceiver = null;
            unregisterBroadcast((BroadcastReceiver) receiver);
        }
    }

    @Override
    public final int getLayoutId()
    {
        return R.layout.andropags_fragment_game_friendly_invites;
    }
    // Binds the views, wires the two load-more images and the send button, builds the three tabs,
    // then loads all three lists. The loads must come last, because setTabTitle looks up tab
    // indicators 0, 1 and 2, which exist only once the tabs are added in this order.
    @Override
    public final void onLayoutInflated()
    {
        offersList = (ListView) findView(R.id.LstMyGameOffers);
        invitesList = (ListView) findView(R.id.LstMyGameInvitations);
        expiredList = (ListView) findView(R.id.LstMyExpiredInvitations);

        invitesLoadHolder = (RelativeLayout)findView(R.id.TmpRelImgLoadInvitesHolder);
        expiredLoadHolder = (RelativeLayout)findView(R.id.TmpRelImgLoadExpiredHolder);

        ((ImageView)findView(R.id.ImgLoadInvites)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadInvites(true);
            }
        });

        ((ImageView)findView(R.id.ImgLoadExpired)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadExpiredInvites(true);
            }
        });

        ((Button)findView(R.id.btnSendInvite)).setOnClickListener(new InviteButtonListener(this));

        final TabHost tabHost = (TabHost) findView(R.id.TabHostFriendlyOfferTabs);
        this.tabHost = tabHost;
        // A TabHost taken from a layout needs setup() before any addTab call.
        tabHost.setup();

        //---------- 1
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("myOffers");
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator("My Offers");
        tabHost.addTab(tabSpec);

        //---------- 2
        tabSpec = tabHost.newTabSpec("myInvitations");
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator("Invites");
        tabHost.addTab(tabSpec);

        //---------- 3
        tabSpec = tabHost.newTabSpec("expiredOffers");
        tabSpec.setContent(R.id.tab3);
        tabSpec.setIndicator("Expired");
        tabHost.addTab(tabSpec);

        // Initial loads replace each list (loadMore false) and set the counted tab titles.
        loadMyOffers();
        loadInvites(false);
        loadExpiredInvites(false);
    }

    // Redraws the row for a synced record if it is on screen; otherwise tells the caller which
    // list to reload. Rows are found by the invite-code tag that bindInviteView sets. Returns null
    // when the record is missing, is not showable, has no writer, or was redrawn in place.
    // Otherwise it returns the writer, which the receiver compares with this user's code.
    public final String checkSyncedInvite(String id, JSONObject synced)
    {
        if(null == synced){return null;}
        if(false == isShowableInvite(synced)){return null;}

        final View view = findViewByTag(id);

        final String myId = RaldaLiaApp.profileModel.getUserCode();
        final String opponent = DownloadItemBase.getWriter(synced);

        if(null == opponent){return null;}

        // A visible row is refreshed in place; otherwise the caller reloads the list.
        final boolean visible = (view != null);
        if(visible == true)
        {
            // A row written by this user is drawn in offers mode (1); any other row in invites
            // mode (2).
            final int listMode = opponent.equals(myId) ? 1 : 2;
            InvitesAdapter.bindInviteView(listMode, view, synced, false);

            return null;
        }

        return opponent;
    }

    // Shows a wait dialog and polls the chat record for idQuery once a second. It opens the match
    // when a matching reply id arrives or the record gains "execute", and gives up after about 20
    // seconds. It is refused while the host activity is waiting or another wait is running. The
    // anonymous Runnable runs once directly on the caller's thread, then re-posts itself on
    // DeviceUtils.mainHandler, keeping its state in the dialog and seconds fields between ticks.
    public final void waitForOpponentReply(final String idQuery)
    {
        if(HostActivity.statusWaiting == true){return;}
        if(pendingInviteId != null){return;}

        new Runnable()
        {
            public LoadingDialog dialog = null;
            public int seconds = 20;

            @Override
            public void run()
            {
                if(null == dialog)
                {
                    // First tick only: create the dialog and claim the static pending slot, so
                    // other calls are refused until it is released.
                    dialog = UiHelper.createMessageDialog(R.string.str_please_wait, getHostActivity());

                    pendingInviteId = idQuery;
                    pendingReplyId = null;
                }

                final JSONObject response = RaldaLiaApp.syncModel.loadChatRecord(pendingInviteId);
                // On the first tick (seconds still 20) the dialog is not open yet, so only another
                // active dialog stops the wait. On later ticks, closing the wait dialog also ends
                // it.
                final boolean showing = ((seconds == 20) || dialog.isOpen()) && (null == HostActivity.activeDialog);

                if(false == showing)
                {
                    pendingInviteId = null;
                    dialog.close();

                    return;
                }

                // Ticks show 20s down to 1s; the tick at 0 times out, so the wait lasts about 20
                // seconds.
                if(0 >= seconds)
                {
                    pendingInviteId = null;

                    // The no-response toast appears only if no reply id came in and the wait
                    // dialog is still the one in front.
                    if((null == pendingReplyId) && dialog.isOpen() && (null == HostActivity.activeDialog))
                    {
                        BaseApplication.showResourceToast(R.string.str_online_games_no_response_from_apponent);
                    }

                    dialog.close();
                    return;
                }

                // Done when the reply id equals the awaited id, or when the record is marked
                // "execute".
                if
                (
                    ((null != pendingReplyId) && (null != pendingInviteId) && pendingReplyId.equals(pendingInviteId)) ||
                    ((response != null) && response.has("execute"))
                )
                {
                    dialog.close();
                    dialog = null;

                    // A matching reply with no stored record means the invite no longer exists, so
                    // the wait ends with an error toast.
                    if(null == response)
                    {
                        pendingReplyId = pendingInviteId = null;
                        BaseApplication.showLongToast("Error : Match Canceled/Deleted");
                        return;
                    }

                    // The match key joins writer and discussion with an underscore: writer "u1"
                    // and discussion "s9" open "u1_s9".
                    final String creator = DownloadItemBase.getWriter(response);
                    final String sessionId = DownloadItemBase.getDiscussion(response);

                    if((null == creator) || (null == sessionId))
                    {
                        pendingReplyId = pendingInviteId = null;
                        BaseApplication.showResourceToast(R.string.str_online_games_invite_properties_error);
                        return;
                    }

                    ((HostActivity)getHostActivity()).openMatch(creator+"_"+sessionId, true);

                    // The record is removed once the match opens, and both pending ids are cleared
                    // so a later wait can start.
                    RaldaLiaApp.syncModel.removeChat(pendingInviteId);
                    pendingReplyId = pendingInviteId = null;

                    return;
                }

                String waitText = BaseApplication.getStringOrEmpty(R.string.str_waiting_for_sync);
                // The message ends with the remaining count, such as "( 12s )", and the count
                // drops by one per tick.
                waitText = waitText+"( "+seconds+"s )";

                dialog.setMessageText(waitText);
                seconds--;

                if(false == dialog.isOpen()){dialog.show();}
                DeviceUtils.mainHandler.postDelayed(this, 1000L);
            }
        }.run();
    }
    // Sets the label of tab pos by finding android.R.id.title inside its indicator, the TextView
    // the default indicator uses for a string label. Positions 0, 1 and 2 are offers, invites and
    // expired.
    public final void setTabTitle(String title, int pos)
    {
        final TextView text = (TextView)tabHost.getTabWidget().getChildAt(pos).findViewById(android.R.id.title);
        text.setText(title);
    }
    // Sends a "single" invite for the current game to res, the picked contact, and reports the
    // result through callback. It first checks the number of stored matches for that game against
    // the value returned by BraviTraApp.checkSubAppReady. For example, 3 stored matches against a
    // limit of 3 stops the send with a toast.
    public static void startOnlineGame(final Context context, final ContextCallback callback, String res)
    {
        final String gameLabel = GameFragmentBase.currentGameName;

        // Refuse while too many games are still unfinished.
        if(BraviTraApp.matchStore.countMatches(gameLabel) >= BraviTraApp.checkSubAppReady())
        {
            BaseApplication.showResourceToast(R.string.str_you_have_not_finished_games);
            return;
        }

        final StringBuilder builder = new StringBuilder(BaseApplication.getStringOrEmpty(R.string.str_online_games_lets_play)).append(" null");
        final GameAccount user = BraviTraApp.currentUser;
        // The current account is refreshed before the invite request goes out.
        user.onRefresh();

        final String invite = builder+"";
        InviteApi.sendInvite(context, gameLabel, "single", res, invite, callback);
    }

    // ArrayAdapter of invite records that inflates one row layout. super.getView first fills
    // TxtInviteText from the item, then bindInviteView overwrites every field. listMode picks the
    // button set and is set by the load method that owns the adapter.
    public static final class InvitesAdapter extends ArrayAdapter<JSONObject>
    {
        public static final int placeholder =  0;
        public int listMode = 1; // 1 = offer, 2 = invitations, 3 = expired.

        public InvitesAdapter(final FragmentActivity activity)
        {
            super(activity, R.layout.bravitra_pattern_invites_view, R.id.TxtInviteText);
        }

        /**
         * Draws one row: tags the row and both buttons with the invite code, shows text and
         * status, sets the buttons by mode and flags, and loads the other party's profile. It is
         * static so checkSyncedInvite can redraw a visible row without its adapter; originView
         * only matters in mode 2.
         */
        public static void bindInviteView(final int listMode, final View view, JSONObject invite, boolean originView)
        {
            final String idInv = DownloadItemBase.getCode(invite);
            view.setTag(idInv);

            final ImageView imgUserProfile = (ImageView) view.findViewById(R.id.ImgUserProfile);
            final TextView txtUserName = (TextView) view.findViewById(R.id.TxtUserName);
            final TextView txtInviteText = (TextView) view.findViewById(R.id.TxtInviteText);
            final TextView txtInviteStat = (TextView) view.findViewById(R.id.TxtInviteStat);

            final Button btnReject_Delete_Cancel = (Button) view.findViewById(R.id.BtnReject_Delete_Cancel);
            final Button btnAccept_Resend = (Button) view.findViewById(R.id.BtnAccept_Resend);
            // The click listeners are built with no arguments, so these tags are what tie a click
            // to this invite.
            btnReject_Delete_Cancel.setTag(idInv);
            btnAccept_Resend.setTag(idInv);

            txtInviteText.setText(DownloadItemBase.getText(invite));

            // stat is always one of the eight words from getInviteStatus, so exactly one line
            // below replaces the default.
            final String stat = getInviteStatus(invite);
            String strVal = "sending";

            strVal = stat.equals("canceled") ? BaseApplication.getStringOrEmpty(R.string.str_online_games_invite_stat_canceled) : strVal;
            strVal = stat.equals("deleted") ? BaseApplication.getStringOrEmpty(R.string.str_online_games_invite_stat_deleted) : strVal;
            strVal = stat.equals("rejected") ? BaseApplication.getStringOrEmpty(R.string.str_online_games_invite_stat_rejected) : strVal;
            strVal = stat.equals("accepted") ? BaseApplication.getStringOrEmpty(R.string.str_online_games_invite_stat_accepted) : strVal;
            strVal = stat.equals("received") ? BaseApplication.getStringOrEmpty(R.string.str_online_games_invite_stat_received) : strVal;
            strVal = stat.equals("expired") ? BaseApplication.getStringOrEmpty(R.string.str_online_games_invite_stat_expired) : strVal;
            strVal = stat.equals("sent") ? BaseApplication.getStringOrEmpty(R.string.str_online_games_invite_stat_sended) : strVal;
            strVal = stat.equals("sending") ? BaseApplication.getStringOrEmpty(R.string.str_online_games_invite_stat_sending) : strVal;

            txtInviteStat.setText(strVal);

            String inviteForUser = DownloadItemBase.getWriter(invite);

            // Mode 3 (expired): delete, and send again.
            if(listMode == 3)
            {
                btnReject_Delete_Cancel.setText(R.string.str_delete);
                btnReject_Delete_Cancel.setOnClickListener(new DeleteProposalClickListener());

                btnAccept_Resend.setText(R.string.str_online_games_invite_send);
                btnAccept_Resend.setOnClickListener(new SendInviteClickListener());
            }
            else
            if(listMode == 2)
            {
                // Recycled rows may still carry red text or a hidden button from an earlier bind,
                // so color and visibility are reset before branching.
                btnReject_Delete_Cancel.setTextColor(btnAccept_Resend.getTextColors());
                btnAccept_Resend.setVisibility(View.VISIBLE);
                btnReject_Delete_Cancel.setText(R.string.str_reject);
                btnReject_Delete_Cancel.setOnClickListener(new RejectProposalClickListener());

                btnAccept_Resend.setText(R.string.str_deal);
                btnAccept_Resend.setOnClickListener(new AcceptProposalClickListener());

                // Canceled is checked before accepted; a canceled invite offers only delete, with
                // status text saying who canceled it.
                if(invite.has("canceled"))
                {
                    btnReject_Delete_Cancel.setTextColor(BaseApplication.getColorValue(android.R.color.holo_red_light));
                    btnReject_Delete_Cancel.setText(R.string.str_delete);
                    btnReject_Delete_Cancel.setOnClickListener(new DeleteProposalClickListener());

                    final String canceler = DownloadItemBase.getString2("canceled", invite);
                    String cancelText = BaseApplication.getStringOrEmpty(R.string.str_online_games_invite_canceled_by_opponent);

                    cancelText = ((canceler != null) && canceler.equals(RaldaLiaApp.profileModel.getUserCode())) ?
                        BaseApplication.getStringOrEmpty(R.string.str_online_games_invite_canceled_by_me) : cancelText;

                    txtInviteStat.setText(cancelText);
                    btnAccept_Resend.setVisibility(View.GONE);
                }
                else
                if(invite.has("accepted"))
                {
                    btnReject_Delete_Cancel.setText(R.string.str_cancel);
                    btnReject_Delete_Cancel.setOnClickListener(new CancelProposalClickListener());

                    btnAccept_Resend.setText(R.string.str_redeal);
                    btnAccept_Resend.setVisibility(View.VISIBLE);
                    btnAccept_Resend.setOnClickListener(new ReturnInviteClickListener());
                }

                // The profile shown is the writer's, except in an origin view of a row this user
                // wrote, which shows the discussion user instead.
                inviteForUser = (originView && (inviteForUser.equals(RaldaLiaApp.profileModel.getUserCode()) == true)) ? DownloadItemBase.getDiscussion(invite) : inviteForUser;
            }
            else
            {
                // Mode 1 (own offers): the profile is the discussion user's, and the default
                // buttons are cancel only.
                final long create = StringUtils.toLong(DownloadItemBase.getString2("create", invite));
                inviteForUser = DownloadItemBase.getDiscussion(invite);

                btnReject_Delete_Cancel.setTextColor(btnAccept_Resend.getTextColors());
                btnReject_Delete_Cancel.setText(R.string.str_cancel);
                btnReject_Delete_Cancel.setOnClickListener(new CancelProposalClickListener());
                btnAccept_Resend.setVisibility(View.GONE);

                // Checked in order rejected, canceled, older than 900 seconds, accepted. For
                // example, a rejected offer 1000 seconds old gets delete and resend from the first
                // test, and the accepted test is never reached.
                if(invite.has("rejected"))
                {
                    btnReject_Delete_Cancel.setTextColor(BaseApplication.getColorValue(android.R.color.holo_red_light));
                    btnReject_Delete_Cancel.setText(R.string.str_delete);
                    btnReject_Delete_Cancel.setOnClickListener(new DeleteProposalClickListener());

                    btnAccept_Resend.setText(R.string.str_online_games_invite_resend);
                    btnAccept_Resend.setVisibility(View.VISIBLE);
                    btnAccept_Resend.setOnClickListener(new ResendInviteClickListener());
                }
                else
                if(invite.has("canceled"))
                {
                    btnReject_Delete_Cancel.setTextColor(BaseApplication.getColorValue(android.R.color.holo_red_light));
                    btnReject_Delete_Cancel.setText(R.string.str_delete);
                    btnReject_Delete_Cancel.setOnClickListener(new DeleteProposalClickListener());

                    btnAccept_Resend.setVisibility(View.GONE);
                }
                else
                if(DeviceUtils.currentTimeSeconds() - create > 900)
                {
                    btnReject_Delete_Cancel.setTextColor(BaseApplication.getColorValue(android.R.color.holo_red_light));
                    btnReject_Delete_Cancel.setText(R.string.str_delete);
                    btnReject_Delete_Cancel.setOnClickListener(new DeleteProposalClickListener());

                    btnAccept_Resend.setText(R.string.str_online_games_invite_resend);
                    btnAccept_Resend.setVisibility(View.VISIBLE);
                    btnAccept_Resend.setOnClickListener(new ResendInviteClickListener());
                }
                else
                if(invite.has("accepted"))
                {
                    btnReject_Delete_Cancel.setText(R.string.str_cancel);
                    btnReject_Delete_Cancel.setOnClickListener(new CancelProposalClickListener());

                    btnAccept_Resend.setText(R.string.str_recall);
                    btnAccept_Resend.setVisibility(View.VISIBLE);
                    btnAccept_Resend.setOnClickListener(new RecallInviteClickListener());
                }
            }

            final UserSession alfp = RaldaLiaApp.profileModel;

            // From here invite holds the chosen user's profile record, not the invite.
            invite = alfp.getProfileOf(inviteForUser);
            alfp.loadPicture(invite, imgUserProfile, null);

            txtUserName.setText(UserSession.extractNameOrDefault(invite));
            imgUserProfile.setTag(inviteForUser);

            // The listener is built without arguments; the user-code tag set above is what this
            // view carries for it.
            imgUserProfile.setOnClickListener(new ViewStatsClickListener());
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent)
        {
            View currentView = super.getView(position, convertView, parent);

            JSONObject invite = getItem(position);
            // The row is rebound on every getView, so recycled views never keep another invite's
            // buttons or tags.
            bindInviteView(listMode, currentView, invite, false);

            return currentView;
        }
    }
}
