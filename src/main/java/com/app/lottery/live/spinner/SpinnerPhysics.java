/*
 * Builds a JBox2D world for a ball spinner. A kinematic wheel made of edge segments, with two
 * crossed paddles and a hub, turns inside a static ring-shaped channel, and dynamic balls are
 * dropped at random near the center. Callers advance the world with update, turn the wheel with
 * spin, add up to ten extra balls with generateBall and rebuild the balls with resetWorld. The
 * bodies always use fixed sizes laid out around a tunnel radius of 14.5; initValues only derives
 * view-scaled radii and positions from dimensionView, and getScaledValue applies the same ratio to
 * any other length.
 */
package com.app.lottery.live.spinner;

import java.util.ArrayList;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

public class SpinnerPhysics {

    private static final int VELOCITY_ITERATIONS = 8;
    private static final int POSITION_ITERATIONS = 3;
    private static final float SPINNER_RADIUS = 10.0f;
    private static final float BALL_NEW_POSITION_X = 10.2f;
    private static final float BALL_NEW_POSITION_Y = 5.5f;
    private static final float BALL_RADIUS = 1.5f;
    private static final int MAXIMUM_NUMBER_OF_GENERATED_BALLS = 10;
    /**
     * In degrees per second; spin converts it to radians.
     */
    private static final float ANGULAR_VELOCITY = -400;
    private static final float GRAVITY = -15.0f;
    /**
     * 40 steps of 9 degrees each cover the full 360-degree circle of every ring.
     */
    private static final int NO_OF_STEPS = 40;
    public static final float TUNNEL_RADIUS = 14.5f;
    private Body spinnerBody;
    private float ballRadius;
    /**
     * Holds the initial balls, which resetWorld destroys and recreates.
     */
    private Body[] balls;
    private float tunnelRadius;
    private float newBallPositionX;
    private float newBallPositionY;
    private World world;
    private int noOfBalls;
    private float spinnerRadius;
    /**
     * Holds the balls added by generateBall; the list size enforces the cap of 10.
     */
    private ArrayList<Body> generatedBalls;

    public SpinnerPhysics(float dimensionView, int noOfBalls) {
        this.noOfBalls = noOfBalls;
        Vec2 gravity = new Vec2(0, GRAVITY);
        // Lets bodies that come to rest sleep, so the solver can skip them.
        boolean doSleep = true;
        world = new World(gravity, doSleep);
        initValues(dimensionView);
        generatedBalls = new ArrayList<Body>();
        setupWorld();
    }

    /**
     * Scales design lengths by tunnelRadius / 14.5. For example, a 290 px view gives tunnelRadius
     * 145, spinnerRadius 10*145/14.5 = 100, ballRadius 15 and a new-ball position of (102, 55).
     */
    public void initValues(float dimensionView) {
        tunnelRadius = dimensionView / 2;
        spinnerRadius = SPINNER_RADIUS * tunnelRadius / TUNNEL_RADIUS;
        ballRadius = BALL_RADIUS * tunnelRadius / TUNNEL_RADIUS;
        newBallPositionX = BALL_NEW_POSITION_X * tunnelRadius / TUNNEL_RADIUS;
        newBallPositionY = BALL_NEW_POSITION_Y * tunnelRadius / TUNNEL_RADIUS;
    }

    public float getTunnelRadius() {
        return tunnelRadius;
    }

    public float getSpinnerRadius() {
        return spinnerRadius;
    }

    public float getBallRadius() {
        return ballRadius;
    }

    public float getNewBallPositionX() {
        return newBallPositionX;
    }

    public float getNewBallPositionY() {
        return newBallPositionY;
    }


    public void setupWorld() {
        setupSpinner();
        setupBallTunnel();
        balls = new Body[noOfBalls];
        for (int i = 0; i < noOfBalls; i++) {
            // x falls in [-5, 5) and y in [0, 5), so each start point lies within about 7.1 of the
            // center, inside the radius-10 wheel.
            balls[i] = createBall(new Vec2((float) ((Math.random() * 10) - 5), (float) ((Math.random() * 10) / 2)));
        }
    }

