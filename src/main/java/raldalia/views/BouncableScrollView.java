/*
 * Extends ScrollView with a pull-to-refresh gesture. While the content is at the top, dragging
 * down raises a caller-supplied refresh layout's top margin from its resting value toward
 * releaseThreshold, and releasing at the threshold runs upBounceAction. onInterceptTouchEvent
 * takes the drag from children at the top; onTouchEvent moves the margin, swaps the hint text and
 * fills customProgress; resetRefreshLayout ends a refresh. Separately, reachTopAction and
 * reachBottomAction run on release at the top or at the exact bottom of the content, whether or
 * not refresh is set up.
 */
package raldalia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.apgol.sidaassistant.R;

public class BouncableScrollView extends ScrollView {

    // Top margin of the refresh layout at which releasing starts the refresh
    public final int releaseThreshold = -2;

    /**
     * Refresh handling in onTouchEvent is active only while this action and refreshLayout are both
     * set and refreshEnabled is true.
     */
    public Runnable upBounceAction = null;
    public Runnable reachTopAction = null;
    public Runnable reachBottomAction = null;

    public LinearLayout refreshLayout = null;
    public ProgressBar refreshProgress;
    public ProgressBar customProgress;


    /**
     * Top margin the refresh layout had when setRefreshingLayout read it; pulls clamp the margin
     * between this value and releaseThreshold, and every reset returns to it. It stays 0 if the
     * layout's params carry no margins.
     */
    public int restTopMargin;
    public boolean pulling = false;
    public boolean releaseReady = false;
    /**
     * Set when a release starts upBounceAction, and cleared only by resetRefreshLayout or by a
     * failing action; while true, pulls do not move the layout and releases start no new refresh.
     */
    public boolean refreshing = false;
    /**
     * Written on ACTION_DOWN by both onInterceptTouchEvent and onTouchEvent; moves adjust the
     * margin only while it is true.
     */
    public boolean touchAtTop = false;
    public boolean refreshEnabled = true;
    /**
     * A lastRawY of 0 means no move has been seen yet in this gesture; the move handling uses this
     * to skip the first event.
     */
    public int lastRawY = 0, currentRawY = 0;

