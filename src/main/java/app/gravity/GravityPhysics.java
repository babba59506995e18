/*
 * Runs a JBox2D rigid-body simulation of the container's child views and copies each body's
 * position and angle back onto its view. rebuildWorld creates the world and four static walls from
 * the size given to setSize, then gives each child a dynamic body, which is stored in the child's
 * body tag. Every later step finds a view's body through that tag. updateViews advances the world
 * one fixed step, moves and rotates the views, and invalidates the container so drawing asks for
 * the next step. onSensorInput points gravity along the tilt and pushes every body while the
 * device is moving.
 */
package app.gravity;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.ikeyboard.theme.sms.pink.doodle.R;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

import java.util.Random;

public class GravityPhysics {

    /**
     * Parent whose children are simulated; the children are read again on every rebuild, step and
     * sensor update, so views added later get bodies at the next rebuild.
     */
    private ViewGroup container;

    /**
     * Null until the first rebuildWorld, which runs from a changed layout; the walls and every
     * body belong to this world.
     */
    private World world;
    private Body topWall;
    private Body bottomWall;
    private Body leftWall;
    private Body rightWall;

    /**
     * Container size in pixels, set by setSize; the wall builders read it.
     */
    private int width, height;
    /**
     * Last tilt reading kept by isStill for comparing with new ones.
     */
    private float lastX, lastY;
    /**
     * Consecutive near-equal readings per axis; isStill caps each count at 10.
     */
    private int stillCountX, stillCountY;

    private float restitution = 0.3f;
    /**
     * The display density is the default body density when a view carries no density tag.
     */
    private float density = Resources.getSystem().getDisplayMetrics().density;
    private float friction = 0.3f;

    private float scale = 50.0f; // scale between pixel and world. 50 pixels as 1 meter

    /**
     * When false, updateViews does nothing, so no step runs and no redraw is requested.
     */
    private boolean enabled = true;

    private final Random random = new Random();

    public GravityPhysics(ViewGroup container) {
        this.container = container;
    }

    /**
     * Builds a dynamic body centred on the view's current pixel centre. It is a circle if the
     * circle tag is true and a box otherwise, with density from the view's tag or the display
     * density. Example: a view at x=100 with width 50 has its centre at 125 px, which is 2.5 m.
     */
    private void addBody(World world, View view) {
        // Body Def
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.DYNAMIC;
        bodyDef.position.set(toMeters(view.getX() + view.getWidth() * .5f), toMeters(view.getY() + view.getHeight() * .5f));

        // Shape
        Shape shape = null;
        Boolean circle = (Boolean) view.getTag(R.id.gravity_keyboard_view_circle_tag);
        if (circle != null && circle) {
            shape = createCircleShape(view);
        } else {
            shape = createRectShape(view);
        }

        Float density = (Float) view.getTag(R.id.gravity_keyboard_view_density_tag);

        // Fixture Def
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.restitution = restitution;
        fixtureDef.friction = friction;
        // Density is scaled by 239/360; with no tag and a display density of 2.0 this gives about
        // 1.33.
        fixtureDef.density = (density == null ? this.density : density) * 239 / 360;

        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef);

        // The tag links the view to its body; updateViews, onSensorInput and rebuildWorld look
        // bodies up only through it.
        view.setTag(R.id.gravity_keyboard_body_tag, body);

