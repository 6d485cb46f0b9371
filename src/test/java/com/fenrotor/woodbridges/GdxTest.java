package com.fenrotor.woodbridges;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.physics.box2d.Box2D;

import java.nio.IntBuffer;
import java.nio.file.Files;

import org.junit.BeforeClass;

/**
 * Base of the game's tests: a headless libGDX with a mocked GL, an 800x480 screen and preferences
 * of its own.
 */
public abstract class GdxTest {
	@BeforeClass
	public static void startGdx() throws Exception {
		if (Gdx.app != null) return;
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.preferencesDirectory = Files.createTempDirectory("prefs").toString() + "/";
		new HeadlessApplication(new ApplicationAdapter() {}, config);
		GL20 gl = mock(GL20.class);
		// shaders compile and link, so SpriteBatch and the renderers can be made
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		// textures get a handle, which dispose gives back
		when(gl.glGenTexture()).thenReturn(1);
		doAnswer(invocation -> {
			int pname = invocation.getArgument(1);
			((IntBuffer) invocation.getArgument(2)).put(0,
					pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
			return null;
		}).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
		doAnswer(invocation -> {
			int pname = invocation.getArgument(1);
			((IntBuffer) invocation.getArgument(2)).put(0, pname == GL20.GL_LINK_STATUS ? 1 : 0);
			return null;
		}).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
		Gdx.gl = Gdx.gl20 = gl;
		// an 800x480 screen, as the desktop launcher opens
		Gdx.graphics = mock(Graphics.class);
		when(Gdx.graphics.getWidth()).thenReturn(800);
		when(Gdx.graphics.getHeight()).thenReturn(480);
		Box2D.init();
	}
}
