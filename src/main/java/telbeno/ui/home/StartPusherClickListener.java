/*
 * Handles the home screen's start button by choosing between opening the pusher directly and
 * showing a profile picker built from the stored profile files. A JSONObject maps each display
 * label to a profile code, and its keys become both the dialog items and the array
 * ProfileSelectClickListener indexes into, so the picked index and label stay aligned. The
 * listeners it creates reach the activity through the fragment field.
 */
package telbeno.ui.home;

import raldalia.SyncService;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import app.paths.BaseApplication;
import app.paths.DeviceUtils;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

import telvorix.activities.ActivitySidaPointsPusher;

import app.storage.StorageHelper;

import app.sida.ui.UiHelper;
import app.sida.ui.ViewUtils;

import app.json.JsonUtils;

import viewmodel.AppViewModel;

/**
 * Start button. Offline, it shows a toast. Without a current profile, it starts a sync and opens
 * the pusher. Otherwise it offers the saved profiles plus a new-profile entry.
 */
public final class StartPusherClickListener implements View.OnClickListener {

    public final HomeFragment fragment;
    public final AppViewModel profileViewModel;
    public StartPusherClickListener(HomeFragment fragment, AppViewModel profileViewModel) {
        this.fragment = fragment;
        this.profileViewModel = profileViewModel;
    }

    @Override
    public final void onClick(View v) {
        if (!DeviceUtils.isNetworkConnected()) {
            BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
            return;
        }
        // With no current profile the picker is skipped: a sync is started and the pusher opens
        // with no profile.
        String profile = ActivitySidaPointsPusher.getCurrentProfile();
        if (profile == null) {
            SyncService.startSync(fragment.getActivity(), null);
            fragment.getActivity().startActivity(new Intent(fragment.getActivity(), ActivitySidaPointsPusher.class));
            return;
        }
        String[] profiles = StorageHelper.listSortedFileNames(StorageHelper.getStoragePath() + "/sida_profiles");
        JSONObject profiles_names = new JSONObject();
        String newProfileLabel = BaseApplication.getStringOrEmpty(R.string.str_new_profile);
        // At 15 or more stored files the new-profile label is inserted early; it is put again
        // below, and putting an existing key replaces its value, so the label still appears once.
        if (profiles.length >= 15)
            JsonUtils.putValue(profiles_names, newProfileLabel, 1);
        for (String profileCode : profiles) {
            String profile_code = profileCode.replace(".pf","");
            JSONObject temp = ActivitySidaPointsPusher.readProfile(profile_code);
            if (temp != null) {
                String profile_name = JsonUtils.getString("name", temp);
                // The label is code, dash, name, for example p3 and Home give p3 - Home;
                // ProfileSelectClickListener splits on " - " to get the code back, and a profile
                // without a name shows just its code.
                String profileName = profile_name != null? ViewUtils.concatThree(profile_code,  " - ", profile_name): profile_code;
                JsonUtils.putValue(profiles_names, profileName, profile_code);
            }
        }
        // No loadable profile opens the pusher directly. With 15 or more unloadable files the list
        // is not empty, so only the new-profile entry is shown.
        if (profiles_names.length() == 0) {
            fragment.getActivity().startActivity(new Intent(fragment.getActivity(), ActivitySidaPointsPusher.class));
            return;
        }
        JsonUtils.putValue(profiles_names, newProfileLabel, 1);
        String[] keys = JsonUtils.getKeys(profiles_names);
        AlertDialog.Builder alert = UiHelper.createChoiceDialog(fragment.getActivity(), keys, new ProfileSelectClickListener(StartPusherClickListener.this, keys, newProfileLabel)).setIcon(R.drawable.icon_profile);
        // Not cancelable, so the dialog closes only through a list pick or this cancel button,
        // whose listener does nothing.
        alert.setPositiveButton(R.string.str_cancel, new NoOpDialogClickListener()).setTitle(R.string.str_select_profile);
        alert.setCancelable(false).create().show();
    }

}
