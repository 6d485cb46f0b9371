package com.fenrotor.woodbridges;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;

/**
 * Verlet chain stretched between the positions of two bodies; body B is pulled back when the
 * bodies get farther apart than they were at creation.
 */
public class Rope {

	// CONFIG

	// number of track points per meter
	private int mSegmentsPerMeter = 2;

	// PRIVATE VARS
	
	// initial length of the rope
	private float mInitialLength;

	// verlet
	Array<VPoint> vPoints;
	Array<VStick> vSticks;

	// attached bodies
	Body bodyA;
	Body bodyB;
	float antiSagHack;
	int numPoints;
	private Vector2 pointA;
	private Vector2 pointB;

	public Rope(Body body1, Body body2, Texture spriteSheetArg) {

		bodyA = body1;
		bodyB = body2;

		// create segments
		createRope();
		// reset rope segments to fit bodies exactly
		reset();

	}

	private void createRope() {

		pointA = new Vector2(bodyA.getPosition());
		pointB = new Vector2(bodyB.getPosition());

		// create verlet points
		vPoints = new Array<VPoint>();
		// create verlet sticks
		vSticks = new Array<VStick>();

		// initial length in meters
		mInitialLength = pointA.dst(pointB);
		// Two points per meter, truncated: 3.4 m gives 6 points. The spacing below divides by
		// numPoints - 1, so the bodies must start at least 1 m apart.
		numPoints = (int) (mInitialLength * mSegmentsPerMeter);

		Vector2 diffVector = new Vector2(pointB).sub(pointA);
		float multiplier = mInitialLength / (numPoints - 1);
		// Points are laid over only 90% of the gap. With 4 m and 8 points the spacing is 4/7 *
		// 0.9, about 0.51 m, and the last point sits at 3.6 m.
		antiSagHack = 0.1f;

		diffVector.nor();

		for (int i = 0; i < numPoints; i++) {
			Vector2 tmpVector = new Vector2(pointA).add(new Vector2(diffVector)
					.scl(i * multiplier * (1f - antiSagHack)));
			VPoint tmpPoint = new VPoint();
			tmpPoint.setPos(tmpVector.x, tmpVector.y);
			vPoints.add(tmpPoint);
		}

		for (int i = 0; i < numPoints - 1; i++) {
			VStick tmpStick = new VStick(vPoints.get(i), vPoints.get(i + 1));
			vSticks.add(tmpStick);
		}

	}

	/**
	 * Re-lays the existing points along the current gap. The point count stays as set at creation.
	 */
	private void reset() {

		pointA.set(bodyA.getPosition());
		pointB.set(bodyB.getPosition());

		float distance = pointA.dst(pointB);

		Vector2 diffVector = new Vector2(pointB).sub(pointA);
		float multiplier = distance / (numPoints - 1);

		diffVector.nor();

		for (int i = 0; i < numPoints; i++) {

			Vector2 tmpVector = new Vector2(pointA).add(new Vector2(diffVector).scl(i * multiplier * (1f - antiSagHack)));
			VPoint tmpPoint = vPoints.get(i);
			tmpPoint.setPos(tmpVector.x, tmpVector.y);
		}

	}

	/**
	 * Pins the rope ends to the bodies, relaxes the verlet points and pulls
	 * body B back when the rope is stretched beyond its initial length.
	 */
	public void update(float dt) {

		pointA.set(bodyA.getPosition());
		pointB.set(bodyB.getPosition());

		// Both ends are pinned to the bodies before relaxation, so only the interior points
		// integrate freely.
		vPoints.get(0).setPos(pointA.x, pointA.y);
		vPoints.get(numPoints - 1).setPos(pointB.x, pointB.y);

		for (int i = 1; i < numPoints - 1; i++) {
			vPoints.get(i).update();
		}

		int iterations = 4; // more iterations means more stiffness.
		for (int j = 0; j < iterations; j++) {
			for (int i = 0; i < numPoints - 1; i++) {
				VStick st = vSticks.get(i);
				st.contract();
			}
		}

		// to limit joint length, apply forces needed
		if (bodyA.getPosition().dst(bodyB.getPosition()) > mInitialLength) {
			// The second-to-last point is the chain's pull target for body B.
			VPoint last = vPoints.get(numPoints - 2);
			Vector2 nb = new Vector2(last.x, last.y);

			// sub() changes nb in place, so diff and nb are the same vector.
			Vector2 diff = nb.sub(bodyB.getPosition());
			// An impulse of offset times mass changes the velocity of B by exactly the offset.
			diff.scl(bodyB.getMass() * 1.0f);

			bodyB.applyLinearImpulse(diff, bodyB.getPosition(), true);

		}

	}

	/**
	 * Draws a small marker at the first point of each rope stick.
	 */
	public void debugDraw(SpriteBatch spriteBatch, Texture t) {

		float angle = 0;
		float width = 1, height = 1;
		// Only the first point of each stick is drawn, so the last point gets no marker.
		for (int i = 0; i < numPoints - 1; i++) {
			VPoint pointA = vSticks.get(i).getPointA();
			spriteBatch.draw(t, pointA.x, pointA.y, 0.0f, 0.0f, 0.1f, 0.1f,
					width, height, angle, 0, 0, t.getWidth(), t.getHeight(), false,
					false);
		}

	}

}
