package app.gravity;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.ikeyboard.theme.sms.pink.doodle.R;

import f.a.b.p.b_2;
import f.a.b.p.e_2;
import f.a.b.p.f_2;
import f.a.c.k;
import f.a.d.a_2;
import f.a.d.g;
import f.a.d.m;

import java.util.Random;

/**
 * Drives the container's child views with a 2D physics world. Each child keeps its body in the
 * gravity_keyboard_body_tag tag. Pixels map to world units by scale, so 50 px becomes 1 unit.
 */
public class GravityPhysics {

    private ViewGroup container;

    private m world;
    private a_2 topWall;
    private a_2 bottomWall;
    private a_2 leftWall;
    private a_2 rightWall;

    private int width, height;
    private float lastX, lastY;
    private int stillCountX, stillCountY;

    private float restitution = 0.3f;
    private float density = Resources.getSystem().getDisplayMetrics().density;
    private float friction = 0.3f;

    private float scale = 50.0f; // scale between pixel and world. 50 pixels as 1 meter

    private boolean enabled = true;

    private final Random random = new Random();

    public GravityPhysics(ViewGroup container) {
        this.container = container;
    }

    private void addBody(m world, View view) {
        // Body Def
        f.a.d.b_2 bodyDef = new f.a.d.b_2();
        bodyDef.a(f.a.d.c_2.DYNAMIC);
        // The body starts at the view's center, converted to world units. For example, x=100 and
        // width=50 give 125 px, which is 2.5.
        bodyDef.c.n(toMeters(view.getX() + view.getWidth() * .5f), toMeters(view.getY() + view.getHeight() * .5f));

        // Shape
        f_2 shape = null;
        Boolean circle = (Boolean) view.getTag(R.id.gravity_keyboard_view_circle_tag);
        if (circle != null && circle) {
            shape = createCircleShape(view);
        } else {
            shape = createRectShape(view);
        }

        Float density = (Float) view.getTag(R.id.gravity_keyboard_view_density_tag);

        // Fixture Def
        g fixtureDef = new g();
        fixtureDef.a(shape);
        fixtureDef.c = (restitution);
        fixtureDef.d = friction;
        // The per-view density tag overrides the screen density. The value is then scaled by
        // 239/360, so 1.5 gives about 0.996.
        fixtureDef.e = (density == null ? this.density : density) * 239 / 360;

        a_2 body = world.c(bodyDef);
        body.c(fixtureDef);

        view.setTag(R.id.gravity_keyboard_body_tag, body);

        // A random push in the range -50..49 on each axis, applied at the body's center, so the
        // items don't start at rest.
        body.b(new k(random.nextInt(100) - 50, random.nextInt(100) - 50), body.j(), true);
    }

    private f_2 createCircleShape(View view) {
        f_2 shape = new b_2();
        shape.g(toMeters(view.getWidth() * .5f));
        return shape;
    }

    private void createWalls() {
        // Despite the name, this is scale/scale, which is always 1 world unit.
        float screenSide = toMeters(scale);
        float screenBottom = toMeters(height);

        f.a.d.b_2 wallBodyDef = new f.a.d.b_2();
        wallBodyDef.a = f.a.d.c_2.STATIC;

        // Left =================================
        e_2 leftEdge = new e_2();
        leftEdge.h(screenSide, screenBottom);

        g wallShapeDef = new g();
        wallShapeDef.a = leftEdge;
        wallShapeDef.e = 0.5f;
        wallShapeDef.c = 0.3f;
        wallShapeDef.d = 0.5f;

        // Create the left body.
        wallBodyDef.c.n(-screenSide, screenBottom);
        leftWall = world.c(wallBodyDef);
        leftWall.c(wallShapeDef);

        // Right =================================
        wallBodyDef.c.n(toMeters(width) + screenSide, 0);
        rightWall = world.c(wallBodyDef);
        rightWall.c(wallShapeDef);
    }

    private f_2 createRectShape(View view) {
        e_2 shape = new e_2();
        shape.h(toMeters(view.getWidth() * .5f), toMeters(view.getHeight() * .5f));
        return shape;
    }

    private void createEdgeWalls() {
        f.a.d.b_2 wallBodyDef = new f.a.d.b_2();
        wallBodyDef.a = f.a.d.c_2.STATIC;

        // Top and bottom
        e_2 topAndBottomEdge = new e_2();
        topAndBottomEdge.h(toMeters(width), toMeters(scale));

        g wallShapeDef = new g();
        wallShapeDef.a = topAndBottomEdge;
        wallShapeDef.e = 0.5f;
        wallShapeDef.c = 0.3f;
        wallShapeDef.d = 0.5f;

        // Create the top and bottom bodies.
        wallBodyDef.c.n(0, -toMeters(scale));
        topWall = world.c(wallBodyDef);
        topWall.c(wallShapeDef);

        wallBodyDef.c.n(0, toMeters(height) + toMeters(scale));
        bottomWall = world.c(wallBodyDef);
        bottomWall.c(wallShapeDef);
    }

