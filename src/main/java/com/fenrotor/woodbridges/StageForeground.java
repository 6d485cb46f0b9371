/*
 * Position, size and texture of one foreground image of a stage.
 */
package com.fenrotor.woodbridges;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

class StageForeground {
	public float x, y, mWidth, mHeight;
	public TextureRegion mTex;
}
