/*
 * Holds one circle from the SVG loader: a Y-up center, a radius and its label.
 */
package com.fenrotor.woodbridges;

import com.badlogic.gdx.math.Vector2;

class SVGcircle {

	public Vector2 mCenter;
	public float mRadius;
	public String mLabel;

	public SVGcircle(float cx, float cy, float radius, String label) {
		mCenter = new Vector2(cx, cy);
		mRadius = radius;
		mLabel = label;
	}

}
