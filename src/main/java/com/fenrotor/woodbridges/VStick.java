package com.fenrotor.woodbridges;

/**
 * Keeps two verlet points at the distance they had when the stick was made.
 */
public class VStick {
	private VPoint mA, mB;
	private float mLength;

	public VStick(VPoint a, VPoint b) {
		mA = a;
		mB = b;
		mLength = (float) Math.hypot(b.x - a.x, b.y - a.y);
	}

	/**
	 * Moves both points half the error each, along the stick, back to its length.
	 */
	public void contract() {
		float dx = mB.x - mA.x;
		float dy = mB.y - mA.y;
		float d = (float) Math.hypot(dx, dy);
		if (d == 0.0f)
			return;
		float f = (d - mLength) / d * 0.5f;
		mA.x += dx * f;
		mA.y += dy * f;
		mB.x -= dx * f;
		mB.y -= dy * f;
	}

	public VPoint getPointA() {
		return mA;
	}
}