        // Each component of the starting impulse is a whole number from -50 to 49, so new bodies
        // scatter in random directions.
        body.applyLinearImpulse(new Vec2(random.nextInt(100) - 50, random.nextInt(100) - 50), body.getWorldCenter());
    }

    /**
     * The radius comes from the width alone; the view's height does not affect a circle body.
     */
    private Shape createCircleShape(View view) {
        Shape shape = new CircleShape();
        shape.setRadius(toMeters(view.getWidth() * .5f));
        return shape;
    }

    /**
     * Builds the left and right walls as boxes 2 m thick whose half-height equals the container
     * height. The left wall's right face lies at x=0 and the right wall's left face at the
     * container width.
     */
    private void createSideWalls() {
        // Half the thickness of a wall: scale pixels, which is always 1 world unit.
        float wallHalfWidth = toMeters(scale);
        float screenBottom = toMeters(height);

        BodyDef wallBodyDef = new BodyDef();
        wallBodyDef.type = BodyType.STATIC;

        // Left =================================
        PolygonShape leftEdge = new PolygonShape();
        leftEdge.setAsBox(wallHalfWidth, screenBottom);

        FixtureDef wallShapeDef = new FixtureDef();
        wallShapeDef.shape = leftEdge;
        wallShapeDef.density = 0.5f;
        wallShapeDef.restitution = 0.3f;
        wallShapeDef.friction = 0.5f;

        // Create the left body.
        wallBodyDef.position.set(-wallHalfWidth, screenBottom);
        // Both walls share one BodyDef and FixtureDef; the position is changed between createBody
        // calls because createBody reads the definition at the time of the call.
        leftWall = world.createBody(wallBodyDef);
        leftWall.createFixture(wallShapeDef);

        // Right =================================
        wallBodyDef.position.set(toMeters(width) + wallHalfWidth, 0);
        rightWall = world.createBody(wallBodyDef);
        rightWall.createFixture(wallShapeDef);
    }

    private Shape createRectShape(View view) {
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(toMeters(view.getWidth() * .5f), toMeters(view.getHeight() * .5f));
        return shape;
    }

    /**
     * Builds boxes with a half-width equal to the container width and a half-height of 1 m,
     * centred at x=0. For a height of 800 px (16 m), the bottom wall's centre is at 17 m, so its
     * top face sits at 16 m, the container's bottom edge.
     */
    private void createTopAndBottomWalls() {
        BodyDef wallBodyDef = new BodyDef();
        wallBodyDef.type = BodyType.STATIC;

        // Top and bottom
        PolygonShape topAndBottomEdge = new PolygonShape();
        topAndBottomEdge.setAsBox(toMeters(width), toMeters(scale));

        FixtureDef wallShapeDef = new FixtureDef();
        wallShapeDef.shape = topAndBottomEdge;
        wallShapeDef.density = 0.5f;
        wallShapeDef.restitution = 0.3f;
        wallShapeDef.friction = 0.5f;

        // Create the top and bottom bodies.
        wallBodyDef.position.set(0, -toMeters(scale));
        // Centred 1 m above the origin, so the top wall's lower face lies on y=0.
        topWall = world.createBody(wallBodyDef);
        topWall.createFixture(wallShapeDef);

        wallBodyDef.position.set(0, toMeters(height) + toMeters(scale));
        bottomWall = world.createBody(wallBodyDef);
        bottomWall.createFixture(wallShapeDef);
    }

    /**
     * The first call creates the world with gravity (0, 10), where positive y points down the
     * screen as in view coordinates. Later calls destroy and rebuild only the walls, so they
     * follow the new size. Bodies already inside the bounds keep their motion.
     */
    private void rebuildWorld() {
        if (world == null) {
            // Create the container world.
            world = new World(new Vec2(0, 10));
            createTopAndBottomWalls();
            createSideWalls();
        } else {
            // All four walls exist here, since they are always created together with the world.
            world.destroyBody(topWall);
            world.destroyBody(bottomWall);
            world.destroyBody(leftWall);
            world.destroyBody(rightWall);

            createTopAndBottomWalls();
            createSideWalls();
        }
        int childCount = container.getChildCount();
        float leftMargin = 0;
        float rightMargin = container.getWidth();
        float topMargin = 0;
        float bottomMargin = container.getHeight();
        // Children with no body get one; a child whose view lies partly outside the container is
        // moved back inside and its body recreated there.
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            Body body = (Body) child.getTag(R.id.gravity_keyboard_body_tag);
            if (body == null) {
                addBody(world, child);
            } else if (clampToBounds(leftMargin, rightMargin, topMargin, bottomMargin, child)) {
                world.destroyBody(body);
                addBody(world, child);
            }
        }
    }

    /**
     * Returns true only after at least 10 consecutive readings within accuracy on both axes. Until
     * then each reading becomes the new reference. Once still, the reference is frozen, so a slow
     * drift builds up until one axis moves at least accuracy away and resets its count. Example:
     * with accuracy 2, readings (1,1) ten times give still; a later (4,1) resets the x count and
     * returns false.
     */
    private boolean isStill(float x, float y, float accuracy) {
        float deltaX = Math.abs(x - lastX);
        float deltaY = Math.abs(y - lastY);

        boolean still = true;
        if (deltaX < accuracy) {
            if (stillCountX < 10) {
                stillCountX++;
            }
        } else {
            stillCountX = 0;
        }

        if (deltaY < accuracy) {
            if (stillCountY < 10) {
                stillCountY++;
            }
        } else {
            stillCountY = 0;
        }

        if (stillCountX >= 10 && stillCountY >= 10) {
            still = true;
        } else {
            still = false;
            lastX = x;
            lastY = y;
        }

        return still;
    }

    /**
     * World meters to pixels: 2 m times 50 gives 100 px.
     */
    private float toPixels(float val) {
        return val * scale;
    }

    private float toDegrees(float rad) {
        return (float) (rad / Math.PI * 180);
    }

    /**
     * Pixels to world meters: 100 px divided by 50 gives 2 m.
     */
    private float toMeters(float val) {
        return val / scale;
    }

    /**
     * Moves the view back inside the given pixel bounds, checking vertically and then
     * horizontally, and returns whether any move was made. Vertically, only one of top or bottom
     * is applied, with top first; horizontally, only one of left or right, with left first.
     */
    private boolean clampToBounds(float leftMargin, float rightMargin,
                                  float topMargin, float bottomMargin,
                                  View child) {

        boolean clamped = false;
        if (child.getY() < topMargin) {
            clamped = true;
            child.setY(topMargin);
        } else if (child.getY() + child.getHeight() > bottomMargin) {
            clamped = true;
            child.setY(bottomMargin - child.getHeight());
        }

        if (child.getX() < leftMargin) {
            clamped = true;
            child.setX(leftMargin);
        } else if (child.getX() + child.getWidth() > rightMargin) {
            clamped = true;
            child.setX(rightMargin - child.getWidth());
        }

        return clamped;
    }

    /**
     * Each call advances the world by one 1/60 s step and copies each body's centre, converted to
     * pixels minus half the view size, onto the view's top-left position.
     */
    public void updateViews() {
        if (!enabled) {
            return;
        }

        // JBox2D step with 3 velocity and 10 position iterations; the step length is fixed and
        // does not depend on the actual time between frames.
        world.step(1f / 60f, 3, 10);
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            Body body = (Body) child.getTag(R.id.gravity_keyboard_body_tag);
            if (body != null) {
                child.setX(toPixels(body.getWorldCenter().x) - child.getWidth() * .5f);
                child.setY(toPixels(body.getWorldCenter().y) - child.getHeight() * .5f);
                // The angle in radians is turned into degrees and reduced mod 360, keeping its
                // sign.
                child.setRotation(toDegrees(body.getAngle()) % 360);
            }
        }
        // The redraw calls onDraw again, which calls this method, so the simulation keeps running
        // while enabled.
        container.invalidate();
    }

    public void onLayoutChanged() {
        rebuildWorld();
    }

    /**
     * Sets gravity to magnitude 10 on each axis with the sign of the reading; a reading of exactly
     * 0 gives -10. Unless isStill reports the device at rest, it also applies the raw reading as
     * an impulse to every body.
     */
    public void onSensorInput(float x, float y, float accuracy) {
        if (world != null && world.getGravity() != null) {
            world.getGravity().x = (x > 0 ? 10 : -10);
            world.getGravity().y = (y > 0 ? 10 : -10);
        }

        if (isStill(x, y, accuracy)) {
            return;
        }

        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // A fresh vector is made for each child.
            Vec2 gravity = new Vec2(x, y);
            View child = container.getChildAt(i);
            Body body = (Body) child.getTag(R.id.gravity_keyboard_body_tag);
            if (body != null) {
                body.applyLinearImpulse(gravity, body.getWorldCenter());
            }
        }
    }

    /**
     * Must run before rebuildWorld so the walls use the current size.
     */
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

    /**
     * Invalidating restarts the draw-and-step loop that updateViews stops while disabled.
     */
    public void setRunning(boolean running) {
        enabled = running;
        container.invalidate();
    }
}
