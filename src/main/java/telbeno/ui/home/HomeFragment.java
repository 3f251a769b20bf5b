/*
 * Builds the home screen: it inflates the home layout, confirms that each expected child view is
 * present, wraps the buttons in a HomeBinding and then attaches a click handler to each button.
 * The download buttons first check the network and show a toast when offline, and two of them
 * offer a choice between a direct download and a store page. The binding field is set in
 * onCreateView and cleared in onDestroyView, and the private getters read through it, so they work
 * only while the view exists.
 */
package telbeno.ui.home;

import app.telvorix.ui.SocialLinkClickListener;

import raldalia.activities.Registeration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.paths.BaseApplication;
import app.paths.DeviceUtils;

import viewholders.HomeBinding;

import telbeno.DataSettingsActivity;

import app.storage.StringUtils;

import app.sida.ui.AppStorage;
import app.sida.ui.UiHelper;

import app.json.JsonUtils;

import viewmodel.AppViewModel;

public class HomeFragment extends Fragment {

    /**
     * Holds the buttons from onCreateView until onDestroyView; it is null outside that span, and
     * each get_ method dereferences it.
     */
    public HomeBinding binding;

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        // Scoped to this fragment by ViewModelProvider(this), so the same instance is kept across
        // configuration changes while the fragment lives; it is handed only to the start button's
        // listener.
        AppViewModel profileViewModel =
                new ViewModelProvider(this).get(AppViewModel.class);
        // Inflated without attaching to container, because the framework attaches the returned
        // root itself. The cast to ConstraintLayout when building the binding requires the
        // layout's root to be that type.
        View root = inflater.inflate(ir.apgol.sidaassistant.R.layout.fragment_home, container, false);
        // Each lookup throws at once with the missing view's resource name, so a layout edit that
        // drops a button fails here rather than later inside a click handler.
        Button btnAbout = (Button) requireChild(root, ir.apgol.sidaassistant.R.id.btnAbout);
        Button btnDownloadFaoto = (Button) requireChild(root, ir.apgol.sidaassistant.R.id.btnDownloadFaoto);
        Button btnDownloadKE = (Button) requireChild(root, ir.apgol.sidaassistant.R.id.btnDownloadKE);
        Button btnDownloadTMB = (Button) requireChild(root, ir.apgol.sidaassistant.R.id.btnDownloadTMB);
        Button btnExit = (Button) requireChild(root, ir.apgol.sidaassistant.R.id.btnExit);
        Button btnGuide = (Button) requireChild(root, ir.apgol.sidaassistant.R.id.btnGuide);
        Button btnLoginSignup = (Button) requireChild(root, ir.apgol.sidaassistant.R.id.btnLoginSignup);
        Button btnSettings = (Button) requireChild(root, ir.apgol.sidaassistant.R.id.btnSettings);
        Button btnStartPusher = (Button) requireChild(root, ir.apgol.sidaassistant.R.id.btnStartPusher);
        // These views are not bound, but the layout must still contain them
        requireChild(root, ir.apgol.sidaassistant.R.id.linProductFaoto);
        requireChild(root, ir.apgol.sidaassistant.R.id.linProductKe);
        requireChild(root, ir.apgol.sidaassistant.R.id.linProductTmb);
        requireChild(root, ir.apgol.sidaassistant.R.id.text_home);
        requireChild(root, ir.apgol.sidaassistant.R.id.text_products);
        // Created only after every lookup has succeeded, so a missing view stops the method before
        // any listener is attached.
        binding = new HomeBinding((ConstraintLayout) root, btnAbout, btnDownloadFaoto, btnDownloadKE,
                btnDownloadTMB, btnExit, btnGuide, btnLoginSignup, btnSettings, btnStartPusher);


