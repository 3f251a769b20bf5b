package app.telvorix.ui;

/**
 * Base for fragments in this package; it adds nothing to app.config.BaseFragment.
 */
public abstract class BaseFragment extends app.config.BaseFragment
{
}
