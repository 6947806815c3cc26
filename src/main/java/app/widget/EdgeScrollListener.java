/*
 * Touch listener that scrolls a PopupListWindow while the pointer is held near its edges. Each
 * down or move event turns the pointer position into signed x and y speeds stored in a shared
 * ScrollRamp. If the list can still move that way, it starts a TaskRunnable: after delayMillis on
 * the first start since a down, and at once afterwards. Up and cancel go through updateScroll.
 * Nothing happens unless enabled is set, and events are never consumed.
 */
package app.widget;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;

import popup.PopupListWindow;
import task.TaskRunnable;

/**
 * A touch listener that performs "edge scrolling" when the pointer is near
 * the edges of the view.
 */
public final class EdgeScrollListener implements View.OnTouchListener {
    /**
     * Read from ViewConfiguration once, when the class loads, and used as the start delay.
     */
    public static final int TAP_TIMEOUT;

    static {
        TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    }

    public final float[] baseSpeed;
    public final int delayMillis;
    public final int edgeMode;
    public final float[] edgeRatio;
    public boolean enabled;
    public final float[] maxSpeed;
    /**
     * Caps the edge zone size per axis; in all these arrays index 0 is x and index 1 is y.
     */
    public final float[] maxVelocity;
    public final float[] minSpeed;
    public boolean scheduled;
    public boolean touchDown;
    public final PopupListWindow view;
    public TaskRunnable scrollRunnable;
    public final ScrollRamp scrollState;
    public final AccelerateInterpolator interpolator;
    public boolean running;
    public boolean active;
    public final PopupListWindow popup;

    /**
     * Speeds scale with screen density: at density 2 the maximum is 3150/1000 = 3.15 and the
     * minimum is 630/1000 = 0.63. Edge zones cover 20% of each axis, and the ramps take 500 each
     * way.
     */
    public EdgeScrollListener(PopupListWindow view) {
        ScrollRamp state = new ScrollRamp();
        state.startTime = Long.MIN_VALUE;
        state.stopTime = -1L;
        state.deltaTime = 0L;
        this.scrollState = state;
        this.interpolator = new AccelerateInterpolator();
        this.edgeRatio = new float[]{0, 0};
        this.maxVelocity = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        this.baseSpeed = new float[]{0, 0};
        this.minSpeed = new float[]{0, 0};
        this.maxSpeed = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        this.view = view;
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float density = metrics.density;
        int maxXy = (int) (1575f * density + 0.5f);
        maxSpeed[0] = maxXy / 1000f;
        maxSpeed[1] = maxXy / 1000f;
        minSpeed[0] = (int) (315f * density + 0.5f) / 1000f;
        minSpeed[1] = (int) (315f * density + 0.5f) / 1000f;
        edgeMode = 1;
        maxVelocity[0] = Float.MAX_VALUE;
        maxVelocity[1] = Float.MAX_VALUE;
        edgeRatio[0] = 0.2f;
        edgeRatio[1] = 0.2f;
        baseSpeed[0] = 0.001f;
        baseSpeed[1] = 0.001f;
        delayMillis = TAP_TIMEOUT;
        this.scrollState.rampUpDuration = 500;
        this.scrollState.rampDownDuration = 500;
        popup = view;
    }

    public static float clamp(float n, float min, float max) {
        return (n > max) ? max : ((n < min) ? min : n);
    }

    /**
     * Returns a signed speed for one axis: negative near the leading edge, positive near the
     * trailing edge, and 0 between them. Each edge's closeness runs from 0 to 1 across the zone.
     * The difference is curved by the interpolator, scaled by baseSpeed times srcSize, and its
     * magnitude is clamped to the min and max speeds. At density 2, a length of 500 gives a 100
     * zone; at position 450 the trailing value is 0.5, which squares to 0.25, and 0.25 × 0.001 ×
     * 1000 = 0.25 is raised to 0.63.
     */
    public final float computeAxisSpeed(float relCurrent, float relLength, float srcSize, int index) {
        final float leadingThreshold = clamp(edgeRatio[index] * relLength, 0, maxVelocity[index]);
        final float leadingValueTop = computeRelativeDistance(relCurrent, leadingThreshold);
        final float trailingValueTop = computeRelativeDistance(relLength - relCurrent, leadingThreshold);
        final float distance = trailingValueTop - leadingValueTop;
        float rel;
        if (distance < 0) {
            rel = -interpolator.getInterpolation(-distance);
            rel = clamp(rel, -1, 1);
        } else if (distance > 0) {
            rel = interpolator.getInterpolation(distance);
            rel = clamp(rel, -1, 1);
        } else {
            rel = 0;
        }
        if (rel == 0) {
            return 0;
        }
        final float relSpeed = baseSpeed[index];
        final float minSpeed = this.minSpeed[index];
        final float maxSpeed = this.maxSpeed[index];
        final float desiredSpeed = rel * (relSpeed * srcSize);
        if (rel > 0) {
            return clamp(desiredSpeed, minSpeed, maxSpeed);
        } else {
            return -clamp(-desiredSpeed, minSpeed, maxSpeed);
        }
    }

