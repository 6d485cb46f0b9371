/*
 * Holds one rectangle from the SVG loader: its center mP, size mD, rotation in radians negated for
 * Y-up, and its label.
 */
package com.fenrotor.woodbridges;

import com.badlogic.gdx.math.Vector2;

class SVGrect {

	public Vector2 mP;
	public Vector2 mD;
	public float mRotation;
	public String mLabel;

	public SVGrect(float x, float y, float dx, float dy,
			float rotation, String label) {
		mP = new Vector2(x, y);
		mD = new Vector2(dx, dy);
		mRotation = rotation;
		mLabel = label;
	}
}
