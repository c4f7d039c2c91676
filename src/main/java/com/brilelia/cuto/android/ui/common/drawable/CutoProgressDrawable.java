/*
 * Draws the pull-to-refresh indicator for a PullRefreshLayout: four rings at the corners of a
 * square, joined by lines, in white. The layout reports pull progress through setPercent. Draw
 * turns that progress into a fade-in up to 0.2, a rotation of up to 180 degrees between 0.2 and
 * 0.7, and above 0.7 a filled ring that steps clockwise. Between start and stop, each draw
 * advances a counter that moves the filled ring and requests the next frame. onBoundsChange places
 * the centre, and draw shifts everything down by the top padding plus half the accumulated offset.
 */
package com.brilelia.cuto.android.ui.common.drawable;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.baoyz.widget.PullRefreshLayout;
import com.baoyz.widget.RefreshDrawable;
import com.brilelia.cuto.android.R;
import com.brilelia.cuto.android.utils.ColorUtils;
import com.brilelia.cuto.android.utils.ScreenUtils;

public final class CutoProgressDrawable extends RefreshDrawable {

    private final Paint mPaint;

    private final float mLineStrokeWidth;
    private final float mCircleStrokeWidth;
    private final float mCenterToLineDistance;
    private final float mCircleRadius;
    /**
     * The toolbar height plus the status bar height, so the indicator starts below both.
     */
    private final float mPaddingTop;

    private float mCenterX;
    private float mCenterY;
    private float mHeight;
    private float mWidth;
    private float mPercent;
    private RectF mBounds;
    /**
     * The running total of offsetTopAndBottom shifts; draw moves the indicator down by half of it.
     */
    private float mOffset;
    private boolean isRunning;
    /**
     * A frame counter for the running animation; it steps by 10 and wraps at 1000.
     */
    private float mAnimProgress;

