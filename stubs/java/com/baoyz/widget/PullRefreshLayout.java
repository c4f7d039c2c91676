/*
 * Stand-in for PullRefreshLayout (com.baoyz.widget), which no registry here serves: a layout
 * around one scrolling child. Pulling down while the child is at its top moves the child and
 * fills the RefreshDrawable; letting go past getFinalOffset() starts refreshing and calls the
 * OnRefreshListener.
 */
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PullRefreshLayout extends ViewGroup {

    private static final float DRAG_RATE = 0.5f;

    private final ImageView refreshView;
    private final int finalOffset;
    private final int touchSlop;
    private View target;
    private RefreshDrawable refreshDrawable;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float initialY;
    private int currentOffset;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    /**
     * Reads nothing from attrs and sets no default drawable, unlike the library, which picks a
     * RefreshDrawable from its refreshType attribute; here nothing is drawn until
     * setRefreshDrawable is called.
     */
    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        finalOffset = (int) (64 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshView = new ImageView(context);
        addView(refreshView);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshDrawable(RefreshDrawable drawable) {
        refreshDrawable = drawable;
        refreshView.setImageDrawable(drawable);
    }

    public int getFinalOffset() {
        return finalOffset;
    }

    public void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshDrawable != null) {
            if (refreshing) {
                refreshDrawable.start();
            } else {
                refreshDrawable.stop();
            }
        }
        moveTo(refreshing ? finalOffset : 0);
    }

    private View getTarget() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != refreshView) {
                    target = getChildAt(i);
                }
            }
        }
        return target;
    }

    /**
     * Jumps straight to the new offset, unlike the library, which animates the child back to its
     * start or refresh position.
     */
    private void moveTo(int offset) {
        int delta = offset - currentOffset;
        currentOffset = offset;
        if (getTarget() != null) {
            target.offsetTopAndBottom(delta);
        }
        if (refreshDrawable != null) {
            refreshDrawable.offsetTopAndBottom(delta);
            refreshDrawable.setPercent(Math.min(1f, offset / (float) finalOffset));
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        refreshView.layout(0, 0, r - l, b - t);
        if (getTarget() != null) {
            target.layout(0, currentOffset, r - l, b - t + currentOffset);
        }
    }

    private boolean canPull() {
        return isEnabled() && !refreshing && getTarget() != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getY() - initialY > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo((int) Math.max(0, Math.min((event.getY() - initialY) * DRAG_RATE, finalOffset * 2)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (currentOffset > finalOffset) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    moveTo(0);
                }
                return true;
        }
        return true;
    }
}
