/*
 * Holds one vehicle part; anchors and loads stay null until they are set.
 */
package com.fenrotor.woodbridges;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;

class VehiclePart {
	public TextureRegion mTex;
	public Vector2 mStartPos, mAnchorRear, mAnchorFront;
	public Body mBody;
	public float mWidth, mHeight;
	public Array<VehicleLoad> mLoads;
	
	public VehiclePart() {
		mAnchorRear = null;
		mAnchorFront = null;
		mLoads = null;
	}
}
