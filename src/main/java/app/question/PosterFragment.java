package app.question;

import app.config.BaseFragment;
import app.config.ExamScreen;
import app.config.FragmentRouterActivity;
import app.config.SimpleRouterActivity;
import app.sida.ui.ViewUtils;

import org.json.JSONObject;

/**
 * Super-class for fragments that build keys from a key prefix.
 * 
 */
public abstract class PosterFragment
    extends BaseFragment {

  public JSONObject data;

  /** Key of this poster page, taken from {@link #getKeyPrefix()} on first use. */
  public String key;


  /**
   * Returns the poster key.
   * 
   * @return the key followed by "-poster".
   */
  public final String getPosterKey() {
    // getKeyPrefix is read on the first call only. The cached key is used from then on, here and
    // in buildKey.
    this.key = (null != this.key) ? this.key : getKeyPrefix();
    return ViewUtils.appendTwo(new StringBuilder(), this.key, "-poster");
  }

  /**
   * Returns the host activity as an {@link app.config.ExamScreen}.
   */
  public final ExamScreen getProgressController() {
    // Only the two router activity types are expected. Any other host activity throws
    // ClassCastException on this cast.
    return ((getHostActivity() instanceof FragmentRouterActivity) ? (FragmentRouterActivity) getHostActivity() : (SimpleRouterActivity) getHostActivity());
  }

  /**
   * Builds a key of the form "key[suffix]".
   * 
   * @param suffix the part put between the brackets.
   * 
   * @return the built key.
   */
  public final String buildKey(String suffix) {
    this.key = (null != this.key) ? this.key : getKeyPrefix();
    // E.g. prefix "q" and suffix "2" give "q[2]".
    return ViewUtils.appendFour(new StringBuilder(), this.key, "[", suffix, "]");
  }

  /**
   * Returns the key prefix of this poster kind.
   */
  public abstract String getKeyPrefix();
}
