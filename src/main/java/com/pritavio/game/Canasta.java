/*
 * libGDX application that starts the engine and then the main controller, handing it the platform
 * ad interface. On each frame it clears the screen to black, then updates and draws through the
 * controller. On shutdown it disposes the controller before the engine.
 */
package com.pritavio.game;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.pritavio.game.ads.AdController;
import com.pritavio.game.controllers.MainController;
import com.lib.engine.engine.Engine;

public class Canasta extends ApplicationAdapter {
	private final AdController adController;

	public Canasta(AdController adController) {
		this.adController = adController;
	}

	@Override
	public void create () {
		// Init engine first
		Engine.getEngine().init();

		// Init main controller
		MainController.getController().init();

		// Give the ad interface to the main controller so it can use it
		MainController.getController().setAdController(adController);
	}

	@Override
	public void render () {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// The frame time is capped at 0.1 s, so a 0.5 s stall still advances the game by only 0.1
		// s.
		final float delta = Math.min(0.1f, Gdx.graphics.getDeltaTime());

		Engine.getEngine().update(delta);
		MainController.getController().update(delta);

		// Null is fine here because MainController draws with its own batch.
		MainController.getController().draw(null);
	}
	
	@Override
	public void dispose () {
		MainController.getController().dispose();
		Engine.getEngine().dispose();
	}
}
