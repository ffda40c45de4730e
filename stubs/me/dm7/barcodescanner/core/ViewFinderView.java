/*
 * Stand-in for the barcode scanner library (me.dm7.barcodescanner), which no registry here
 * serves: the default viewfinder, a mask around a square framing rectangle with corner borders
 * and a laser line, in the library's own colours and integers.
 */
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class ViewFinderView extends View implements IViewFinder {

    private final Paint mMaskPaint = new Paint();
    private final Paint mBorderPaint = new Paint();
    private final Paint mLaserPaint = new Paint();
    private final int mBorderLength;
    private final Rect mFramingRect = new Rect();

    public ViewFinderView(Context context) {
        super(context);
        mMaskPaint.setColor(getResources().getColor(R.color.viewfinder_mask));
        mBorderPaint.setColor(getResources().getColor(R.color.viewfinder_border));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(getResources().getInteger(R.integer.viewfinder_border_width));
        mLaserPaint.setColor(getResources().getColor(R.color.viewfinder_laser));
        mBorderLength = getResources().getInteger(R.integer.viewfinder_border_length);
    }

    public void setBorderStrokeWidth(int borderStrokeWidth) {
        mBorderPaint.setStrokeWidth(borderStrokeWidth);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        mFramingRect.set(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect f = mFramingRect;
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, f.top, mMaskPaint);
        canvas.drawRect(0, f.top, f.left, f.bottom, mMaskPaint);
        canvas.drawRect(f.right, f.top, width, f.bottom, mMaskPaint);
        canvas.drawRect(0, f.bottom, width, height, mMaskPaint);

        canvas.drawLine(f.left, f.top, f.left + mBorderLength, f.top, mBorderPaint);
        canvas.drawLine(f.left, f.top, f.left, f.top + mBorderLength, mBorderPaint);
        canvas.drawLine(f.right, f.top, f.right - mBorderLength, f.top, mBorderPaint);
        canvas.drawLine(f.right, f.top, f.right, f.top + mBorderLength, mBorderPaint);
        canvas.drawLine(f.left, f.bottom, f.left + mBorderLength, f.bottom, mBorderPaint);
        canvas.drawLine(f.left, f.bottom, f.left, f.bottom - mBorderLength, mBorderPaint);
        canvas.drawLine(f.right, f.bottom, f.right - mBorderLength, f.bottom, mBorderPaint);
        canvas.drawLine(f.right, f.bottom, f.right, f.bottom - mBorderLength, mBorderPaint);

        int middle = f.centerY();
        // The laser bar is drawn once at full paint alpha and is never redrawn in this stub. The
        // library's ViewFinderView cycles the laser's alpha and keeps scheduling invalidates, so
        // its laser blinks.
        canvas.drawRect(f.left + 2, middle - 1, f.right - 1, middle + 2, mLaserPaint);
    }
}
