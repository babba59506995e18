/*
 * Connects the accelerometer to a gravity view. attach fills the view with one image per keyboard
 * item, tagged with the circle and density values the physics reads when building bodies. start
 * and stop register or unregister the sensor listener and resume or pause the simulation together,
 * and a flag stops double registration. Each accelerometer event is passed to the view with x
 * negated and the accuracy capped.
 */
package app.gravity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ikeyboard.theme.sms.pink.doodle.R;
import com.qisi.plugin.keyboard.KeyboardLayout;
import com.qisi.plugin.keyboard.KeyboardManager;

public class GravitySensorController {

    private GravityView gravityView;

    private SensorManager sensorManager;
    private Sensor accelerometer;

    /**
     * True while the listener is registered; start and stop check it so each acts at most once per
     * state change.
     */
    private boolean registered;

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // x is negated and y kept so the values match the world's axes, where positive y
                // points down the screen.
                float x = -event.values[0];
                float y = event.values[1];
                // Capping at SENSOR_STATUS_ACCURACY_MEDIUM means the stillness threshold passed on
                // is never larger than that constant.
                int accuracy = Math.min(event.accuracy, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
                gravityView.feedSensor(x, y, accuracy);
            }
        }
    };

    /**
     * Must run before start or stop, which do nothing while the view or sensor manager is unset.
     * With no sensor service, it returns before adding any key views.
     */
    public void attach(Context context, KeyboardLayout layout, GravityView gravityView) {
        this.gravityView = gravityView;

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        //dynamic add keys
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        for (KeyboardManager.KeyboardItem item : layout.getItems()) {
            ImageView iv = new ImageView(context);
            Drawable drawable = layout.getDrawable(item.drawableKey);
            iv.setImageDrawable(drawable);
            // These tags are read by GravityPhysics.addBody to choose the shape and density of
            // this view's body.
            iv.setTag(R.id.gravity_keyboard_view_circle_tag, item.circle);
            iv.setTag(R.id.gravity_keyboard_view_density_tag, item.density);
            gravityView.addView(iv, lp);
        }
    }

    public void stop() {
        if (gravityView != null && sensorManager != null && registered) {
            gravityView.pause();
            sensorManager.unregisterListener(sensorListener, accelerometer);
            registered = false;
        }
    }

    /**
     * Resumes the simulation and registers at the UI sensor rate; calling it again while
     * registered does nothing.
     */
    public void start() {
        if (gravityView != null && sensorManager != null && !registered) {
            gravityView.resume();
            sensorManager.registerListener(
                    sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
            registered = true;
        }
    }
}
