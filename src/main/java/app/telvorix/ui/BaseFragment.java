package app.telvorix.ui;

/**
 * Base for fragments in this package; it adds nothing to ui.BaseFragment.
 */
public abstract class BaseFragment extends ui.BaseFragment
{
}
