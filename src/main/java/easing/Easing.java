/*
 * Holds four easing names and a per-instance name that toString returns.
 */
package easing;

public class Easing {

  public static final String[] NAMES = {"standard", "accelerate", "decelerate", "linear"};

  public String name = "identity";

  @Override
  public final String toString() {
    return name;
  }
}
