/*
 * Builds a post-action address by joining the parts in a fixed order and passing the relative path
 * to buildJsonUrl.
 */
package app.sida.ui;

import app.config.ApiClientBase;

/**
 * Builds the address for a post action: "/Post/Actions/&lt;action&gt;/target:<b>…</b>/item:<b>…</b>[/value:<b>…</b>]"
 */
public final class ActionUrlBuilder extends ApiClientBase
{
	public static String buildActionUrl(String target, String item, String action, String rawValue)
	{
		String relativeUrl = ViewUtils.concatThree(ViewUtils.concatThree(ViewUtils.concatTwo("/Post/Actions/", action)
				, "/target:", target), "/item:", item);
		// A null rawValue leaves out the value segment, giving e.g.
		// "/Post/Actions/like/target:t1/item:5".
		if (rawValue != null)
			relativeUrl = ViewUtils.concatThree(relativeUrl, "/value:", rawValue);
		return buildJsonUrl(relativeUrl);
	}
}
