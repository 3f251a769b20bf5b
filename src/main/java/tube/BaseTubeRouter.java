/*
 * Abstract fragment type for tube routers that adds nothing to its parent.
 */
package tube;

import app.config.BaseFragment;

public abstract class BaseTubeRouter extends BaseFragment {}
