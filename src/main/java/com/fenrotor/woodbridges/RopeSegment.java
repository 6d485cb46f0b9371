package com.fenrotor.woodbridges;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * This class represents a rope segment.
 */
class RopeSegment
{
	Vector2 mP1;
	Vector2 mP2;
	Body mBody;
	float mWidth;
	public Vector2 mInitialPos; // at rope creation time

	/**
	 * Create a new RopeSegment
	 *
	 * @param p1 The first point
	 * @param p2 The second point
	 * @param width The width of the segment
	 */
	RopeSegment(Vector2 p1, Vector2 p2, float width)
	{
		// Copies are taken so that later changes to the caller's vectors do not move the segment.
		mP1 = new Vector2(p1);
		mP2 = new Vector2(p2);
		mWidth = width;
		// Midpoint of the two ends: (0,0) and (2,4) give (1,2).
		mInitialPos = new Vector2((mP1.x+mP2.x)/2.0f, (mP1.y+mP2.y)/2.0f);
	}
}
