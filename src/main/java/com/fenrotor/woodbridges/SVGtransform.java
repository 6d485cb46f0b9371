/*
 * Parses an SVG transform attribute and applies it to a point in place. The constructor collapses
 * repeated spaces so that splitting on a single space gives one token per operation.
 * applyTransform walks those tokens in order, applying each translate, scale or matrix it
 * recognises, then snaps coordinates lying close to an integer.
 */
package com.fenrotor.woodbridges;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.MathUtils;

class SVGtransform {

	private final float mRoundMargin = 0.001f;
	private String mTransform;

	public SVGtransform(String transform) {
		mTransform = transform;
		// remove duplicated spaces
		while (mTransform.indexOf("  ") >= 0) {
			mTransform = mTransform.replace("  ", " ");
		}
	}

	/**
	 * Returns the angle in radians of the last pure-rotation matrix, else 0; scaleOnly makes a
	 * matrix use only its diagonal, while translate and scale apply as usual.
	 */
	public float applyTransform(Vector2 point, boolean scaleOnly) {
		float result = 0;
		if (mTransform.length() > 0) {

			String[] t = mTransform.split(" ");
			for (int i = 0; i < t.length; i++) {
				// check transform type
				if (t[i].indexOf("translate(") >= 0
						&& t[i].indexOf(")", t[i].indexOf("translate(")) > 0) {
					// Adding 10 skips past "translate(" so the substring keeps only the
					// comma-separated arguments; a one-argument form is ignored.
					t[i] = t[i].substring(t[i].indexOf("translate(") + 10,
							t[i].indexOf(")", t[i].indexOf("translate(")));
					String[] te = t[i].split(",");
					if (te.length == 2) {
						point.add(Float.parseFloat(te[0]),
								Float.parseFloat(te[1]));
					}
				} else if (t[i].indexOf("scale(") >= 0
						&& t[i].indexOf(")", t[i].indexOf("scale(")) > 0) {
					t[i] = t[i].substring(t[i].indexOf("scale(") + 6,
							t[i].indexOf(")", t[i].indexOf("scale(")));
					String[] te = t[i].split(",");
					if (te.length == 2) {
						point.x *= Float.parseFloat(te[0]);
						point.y *= Float.parseFloat(te[1]);
					}
				} else if (t[i].indexOf("matrix(") >= 0
						&& t[i].indexOf(")", t[i].indexOf("matrix(")) > 0) {
					t[i] = t[i].substring(t[i].indexOf("matrix(") + 7,
							t[i].indexOf(")", t[i].indexOf("matrix(")));
					String[] te = t[i].split(",");
					if (te.length == 6) {
						// Uses only a and d, so matrix(2,0,0,3,5,5) turns (1,1) into (2,3).
						if (scaleOnly) {
							float a = Float.parseFloat(te[0]);
							float d = Float.parseFloat(te[3]);
							point.x *= a;
							point.y *= d;
						} else {
							float a = Float.parseFloat(te[0]);
							float c = Float.parseFloat(te[2]);
							float e = Float.parseFloat(te[4]);
							float b = Float.parseFloat(te[1]);
							float d = Float.parseFloat(te[3]);
							float f = Float.parseFloat(te[5]);

							float x = point.x;
							float y = point.y;
							point.x = a * x + c * y + e;
							point.y = b * x + d * y + f;

							// pure rotation matrix: report its angle
							if (a == d && b == -c) {

								// For example, matrix(0,1,-1,0,0,0) gives atan2(1,0), a quarter
								// turn of about 1.5708.
								result = MathUtils.atan2(b, a);
							}
						}
					}
				}
			}
		}

		// snap values within the margin to the nearest integer
		if (Math.abs(Math.round(point.x) - point.x) < mRoundMargin) {
			// For example, 2.9995 becomes 3 because it lies within 0.001.
			point.x = Math.round(point.x);
		}
		if (Math.abs(Math.round(point.y) - point.y) < mRoundMargin) {
			point.y = Math.round(point.y);
		}

		return result;
	}
}
