/*
 * Lays children side by side in equal slots across its own width, each centred in its slot at the
 * top, and shows or hides all of them by one expanded flag. switchState flips the flag, sets
 * visibility at once with an optional fade and asks for a new layout. onLayout then sets
 * visibility again from the same flag.
 */
package net.veldanor.storybranch.widget.raylayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

/**
 * Holds RayView's word items: closed they are hidden, open they stand in a row beside the control.
 */
public class RayLayout extends ViewGroup {
    /**
     * Starts closed, so the items stay invisible until the first switchState.
     */
    private boolean expanded = false;

    public RayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the tallest measured child's; width ignores the children and takes the
        // suggested minimum resolved against the parent's spec.
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // For example, a width of 300 with 3 children gives 100-pixel slots, and a 40-pixel child
        // at i = 1 sits at 100 + 30 = 130. With no children the slot is 0 and the loop does not
        // run, so there is no division by zero.
        int slot = count == 0 ? 0 : (r - l) / count;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int left = slot * i + (slot - child.getMeasuredWidth()) / 2;
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            // INVISIBLE rather than GONE keeps closed children measured and placed in their slots.
            child.setVisibility(expanded ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Opens the items when closed and closes them when open.
     */
    public void switchState(boolean showAnimation) {
        expanded = !expanded;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(expanded ? VISIBLE : INVISIBLE);
            if (showAnimation) {
                // Opening fades alpha from 0 to 1 and closing fades it from 1 to 0.
                AlphaAnimation fade = new AlphaAnimation(expanded ? 0 : 1, expanded ? 1 : 0);
                fade.setDuration(200);
                child.startAnimation(fade);
            }
        }
        requestLayout();
    }
}
