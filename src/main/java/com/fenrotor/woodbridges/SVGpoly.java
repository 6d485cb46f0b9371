/*
 * Holds a path's vertices in Y-up form, its label, and whether the path ended with z.
 */
package com.fenrotor.woodbridges;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

class SVGpoly {
	public Array<Vector2> mVertices;
	public String mLabel;
	public boolean mClosed;

	public SVGpoly(String label) {
		mVertices = new Array<Vector2>();
		mLabel = label;
		mClosed = false;
	}

}
