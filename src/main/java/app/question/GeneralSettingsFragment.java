/*
 * Settings page fragment that only supplies its layout resource and does no work after inflation.
 */
package app.question;

import app.config.BaseFragment;
import ir.apgol.sidaassistant.R;

public class GeneralSettingsFragment extends BaseFragment {

    @Override
    public final void onLayoutInflated() {
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fallon_fragment_settings_general;
    }
}
