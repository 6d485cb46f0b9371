/*
 * Holds static helpers for drawing scaled and aligned text, logging native heap use and testing
 * whether an angle faces backwards.
 */
package com.fenrotor.woodbridges;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Utils {

	public static void renderText(SpriteBatch screenBatch, BitmapFont font, String text, float heightPx, float posX, float posY, 
			WoodBridges.TextAlign align_horizontal, WoodBridges.TextAlign align_vertical) {
		// Sets the scale so the cap height becomes heightPx: with cap height 20 at scale 1 and
		// heightPx 40, the scale becomes 2.
		float scale = ((heightPx * font.getScaleX()) / font.getCapHeight());
		font.getData().setScale(scale);
		
		scale = font.getScaleX();
		// The width is measured at a scale 1000 times larger, then divided by 1000, and the scale
		// is restored before drawing.
		font.getData().setScale(scale * 1000);
		float text_width = new GlyphLayout(font, text).width / 1000;
		font.getData().setScale(scale);
		
		// Horizontally, posX is the left edge, the centre or the right edge; vertically, posY is
		// shifted up by nothing, half or all of the cap height.
		switch (align_horizontal) {
			case TEXT_ALIGN_LEFT:
				switch (align_vertical) {
					case TEXT_ALIGN_TOP: font.draw(screenBatch, text, posX, posY); break;
					case TEXT_ALIGN_MIDDLE: font.draw(screenBatch, text, posX, posY + font.getCapHeight() / 2); break;
					case TEXT_ALIGN_BOTTOM: font.draw(screenBatch, text, posX, posY + font.getCapHeight() ); break;
				}
				break;
			case TEXT_ALIGN_CENTER:
				switch (align_vertical)	{
					case TEXT_ALIGN_TOP: font.draw(screenBatch, text, posX - text_width / 2, posY); break;
					case TEXT_ALIGN_MIDDLE: font.draw(screenBatch, text, posX - text_width / 2, posY + font.getCapHeight() / 2); break;
					case TEXT_ALIGN_BOTTOM: font.draw(screenBatch, text, posX - text_width / 2, posY + font.getCapHeight() ); break;
				}
				break;
			case TEXT_ALIGN_RIGHT:
				switch (align_vertical) {
					case TEXT_ALIGN_TOP: font.draw(screenBatch, text, posX - text_width, posY); break;
					case TEXT_ALIGN_MIDDLE: font.draw(screenBatch, text, posX - text_width, posY + font.getCapHeight() / 2); break;
					case TEXT_ALIGN_BOTTOM: font.draw(screenBatch, text, posX - text_width, posY + font.getCapHeight() ); break;
				}
				break;
		}
	
	}

	/**
	 * Logs the native heap in megabytes under the tag "MEM".
	 */
	public static void logMEM() {
		Gdx.app.log("MEM", String.format("%.3f MB", Gdx.app.getNativeHeap()/(1024.0f*1024.0f)));		
	}
	
	/**
	 * Wraps the angle into (-π, π] and returns true when its size is at least π/2. For example
	 * 3π/4 gives true, while 7π/4 wraps to -π/4 and gives false.
	 */
	public static boolean isInvalidAngle(float angle) {
		float tReal = angle;
		while (tReal > (float)Math.PI) { tReal -= 2 * (float)Math.PI; }
		while (tReal <= -(float)Math.PI) { tReal += 2 * (float)Math.PI; }

		if ((tReal >= (float)Math.PI / 2) || 
			(tReal <= -(float)Math.PI / 2)) return true;
		else return false;
	}	
}
