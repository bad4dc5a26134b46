package com.app.lottery.live.spinner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyType;

/**
 * Draws the drum of SpinnerPhysics: the ring channel, the turning spinner with its paddles and
 * every ball at its body's position (y up in the world, so y is flipped on screen). The world is
 * stepped about 60 times a second while the spinner turns or any ball is still moving.
 */
public class SpinnerView extends View {

    private static final int NO_OF_BALLS = 12;
    private static final long FRAME_MILLIS = 16;
    private static final float FRAME_SECONDS = 1f / 60f;

    private SpinnerPhysics physics;
    private boolean spinning;
    private boolean animating;
    private Paint linePaint;
    private Paint fillPaint;
    private Paint textPaint;

    private final Runnable stepper = new Runnable() {
        @Override
        public void run() {
            physics.update(FRAME_SECONDS);
            invalidate();
            if (spinning || isAnyBallAwake()) {
                postDelayed(this, FRAME_MILLIS);
            } else {
                animating = false;
            }
        }
    };

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /** Builds the world sized to the view (re-scaled once the view is laid out). */
    public void setup() {
        physics = new SpinnerPhysics(getDimension(), NO_OF_BALLS);
        animate(true);
    }

    /** Puts fresh balls in the drum and removes the generated ones. */
    public void reset() {
        physics.resetWorld();
        animate(true);
    }

    public void spin(boolean on) {
        spinning = on;
        physics.spin(on);
        animate(on);
    }

    /** Drops a new ball into the channel; it shows the ball's number. */
    public void generateBall(Ball ball) {
        int count = physics.getWorld().getBodyCount();
        physics.generateBall();
        // World.createBody puts the new body at the head of the body list.
        if (physics.getWorld().getBodyCount() > count) {
            physics.getWorld().getBodyList().setUserData(ball);
        }
        animate(true);
    }

    private void animate(boolean start) {
        if (start && !animating) {
            animating = true;
            postDelayed(stepper, FRAME_MILLIS);
        }
        invalidate();
    }

    private boolean isAnyBallAwake() {
        for (Body body = physics.getWorld().getBodyList(); body != null; body = body.getNext()) {
            if (body.getType() == BodyType.DYNAMIC && body.isAwake()) {
                return true;
            }
        }
        return false;
    }

    private float getDimension() {
        int size = Math.min(getWidth(), getHeight());
        return size > 0 ? size : 2 * SpinnerPhysics.TUNNEL_RADIUS;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (physics != null) {
            physics.initValues(getDimension());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(stepper);
        animating = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (physics == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        linePaint.setStrokeWidth(Math.max(1f, physics.getScaledValue(0.2f)));

        // The channel between the inner ring (10.1) and the outer ring (14), with its divider.
        canvas.drawCircle(cx, cy, physics.getScaledValue(14f), linePaint);
        canvas.drawCircle(cx, cy, physics.getScaledValue(10.1f), linePaint);
        double a = Math.toRadians(58);
        canvas.drawLine(cx - physics.getScaledValue(10f) * (float) Math.cos(a),
                cy + physics.getScaledValue(10f) * (float) Math.sin(a),
                cx - physics.getScaledValue(14.5f) * (float) Math.cos(a),
                cy + physics.getScaledValue(14.5f) * (float) Math.sin(a), linePaint);

        // The spinner: rim, two crossed paddles and the hub; flipping y turns its angle around.
        canvas.save();
        canvas.translate(cx, cy);
        canvas.rotate(-physics.getSpinnerAngle());
        canvas.drawCircle(0, 0, physics.getSpinnerRadius(), linePaint);
        fillPaint.setColor(Color.LTGRAY);
        float halfWidth = physics.getScaledValue(0.375f);
        float halfLength = physics.getScaledValue(7f);
        for (int angle = -45; angle <= 45; angle += 90) {
            canvas.save();
            canvas.rotate(angle);
            canvas.drawRect(-halfWidth, -halfLength, halfWidth, halfLength, fillPaint);
            canvas.restore();
        }
        canvas.drawCircle(0, 0, physics.getScaledValue(1f), fillPaint);
        canvas.restore();

        float radius = physics.getBallRadius();
        textPaint.setTextSize(radius * 1.1f);
        float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
        for (Body body = physics.getWorld().getBodyList(); body != null; body = body.getNext()) {
            if (body.getType() != BodyType.DYNAMIC) {
                continue;
            }
            Vec2 p = body.getPosition();
            float x = cx + physics.getScaledValue(p.x);
            float y = cy - physics.getScaledValue(p.y);
            Ball ball = (Ball) body.getUserData();
            if (ball == null) {
                fillPaint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, radius, fillPaint);
            } else {
                boolean special = ball.type == Ball.TYPE_SPECIAL;
                fillPaint.setColor(special ? Color.RED : Color.YELLOW);
                canvas.drawCircle(x, y, radius, fillPaint);
                textPaint.setColor(special ? Color.WHITE : Color.BLACK);
                canvas.drawText(ball.number, x, y + textOffset, textPaint);
            }
        }
    }
}
