/*
 * Draws a grey ring with a green arc for a progress of 0..100 and centres a title and a subtitle
 * inside it. animateProgressTo runs a ValueAnimator that stores each frame's value in progress,
 * passes it to the listener and invalidates the view, so onDraw repaints the arc at that value.
 * The text setters also invalidate, so new text shows on the next draw. Only one animation runs at
 * a time, because a new one cancels the previous one first.
 */
package photanastudio.batterySaver;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A circle with an arc for a progress of 0..100, and a title and a subtitle in its middle. */
public class CircularProgressBar extends View {
    /**
     * In milliseconds, as ValueAnimator.setDuration expects.
     */
    private static final long ANIMATION_DURATION = 1500;

    /** Told when an animation starts, each time the progress moves, and when it ends. */
    public interface ProgressListener {
        void onStart();

        void onProgress(int progress);

        void onEnd();
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint subTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Read by onDraw as a percentage of the full circle; nothing here clamps it to 0..100.
     */
    private float progress;
    private String title = "";
    private String subTitle = "";
    private ValueAnimator animator;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        // 8dp converted to pixels, e.g. 16 px at density 2.
        circlePaint.setStrokeWidth(8 * density);
        circlePaint.setColor(0xFFDDDDDD);
        // Copies the stroke style and width so that the arc lies exactly on the ring; only the
        // colour differs.
        arcPaint.set(circlePaint);
        arcPaint.setColor(0xFF43A047);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(24 * density);
        titlePaint.setColor(0xFF212121);
        // Inherits centred alignment, so both lines are centred on the same x.
        subTitlePaint.set(titlePaint);
        subTitlePaint.setTextSize(11 * density);
        subTitlePaint.setColor(0xFF757575);
    }

    /** Animates the arc from start to end, cancelling any animation still running. */
    public void animateProgressTo(float start, float end, final ProgressListener listener) {
        if (animator != null) {
            // Cancelling also fires onAnimationEnd on the old listener, so the previous caller
            // gets its onEnd before the new animation starts.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(ANIMATION_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onEnd();
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                // The cast truncates, so 42.9 is reported as 42 while the arc draws 42.9.
                listener.onProgress((int) progress);
                invalidate();
            }
        });
        animator.start();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so half its width is taken off the radius to
        // keep it inside the view.
        float inset = circlePaint.getStrokeWidth() / 2;
        // E.g. a 200x300 px view at density 2 gives a 16 px stroke, an inset of 8 and a radius of
        // 100 - 8 = 92.
        float radius = Math.min(getWidth(), getHeight()) / 2f - inset;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        canvas.drawArc(oval, 0, 360, false, circlePaint);
        // -90 starts at twelve o'clock and the sweep runs clockwise, e.g. progress 25 sweeps 90
        // degrees.
        canvas.drawArc(oval, -90, 360 * progress / 100, false, arcPaint);
        // The y value is the text baseline, so the title sits just above the centre.
        canvas.drawText(title, centerX, centerY, titlePaint);
        // The subtitle's baseline is one and a half of its own text sizes below the centre.
        canvas.drawText(subTitle, centerX, centerY + subTitlePaint.getTextSize() * 1.5f, subTitlePaint);
    }
}
