/*
 * Draws a circular progress ring with a main label at its centre and a smaller gray sublabel
 * beneath it. onSizeChanged fits a square bounds rectangle into the padded area. Each onDraw turns
 * progress/max into a sweep angle, paints a new bitmap holding a gray full ring and a coloured arc
 * that starts at the top, then draws both text lines over the centre. Some setters call
 * postInvalidate, but setContent, setSubContent, setThickness and setTextSize do not, so their
 * changes appear only on the next redraw triggered by something else.
 */
package com.app.lottery.live.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.app.lottery.live.R;

public class CircularProgressBar extends View {
    /**
     * Canvas arcs measure angles clockwise from 3 o'clock, so adding -90 moves the start of the
     * arc to 12 o'clock.
     */
    private static final int OFFSET_ANGLE = -90;
    private int mColor;
    private int mContentSize;
    private int mSubContentSize;
    private String content;
    private String subContent;
    /**
     * Ring stroke width in pixels; getProgressBitmap also uses it to inset the inner and stroke
     * ovals.
     */
    private float mThicknessCircle;
    /**
     * Added to the stroke width to form the inset margin, and multiplies it to give the marker
     * dot's radius, so the default of 0 gives a zero-radius marker.
     */
    private float mThicknessMultiplier;
    private int mTextColor;
    private int mProgress;
    private int mMax;
    private int mContentFontSize;
    /**
     * Square bounds in view coordinates, set by onSizeChanged; until then it is empty, and
     * getProgressBitmap sizes its bitmap from it.
     */
    private RectF mOval;
    /**
     * Recomputed on every frame relative to the bitmap's own origin, not the view's.
     */
    private RectF mInnerOval;
    private RectF mGrayOval;
    private Paint mPaint;
    private Paint mPaintMarker;
    private Paint mPaintText;

    /**
     * The constructor for the CircularProgressBar
     *
     * @param context
     */

    public CircularProgressBar(Context context) {
        super(context);
        init(context);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Initialize the view
     *
     * @param context
     */

    public void init(Context context) {

        setUpView(context);
        mColor = getResources().getColor(R.color.app_theme_color);
        mTextColor = Color.WHITE;
        mProgress = 0;
        mMax = 100;
        mContentFontSize = 70;
        mThicknessCircle = 4f;
        mThicknessMultiplier = 0;
        content = "0";
        subContent = "";
        mContentSize = 50;
        mSubContentSize = 30;


    }

    public void setTextSize(int contentSize, int subContentSize) {
        this.mContentSize = contentSize;
        this.mSubContentSize = subContentSize;
    }
    /**
     * Set up all the properties of the painters
     *
     * @param context
     */

    public void setUpView(Context context) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaintMarker = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        mPaint.setDither(true);
        mOval = new RectF();
        mInnerOval = new RectF();
        mGrayOval = new RectF();
    }

    /**
     * Allow the user to set the color of the progressbar
     *
     * @param color The color value of the progressbar
     */

    public void setProgressColor(int color) {
        mColor = color;
        postInvalidate();
    }

    public int getProgressColor() {
        return mColor;
    }

    /**
     * Allow the user to set the color of the inner text
     *
     * @param color The color value of the inner text
     */
    public void setTextColor(int color) {
        mTextColor = color;
        postInvalidate();
    }

    public int getTextColor() {
        return mTextColor;
    }

    /**
     * Allow the user to set the thickness of the marker
     *
     * @param thickness_multiplier
     */
    public void setThicknessMultiplier(float thickness_multiplier) {
        mThicknessMultiplier = thickness_multiplier;
        postInvalidate();
    }

