package com.fenrotor.woodbridges;

import static org.mockito.Mockito.mock;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.physics.box2d.Box2D;

import java.nio.file.Files;

import org.junit.BeforeClass;

/** Base of the game's tests: a headless libGDX with a mocked GL and preferences of its own. */
public abstract class GdxTest {
	@BeforeClass
	public static void startGdx() throws Exception {
		if (Gdx.app != null) return;
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.preferencesDirectory = Files.createTempDirectory("prefs").toString() + "/";
		new HeadlessApplication(new ApplicationAdapter() {}, config);
		Gdx.gl = Gdx.gl20 = mock(GL20.class);
		Box2D.init();
	}
}