    /**
     * Destroys every ball body, both initial and generated, and then drops a fresh set of
     * noOfBalls; the wheel and the channel are kept.
     */
    public void resetWorld() {
        for (int i = 0; i < balls.length; i++) {
            world.destroyBody(balls[i]);
        }

        for (int i = 0; i < generatedBalls.size(); i++)
            world.destroyBody(generatedBalls.get(i));

        generatedBalls.clear();

        balls = new Body[noOfBalls];
        for (int i = 0; i < noOfBalls; i++) {
            balls[i] = createBall(new Vec2((float) ((Math.random() * 10) - 5), (float) ((Math.random() * 10) / 2)));
        }
    }

    public void setupSpinner() {
        BodyDef bd = new BodyDef();
        // Kinematic, so the wheel moves only at the velocity spin sets and is not pushed by
        // gravity or by the balls.
        bd.type = BodyType.KINEMATIC;
        spinnerBody = world.createBody(bd);

        // Define the spinner polygon
        PolygonShape shape = new PolygonShape();

        FixtureDef fd = new FixtureDef();
        fd.density = 1.0f;
        fd.friction = 2.0f;

        // Set up the edge by each step
        float angleDiff;
        angleDiff = 9.0f;
        float r = SPINNER_RADIUS; // Radius of the wheel
        float Ox1 = 0; // The wheel's center
        float Oy1 = 0; // The wheel's center

        // One shape can be reused because createFixture copies it. Each pass adds the edge from
        // i*9 to (i+1)*9 degrees, and the 40 edges together close a radius-10 circle.
        for (int i = 0; i < NO_OF_STEPS; i++) {
            float a1 = (i * angleDiff);
            float a2 = ((i + 1) * angleDiff);

            shape.setAsEdge(
                    new Vec2((float) (Ox1 + r * (Math.cos(a1 * Math.PI / 180))), (float) (Oy1 + r * (Math.sin(a1 * Math.PI / 180)))),
                    new Vec2((float) (Ox1 + r * (Math.cos(a2 * Math.PI / 180))), (float) (Oy1 + r * (Math.sin(a2 * Math.PI / 180)))));
            fd.shape = shape;
            spinnerBody.createFixture(fd);
        }

        // Two boxes 0.75 by 14, centered and turned +45 and -45 degrees, form an X of paddles that
        // reach 7 from the center, inside the radius-10 rim.
        shape.setAsBox(0.375f, 7, new Vec2(0, 0), (float) (45 * (Math.PI / 180)));

        fd.shape = shape;
        spinnerBody.createFixture(fd);

        shape.setAsBox(0.375f, 7, new Vec2(0, 0), (float) (-45 * (Math.PI / 180)));

        fd.shape = shape;
        spinnerBody.createFixture(fd);

        // A hub of radius 1 at the wheel's center.
        CircleShape circle = new CircleShape();
        circle.m_p.setZero();
        circle.m_radius = 1;

        fd.shape = circle;
        spinnerBody.createFixture(fd);
    }

