/*
 * Acts as a frame layout whose children are moved by a GravityPhysics instance. It passes size,
 * layout and sensor events to the physics and calls a simulation step on each draw. The step
 * invalidates the view again, so drawing and simulation form a loop that runs until the physics is
 * paused. Image children are resized in proportion to design dimensions.
 */
package app.gravity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ikeyboard.theme.sms.pink.doodle.R;

public class GravityView extends FrameLayout {

    private GravityPhysics physics;

    public GravityView(Context context) {
        this(context, null);
    }

    public GravityView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A ViewGroup skips onDraw unless this is cleared, and without onDraw the simulation would
        // never step.
        setWillNotDraw(false);

        physics = new GravityPhysics(this);
    }

    public void feedSensor(float x, float y, float accuracy) {
        physics.onSensorInput(x, y, accuracy);
    }

    public void resume() {
        physics.resume();
    }

    public void pause() {
        physics.pause();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Steps the physics on every draw; updateViews invalidates again, which keeps the next
        // frame coming.
        physics.updateViews();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The world is rebuilt only when the bounds changed, so the walls match the new size and
        // out-of-bounds children get new bodies.
        if (changed) {
            physics.onLayoutChanged();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure runs first; image children are then measured again at a scaled size,
        // which replaces the first result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        float widthRatio = ((float) width) / getResources().getDimensionPixelSize(R.dimen.design_gravity_width);
        float heightRatio = ((float) height) / getResources().getDimensionPixelSize(R.dimen.design_gravity_height);
        // The smaller ratio keeps every image within both design bounds while keeping its aspect.
        // Example: 1080 px over a 360 px design width gives 3, and 600 over 300 gives 2, so a
        // 40x40 drawable becomes 80x80.
        float ratio = Math.min(widthRatio, heightRatio);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof ImageView) {
                ImageView imageView = (ImageView) child;
                Drawable drawable = imageView.getDrawable();
                if (drawable == null) {
                    continue;
                }

                int childWidth = (int) (drawable.getIntrinsicWidth() * ratio);
                int childHeight = (int) (drawable.getIntrinsicHeight() * ratio);
                imageView.measure(
                        MeasureSpec.makeMeasureSpec(childWidth, modeWidth),
                        MeasureSpec.makeMeasureSpec(childHeight, modeHeight)
                );
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The physics needs the size before the layout pass calls onLayoutChanged, since that
        // rebuild uses it for the walls.
        physics.setSize(w, h);
    }

}
