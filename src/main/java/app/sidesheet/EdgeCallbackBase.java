/*
 * Abstract base that implements EdgeCallback and adds no members of its own.
 */
package app.sidesheet;

public abstract class EdgeCallbackBase implements EdgeCallback {}
