/*
 * Shows a loading percentage while stepping several asset loaders each frame, then switches to the
 * menu and passes each loader's result to its paired observer. set must supply the loader list,
 * and reset must build the label, before update or draw runs. The font created in reset is
 * released in dispose.
 */
package com.pritavio.game.states.main;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Array;
import com.pritavio.game.util.Constants;
import com.pritavio.game.util.UtilFunctions;
import com.lib.engine.api.controllers.State;
import com.lib.engine.api.loaders.AssetLoader;
import com.lib.engine.api.subject.Observer;
import com.lib.engine.engine.Engine;
import com.lib.engine.ui.label.Label;
import com.lib.engine.util.models.Pair;

import java.util.Locale;
import java.util.Map;

public class LoadingState implements State {
	private Array<Pair<AssetLoader, Observer<Map<String, Object>>>> loadersWithObservers;
	private Label percentageLabel;
	private BitmapFont labelFont;

	@Override
	public void draw(Batch batch) {
		percentageLabel.draw(batch);
	}

	@Override
	public void update(float delta) {
		// Every loader is stepped each frame, even while another is unfinished; finished stays
		// true only if every load call returns true.
		boolean finished = true;
		int currentPercent = 0;
		for (Pair<AssetLoader, Observer<Map<String, Object>>> loaderWithObserver : loadersWithObservers) {
			AssetLoader loader = loaderWithObserver.getFirst();
			// Progress is read before load is called, so the shown figure lags one step behind.
			currentPercent += loader.getPercentProgress();
			if (!loader.load())
				finished = false;
		}
		if (!finished) {
			// The shown figure is the integer mean of the loaders' percentages; for example, 100
			// and 50 give 75.
			percentageLabel.setText(String.format(Locale.ENGLISH, "Loading %d%%", currentPercent / loadersWithObservers.size));
			// Re-centred horizontally because the text width changes with the number.
			percentageLabel.setPosition((Constants.GAME_WIDTH - percentageLabel.getWidth()) * 0.5f, percentageLabel.getY());
			return;
		}
		finishAndChangeState();
	}

	@Override
	public void reset() {
		this.labelFont = UtilFunctions.buildDefaultFont(62);
		this.percentageLabel = new Label("Loading 0%", labelFont);
		percentageLabel.setPosition((Constants.GAME_WIDTH - percentageLabel.getWidth()) * 0.5f,
				(Constants.GAME_HEIGHT - percentageLabel.getHeight()) * 0.5f);
	}

	public void set(Array<Pair<AssetLoader, Observer<Map<String, Object>>>> loadersWithObservers) {
		this.loadersWithObservers = loadersWithObservers;
	}

	private void finishAndChangeState() {
		// The state change is published first; results are handed to the observers afterwards.
		Engine.getEngine().getMessenger().publish("state-changed", MenuState.class);
		for (Pair<AssetLoader, Observer<Map<String, Object>>> loaderWithObserver : loadersWithObservers) {
			AssetLoader loader = loaderWithObserver.getFirst();
			Observer<Map<String, Object>> observer = loaderWithObserver.getSecond();
			observer.receiveData(loader.extractResult());
		}
	}

	@Override
	public void dispose() {
		labelFont.dispose();
	}

}
