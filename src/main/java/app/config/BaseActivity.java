/*
 * Empty subclass of ResultActivity that SlidingMenuActivity builds on.
 */
package app.config;

import app.paths.ResultActivity;

public class BaseActivity extends ResultActivity
{

}
