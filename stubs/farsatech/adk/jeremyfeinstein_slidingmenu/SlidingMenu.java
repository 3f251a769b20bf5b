/*
 * Stand-in for SlidingMenu, the sliding side menu library (jfeinstein10's SlidingMenu, shipped
 * repackaged in the farsatech.adk kit), which no package registry serves. It keeps the members
 * the app calls, with the short names a(), b(), c() and d() that the app's code uses for
 * attaching to an activity, telling whether the menu shows, closing it and toggling it. It is a
 * plain menu panel: the menu layout is inflated into a panel of the given width, shown over the
 * activity's window on the chosen side with the rest darkened by the fade degree. A tap on the
 * darkened part closes it, and in margin touch mode a swipe from that side's edge opens it.
 */
package farsatech.adk.jeremyfeinstein_slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

    /** setMode: the menu on the left; any other mode puts it on the right. */
    private static final int LEFT = 0;
    /** setTouchModeAbove: a swipe from the menu's edge of the screen opens the menu. */
    private static final int TOUCHMODE_MARGIN = 0;

    private final View shade;
    private final FrameLayout menu;
    private final float edgeWidth;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private float downX;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgeWidth = 24 * getResources().getDisplayMetrics().density;
        shade = new View(context);
        shade.setBackgroundColor(Color.BLACK);
        shade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                c();
            }
        });
        addView(shade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menu = new FrameLayout(context);
        menu.setBackgroundColor(Color.WHITE);
        menu.setClickable(true);
        LayoutParams menuParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        menuParams.addRule(ALIGN_PARENT_LEFT);
        addView(menu, menuParams);
        showMenu(false);
    }

    /** How dark the content gets while the menu shows, from 0 (not at all) to 1 (black). */
    public void setFadeDegree(float degree) {
        shade.setAlpha(degree);
    }

    public void setMode(int mode) {
        this.mode = mode;
        LayoutParams params = (LayoutParams) menu.getLayoutParams();
        params.removeRule(mode == LEFT ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
        params.addRule(mode == LEFT ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
        menu.setLayoutParams(params);
    }

    public void setMenu(int layoutRes) {
        menu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, menu, true);
    }

    public void setBehindWidthRes(int dimenRes) {
        menu.getLayoutParams().width = getResources().getDimensionPixelSize(dimenRes);
        menu.requestLayout();
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    /**
     * Attaches the menu to the activity: it lies over the whole window, closed.
     */
    public void a(Activity activity) {
        setFitsSystemWindows(true);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Whether the menu shows. */
    public boolean b() {
        return menu.getVisibility() == VISIBLE;
    }

    /** Shows the content: closes the menu. */
    public void c() {
        showMenu(false);
    }

    /** Opens the menu when it is closed, closes it when it shows. */
    public void d() {
        showMenu(!b());
    }

    private void showMenu(boolean show) {
        int visibility = show ? VISIBLE : GONE;
        menu.setVisibility(visibility);
        shade.setVisibility(visibility);
    }

    /**
     * While the menu is closed this layout has no visible child, and touches reach it only where
     * nothing takes them. In margin mode it takes a touch that starts at the menu's edge of the
     * screen and opens the menu once it has moved inwards by the edge's width; every other touch
     * goes on to the window below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (b() || touchModeAbove != TOUCHMODE_MARGIN) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                return mode == LEFT ? x <= edgeWidth : x >= getWidth() - edgeWidth;
            case MotionEvent.ACTION_MOVE:
                if ((mode == LEFT ? x - downX : downX - x) > edgeWidth) {
                    showMenu(true);
                }
                return true;
            default:
                return true;
        }
    }
}
