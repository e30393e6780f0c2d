/*
 * Draws a rounded switch whose colour, shrinking white inside and knob position all follow one
 * spring value, from 0 for off to 1 for on. A click flips toggleOn and moves the spring's end
 * value. The spring system then runs ViewLooper on the main thread, and each step calls
 * onSpringUpdate, which invalidates the view so onDraw repaints at the new value. setToggleOn and
 * setToggleOff jump the spring straight to the end without animating. Each button owns its own
 * spring system and looper.
 */
package com.quararen.yum.laigao.view.tooglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.quararen.yum.laigao.view.tooglebutton.rebound.BaseSpringSystem;
import com.quararen.yum.laigao.view.tooglebutton.rebound.Spring;
import com.quararen.yum.laigao.view.tooglebutton.rebound.SpringListener;
import com.quararen.yum.laigao.view.tooglebutton.rebound.SpringLooper;

/**
 * An on/off switch: a tap flips it, slides the knob on a spring and tells the listener.
 * setToggleOn and setToggleOff only show a stored value and do not call the listener.
 */
public class ToggleButton extends View implements SpringListener {
    private static final int ON_COLOR = Color.rgb(0x4C, 0xD9, 0x64);
    private static final int OFF_COLOR = Color.rgb(0xDA, 0xDA, 0xDA);
    private static final int SPOT_COLOR = Color.WHITE;

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    /**
     * The logical state; the spring value is only the drawn position and lags behind while it
     * animates.
     */
    private boolean toggleOn;
    private OnToggleChanged listener;
    private final Spring spring;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A spring system and looper per instance, so several switches animate independently.
        spring = new BaseSpringSystem(new ViewLooper()).createSpring();
        spring.addListener(this);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOn = !toggleOn;
                // A second tap during the animation just retargets the spring, keeping its
                // velocity.
                spring.setEndValue(toggleOn ? 1 : 0);
                if (listener != null) {
                    listener.onToggle(toggleOn);
                }
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        listener = onToggleChanged;
    }

    public void setToggleOn() {
        toggleOn = true;
        // setCurrentValue notifies onSpringUpdate, which invalidates, so the view redraws at once.
        spring.setCurrentValue(1);
    }

    public void setToggleOff() {
        toggleOn = false;
        spring.setCurrentValue(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 by 30 dp, which is 100 by 60 px at density 2, unless the parent's spec
        // forces or limits the size.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the height, so the track ends are semicircles; with h = 60, r = 30 and border
        // = 4.
        float w = getWidth(), h = getHeight(), r = h / 2, border = h / 15;
        float value = (float) spring.getCurrentValue();
        rect.set(0, 0, w, h);
        paint.setColor(blend(OFF_COLOR, ON_COLOR, value));
        canvas.drawRoundRect(rect, r, r, paint);
        // The white inside of the off state shrinks away as the switch turns on.
        float halfW = (w / 2 - border) * (1 - value), halfH = (r - border) * (1 - value);
        // At value 1, halfH is 0 and the inner shape is skipped.
        if (halfH > 0) {
            rect.set(w / 2 - halfW, r - halfH, w / 2 + halfW, r + halfH);
            paint.setColor(SPOT_COLOR);
            canvas.drawRoundRect(rect, halfH, halfH, paint);
        }
        // The knob centre slides from r to w - r: 30 when off and 70 when on for w = 100. It is
        // drawn as an off-coloured circle with a white one inset, leaving a ring border / 2 wide.
        float spotX = r + (w - 2 * r) * value;
        paint.setColor(OFF_COLOR);
        canvas.drawCircle(spotX, r, r - border / 2, paint);
        paint.setColor(SPOT_COLOR);
        canvas.drawCircle(spotX, r, r - border, paint);
    }

    private static int blend(int from, int to, float t) {
        // Each channel moves linearly from from to to: t = 0 gives from, t = 1 gives to, t = 0.5
        // the midpoint, truncated to an int.
        return Color.rgb((int) (Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }

    @Override
    public void onSpringUpdate(Spring spring) {
        // The only spring callback used; every spring step leads to one redraw.
        invalidate();
    }

    @Override
    public void onSpringActivate(Spring spring) {
    }

    @Override
    public void onSpringAtRest(Spring spring) {
    }

    @Override
    public void onSpringEndStateChange(Spring spring) {
    }

    /** Advances the springs about every frame on the main thread while they move. */
    private static class ViewLooper extends SpringLooper implements Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private long startTime;
        private boolean running;

        @Override
        public void start() {
            running = true;
            // The time is taken from this start; activateSpring resets the system's last time to 0
            // just before, so the first loop sees the time since the start.
            startTime = SystemClock.uptimeMillis();
            // Removing first keeps a repeated start from queuing two runners.
            handler.removeCallbacks(this);
            handler.postDelayed(this, 16);
        }

        @Override
        public void run() {
            // loop may call stop once the springs settle, so running is checked again to avoid
            // reposting after that.
            if (running) {
                mSpringSystem.loop(SystemClock.uptimeMillis() - startTime);
            }
            if (running) {
                handler.postDelayed(this, 16);
            }
        }

        @Override
        public void stop() {
            running = false;
            handler.removeCallbacks(this);
        }
    }
}
