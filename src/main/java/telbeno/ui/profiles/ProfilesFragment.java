/*
 * Shows the stored profiles as a vertical list, with a credit panel on top when
 * AppStorage.logFilePath() is non-null; reloadProfiles rebuilds the whole list each time. The list
 * is filled on view creation, on a reload broadcast received while the fragment is resumed, and
 * after the charge dialog once the account refresh answers. The add button is wired to
 * AddProfileClickListener, and nationalId and fullName hold the last quick-register input shared
 * with the dialog listeners. binding is set in onCreateView and cleared in onDestroyView, and
 * delayed work checks it before touching views.
 */
package telbeno.ui.profiles;

import raldalia.views.CircleImage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.paths.BaseApplication;

import bindings.AddProfileBinding;

import app.config.RaldaLiaApp;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

import app.profile.ProfileHelper;

import profilemodel.DeleteProfileListener;
import profilemodel.ExecuteProfileListener;

import telvorix.activities.ActivitySidaPointsPusher;

import app.storage.ContextCallback;
import app.storage.LoadingDialog;
import app.storage.StorageHelper;
import app.storage.StringUtils;

import app.json.JsonUtils;

import app.sida.ui.AppStorage;
import app.sida.ui.UiHelper;
import app.sida.ui.ViewUtils;

import viewholders.ConstraintHolder;

import viewmodel.AppViewModel;

public class ProfilesFragment extends Fragment {
  public AppViewModel viewModel;
  /**
   * Null before onCreateView and after onDestroyView; reloadProfiles dereferences it, so callers
   * must check it whenever the view may be gone.
   */
  public ConstraintHolder binding;
  public LinearLayout profilesLayout;
  /**
   * Both fields start empty so that the first quick-register dialog shows blank fields.
   */
  public String nationalId = "";
  public String fullName = "";

