/*
 * Starts scores.ScoresServer on a free local port and points the JVM's http.proxyHost and
 * http.proxyPort at it, so the Scores sync's HTTP requests go there. @After clears both properties
 * so no other test goes through the proxy. One test follows a local high score through a stage and
 * back to the menu until it returns in the global table. The other syncs with nothing listening
 * and checks that the global entry is kept.
 */
package com.fenrotor.woodbridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

/** The menu's sync with the scores server's stand-in, reached as the HTTP proxy. */
public class GlobalScoresTest extends GdxTest {
	@After
	public void noProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	static int freePort() throws Exception {
		// Port 0 lets the system pick a free port; the socket is closed on return, leaving the
		// port open for the server to bind.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static void waitSync(Scores scores) throws InterruptedException {
		// Polls every 100 ms, at most 100 times or about 10 s, and fails if the sync thread is
		// still alive.
		for (int i = 0; i < 100 && scores.isAlive(); i++) Thread.sleep(100);
		assertFalse(scores.isAlive());
	}

	@Test
	public void aLocalHighScoreGoesOutWhenTheMenuComesBackAndReturnsInTheGlobalTable() throws Exception {
		int port = freePort();
		scores.ScoresServer.main(new String[] { "" + port });
		proxy(port);
		Gdx.app.getPreferences("edba.woodbridges.local.1").clear();
		Gdx.app.getPreferences("edba.woodbridges.global.1").clear();
		WoodBridges game = new WoodBridges(true);
		game.create();
		// Creating the game starts a sync at once, which is awaited before play.
		assertTrue(game.mScores.isAlive());
		waitSync(game.mScores);
		game.render();
		game.render();
		game.mScores.saveHiScore("ann", 4000, 1);
		game.mMenu.mCurrentStageNr = 1;
		// With stage 1 chosen, pixel 627, 168 on the menu opens that stage.
		game.touchDown(627, 168, 0, 0);
		game.touchUp(627, 168, 0, 0);
		assertFalse(game.mInMenu);
		game.render();
		// MENU, top right of the stage
		game.touchDown(740, 60, 0, 0);
		game.touchUp(740, 60, 0, 0);
		assertTrue(game.mInMenu);
		waitSync(game.mScores);
		assertEquals("ann", game.mScores.mStages.get(0).mItems.get(0).mNameGlobal);
		assertEquals(4000, game.mScores.mStages.get(0).mItems.get(0).mValueGlobal);
	}

	@Test
	public void withTheServerAwayTheGlobalTableKeepsWhatItHad() throws Exception {
		// Nothing listens on this free port, so the sync's connection fails.
		proxy(freePort());
		Scores scores = new Scores(2000, "away.local", "away.global");
		scores.initialize(6, 1);
		scores.mStages.get(0).mItems.get(0).mNameGlobal = "kept";
		scores.startSync();
		waitSync(scores);
		assertEquals("kept", scores.mStages.get(0).mItems.get(0).mNameGlobal);
	}
}
