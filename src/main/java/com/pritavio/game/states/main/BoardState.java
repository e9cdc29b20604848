/*
 * Hands drawing and updating to a BoardController, which reset creates and initialises anew each
 * time. dispose releases it, and calling draw or update before reset would reach a null
 * controller.
 */
package com.pritavio.game.states.main;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.pritavio.game.controllers.BoardController;
import com.lib.engine.api.controllers.State;

public class BoardState implements State {
	private BoardController boardController;

	@Override
	public void draw(Batch batch) {
		boardController.draw(batch);
	}

	@Override
	public void update(float delta) {
		boardController.update(delta);
	}

	@Override
	public void reset() {
		boardController = new BoardController();
		boardController.init();
	}

	@Override
	public void dispose() {
		if (boardController != null)
			boardController.dispose();
		boardController = null;
	}

}
