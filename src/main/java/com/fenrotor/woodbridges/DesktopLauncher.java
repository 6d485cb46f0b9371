package com.fenrotor.woodbridges;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the free version in an 800x480 window. Text input is asked through a Swing dialog, as
 * LWJGL3's own input cancels every text input at once.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Wood Bridges");
		config.setWindowedMode(800, 480);
		// the stage steps its world once a frame, 1/60 s
		config.setForegroundFPS(60);
		new Lwjgl3Application(new WoodBridges(true), config) {
			@Override
			public Lwjgl3Input createInput(Lwjgl3Window window) {
				return new DefaultLwjgl3Input(window) {
					@Override
					public void getTextInput(final Input.TextInputListener listener, final String title,
							final String text, final String hint) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								final String answer = JOptionPane.showInputDialog(null, title, text);
								Gdx.app.postRunnable(new Runnable() {
									public void run() {
										if (answer == null) listener.canceled();
										else listener.input(answer);
									}
								});
							}
						});
					}
				};
			}
		};
		// the stage's message timers are no daemons: the program ends with its window
		System.exit(0);
	}
}