    /**
     * Runs on every layout change. It replaces all four walls, adds bodies for untracked children,
     * and recreates the bodies of children that had to be clamped back inside the container.
     */
    private void rebuildWorld() {
        if (world == null) {
            // Create the container world.
            world = new m(new k(0, 10));
            createEdgeWalls();
            createWalls();
        } else {
            world.d(topWall);
            world.d(bottomWall);
            world.d(leftWall);
            world.d(rightWall);

            createEdgeWalls();
            createWalls();
        }
        int childCount = container.getChildCount();
        float leftMargin = 0;
        float rightMargin = container.getWidth() + 0.0f;
        float topMargin = 0;
        float bottomMargin = 0.0f + container.getHeight();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            a_2 body = (a_2) child.getTag(R.id.gravity_keyboard_body_tag);
            if (body == null) {
                addBody(world, child);
            } else if (clampToBounds(leftMargin, rightMargin, topMargin, bottomMargin, child)) {
                world.d(body);
                addBody(world, child);
            }
        }
    }

    /**
     * Returns true only after 10 consecutive readings where both axes moved less than accuracy.
     * The last position updates only while moving, so slow drift still adds up against a fixed
     * reference.
     */
    private boolean isShaking(float x, float y, float accuracy) {
        float shakeAccuracy = accuracy;

        float deltaX = Math.abs(x - lastX);
        float deltaY = Math.abs(y - lastY);

        boolean noShaking = true;
        if (deltaX < shakeAccuracy) {
            if (stillCountX < 10) {
                stillCountX++;
            }
        } else {
            stillCountX = 0;
        }

        if (deltaY < shakeAccuracy) {
            if (stillCountY < 10) {
                stillCountY++;
            }
        } else {
            stillCountY = 0;
        }

        if (stillCountX >= 10 && stillCountY >= 10) {
            noShaking = true;
        } else {
            noShaking = false;
            lastX = x;
            lastY = y;
        }

        return noShaking;
    }

    private float toWorld(float val) {
        return val * scale;
    }

    private float toDegrees(float rad) {
        // Uses 3.14 rather than PI, so the angles come out slightly larger than exact.
        return rad / 3.14f * 180;
    }

    private float toMeters(float val) {
        return val / scale;
    }

    private boolean clampToBounds(float leftMargin, float rightMargin,
                                  float topMargin, float bottomMargin,
                                  View child) {

        boolean entered = false;
        if (child.getY() < topMargin) {
            entered = true;
            child.setY(topMargin);
        } else if (child.getY() + child.getHeight() > bottomMargin) {
            entered = true;
            child.setY(bottomMargin - child.getHeight());
        }

        if (child.getX() < leftMargin) {
            entered = true;
            child.setX(leftMargin);
        } else if (child.getX() + child.getWidth() > rightMargin) {
            entered = true;
            child.setX(rightMargin - child.getWidth());
        }

        return entered;
    }

    /**
     * Steps the world 1/60 s on each draw and copies body centers back to view top-left
     * coordinates. The world is only created in rebuildWorld, so a layout must happen before an
     * enabled draw.
     */
    public void updateViews() {
        if (!enabled) {
            return;
        }

        world.o(1f / 60f, 3, 10);
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            a_2 body = (a_2) child.getTag(R.id.gravity_keyboard_body_tag);
            if (body != null) {
                child.setX(toWorld(body.j().a) - child.getWidth() * .5f);
                child.setY(toWorld(body.j().b) - child.getHeight() * .5f);
                child.setRotation(toDegrees(body.d() % 360));
            }
        }
        container.invalidate();
    }

    public void onLayoutChanged() {
        rebuildWorld();
    }

    public void onSensorInput(float x, float y, float accuracy) {
        if (world != null && world.e() != null) {
            // World gravity only follows the sign of the tilt, at ±10 per axis. Magnitude comes
            // from the forces applied below.
            world.e().a = (x > 0 ? 10 : -10);
            world.e().b = (y > 0 ? 10 : -10);
        }

        if (isShaking(x, y, accuracy)) {
            return;
        }

        // Skipped while the device is still, so resting items don't keep receiving force.
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            k gravity = new k(x, y);
            View child = container.getChildAt(i);
            a_2 body = (a_2) child.getTag(R.id.gravity_keyboard_body_tag);
            if (body != null) {
                body.b(gravity, body.j(), true);
            }
        }
    }

    void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void resume() {
        setRunning(true);
    }

    public void pause() {
        setRunning(false);
    }

    public void setRunning(boolean running) {
        enabled = running;
        container.invalidate();
    }
}
