/*
 * Installs a touch listener on the host's scroll view that marks each tagged post as seen once
 * part of it enters the visible range. It then optionally scrolls to a post by index or by tag,
 * and finally asks the host to show visible posts for the section. Seen ids are kept in the host's
 * seenCodes, which is replaced on each addition. Positions come from getTop and getBottom, so they
 * only mean something after layout.
 */
package app.config;

import android.annotation.SuppressLint;
import android.view.View;

import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.storage.StringUtils;

/**
 * Runnable that handles scroll behavior in a section and marks posts
 * as viewed once they become visible.
 */
public final class ScrollToPostRunnable implements Runnable {
    public final String sectionId;
    public final PostListFragment host;
    public final boolean scrollToFirst;
    public final boolean scrollToTag;
    public final int scrollIndex;
    public final String scrollTag;

    public ScrollToPostRunnable(PostListFragment host, String sectionId, boolean scrollToFirst,
            int scrollIndex, boolean scrollToTag, String scrollTag) {
        this.host = host;
        this.sectionId = sectionId;
        this.scrollToFirst = scrollToFirst;
        this.scrollIndex = scrollIndex;
        this.scrollToTag = scrollToTag;
        this.scrollTag = scrollTag;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void run() {
        // Default scroll target; the tag branch falls back to this when no tag is given or no view
        // carries it.
        int customScrollPos = host.scrollView.getBottom();

        host.scrollView.setOnTouchListener((v, event) -> {
            int scrollBounds = host.scrollView.getScrollY();
            int height = host.scrollView.getMeasuredHeight();
            int scrollViewBounds = scrollBounds + height;

            for (int i = 0; i <= host.postsContainer.getChildCount() - 1; i++) {
                try {
                    View child = host.postsContainer.getChildAt(i);
                    Object tagObj = child.getTag();
                    // A child without a tag ends the whole scan and returns false, so later
                    // children are not checked on that touch.
                    if (tagObj == null) { return false; }
                    String id = tagObj.toString();

                    if (!host.seenCodes.has(id)) {
                        int top = child.getTop();
                        int bottom = child.getBottom();
                        
                        // Visible if fully inside the viewport, if the top lies inside it, or if
                        // the bottom lies inside it; e.g. viewport 500..1300 and child 1200..1600
                        // passes the second test.
                        boolean withinBounds = (scrollBounds <= top && bottom <= scrollViewBounds) ||
                                               (scrollBounds <= top && scrollViewBounds >= top) ||
                                               (scrollBounds <= bottom && bottom <= scrollViewBounds);

                        if (withinBounds) {
                            // The id is recorded before reporting, so the same post is never
                            // reported twice.
                            host.seenCodes = JsonUtils.put(host.seenCodes, id, "1");
                            // The numeric post id is read from the content description; only
                            // values of 1 or more reach the store.
                            long pId = StringUtils.toLong((String) child.getContentDescription());
                            if (pId >= 1) {
                                host.getChatStore().markViewed(sectionId, pId);
                            }
                        }
                    }
                } catch (Exception ex) {
                    BaseApplication.showLongToast("Show Posts Exception : " + ex.toString());
                }
            }
            // Returning false leaves the touch unconsumed, so normal scrolling still happens.
            return false;
        });

        if (scrollToFirst) {
            // An index beyond the child count skips scrolling. Otherwise the child is placed 100
            // pixels below the top, e.g. a child at top 900 gives scrollY 800.
            if (host.postsContainer.getChildCount() > scrollIndex) {
                customScrollPos = host.postsContainer.getChildAt(scrollIndex).getTop() - 100;
                host.scrollView.scrollTo(0, customScrollPos);
            }
        } else if (scrollToTag) {
            if (scrollTag != null) {
                View element = host.scrollView.findViewWithTag(scrollTag);
                if (element != null) {
                    customScrollPos = element.getBottom();
                }
            }
            // Scrolls even without a tag match, using the fallback position set above.
            host.scrollView.scrollTo(0, customScrollPos);
        }
        // Runs whichever branch was taken, including when no scroll happened.
        host.showVisiblePosts(sectionId);
    }
}
