/*
 * Exercises the theme page's gravity preview under Robolectric. Setup installs a current keyboard
 * package, registers a shadow accelerometer, opens TabThemeActivity and runs the main looper
 * before looking up the preview. The tests advance the preview by drawing it repeatedly and feed
 * readings through the shadow sensor manager. They read the physics body kept in the first child's
 * tag to compare velocities. They check that items fall and stay inside the preview, that repeated
 * identical readings stop changing the velocity, and that pausing removes the sensor listener and
 * freezes motion until resume.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;

import com.ikeyboard.theme.sms.pink.doodle.R;
import com.qisi.plugin.themestore.activity.TabThemeActivity;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class GravityJobTest extends AppTest {

    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private ActivityController<TabThemeActivity> page;
    private ViewGroup preview;

    @Before
    public void themePage() throws Exception {
        StartApp.installKeyboard("app.keyboard.nova", 6100);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        // The accelerometer is registered before the activity is built; pauseStopsSensorAndSteps
        // later expects exactly one listener once the page resumes.
        sensors.addSensor(accelerometer);
        page = Robolectric.buildActivity(TabThemeActivity.class).setup();
        // Lets posted work run before the preview is read, since frames() sizes its bitmap from
        // the preview's laid-out width and height, and createBitmap throws on a zero size.
        StartApp.run(100);
        preview = (ViewGroup) page.get().findViewById(R.id.gravity_view);
    }

    private void frames(int count) {
        // One offscreen bitmap is reused for every draw in the batch; each draw is what moves the
        // children in these tests.
        Canvas canvas = new Canvas(Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            preview.draw(canvas);
        }
    }

    private void tilt(float x, float y) {
        // z is always zero, so only the x and y tilt reach the listeners.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {x, y, 0}).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM).build());
    }

    private Vec2 velocity() {
        // JBox2D hands back its live velocity vector, so the copy keeps the value as it was when
        // read.
        return ((Body) preview.getChildAt(0).getTag(R.id.gravity_keyboard_body_tag)).getLinearVelocity().clone();
    }

    @Test
    public void itemsFallAndStayInside() {
        assertEquals(3, preview.getChildCount());
        assertEquals(Boolean.TRUE, preview.getChildAt(0).getTag(R.id.gravity_keyboard_view_circle_tag));
        // The first child carries a circle flag and a density of 1.5 in its view tags.
        assertEquals(1.5f, preview.getChildAt(0).getTag(R.id.gravity_keyboard_view_density_tag));
        float startY = preview.getChildAt(0).getY();

        frames(180);
        assertTrue(preview.getChildAt(0).getY() > startY);
        for (int i = 0; i < preview.getChildCount(); i++) {
            View item = preview.getChildAt(i);
            // One pixel of slack on each side absorbs rounding of float positions.
            assertTrue(item.getX() >= -1 && item.getX() + item.getWidth() <= preview.getWidth() + 1);
            assertTrue(item.getY() >= -1 && item.getY() + item.getHeight() <= preview.getHeight() + 1);
        }
    }

    @Test
    public void stillDeviceStopsPushing() {
        tilt(3, 4);
        // Ten identical readings in all come before the snapshot; by then a further identical
        // reading is expected to leave the velocity exactly as it was.
        for (int i = 0; i < 9; i++) {
            tilt(3, 4);
        }
        Vec2 before = velocity();
        tilt(3, 4);
        assertEquals(before, velocity());

        // A reading twice as strong as (3, 4) must change the velocity again.
        tilt(6, 8);
        assertNotEquals(before, velocity());
    }

    @Test
    public void pauseStopsSensorAndSteps() {
        page.pause();
        assertTrue(sensors.getListeners().isEmpty());
        float y = preview.getChildAt(0).getY();
        frames(30);
        // A delta of 0 demands the exact same position after 30 draws while paused.
        assertEquals(y, preview.getChildAt(0).getY(), 0);

        page.resume();
        assertEquals(1, sensors.getListeners().size());
        frames(30);
        assertNotEquals(y, preview.getChildAt(0).getY(), 0);
    }
}
