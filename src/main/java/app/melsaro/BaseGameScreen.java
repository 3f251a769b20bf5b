/*
 * Empty abstract base, a BaseFragment subtype shared by the game screens.
 */
package app.melsaro;

import app.config.BaseFragment;

public abstract class BaseGameScreen extends BaseFragment {
}