    public float getThicknessMultiplier() {
        return mThicknessMultiplier;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setSubContent(String subContent) {
        this.subContent = subContent;
    }

    public String getSubContent() {
        return subContent;
    }

    /**
     * Allow user to set the thickness of the colorful circle
     *
     * @param thickness
     */

    public void setThickness(int thickness) {
        mThicknessCircle = thickness;
    }

    public float getThickness() {
        return mThicknessCircle;
    }

    public void setContentFontSize(int contentFontSize) {
        mContentFontSize = contentFontSize;
        postInvalidate();
    }

    public int getContentFontSize() {
        return mContentFontSize;
    }

    /**
     * Set the max value of progressbar
     *
     * @param max
     */

    public void setMax(int max) {
        // A negative max becomes 0. Lowering max below the current progress pulls progress down to
        // it. With max 0, progress is also 0, so onDraw takes its equal-values branch and never
        // divides by zero.
        if (max < 0) {
            max = 0;
        }

        if (max != mMax) {
            mMax = max;
            postInvalidate();

            if (mProgress > max) {
                mProgress = max;
            }
        }

        postInvalidate();
    }

    public int getMax() {
        return mMax;
    }

    /**
     * Set the progress value
     *
     * @param progress
     */

    public void setProgress(int progress) {
        // Progress is clamped into 0..mMax; with max 100, setProgress(150) stores 100 and
        // setProgress(-5) stores 0.
        if (progress < 0) {
            progress = 0;
        }

        if (progress > mMax) {
            progress = mMax;
        }

        if (progress != mProgress) {
            mProgress = progress;
        }
        postInvalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float width = w;
        float height = h;
        float diameter;
        float xpad = getPaddingLeft() + getPaddingRight();
        float ypad = getPaddingTop() + getPaddingBottom();
        float ww = width - xpad;
        float hh = height - ypad;
        float centerX = (ww / 2) + (xpad / 2);
        float centerY = (hh / 2) + (ypad / 2);
        // The square's side is the smaller padded dimension, and both centre coordinates use that
        // axis's size and padding, so the circle sits at the top-left. For example, w=200 and
        // h=300 with no padding give diameter 200, centre (100,100) and bounds (0,0,200,200), with
        // 100 px left below.
        if (ww < hh) {
            diameter = ww;
            centerX = (ww / 2) + (xpad / 2);
            centerY = (ww / 2) + (xpad / 2);
        } else {
            diameter = hh;
            centerX = (hh / 2) + (ypad / 2);
            centerY = (hh / 2) + (ypad / 2);

        }
        float radius = diameter / 2;

        // This reduces to (cx-r, cy-r, cx+r, cy+r).
        mOval = new RectF(centerX - radius, centerY - radius, centerX - radius
                + (2 * radius), centerY - radius + (2 * radius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float diff_angle;
        super.onDraw(canvas);
        // Full progress takes 360 directly; otherwise the fraction is scaled, so 25 of 100 gives
        // 90 degrees, a quarter arc from 12 to 3 o'clock.
        if (mProgress == mMax) {
            diff_angle = 360;
        } else {
            diff_angle = 360 * ((float) mProgress / (float) mMax);
        }
        // A new bitmap is built on every frame and drawn at the view's origin; the text is drawn
        // afterwards, so it lies on top of the ring.
        canvas.drawBitmap(getProgressBitmap(diff_angle), 0, 0, null);
        drawMarkerText(canvas, diff_angle);
    }

    private void drawMarkerText(Canvas canvas, float cur_angle) {
        mPaintText.setTextSize(mContentSize);
        mPaintText.setColor(mTextColor);
        mPaintText.setStyle(Paint.Style.FILL);

        Paint.FontMetrics fm=mPaintText.getFontMetrics();
        // Ascent is negative, so this gives the ascent's size minus the descent. It serves as the
        // line gap: the main label's baseline sits on the centre, and the sublabel's baseline sits
        // one such height below.
        float height = -1 * (fm.ascent + fm.descent);
        float length = mPaintText.measureText(content);
        // Subtracting half the measured width centres the text horizontally on the bounds.
        canvas.drawText(content, mOval.centerX() - length / 2, mOval.centerY(), mPaintText);


        mPaintText.setTextSize(mSubContentSize);
        // The sublabel is always gray, whatever mTextColor is set to.
        mPaintText.setColor(Color.GRAY);
        length = mPaintText.measureText(subContent);
        canvas.drawText(subContent, mOval.centerX() - length / 2, mOval.centerY() + height, mPaintText);
    }

    /**
     * Places a filled dot on the middle of the ring stroke, angle degrees clockwise from 12
     * o'clock. Its distance from the centre is half the inner oval's width plus half the stroke
     * width. For example, angle 90 gives cos 0 = 1 and sin 0 = 0, which puts the dot at 3 o'clock.
     */
    public void drawMarker(Canvas canvas, float angle) {
        mPaintMarker.setColor(mColor);
        mPaintMarker.setStyle(Paint.Style.FILL);
        float cx = mInnerOval.centerX() + ((mInnerOval.width() / 2) + (mThicknessCircle / 2))
                * (float) Math.cos(((OFFSET_ANGLE + angle) * Math.PI)
                / 180);
        float cy = mInnerOval.centerY() + ((mInnerOval.height() / 2) + (mThicknessCircle / 2))
                * (float) Math.sin(((OFFSET_ANGLE + angle) * Math.PI)
                / 180);
        canvas.drawCircle(cx, cy, mThicknessCircle * mThicknessMultiplier, mPaintMarker);
    }

    public Bitmap getProgressBitmap(float cur_angle) {
        Bitmap roundedImage = Bitmap.createBitmap((int) mOval.width(),
                (int) mOval.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedImage);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // The inner oval is inset by the full margin and the stroke oval by half of it. With the
        // defaults (stroke 4, multiplier 0), the 4 px stroke is centred 2 px in, so it spans from
        // the bitmap edge exactly to the inner oval.
        float margin = mThicknessCircle + mThicknessMultiplier;
        mInnerOval.set(margin, margin, mOval.width() - margin, mOval.height()
                - margin);

        mGrayOval.set(margin / 2, margin / 2, mOval.width() - margin / 2,
                mOval.height() - margin / 2);
        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(getResources().getColor(R.color.stroke_color));
        paint.setStrokeWidth(mThicknessCircle);
        // With useCenter true, the stroked arcs also draw lines to the centre; the CLEAR fill
        // below erases whatever lies inside mInnerOval.
        canvas.drawArc(mGrayOval, 0, 360, true, paint);
        paint.setColor(mColor);
        paint.setStrokeWidth(mThicknessCircle);
        canvas.drawArc(mGrayOval, OFFSET_ANGLE, cur_angle, true, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.TRANSPARENT);
        // CLEAR sets the pixels it covers to transparent whatever the paint colour, punching out
        // the ring's interior so the view's background shows through.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawArc(mInnerOval, 0, 360, true, paint);
        return roundedImage;
    }
}
