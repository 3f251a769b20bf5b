package app.question;

import app.config.BaseFragment;
import ir.apgol.sidaassistant.R;

/**
 * Hosts layout of financial information.
 * 
 */
public class FinancialsFragment
    extends BaseFragment {

  @Override
  public final int getLayoutId() {
    // Fixed layout. onLayoutInflated does no further setup.
    return R.layout.fallon_fragment_information_financials;
  }

  @Override
  public final void onLayoutInflated() {
    // Nothing to do.

  }
}
