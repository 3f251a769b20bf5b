/*
 * Lists the account's login sessions and lets the user inspect or delete them. onLayoutInflated
 * first pulls the current session id out of the app's cookie into ssid. It then either calls
 * loadSessions or, when offline, builds a placeholder row. loadSessions requests the list, and the
 * JSON reply goes to addSessionViews, which shows the current session first and the others after
 * it. Each row keeps its session JSON as its view tag. Tapping a row opens a details dialog, and
 * for any session other than the current one the dialog offers a delete request that reloads the
 * list afterwards.
 */
package app.question;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.BaseFragment;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.profile.ProfileHelper;
import app.profile.SessionListLoader;
import app.sida.ui.RequestTask;
import app.sida.ui.ViewUtils;
import app.storage.ContextCallback;
import app.storage.LoadingDialog;
import app.storage.StringUtils;
import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public class SessionsFragment extends BaseFragment {

    /**
     * Container for the rows. Each load or rebuild clears it first, so old rows never pile up.
     */
    public LinearLayout sessionsHolder;
    /**
     * Cookie value of the current session. It is the key of the current session in the list reply
     * and is compared with a session's category to hide the delete button.
     */
    public String ssid;

    /**
     * Shared by every row, reading the session from the tapped view's tag.
     */
    public final View.OnClickListener sessionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            // A null tag comes from the placeholder row that addSessionViews builds when no entry
            // matches ssid.
            if (tag == null) {
                BaseApplication.showResourceToast(R.string.str_please_turn_on_internet_and_try_again);
            } else {
                JSONObject session = (JSONObject) tag;
                // The category serves as the session id, both for the delete URL and for the
                // comparison with ssid.
                String category = JsonUtils.getString("category", session);
                JSONObject client = JsonUtils.getJSONObject("Client", session);
                JSONObject browser = JsonUtils.getJSONObject("Browser", client);
                JSONObject os = JsonUtils.getJSONObject("Os", client);
                JSONObject device = JsonUtils.getJSONObject("Device", client);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SessionsFragment.this.getHostActivity());

                dialogBuilder.setIcon(R.drawable.icon_spaceshuttle);
                dialogBuilder.setTitle(R.string.str_session_intels);

                // Build the session details text
                String body = "\nIP : " + JsonUtils.getString("IP", client) + "\n";
                // Each detail is appended as its own "Label : value" line. Name and version are
                // joined with "_v", for example "Device-Os : name_vversion".
                body = ViewUtils.newBuilderWith(body, "Device-Type : ")
                        .append(JsonUtils.getString("Type", device)).append("\n").toString();
                body = ViewUtils.newBuilderWith(body, "Device-Os : ").append(JsonUtils.getString("name", os))
                        .append("_v").append(JsonUtils.getString("version", os)).append("\n").toString();
                body = ViewUtils.newBuilderWith(body, "Agent : ").append(JsonUtils.getString("name", browser))
                        .append("_v").append(JsonUtils.getString("version", browser)).append("\n").toString();
                // The session's "edit" timestamp is read as a long and formatted as the last
                // visit.
                body = ViewUtils.newBuilderWith(body, "Last Visit : ")
                        .append(StringUtils.formatDate(JsonUtils.getLong("edit", session))).toString();
                body = body + "\n";

                dialogBuilder.setMessage(body);
                dialogBuilder.setPositiveButton(R.string.str_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int button) {
                    }
                });
                // The delete button appears only for sessions whose category differs from ssid, so
                // the current session cannot be removed from this dialog.
                if (!category.equals(ssid)) {
                    dialogBuilder.setNegativeButton(R.string.str_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int button) {
                            SessionsFragment deleteSessionCallback = SessionsFragment.this;
                            // When text comes back, this callback calls loadSessions so the
                            // deleted row disappears.
                            DeleteSessionCallback callback = new DeleteSessionCallback(SessionsFragment.this, deleteSessionCallback.getHostActivity());

                            // For a category abc this becomes sessionUrl("delete/id:abc").
                            String url = ProfileHelper.sessionUrl("delete/id:" + category);
                            LoadingDialog loadingDialog = new LoadingDialog(getHostActivity());
                            loadingDialog.setMessage("Deleting Session");

                            RequestTask task = ApiClientBase.createTaskWithCallback(callback);
                            // The loading dialog is attached before execute so the task has it for
                            // the whole request.
                            task.progressDialog = loadingDialog;
                            task.execute(new String[]{url});
                        }
                    });
                }
                dialogBuilder.create().show();
            }
        }
    };

    @Override
    public final void onLayoutInflated() {
        // Must be set before loadSessions or addSessionViews runs, since both clear it.
        sessionsHolder = (LinearLayout) findViewByIdCompat(R.id.Lin_SessionsHolder);

        String sessionString = null;
        // Cookie entries are split on ";", and the first entry containing the session marker is
        // used.
        String[] sessions = RaldaLiaApp.defaultModel.cookie.split(";");

        if (sessions != null) {
            for (int i = 0; i < sessions.length; i++) {
                if (sessions[i].indexOf("Fallon_Ssid") >= 0) {
                    // Takes the text after the first "=". An entry "marker=abc" gives "abc", and
                    // an entry with no "=" gives the whole entry, because -1 + 1 is 0.
                    sessionString = sessions[i].substring(sessions[i].indexOf("=") + 1);
                    break;
                }
            }
        }
        ssid = sessionString;
        // When offline, no request is sent; addSessionViews gets null and builds the placeholder
        // row instead.
        if (!DeviceUtils.isNetworkConnected()) {
            BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
            addSessionViews(null);
        } else {
            loadSessions();
        }
    }

    public final void addSessionViews(JSONObject sessions) {
        // Removes the loading row or any rows from a previous load.
        sessionsHolder.removeAllViews();

        View view = getInflater().inflate(R.layout.fallon_view_session, null);

        TextView intelTextView = (TextView) view.findViewById(R.id.TxtSessionIntel);
        // The current session is found by ssid, and its JSON becomes the first row's tag.
        Object current = JsonUtils.getJSONObject(ssid, sessions);
        view.setTag(current);
        // With no matching entry, only one bare row with a null tag is shown, and the other
        // sessions in the reply are not listed.
        if (current == null) {
            intelTextView.setText("Dev:Android | ");
            view.setTag(null);
            View.OnClickListener listener = sessionClickListener;
            view.setOnClickListener(listener);
            sessionsHolder.addView(view);
        } else {
            String ip = JsonUtils.getString("IP", JsonUtils.getJSONObject("Client", (JSONObject) current));
            // The label is just "Dev:Android | " when the current session has no IP.
            if (ip == null) {
                intelTextView.setText("Dev:Android | ");
            } else {
                intelTextView.setText("Dev:Android | " + ip);
            }
            View.OnClickListener listener = sessionClickListener;
            view.setOnClickListener(listener);
            sessionsHolder.addView(view);
            // Removes the current session from the reply object itself so the loop below lists
            // only the other sessions.
            sessions.remove(ssid);
            // An empty object here means the current session was the only one.
            if (sessions.length() == 0) {
                return;
            }
            String[] sessionIds = JsonUtils.getKeys(sessions);
            if (sessionIds != null) {
                for (String sessionId : sessionIds) {
                    JSONObject sessionJson = JsonUtils.getJSONObject(sessionId, sessions);
                    View sessionView = getInflater().inflate(R.layout.fallon_view_session, null);
                    sessionView.setTag(sessionJson);
                    JSONObject client = JsonUtils.getJSONObject("Client", sessionJson);
                    // A session with no Client object gets no row; its inflated view is dropped.
                    if (client == null) continue;
                    TextView textView = (TextView) sessionView.findViewById(R.id.TxtSessionIntel);
                    String ip2 = JsonUtils.getString("IP", client);
                    String os = JsonUtils.getString("name", JsonUtils.getJSONObject("Os", client));
                    // The label is built in parts. OS "Linux" with IP x gives "Dev:Linux | x", a
                    // missing IP gives "Dev:Linux | ", and a missing OS gives just the IP.
                    String text = "";
                    if (os != null) {
                        text = ViewUtils.concatThreeBuilder("Dev:", os, " | ");
                    }
                    if (ip2 != null) {
                        text = ViewUtils.concatStrings(text, ip2);
                    }
                    textView.setText(text);
                    // Only an exact "Windows" OS name switches the device icon. Other rows keep
                    // the layout's default image.
                    if (os != null && os.equals("Windows")) {
                        ImageView deviceImage = (ImageView) sessionView.findViewById(R.id.ImgDeviceImage);
                        deviceImage.setImageResource(R.drawable.icon_laptop);
                    }
                    ImageView closeButton = (ImageView) sessionView.findViewById(R.id.ImgSessionCloser);
                    // Only non-current rows get this closer icon; the current session's row keeps
                    // the layout default.
                    closeButton.setImageResource(R.drawable.img_clipart_checkfailed);
                    sessionView.setOnClickListener(sessionClickListener);
                    sessionsHolder.addView(sessionView);
                }
            }
        }
    }

    public final void loadSessions() {
        // The loading row stays until onJson hands the reply to addSessionViews.
        sessionsHolder.removeAllViews();
        View view = getInflater().inflate(R.layout.fallon_view_loading, null);
        sessionsHolder.addView(view);

        // Only a JSON reply updates the screen; text and byte replies are ignored.
        ContextCallback contextCallback = new ContextCallback(getHostActivity()) {
            @Override
            public void onText(String jsonText) {
            }

            @Override
            public void onJson(JSONObject response) {
                SessionsFragment.this.addSessionViews(response);
            }

            @Override
            public void onBytes(byte[] data) {
            }
        };

        // SessionListLoader wraps the callback, and the request targets sessionUrl("list").
        RequestTask task = ApiClientBase.createTaskWithCallback(new SessionListLoader(BaseApplication.getAppContext(), contextCallback));
        task.execute(new String[]{ProfileHelper.sessionUrl("list")});
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fallon_fragment_settings_privacy;
    }
}
