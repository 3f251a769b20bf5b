package tube;

/**
 * A Tube screen that walks down channels, folders and posts inside one fragment. TubeActivity
 * asks it to step back (resetState) and lets the router leave only once it is at its root.
 */
public interface AppSession {
  void resetState();

  boolean isAtRoot();
}
