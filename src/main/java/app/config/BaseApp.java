/*
 * Abstract, empty subclass of BaseResultActivity; it adds no members of its own.
 */
package app.config;

import app.paths.BaseResultActivity;

public abstract class BaseApp extends BaseResultActivity
{

}
