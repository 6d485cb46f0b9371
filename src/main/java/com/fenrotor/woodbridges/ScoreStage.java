/*
 * Groups score items; mItems stays null until code assigns it.
 */
package com.fenrotor.woodbridges;

import com.badlogic.gdx.utils.Array;

class ScoreStage {

	public Array<ScoreItem> mItems;
	
}
