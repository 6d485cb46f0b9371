/*
 * Holds one load of a vehicle: its texture, body, start position and size, not loaded at first.
 */
package com.fenrotor.woodbridges;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

class VehicleLoad {
	public boolean mLoaded;
	public TextureRegion mTex;
	public int mID;
	public Vector2 mStartPos;
	public Body mBody;
	public float mWidth, mHeight;
	
	public VehicleLoad() {
		mLoaded = false;
	}
}