    public boolean scrollEnabled = true;
    /** Raw y of the gesture's touch down, for a pull that starts over a child. */
    private float downRawY;

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled)
            return false;
        // At the top a drag down is the refresh pull, also over a child that takes touches (the chat
        // list), unless the child under the finger can still scroll up itself.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downRawY = ev.getRawY();
            // False when a child under the finger can still scroll up, so that child keeps its own
            // scrolling.
            touchAtTop = getScrollY() == 0 && !canScrollUpAt(this, ev.getX(), ev.getY());
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && touchAtTop && refreshLayout != null && upBounceAction != null
                && getScrollY() == 0 && ev.getRawY() - downRawY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            // Intercepting only after a downward travel beyond the touch slop leaves taps and
            // small moves to the child; from then on the gesture goes to onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    // Whether view, or a descendant under (x, y) in view's coordinates, can scroll up
    private static boolean canScrollUpAt(View view, float x, float y) {
        if (view.canScrollVertically(-1))
            return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are checked from last to first, the order in which they overlap when drawn;
            // coordinates shift into each child's space by the group's scroll and the child's
            // offset, so x 50 with no scroll and a child at left 20 becomes 30.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float childX = x + group.getScrollX() - child.getLeft(), childY = y + group.getScrollY() - child.getTop();
                if (childX >= 0 && childY >= 0 && childX < child.getWidth() && childY < child.getHeight()
                        && canScrollUpAt(child, childX, childY))
                    return true;
            }
        }
        return false;
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    public BouncableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final float density = getContext().getResources().getDisplayMetrics().density;

    }

    public void setRunOnScrollUpBounce(Runnable action) {
        this.upBounceAction = action;
    }

    public void setRunOnScrollReachUp(Runnable action) {
        this.reachTopAction = action;
    }

    public void setRunOnScrollReachDown(Runnable action) {
        this.reachBottomAction = action;
    }

    public void setRefreshingLayout(LinearLayout refreshLayout) {
        if (refreshLayout == null)
            return;
        this.refreshLayout = refreshLayout;
        this.refreshLayout.bringToFront();
        // The layout must contain both progress bars, because the touch and reset code use them
        // directly.
        this.customProgress = (ProgressBar) this.refreshLayout.findViewById(R.id.PrgRefreshCollection_customized);
        this.refreshProgress = (ProgressBar) this.refreshLayout.findViewById(R.id.PrgRefreshCollection);
        // Set maximum progress value
        if (this.refreshLayout.getLayoutParams() instanceof MarginLayoutParams) {
            restTopMargin = ((MarginLayoutParams) this.refreshLayout.getLayoutParams()).topMargin;
            // The maximum equals the margin travel of a full pull; a resting margin of -120 gives
            // |-2 - (-120)| = 118.
            int maxReachableProgress = Math.abs(releaseThreshold - restTopMargin);
            customProgress.setMax(maxReachableProgress);
            customProgress.setProgress(0);

        }
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent ev) {

        final int action = ev.getActionMasked();
        // Without refresh set up, only the reach actions run and the event goes straight to
        // ScrollView.
        if (!refreshEnabled || upBounceAction == null || this.refreshLayout == null) {
            if (action == MotionEvent.ACTION_UP) {
                if (this.reachTopAction != null && getScrollY() == 0) {
                    this.reachTopAction.run();
                } else {
                    if (this.reachBottomAction != null) {
                        final int bottomY = getChildAt(getChildCount() - 1).getBottom();
                        final int scrollY = this.getHeight();
                        // The bottom check needs an exact match: a child bottom of 2000, a view
                        // height of 800 and a scrollY of 1200 give 0, so the action runs, while
                        // any other offset skips it.
                        if (bottomY - (scrollY + getScrollY()) == 0) {
                            this.reachBottomAction.run();
                        }
                    }
                }
            }
            return scrollEnabled ? super.onTouchEvent(ev) : false;
        }
        switch (action) {

            case MotionEvent.ACTION_UP:

                if (this.reachTopAction != null && getScrollY() == 0) {
                    this.reachTopAction.run();
                } else {
                    if (this.reachBottomAction != null) {
                        final int bottomY = getChildAt(getChildCount() - 1).getBottom();
                        final int scrollY = this.getHeight();
                        if (bottomY - (scrollY + getScrollY()) == 0) {
                            this.reachBottomAction.run();
                        }
                    }
                }
                touchAtTop = false;
                try {
                    if (this.refreshLayout != null)
                        if (this.refreshLayout.getLayoutParams() instanceof MarginLayoutParams) {
                            final MarginLayoutParams lp = (MarginLayoutParams) this.refreshLayout.getLayoutParams();

                            // At exactly the threshold with no refresh running, the hint says
                            // refreshing, the indeterminate bar replaces customProgress, and the
                            // action runs synchronously on this thread.
                            if (lp.topMargin == releaseThreshold && upBounceAction != null) {
                                if (!refreshing) {
                                    refreshing = true;

                                    ((TextView) refreshLayout.findViewById(R.id.TxtViewRefreshMsg3)).setText(R.string.str_refreshing);
                                    refreshProgress.setVisibility(VISIBLE);
                                    customProgress.setVisibility(GONE);

                                    upBounceAction.run();
                                }
                            } else {
                                // A partial pull that never reached the threshold springs back to
                                // rest with the hint and progress reset.
                                if (lp.topMargin < releaseThreshold && lp.topMargin != restTopMargin) {

                                    ((TextView) refreshLayout.findViewById(R.id.TxtViewRefreshMsg3)).setText(R.string.str_pullToRefresh);
                                    refreshProgress.setVisibility(GONE);
                                    releaseReady = false;
                                    customProgress.setProgress(0);
                                    customProgress.setVisibility(VISIBLE);

                                    lp.setMargins(lp.leftMargin, restTopMargin, lp.rightMargin, lp.bottomMargin);
                                    requestLayout();
                                }
                            }
                        }

                } catch (Exception E) {
                    // A throwing action leaves refreshing false, so the next release at the
                    // threshold can try again.
                    refreshing = false;
                    Log.e("BouncableScrollView", "Refresh action failed", E);
                }

                lastRawY = 0;
                currentRawY = 0;
                break;

            case MotionEvent.ACTION_DOWN:
                // on TOP
                final int scrollY = getScrollY();
                // Touching down within 100 px of the top arms touchAtTop, but the margin moves
                // only once scrollY is exactly 0.
                if (scrollY <= 100) {
                    touchAtTop = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                currentRawY = (int) ev.getRawY();

                final int dY = (currentRawY - lastRawY);

                lastRawY = (int) ev.getRawY();

                if (touchAtTop) {
                    if (getScrollY() == 0) {
                        if (refreshLayout != null) {
                            if (refreshLayout.getLayoutParams() instanceof MarginLayoutParams) {

                                pulling = true;
                                final MarginLayoutParams lp = (MarginLayoutParams) refreshLayout.getLayoutParams();

                                // dY equals currentRawY only when lastRawY was 0, so the first
                                // move of a gesture just sets the baseline and scrolls normally.
                                if (dY == currentRawY)
                                    return scrollEnabled ? super.onTouchEvent(ev) : false;

                                final int leftMargin = lp.leftMargin, rightMargin = lp.rightMargin, bottomMargin = lp.bottomMargin;

                                final int currentTopMargin = lp.topMargin;

                                // With a resting margin of -120: margin -90 plus dY 30 gives -60;
                                // margin -10 plus 30 gives 20, clamped to -2; margin -100 plus -50
                                // gives -150, clamped to -120.
                                final int dynMargin = currentTopMargin + dY;

                                // Clamp dynMargin between the resting margin and the release threshold
                                final int topMargin;
                                if (dynMargin < restTopMargin) {
                                    topMargin = restTopMargin;
                                } else if (dynMargin > releaseThreshold) {
                                    topMargin = releaseThreshold;
                                } else {
                                    topMargin = dynMargin;
                                }
                                // Pulling if the layout is already moved or the finger moves down
                                if ((currentTopMargin == restTopMargin && dY > 0) || currentTopMargin != restTopMargin) {
                                    // At rest only a downward move starts a pull; once the layout
                                    // has moved, moves in either direction keep adjusting it.
                                    pulling = true;
                                } else {
                                    pulling = false;
                                }
                                if (!refreshing && pulling) {

                                    // Tests the margin from before this move, so the release hint
                                    // appears on the move after the layout reaches the threshold.
                                    if (currentTopMargin == releaseThreshold) {

                                        releaseReady = true;

                                        ((TextView) refreshLayout.findViewById(R.id.TxtViewRefreshMsg3)).setText(R.string.str_releaseToRefresh);

                                    } else {

                                        if (releaseReady && currentTopMargin < releaseThreshold) {

                                            releaseReady = false;
                                            ((TextView) refreshLayout.findViewById(R.id.TxtViewRefreshMsg3)).setText(R.string.str_pullToRefresh);

                                        }

                                    }
                                    lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                                    requestLayout();

                                    // Navigate progress bar

                                    customProgress.setProgress(customProgress.getProgress() + dY);
                                    pulling = false;
                                    // Returning false without calling ScrollView keeps the content
                                    // still while the layout moves; progress above grew by the raw
                                    // dY, and ProgressBar keeps it between 0 and its max.
                                    return false; // stop scrolling

                                }

                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                touchAtTop = false;
                lastRawY = 0;
                currentRawY = 0;
                // A cancelled gesture springs back to rest unless a refresh is running;
                // refreshLayout is non-null here because of the early return above.
                if (!refreshing && refreshLayout.getLayoutParams() instanceof MarginLayoutParams) {
                    final MarginLayoutParams lp = (MarginLayoutParams) refreshLayout.getLayoutParams();
                    ((TextView) refreshLayout.findViewById(R.id.TxtViewRefreshMsg3)).setText(R.string.str_pullToRefresh);
                    releaseReady = false;
                    customProgress.setProgress(0);
                    lp.setMargins(lp.leftMargin, restTopMargin, lp.rightMargin, lp.bottomMargin);
                    requestLayout();
                }
                break;

            default:
                break;

        }
        return scrollEnabled ? super.onTouchEvent(ev) : false;
    }

    /**
     * Ends a refresh: clears refreshing so a later release can start another, shows customProgress
     * at 0 in place of the indeterminate bar, and returns the layout to restTopMargin.
     * setRefreshingLayout must have run first, since refreshLayout and both bars are used
     * directly.
     */
    public final void resetRefreshLayout() {
        refreshing = false;
        pulling = false;

        customProgress.setProgress(0);
        customProgress.setVisibility(VISIBLE);
        refreshProgress.setVisibility(GONE);

        if (refreshLayout.getLayoutParams() instanceof MarginLayoutParams) {
            final MarginLayoutParams lp = (MarginLayoutParams) refreshLayout.getLayoutParams();
            lp.setMargins(lp.leftMargin, restTopMargin, lp.rightMargin, lp.bottomMargin);
            requestLayout();
        }
    }

    /**
     * When disabled, onTouchEvent handles only the reach actions; onInterceptTouchEvent still
     * applies its own checks.
     */
    public void setRefreshEnabled(boolean enable) {
        this.refreshEnabled = enable;
    }
}