    public CutoProgressDrawable(Context context, PullRefreshLayout layout) {
        super(context, layout);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(layout, "layout");


        Resources resources = context.getResources();
        // These dimensions are used at their resource size.
        mLineStrokeWidth = resources.getDimension(R.dimen.line_stroke_width);
        mCircleStrokeWidth = resources.getDimension(R.dimen.circle_stroke_width);
        mCenterToLineDistance = resources.getDimension(R.dimen.center_to_line_distance);
        mCircleRadius = resources.getDimension(R.dimen.circle_radius);
        mPaddingTop = resources.getDimension(R.dimen.toolbar_height) +
                ScreenUtils.INSTANCE.getStatusBarHeight(context);


        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mLineStrokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        // The canvas is saved so that restore at the end undoes the translate and rotate below.
        canvas.save();
        canvas.translate(0, mPaddingTop + mOffset / 2);
        // The square turns about its centre. For example, percent 0.45 gives 0.25 / 0.5 * 180 = 90
        // degrees. Outside this range no rotation is applied.
        if (mPercent >= 0.2f && mPercent < 0.7f) {
            canvas.rotate(Math.min(mPercent - 0.2f, 0.5f) / 0.5f * 180f,
                    mCenterX,
                    mCenterY);
        }

        // The fade factor is 0 at percent 0, 0.5 at 0.1, and 1 from 0.2 onward.
        float alpha = Math.min(mPercent, 0.2f) / 0.2f;
        mPaint.setColor(ColorUtils.INSTANCE.getColor(Color.WHITE, alpha));
        mPaint.setStrokeWidth(mLineStrokeWidth);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        float[] mX = {
                mCenterX - mCenterToLineDistance,
                mCenterX + mCenterToLineDistance
        };
        float[] mY = {
                mCenterY - mCenterToLineDistance,
                mCenterY + mCenterToLineDistance
        };

        // lines
        canvas.drawLine(
                mX[0],
                mY[0] + mCircleRadius,
                mX[0],
                mY[1] - mCircleRadius,
                mPaint);
        canvas.drawLine(
                mX[0] + mCircleRadius,
                mY[0],
                mX[1] - mCircleRadius,
                mY[0],
                mPaint);
        canvas.drawLine(
                mX[1],
                mY[0] + mCircleRadius,
                mX[1],
                mY[1] - mCircleRadius,
                mPaint);
        canvas.drawLine(
                mX[0] + mCircleRadius,
                mY[1],
                mX[1] - mCircleRadius,
                mY[1],
                mPaint);

        // circles
        mPaint.setStrokeWidth(mCircleStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(mX[0], mY[0], mCircleRadius, mPaint);
        canvas.drawCircle(mX[0], mY[1], mCircleRadius, mPaint);
        canvas.drawCircle(mX[1], mY[0], mCircleRadius, mPaint);
        canvas.drawCircle(mX[1], mY[1], mCircleRadius, mPaint);

        // fill one circle
        if (mPercent >= 0.7f && !isRunning()) {
            int fillPos;
            // The fill moves one corner per 0.05 of extra pull, going top-left, top-right,
            // bottom-right, bottom-left. Percent 0.83 gives 2.6, truncated to 2, which is
            // bottom-right. Percent 0.9 gives 4 % 4 = 0, back to top-left.
            fillPos = (int) ((mPercent - 0.7f) / 0.05f) % 4;

            mPaint.setStrokeWidth(mCircleStrokeWidth);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            float startX;
            float startY;
            switch (fillPos) {
                case 0:
                default:
                    startX = mX[0];
                    startY = mY[0];
                    break;
                case 1:
                    startX = mX[1];
                    startY = mY[0];
                    break;
                case 2:
                    startX = mX[1];
                    startY = mY[1];
                    break;
                case 3:
                    startX = mX[0];
                    startY = mY[1];
                    break;
            }
            canvas.drawCircle(startX, startY, mCircleRadius, mPaint);
        } else if (isRunning()) {
            int fillPos;

            // The counter adds 10 per frame until it reaches 1000, then subtracts its own value,
            // so the sequence runs 0, 10, ..., 1000, 0.
            mAnimProgress += mAnimProgress < 1000 ? 10 : (0 - mAnimProgress);
            // Each corner lasts 250 units, which is 25 frames. A counter of 240 gives corner 0,
            // 250 gives corner 1, and 1000 gives 4 % 4 = 0.
            fillPos = (int) (mAnimProgress / 250) % 4;

            mPaint.setStrokeWidth(mCircleStrokeWidth);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            float startX;
            float startY;
            switch (fillPos) {
                case 0:
                default:
                    startX = mX[0];
                    startY = mY[0];
                    break;
                case 1:
                    startX = mX[1];
                    startY = mY[0];
                    break;
                case 2:
                    startX = mX[1];
                    startY = mY[1];
                    break;
                case 3:
                    startX = mX[0];
                    startY = mY[1];
                    break;
            }
            canvas.drawCircle(startX, startY, mCircleRadius, mPaint);
            // Requests another frame, so the animation keeps advancing until stop clears the flag.
            invalidateSelf();
        }
        canvas.restore();
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void offsetTopAndBottom(int offset) {
        mOffset += offset;
        invalidateSelf();
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        Intrinsics.checkParameterIsNotNull(bounds, "bounds");
        super.onBoundsChange(bounds);
        // The box is a square whose side is getFinalOffset. It is centred horizontally on the
        // bounds and vertically on bounds.top. bounds.width() / 2 is integer division.
        mHeight = getRefreshLayout().getFinalOffset();
        mWidth = mHeight;
        mBounds = new RectF(bounds.width() / 2 - mWidth / 2,
                bounds.top - mHeight / 2,
                bounds.width() / 2 + mWidth / 2,
                bounds.top + mHeight / 2);
        mCenterX = mBounds.centerX();
        mCenterY = mBounds.centerY();
    }

    @Override
    public void setColorSchemeColors(int[] colorSchemeColors) {
        // The colours are only checked for null and are never used; draw always paints white.
        Intrinsics.checkParameterIsNotNull(colorSchemeColors, "colorSchemeColors");
    }

    @Override
    public void setPercent(float percent) {
        mPercent = percent;
        invalidateSelf();
    }

    @Override
    public void start() {
        isRunning = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        isRunning = false;
        invalidateSelf();
    }
}