        // Uses the local variable rather than a getter; both refer to the same Button. The
        // listener keeps this fragment and reaches the activity through it on each click.
        btnStartPusher.setOnClickListener(new StartPusherClickListener(this,profileViewModel));
        get_btnSettings().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity( new Intent(getActivity(), DataSettingsActivity.class));
            }});
        // When the log file path is null the button opens registration; otherwise it is hidden
        // with GONE, which also frees its space in the layout.
        if (AppStorage.logFilePath() == null)
            get_btnLoginSignup().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), Registeration.class));
                }});
        else
            get_btnLoginSignup().setVisibility(View.GONE);

        get_btnGuide().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringUtils.openUrl(getActivity(),"https://dl.acme.example/sida_intro.htm");
            }
        });
        get_btnAbout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getLayoutInflater();
                // Passing null as the parent means the root's layout parameters from the XML are
                // not applied; the dialog provides the container through setView.
                View mView = inflater.inflate(ir.apgol.sidaassistant.R.layout.telvorix_fragment_about, null);
                // Every listed ID must exist in telvorix_fragment_about, or findViewById returns
                // null and opening the dialog throws.
                for(int i:new int[]{
                        ir.apgol.sidaassistant.R.id.img_apgol_shad_logo,
                        ir.apgol.sidaassistant.R.id.img_apgol_telegram_logo,
                        ir.apgol.sidaassistant.R.id.img_apgol_whatsapp_logo,
                        ir.apgol.sidaassistant.R.id.img_farsatech_telegram_logo,
                        ir.apgol.sidaassistant.R.id.img_farsatech_whatsapp_logo})
                    mView.findViewById(i).setOnClickListener(new SocialLinkClickListener());

                alert.setView(mView);
                alert.setIcon(ir.apgol.sidaassistant.R.drawable.icon_dev);
                alert.setTitle(ir.apgol.sidaassistant.R.string.str_about_app);
                alert.create().show();
            }
        });

        get_btnExit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ending the app is left to BaseApplication.killApp, given the hosting activity.
                BaseApplication.killApp(getActivity());
            }
        });
        get_btnDownloadFaoto().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, only a toast is shown and no dialog is built.
                if (!DeviceUtils.isNetworkConnected()) {
                    BaseApplication.showResourceToast(ir.apgol.sidaassistant.R.string.str_please_turn_on_internet);
                    return;
                }
                // The order of these two entries sets the meaning of which in the listener below:
                // index 0 is the direct download, and any other index, for example 1 for the store
                // entry, opens the store page.
                String[] items = new String[2];
                items[0] = BaseApplication.getStringOrEmpty(ir.apgol.sidaassistant.R.string.str_direct_download);
                items[1] = BaseApplication.getStringOrEmpty(ir.apgol.sidaassistant.R.string.str_download_myket);

                // Create the dialog
                AlertDialog.Builder dialog = UiHelper.createActivityChoiceDialog(getActivity(),items, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String uri="https://dl.acme.example/faoto.apk";
                        if (which != 0)
                            uri ="https://myket.ir/app/ir.globex.faotoeditor?utm_source=search-ads-gift&utm_medium=cpc";
                        StringUtils.openUrl(getActivity(),uri);
                    }
                });
                // Not cancelable, so back presses and outside taps leave it open; the cancel text
                // sits on the positive button, whose null listener just lets the dialog dismiss.
                dialog.setCancelable(false);
                dialog.setPositiveButton(ir.apgol.sidaassistant.R.string.str_cancel, null);
                dialog.setTitle(ir.apgol.sidaassistant.R.string.str_download);
                dialog.setIcon(ir.apgol.sidaassistant.R.drawable.icon_download);
                dialog.create().show();
            }
        });
        // Unlike the other two download buttons, this one opens its single direct link with no
        // choice dialog.
        get_btnDownloadTMB().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!DeviceUtils.isNetworkConnected()) {
                    BaseApplication.showResourceToast(ir.apgol.sidaassistant.R.string.str_please_turn_on_internet);
                    return;
                }
                StringUtils.openUrl(getActivity(),"https://dl.acme.example/app_teachme_bank.apk");
            }
        });
        // Same flow as the first download button with its own pair of links; index 0 is again the
        // direct download.
        get_btnDownloadKE().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                if (!DeviceUtils.isNetworkConnected()) {
                    BaseApplication.showResourceToast(ir.apgol.sidaassistant.R.string.str_please_turn_on_internet);
                    return;
                }
                String[] items = new String[2];
                items[0] = BaseApplication.getStringOrEmpty(ir.apgol.sidaassistant.R.string.str_direct_download);
                items[1] = BaseApplication.getStringOrEmpty(ir.apgol.sidaassistant.R.string.str_download_myket);

                // Create the dialog
                AlertDialog.Builder dialog = UiHelper.createActivityChoiceDialog(getActivity(),items, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String uri="https://dl.acme.example/app_karbarg_ebtedaei.apk";
                        if (which != 0)
                            uri ="https://myket.ir/app/ir.acme.karbargebtedaei?utm_source=search-ads-gift&utm_medium=cpc";
                        StringUtils.openUrl(getActivity(),uri);
                    }
                });
                dialog.setCancelable(false);
                dialog.setPositiveButton(ir.apgol.sidaassistant.R.string.str_cancel, null);
                dialog.setTitle(ir.apgol.sidaassistant.R.string.str_download);
                dialog.setIcon(ir.apgol.sidaassistant.R.drawable.icon_download);
                dialog.create().show();
            }
        });
        return root;
    }
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Releases the view hierarchy while the fragment instance may be kept; a get_ call after
        // this throws NullPointerException.
        binding = null;
    }
    // Looks up a child view and fails with the resource name when the layout lacks it
    private static View requireChild(View root, int id) {
        View child = JsonUtils.findChildViewById(root, id);
        if (child == null)
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        return child;
    }
    /**
     * Thin accessors over binding, valid from its creation in onCreateView until onDestroyView
     * sets it to null.
     */
    private Button get_btnSettings() {
        return binding.btnSettings;
    }
    private Button get_btnLoginSignup() {
        return binding.btnLoginSignup;
    }
    private Button get_btnGuide() {
        return binding.btnGuide;
    }
    private Button get_btnAbout() {
        return binding.btnAbout;
    }
    private Button get_btnExit() {
        return binding.btnExit;
    }
    private Button get_btnDownloadFaoto() {
        return binding.btnDownloadFaoto;
    }
    private Button get_btnDownloadKE() {
        return binding.btnDownloadKE;
    }
    private Button get_btnDownloadTMB() {
        return binding.btnDownloadTMB;
    }
}
