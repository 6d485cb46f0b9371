package com.fenrotor.woodbridges;

/**
 * A verlet point: its velocity is the distance from its previous position.
 */
public class VPoint {
	public float x, y;
	private float mOldX, mOldY;

	// gravity times the square of the 1/60 s step
	private static final float GRAVITY_STEP = -9.81f / 3600.0f;

	/**
	 * Places the point at rest.
	 */
	public void setPos(float x, float y) {
		this.x = mOldX = x;
		this.y = mOldY = y;
	}

	/**
	 * One verlet step: moves on by the last displacement, plus gravity.
	 */
	public void update() {
		float tx = x, ty = y;
		x += x - mOldX;
		y += y - mOldY + GRAVITY_STEP;
		mOldX = tx;
		mOldY = ty;
	}
}