    /**
     * In modes 0 and 1, a point inside the zone gives 1 at the edge, falling to 0 at the inner
     * limit; for example, 25 of 100 gives 0.75. A negative distance, past the edge, counts as 1
     * only in mode 1 while active. Mode 2 counts only distances past the edge, as a fraction of
     * range.
     */
    public final float computeRelativeDistance(float distance, float range) {
        if (range == 0) {
            return 0;
        }
        switch (edgeMode) {
            case 0:
            case 1:
                if (distance < range) {
                    return distance >= 0 ? 1 - distance / range : active && edgeMode == 1 ? 1 : 0;
                }
                return 0;
            case 2:
                if (distance < 0) {
                    return distance / -range;
                }
                return 0;
            default:
                return 0;
        }
    }

    /**
     * While running, this only clears active; otherwise it records the ramp-down on the shared
     * state.
     */
    public final void updateScroll() {
        if (running) {
            active = false;
            return;
        } else {
            updateScrollState(scrollState);
        }
    }

    /**
     * The ramp-down length is the time since startTime, clamped to 0..rampDownDuration. The
     * current ramp value and time are kept as the stop point.
     */
    private void updateScrollState(ScrollRamp state) {
        final long now = AnimationUtils.currentAnimationTimeMillis();
        long elapsed = (int) (now - state.startTime);
        final int duration = state.rampDownDuration;
        elapsed = (elapsed > duration) ? duration : (elapsed < 0) ? 0 : elapsed;
        state.effectiveRampDown = (int) elapsed;
        state.stopValue = state.valueAt(now);
        state.stopTime = now;
    }

    public final boolean canScrollInDirection() {
        final float sv = scrollState.targetVelocityY;
        // With a zero y speed, 0/0 is NaN, which casts to 0, so the method returns false.
        final int direction = (int) (sv / Math.abs(sv));
        final float v = scrollState.targetVelocityX;
        final float absVelocity = Math.abs(v);
        if (direction != 0) {
            final PopupListWindow view = popup;
            final int listCount = view.getCount();
            if (listCount == 0) {
                return false;
            }
            final int childCount = view.getChildCount();
            final int firstPos = view.getFirstVisiblePosition();
            if (direction > 0) {
                // Are we already showing all items?
                if (firstPos + childCount < listCount) {
                    return true;
                }
                // Is last item fully visible?
                return view.getChildAt(childCount - 1).getBottom() > view.getHeight();
            } else if (direction < 0) {
                // Are we already showing the entire first item?
                if (firstPos > 0) {
                    return true;
                }
                // Is first item fully visible?
                return view.getChildAt(0).getTop() < 0;
            }
        }
        return false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (!enabled) {
            return false;
        }
        // ACTION_DOWN has no break, so after marking the touch it falls through into the move
        // handling.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                touchDown = true;
                scheduled = false;
            }
            case MotionEvent.ACTION_MOVE: {
                final float valueX = computeAxisSpeed(event.getX(), v.getWidth(), view.getWidth(), 0);
                final float valueY = computeAxisSpeed(event.getY(), v.getHeight(), view.getHeight(), 1);
                scrollState.targetVelocityX = valueX;
                scrollState.targetVelocityY = valueY;

                // Only one start happens per activation, and none when the list is already at its
                // end in that direction.
                if (active || !canScrollInDirection()) {
                    return false;
                }
                if (scrollRunnable == null) {
                    scrollRunnable = new TaskRunnable(24, this);
                }
                active = true;
                running = true;
                // The first start after a down waits delayMillis; once scheduled is set, later
                // starts run the runnable directly.
                if (!scheduled && delayMillis > 0) {
                    view.postOnAnimationDelayed(scrollRunnable, delayMillis);
                } else {
                    scrollRunnable.run();
                }
                scheduled = true;
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                updateScroll();
                return false;
            }
        }
        return false;
    }
}