  /**
   * Registered in onResume and unregistered in onPause, so reloads from this broadcast only happen
   * while the fragment is resumed.
   */
  public final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
    @Override
    public final void onReceive(Context context, Intent intent) {
      // abortBroadcast is only valid for ordered broadcasts, hence the check; it stops
      // lower-priority receivers from also getting this one.
      if (isOrderedBroadcast()) {
        abortBroadcast();
      }
      reloadProfiles();
    }
  };

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    // Cleared so that callbacks arriving after the view is gone, such as the account refresh or
    // the reopen runnables, can detect it and skip view work.
    binding = null;
  }

  @Override
  public final void onPause() {
    // Must pair with the registration in onResume(); unregistering a receiver that is not registered
    // throws IllegalArgumentException.
    RaldaLiaApp.getApp().unregisterReceiver(reloadReceiver);
    super.onPause();
  }

  /**
   * Set when the charge dialog opens; onResume() consumes it once to refresh the account before
   * reloading.
   */
  public boolean chargeRequested = false;

  @Override
  public final void onResume() {
    // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
    ContextCompat.registerReceiver(RaldaLiaApp.getApp(),
      reloadReceiver,
      new IntentFilter("ir.apgol.telvorix.sida.profile.reload"), ContextCompat.RECEIVER_NOT_EXPORTED);

    super.onResume();
    // Returning from the charge dialog: refresh the account, then the list
    if (chargeRequested) {
      chargeRequested = false;

      LoadingDialog loadingDialog = new LoadingDialog(getActivity());
      loadingDialog.create().show();

      ProfileHelper.refreshAccount(new ContextCallback() {
        @Override
        public final void onText(String text) {
          // The isShowing check avoids dismissing a loading dialog that is already closed.
          if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
          }
          // The refresh can complete after the view is destroyed; reloadProfiles needs binding, so
          // it is skipped in that case.
          if (binding != null) {
            reloadProfiles();
          }
        }

        @Override
        public final void onBytes(byte[] bytes) {
        }
      });
    }
  }

  public final void reloadProfiles() {
    profilesLayout = (LinearLayout) binding.group;

    // Every call rebuilds the list from empty, so repeated reloads never duplicate rows.
    profilesLayout.removeAllViews();

    if (AppStorage.logFilePath() != null) {
      View creditView = getLayoutInflater().inflate(R.layout.app_sida_assistant_view_user_credit, null);

      creditView.findViewById(R.id.btnChargeCredit).setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          chargeRequested = true;
          ActivitySidaPointsPusher.createChargeDialog(getActivity()).create().show();
        }
      });

      String strTooman = " " + BaseApplication.getStringOrEmpty(R.string.sign_toman);
      String creditAmount = JsonUtils.getStringOrNull("gold", RaldaLiaApp.profileModel.intel);
      // A missing gold value counts as 0; a value that is not a number makes Long.valueOf throw
      // NumberFormatException.
      long credit = Long.valueOf(creditAmount == null ? "0" : creditAmount);
      long registerFee = ActivitySidaPointsPusher.getRegistrationFee();

      creditAmount = StringUtils.formatAmount(credit) + strTooman;
      ((TextView) creditView.findViewById(R.id.TxtCreditAmount)).setText(creditAmount);
      // For example, with fee 500 and credit 2100 this gives the fee label, " : 500", the currency
      // text and " ( ", and the lines below append "4", the new-profile text and " )".
      String creditExp = ViewUtils.appendResourceText(
        R.string.str_profile_registeration_fee, new StringBuilder(), " : ")
        + registerFee + strTooman
        + " ( ";

      // Number of profiles the current credit can pay for
      if (registerFee > 0) {
        // Long division already truncates; Math.floor turns the result into a double whose ".0" is
        // stripped, so 2100 / 500 = 4 becomes 4.0 and then "4". A credit below the fee shows "0".
        creditExp = ViewUtils.newBuilder(creditExp).
          append(credit >= registerFee ? ("" + Math.floor(credit / registerFee)).replace(".0", "") : "0")
          .toString();
      } else {
        // A fee of zero or less shows the infinity text, which also keeps the division above from
        // running with a zero divisor.
        creditExp = ViewUtils.newBuilder(creditExp).
          append(BaseApplication.getStringOrEmpty(R.string.str_infinity))
          .toString();
      }
      creditExp = ViewUtils.appendResourceText(
        R.string.str_new_profile,
        ViewUtils.newBuilderWith(creditExp.toString(), " "),
        " )");

      ((TextView) creditView.findViewById(R.id.TxtCreditValueExp)).setText(creditExp);
      profilesLayout.addView(creditView);
    }

    // A null result is treated as no profiles; each name is passed to readProfile as is.
    String[] files = StorageHelper.listSortedFileNames(
      StorageHelper.getStoragePath() + "/sida_profiles");

    if (files == null) {
      View noPostsView = UiHelper.createNoPostErrorView(getActivity(), "", "No Profiles Found !");

      profilesLayout.addView(noPostsView);
    } else {
      for (String nid : files) {
        JSONObject profile = ActivitySidaPointsPusher.readProfile(nid);

        FragmentActivity activity = getActivity();
        View targetView = activity.getLayoutInflater()
          .inflate(R.layout.app_sida_assistant_pattern_view_profile_view, null);
        String profileNid = JsonUtils.getStringOrNull("nid", profile);
        // A profile without a nid is skipped: targetView is set to null and never added.
        if (profileNid == null) {
          targetView = null;
        } else {
          // The displayed id and the tags drop the ".pf" suffix, so "0012345678.pf" becomes
          // "0012345678".
          String nidText = profileNid.replace(".pf", "");
          targetView.setTag(nidText);
          ((TextView) targetView.findViewById(R.id.TxtProfileNid)).setText(nidText);

          // Show the name, else the title, else the national id
          String title = JsonUtils.getStringOrNull("name", profile);
          if (title == null) {
            title = JsonUtils.getStringOrNull("title", profile);
          }
          // A name or title stored as the text "null" also falls back to the nid, which is shown
          // raw, including any ".pf".
          if (title == null || "null".equals(title)) {
            title = JsonUtils.getStringOrNull("nid", profile);
          }
          ((TextView) targetView.findViewById(R.id.TxtProfileTitle)).setText(title);

          // The delete and execute buttons carry the trimmed nid as their tag; the delete listener
          // also gets this fragment.
          String profileTag = JsonUtils.getStringOrNull("nid", profile).replace(".pf", "");
          targetView.findViewById(R.id.ImgProfileDelete).setTag(profileTag);
          targetView.findViewById(R.id.ImgProfileDelete)
            .setOnClickListener(new DeleteProfileListener(activity, this));
          targetView.findViewById(R.id.ImgProfileExecute).setTag(profileTag);
          targetView.findViewById(R.id.ImgProfileExecute)
            .setOnClickListener(new ExecuteProfileListener(activity, profileTag));
        }

        if (targetView != null) {
          profilesLayout.addView(targetView);
        }
      }
    }

    // This covers both an empty file list and a list whose entries were all skipped. When the
    // credit panel is shown the count is already 1, so no message appears.
    if (profilesLayout.getChildCount() == 0) {
      View noPostsView = UiHelper.createNoPostErrorView(getActivity(), "", "No Profiles Found !");

      profilesLayout.addView(noPostsView);
    }
  }


  @Override
  public final View onCreateView(
    LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    viewModel = new ViewModelProvider(this).get(AppViewModel.class);

    View view = inflater.inflate(
      R.layout.fragment_profiles, container, false);

    // id tracks which required child was missing so the exception below can name it; it is only
    // read when a lookup returns null.
    int id = R.id.addProfile;
    View addProfile = JsonUtils.findChildView(view, R.id.addProfile);
    if (addProfile != null) {
      int id1 = R.id.ImgPlusMain;
      CircleImage imgPlusMain = (CircleImage) JsonUtils.findChildView(addProfile, R.id.ImgPlusMain);
      if (imgPlusMain != null) {
        int id2 = R.id.ImgPlusSign;
        ImageView imgPlusSign = (ImageView) JsonUtils.findChildView(addProfile, R.id.ImgPlusSign);
        if (imgPlusSign != null) {
          AddProfileBinding appSidaAssistantHolder = new AddProfileBinding(
            (RelativeLayout) addProfile, imgPlusMain, imgPlusSign);

          LinearLayout linProfilesHolder =
            (LinearLayout) JsonUtils.findChildView(view, R.id.linProfilesHolder);

          if (linProfilesHolder != null) {
            // binding must be assigned before reloadProfiles runs, because that method reads
            // binding.
            binding = new ConstraintHolder(
              (ConstraintLayout) view, appSidaAssistantHolder,
              linProfilesHolder, 1);

            ConstraintLayout rootView = binding.getLayout();

            reloadProfiles();

            // The listener sits on the plus-sign image; the reopen runnables call performClick on
            // this same view to show the dialog again.
            binding.getLayout().findViewById(R.id.ImgPlusSign).setOnClickListener(
              new AddProfileClickListener(this));

            return rootView;
          } else {
            id = R.id.linProfilesHolder;
          }
        } else {
          id = id2;
        }
      } else {
        id = id1;
      }
    }

    // Reached only when a lookup failed; the resource name of the missing id goes into the
    // exception message.
    String resourceName = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
