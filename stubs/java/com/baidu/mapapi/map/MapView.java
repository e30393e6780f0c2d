/*
 * Stand-in for the Baidu Map SDK's MapView (com.baidu.mapapi.map), a map renderer that is not
 * rebuilt. It draws a plain placeholder (a grey field, a cross at the centre and the centre's
 * coordinates); dragging it moves the centre of its BaiduMap, telling the status listener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class MapView extends FrameLayout {

    private final BaiduMap mMap = new BaiduMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLastX, mLastY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE0));
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * These lifecycle calls do nothing here, whereas the SDK's MapView pauses, resumes and frees
     * its map rendering in them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, arm = 12 * getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(arm / 4);
        canvas.drawLine(cx - arm, cy, cx + arm, cy, mPaint);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, mPaint);
        LatLng target = mMap.getMapStatus().target;
        mPaint.setColor(Color.DKGRAY);
        canvas.drawText(String.format(Locale.US, "%.5f, %.5f", target.latitude, target.longitude),
                arm, getHeight() - arm, mPaint);
    }

    /** A drag moves the centre by the pixels moved, at the Web Mercator scale of the zoom. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only one-finger drags are handled here; the SDK's MapView also zooms on pinch and double
        // tap.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                mLastY = ev.getY();
                mMap.startMove();
                return true;
            case MotionEvent.ACTION_MOVE:
                MapStatus status = mMap.getMapStatus();
                double degreesPerPixel = 360.0 / (256 * Math.pow(2, status.zoom));
                LatLng target = new LatLng(
                        Math.max(-85, Math.min(85, status.target.latitude + (ev.getY() - mLastY) * degreesPerPixel)),
                        status.target.longitude - (ev.getX() - mLastX) * degreesPerPixel);
                mLastX = ev.getX();
                mLastY = ev.getY();
                mMap.move(new MapStatus(target, status.zoom));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMap.finishMove();
                return true;
            default:
                return true;
        }
    }
}