    public void setupBallTunnel() {
        BodyDef bd = new BodyDef();
        bd.type = BodyType.STATIC;
        Body groundBody = world.createBody(bd);

        // Define the ground polygon
        PolygonShape bodyGroundPoly = new PolygonShape();
        // define fixture
        FixtureDef fd = new FixtureDef();
        fd.density = 1.0f;
        fd.friction = 0.5f;

        // Set up the edge by each step
        float angleDiff;
        float a1;
        float a2;
        angleDiff = 9;
        // The inner wall at 10.1 sits just outside the wheel's radius of 10, so the turning wheel
        // does not touch it.
        float r = 10.1f; // Inner radius of the tunnel
        float Ox1 = 0; // The ground body's position
        float Oy1 = 0; // The ground body's position

        for (int i = 0; i < NO_OF_STEPS; i++) {
            a1 = (i * angleDiff);
            a2 = ((i + 1) * angleDiff);

            bodyGroundPoly.setAsEdge(
                    new Vec2((float) (Ox1 + r * (Math.cos(a1 * Math.PI / 180))), (float) (Oy1 + r * (Math.sin(a1 * Math.PI / 180)))),
                    new Vec2((float) (Ox1 + r * (Math.cos(a2 * Math.PI / 180))), (float) (Oy1 + r * (Math.sin(a2 * Math.PI / 180)))));
            fd.shape = bodyGroundPoly;
            groundBody.createFixture(fd);
        }

        // The outer wall at 14 leaves a channel 3.9 wide, enough for a ball of diameter 3.
        r = 14;
        for (int i = 0; i < NO_OF_STEPS; i++) {
            a1 = (i * angleDiff);
            a2 = ((i + 1) * angleDiff);

            bodyGroundPoly.setAsEdge(
                    new Vec2((float) (Ox1 + r * (Math.cos(a1 * Math.PI / 180))), (float) (Oy1 + r * (Math.sin(a1 * Math.PI / 180)))),
                    new Vec2((float) (Ox1 + r * (Math.cos(a2 * Math.PI / 180))), (float) (Oy1 + r * (Math.sin(a2 * Math.PI / 180)))));
            fd.shape = bodyGroundPoly;
            groundBody.createFixture(fd);
        }
        // Blocks the channel with one radial edge from radius 10 to 14.5. Subtracting the
        // 58-degree direction puts it at 238 degrees, from about (-5.30, -8.48) outward.
        float a3 = 58;
        bodyGroundPoly.setAsEdge(
                new Vec2((float) (Ox1 - 10 * (Math.cos(a3 * Math.PI / 180))), (float) (Oy1 - 10 * (Math.sin(a3 * Math.PI / 180)))),
                new Vec2((float) (Ox1 - 14.5f * (Math.cos(a3 * Math.PI / 180))), (float) (Oy1 - 14.5f * (Math.sin(a3 * Math.PI / 180)))));
        fd.shape = bodyGroundPoly;
        groundBody.createFixture(fd);
    }

    private Body createBall(Vec2 pos) {
        CircleShape circle = new CircleShape();
        // shape
        circle.m_p.setZero();
        // Uses the unscaled radius of 1.5, matching the unscaled wheel and channel; getBallRadius
        // gives the view-scaled size.
        circle.m_radius = BALL_RADIUS;
        // define fixture
        FixtureDef fd = new FixtureDef();
        fd.shape = circle;
        fd.density = 1.0f;
        fd.friction = 1f;
        // body definition
        BodyDef bd = new BodyDef();
        bd.type = BodyType.DYNAMIC;
        bd.position = pos;
        // create ball
        Body bodyBall = world.createBody(bd);
        bodyBall.createFixture(fd);
        return bodyBall;
    }

    public void update(float dt) {
        // dt is simulated time in seconds, stepped with 8 velocity and 3 position iterations.
        world.step(dt, VELOCITY_ITERATIONS, POSITION_ITERATIONS);
    }

    public void generateBall() {
        // Once 10 generated balls exist, further calls do nothing until resetWorld clears the
        // list. New balls start at (10.2, 5.5), about 11.6 from the center, which is inside the
        // 10.1–14 channel.
        if (generatedBalls.size() < MAXIMUM_NUMBER_OF_GENERATED_BALLS) {
            generatedBalls.add(createBall(new Vec2(BALL_NEW_POSITION_X, BALL_NEW_POSITION_Y)));
        }
    }

    public float getScaledValue(float value) {
        // For example, with tunnelRadius 145, a world length of 2 becomes 20.
        return (getTunnelRadius() * (value)) / TUNNEL_RADIUS;
    }


    public World getWorld() {
        return world;
    }

    public float getSpinnerAngle() {
        // Converts radians to degrees. The value is not wrapped into 0–360, so while spinning it
        // keeps moving further negative.
        return (float) ((spinnerBody.getAngle() * 180.0f) / Math.PI);
    }

    /**
     * On sets -400 degrees per second, about -6.98 rad/s, and the negative sign turns the wheel
     * clockwise. Off stops the wheel at once, because a kinematic body has no momentum of its own.
     */
    public void spin(boolean on) {
        if (on)
            spinnerBody.setAngularVelocity(ANGULAR_VELOCITY * (float) Math.PI / 180.0f);
        else {
            spinnerBody.setAngularVelocity(0);
        }
    }
}
