/*
 * Shows a list of alert messages with a force-sync button above them. onCreateView inflates the
 * layout, stops with an exception if the holder LinearLayout is missing, stores the holder in
 * alarmsHolder and calls populateAlarms. populateAlarms rebuilds the holder from a stored
 * newline-separated setting. Because it clears the holder first, SyncResultCallback can call it
 * again after a sync without duplicating rows. alarmsHolder must be set before populateAlarms
 * runs.
 */
package telbeno.ui.suggestions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import alarms.AlertClickListener;
import app.config.RaldaLiaApp;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import ir.apgol.sidaassistant.R;
import app.sida.ui.UiHelper;
import app.storage.StringUtils;
import app.json.JsonUtils;

import viewmodel.AppViewModel;

public class SuggestionsFragment extends Fragment {

    public AppViewModel viewModel;
    /**
     * Container that populateAlarms clears and refills; it is assigned in onCreateView.
     */
    public LinearLayout alarmsHolder;

    public final void populateAlarms() {
        // Clearing first makes repeated calls replace the earlier rows and the earlier sync button
        // instead of appending to them.
        alarmsHolder.removeAllViews();
        Button syncBtn = (Button) getLayoutInflater().inflate(R.layout.fallon_view_widget_button, null);
        syncBtn.setBackgroundResource(R.drawable.widget_button_square_border_black_background_sidabluelight);
        syncBtn.setText(R.string.str_force_sync);
        alarmsHolder.addView(syncBtn);
        // The button was inflated with no parent, so it has no layout params until addView
        // supplies LinearLayout defaults; the cast and the margin edits depend on that order.
        LinearLayout.LayoutParams syncBtnParams = (LinearLayout.LayoutParams) syncBtn.getLayoutParams();
        syncBtnParams.bottomMargin = StringUtils.dpToPx(10.0F, getActivity());
        syncBtnParams.topMargin = StringUtils.dpToPx(10.0F, getActivity());
        syncBtnParams.rightMargin = StringUtils.dpToPx(10.0F, getActivity());
        syncBtnParams.leftMargin = StringUtils.dpToPx(10.0F, getActivity());
        syncBtn.setLayoutParams(syncBtnParams);
        syncBtn.setOnClickListener(new SyncClickListener(this));
        // Only a missing setting shows the error view; an empty string is not caught here and
        // still goes through the loop below.
        String json = RaldaLiaApp.dataModel.getStringValue("sida_assistant_settings_alarm_messages");
        if (json == null) {
            View _invalidateLinear = UiHelper.createNoPostErrorView(getActivity(), "No Messages", "");
            alarmsHolder.addView(_invalidateLinear);
            return;
        }
        // Each stored line becomes at most one row, in stored order.
        for (String str : json.split("\\n")) {
            FragmentActivity activity = getActivity();
            View listing;
            if (str != null) {
                // Each line reads "title|message|action"; missing parts stay null
                String[] parts = str.split("\\|");
                // A line made only of separators, such as "||", splits to an empty array because
                // split drops trailing empty strings, so that line produces no row.
                if (parts != null && parts.length != 0) {
                    String title = parts[0].trim();
                    String message;
                    if (parts.length >= 2) {
                        message = parts[1].trim();
                    } else {
                        message = null;
                    }
                    String action;
                    // Trailing empty parts are also dropped, so "Title|Msg|" gives two parts and
                    // no action button.
                    if (parts.length >= 3) {
                        action = parts[2].trim();
                    } else {
                        action = null;
                    }
                    listing = activity.getLayoutInflater()
                            .inflate(R.layout.app_sida_assistant_view_alert_message_view, null);
                    TextView titleView = (TextView) listing.findViewById(R.id.TxtAlertTitle);
                    // A title that StringUtils.isEmpty reports as empty is treated as absent,
                    // which hides the title view.
                    if (StringUtils.isEmpty(title) >= 1) {
                        title = null;
                    }
                    if (title == null) {
                        titleView.setVisibility(View.GONE);
                    } else {
                        titleView.setText(title);
                    }
                    TextView messageView = (TextView) listing.findViewById(R.id.TxtAlertMessage);
                    // A message that is empty or only whitespace trims to an empty string and is
                    // hidden just like a missing one.
                    if (message != null && message.length() == 0) {
                        message = null;
                    }
                    if (message == null) {
                        messageView.setVisibility(View.GONE);
                    } else {
                        messageView.setText(message);
                    }
                    View clickButton = (Button) listing.findViewById(R.id.BtnAlertClick);
                    // Only a non-empty action gets a click handler; otherwise the button is
                    // hidden.
                    if (action != null && action.length() == 0) {
                        action = null;
                    }
                    if (action == null) {
                        clickButton.setVisibility(View.GONE);
                    } else {
                        // The trimmed action text goes to AlertClickListener unchanged, together
                        // with the hosting activity.
                        clickButton.setOnClickListener(new AlertClickListener(action, activity));
                    }
                } else {
                    listing = null;
                }
            } else {
                listing = null;
            }
            if (listing != null) {
                alarmsHolder.addView(listing);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        // The ViewModel is scoped to this fragment, not shared with the activity.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        viewModel = viewModelProvider.get(AppViewModel.class);

        LayoutInflater layoutInflater = inflater;
        View view;
        view = layoutInflater.inflate(R.layout.fragment_suggestions, container, false);
        LinearLayout linAlarmsHolder;
        // The holder is looked up before use so a layout without it fails at once with the
        // resource name in the message.
        linAlarmsHolder = (LinearLayout) JsonUtils.findChildViewById(view,
                R.id.linAlarmsHolder);
        if (linAlarmsHolder == null) {
            String resourceName = view.getResources().getResourceName(R.id.linAlarmsHolder);
            throw new NullPointerException("Missing required view with ID: " + resourceName);
        }

        // The root of fragment_suggestions must be a ConstraintLayout; any other root makes this
        // cast throw ClassCastException.
        view = (ConstraintLayout) view;
        // The holder has to be assigned before populateAlarms runs, since that method reads it.
        this.alarmsHolder = (LinearLayout) view.findViewById(R.id.linAlarmsHolder);
        populateAlarms();
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }
}
