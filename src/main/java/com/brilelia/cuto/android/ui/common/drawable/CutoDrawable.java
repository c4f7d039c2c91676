/*
 * Draws four rings at the corners of a square, joins them with four straight sides, and can fill
 * the top-right ring. Sizes come from dimension resources, doubled. onBoundsChange sets the centre
 * and fits the half-side to the bounds, and draw reads these fields on every call. The setters
 * take effect on the next draw, but the half-side is only recomputed on the next bounds change,
 * from the radius and stroke width current at that time.
 */
package com.brilelia.cuto.android.ui.common.drawable;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.brilelia.cuto.android.R;

public final class CutoDrawable extends Drawable {
    private final Paint mPaint;
    /**
     * The centre of the current bounds; both values stay 0 until onBoundsChange runs.
     */
    private int mCenterX;
    private int mCenterY;

    private float mLineStrokeWidth;
    private float mCircleStrokeWidth;
    /**
     * The distance from the centre to each side, so each side is twice this long.
     */
    private float mCenterToLineDistance;
    private float mCircleRadius;

    private boolean shouldFillCircle = true;
    private int paintColor = Color.WHITE;

    public CutoDrawable(Context context, boolean shouldFillCircle) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Resources resources = context.getResources();
        // Each resource size is doubled, so the shape is drawn at twice the resource dimensions.
        mLineStrokeWidth = resources.getDimension(R.dimen.line_stroke_width) * 2f;
        mCircleStrokeWidth = resources.getDimension(R.dimen.circle_stroke_width) * 2f;
        mCenterToLineDistance = resources.getDimension(R.dimen.center_to_line_distance) * 2f;
        mCircleRadius = resources.getDimension(R.dimen.circle_radius) * 2f;
        this.shouldFillCircle = shouldFillCircle;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mLineStrokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        // Colour and style are reset on every draw because the same Paint is switched to STROKE
        // for the rings below.
        mPaint.setColor(paintColor);
        mPaint.setStrokeWidth(mLineStrokeWidth);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        float[] mX = {
                mCenterX - mCenterToLineDistance,
                mCenterX + mCenterToLineDistance
        };
        // mX and mY hold the left/right and top/bottom positions, and their four pairs are the
        // ring centres. Each side is trimmed by the radius at both ends, so it stops at the ring
        // edge.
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
        // Stroking only keeps the ring interiors clear.
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(mX[0], mY[0], mCircleRadius, mPaint);
        canvas.drawCircle(mX[0], mY[1], mCircleRadius, mPaint);
        canvas.drawCircle(mX[1], mY[0], mCircleRadius, mPaint);
        canvas.drawCircle(mX[1], mY[1], mCircleRadius, mPaint);

        // fill one circle
        if (shouldFillCircle) {
            mPaint.setStrokeWidth(mCircleStrokeWidth);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawCircle(mX[1], mY[0], mCircleRadius, mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        Intrinsics.checkParameterIsNotNull(bounds, "bounds");
        super.onBoundsChange(bounds);
        mCenterX = bounds.centerX();
        mCenterY = bounds.centerY();
        // Half the shorter side, minus the radius and the ring stroke, keeps the rings inside the
        // bounds. For example, 100 by 80 bounds with radius 6 and stroke 2 give 40 - 6 - 2 = 32.
        mCenterToLineDistance = Math.min(bounds.width(), bounds.height()) / 2f - mCircleRadius - mCircleStrokeWidth;
    }

    public final void setPaintColor(int color) {
        paintColor = color;
    }

    public final void setStrokeWidth(float strokeWidth) {
        mCircleStrokeWidth = strokeWidth;
        mLineStrokeWidth = mCircleStrokeWidth;
    }

    /**
     * Draw uses the new radius at once, but the side distance only picks it up at the next
     * onBoundsChange.
     */
    public final void setCircleRadius(float circleRadius) {
        mCircleRadius = circleRadius;
    }
}
