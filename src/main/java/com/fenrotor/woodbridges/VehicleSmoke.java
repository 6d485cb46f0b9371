/*
 * Holds one smoke puff, starting at scale 1 and fade 0.
 */
package com.fenrotor.woodbridges;

import com.badlogic.gdx.math.Vector2;

class VehicleSmoke {
	public Vector2 mPos;
	public float mScale, mFade, mRotation;
	public VehicleSmoke() {
		mPos = new Vector2();
		mScale = 1f;
		mFade = 0.0f;
		mRotation = 0;
	}
}
