package com.pritavio.game.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.pritavio.game.ads.AdController;
import com.pritavio.game.service.Notifier;
import com.pritavio.game.states.main.BoardState;
import com.pritavio.game.states.main.LoadingState;
import com.pritavio.game.states.main.MenuState;
import com.pritavio.game.util.Constants;
import com.pritavio.game.util.UtilFunctions;
import com.lib.engine.api.controllers.State;
import com.lib.engine.api.loaders.AssetLoader;
import com.lib.engine.api.subject.Observer;
import com.lib.engine.engine.Engine;
import com.lib.engine.impl.controllers.AbstractControllerWithState;
import com.lib.engine.impl.loaders.AssetLoaderFactory;
import com.lib.engine.util.functions.FileUtils;
import com.lib.engine.util.models.Pair;

import java.util.Map;

/**
 * Main controller of the game. Handles the themes and the current state, initialize the camera and switch between
 * them.
 *
 * @see AbstractControllerWithState
 */
public class MainController extends AbstractControllerWithState
{
    // Instance
    private static MainController instance;

    // State
    private Sprite background;
    /**
     * Fixed world size of GAME_WIDTH by 1000 units. All placement uses these units, whatever the
     * screen resolution.
     */
    private final OrthographicCamera camera;
    private final Batch batch;
    /**
     * Makes sure sounds are queued for loading at most once while the controller lives.
     */
    private boolean soundsLoaded = false;

    // Theme
    private Map<String, Texture> cardsTheme;
    private Map<String, Texture> backgroundTheme;
    private String cardThemeName;
    private String backgroundThemeName;

    // Ads
    private AdController adController;

    /**
     * Private constructor for the singleton pattern. Creates the batch and the camera used.
     */
    private MainController() {
        batch = new SpriteBatch();
        camera = new OrthographicCamera(Constants.GAME_WIDTH, Constants.GAME_HEIGHT);
        // The camera is centered on the game area.
        camera.position.set(Constants.GAME_WIDTH * 0.5f, Constants.GAME_HEIGHT * 0.5f, 0);
    }

    /**
     * Return the controller instance following the Singleton pattern.
     *
     * @return the controller.
     */
    public static MainController getController() {
        // Lazy and not synchronized. The first call must happen on the GL thread, because the
        // constructor creates a SpriteBatch, which needs a GL context. Canasta.create provides
        // that.
        if(instance == null) {
            instance = new MainController();
        }
        return instance;
    }

    /**
     * Initialize the controller. Subscribes to state-changed notification from the messenger.
     * Sets the initial state and the theme to show.
     */
    @Override
    public void init() {
        // The subscription is never removed, so it lasts as long as the controller.
        Engine.getEngine().getMessenger().subscribe(
            "state-changed",
            Engine.getEngine().getRandomKeyGenerator().generateKey(),
            new Observer<Class>()
            {
                @Override
                public void receiveData(Class stateClass)
                {
                    // Before switching, reached loading state so update the notifier to current background
                    if (currentState instanceof LoadingState) {
                        Notifier.getNotifier().updateLabelBackground();
                    }
                    // Switch the used state
                    disposeCurrentStateAndSwitchTo(stateClass);
                    // After switching, if current state is loading state need the reload the theme
                    if (currentState instanceof LoadingState)
                    {
                        // Entering the loading state again releases the old theme textures and
                        // reads the theme names from settings anew, so a theme change takes
                        // effect. Both theme maps must already have been filled by an earlier
                        // load.
                        disposeCurrentThemes();
                        prepareThemesAndLoadingState((LoadingState) currentState);
                    }
                }
            }
        );

        // Set the background from the theme in the settings.
        setBackgroundToCurrentTheme(0);

        // Initial state is always the loading state, it will then load the card theme.
        currentState = resetAndGetState(LoadingState.class);
    }

    /**
     * The update function calls first to update the camera before calling the superclass update which
     * updates the current state. Update needs to be called before the draw.
     *
     * @param delta the delta of the frame in seconds.
     */
    @Override
    public void update(float delta)
    {
        // Update the camera
        camera.update();
        // Update the current state
        super.update(delta);
    }

    /**
     * Draws the current state to the batch on the camera perspective.
     *
     * @param batch unused.
     */
    @Override
    public void draw(Batch batch)
    {
        // One begin/end pair covers the whole frame. The background is drawn first so the state
        // draws on top of it.
        this.batch.begin();
        this.batch.setProjectionMatrix(camera.combined);

        // Draw first the background
        background.draw(this.batch);
        // Draw everything else on the state
        super.draw(this.batch);

        this.batch.end();
    }

    /**
     * Creates a state based on a give class.
     *
     * Initial state is always the loading state. After that is responsible of switching to either menu or
     * the game board states.
     *
     * @param c the class of the state.
     * @return the instance of the created state.
     */
    @Override
    protected State createState(Class c) {
        // Matching is by simple name only, so a class with the same simple name in another package
        // takes the same branch.
        final String classSimpleName = c.getSimpleName();
        if(classSimpleName.equals(LoadingState.class.getSimpleName()))
        {
            // The initial loading state gets its asset list here, because on the first switch
            // there is no state-changed message.
            LoadingState loadingState = new LoadingState();
            // The loading state is the initial state. So we need to prepare themes and load
            prepareThemesAndLoadingState(loadingState);
            return loadingState;
        }
        else if(classSimpleName.equals(MenuState.class.getSimpleName())) {
            return new MenuState();
        }
        else if(classSimpleName.equals(BoardState.class.getSimpleName())) {
            return new BoardState();
        }
        // Any class other than these three gives null.
        return null;
    }

    /**
     * Disposes the batch, the background and the current themes.
     */
    @Override
    protected void disposeController()
    {
        // The controller owns the batch, the background texture and the theme textures, so none of
        // them may be used after this.
        batch.dispose();
        background.getTexture().dispose();
        disposeCurrentThemes();
    }

    /**
     * @return the camera of the controller.
     */
    public OrthographicCamera getCamera() {
        return camera;
    }

    /**
     * @return the cards theme that holds all the card textures.
     */
    public Map<String, Texture> getCardsTheme() {
        return this.cardsTheme;
    }

    /**
     * @return the background theme that holds all the background for a certain theme.
     */
    public Map<String, Texture> getBackgroundTheme()
    {
        return this.backgroundTheme;
    }

    /**
     * @return the name of the current card theme which should be from the settings.
     */
    public String getCardThemeName() {
        return this.cardThemeName;
    }

    /**
     * @return the name of the current background theme which should be from the settings.
     */
    public String getBackgroundThemeName() {
        return this.backgroundThemeName;
    }

    /**
     * Set the next states needed assets and the observers to handle them before loading them.
     * Sets the assets needed for the background, card theme and sounds if needed.
     *
     * @param loadingState the current loading state needed to set its assets.
     */
    private void prepareThemesAndLoadingState(LoadingState loadingState) {
        // The current theme needs to be removed and set the new one
        setBackgroundToCurrentTheme(0);

        // Get themes names
        cardThemeName = Engine.getEngine().getSettings().getString("card_theme");
        // The settings values are used directly as folder names under themes/cards/ and
        // themes/backgrounds/.
        backgroundThemeName = Engine.getEngine().getSettings().getString("background_theme");

        // Create the array of loaders and their observers
        Array<Pair<AssetLoader, Observer<Map<String, Object>>>> assetLoaderObserverArray = new Array<>();

        // What happen after the loading of the cards
        AssetLoader cardAssetLoader = AssetLoaderFactory.newLoader(Texture.class);
        // With card_theme "classic", the prefix is "themes/cards/classic/". The prefix ends with a
        // slash.
        cardAssetLoader.startLoading(FileUtils.loadJSONArrayFromInternal("configs/assets/card_assets.json"), "themes/cards/" + cardThemeName + "/");
        Observer<Map<String, Object>> cardsLoadObserver = new Observer<Map<String, Object>>() {
            @Override
            public void receiveData(Map<String, Object> data)
            {
                // The field changes only when this observer runs. Until then it holds the previous
                // map, whose textures may already be disposed.
                cardsTheme = UtilFunctions.convertMap(data);
            }
        };

        // What happen after the loading of the backgrounds
        AssetLoader backgroundAssetLoader = AssetLoaderFactory.newLoader(Texture.class);
        backgroundAssetLoader.startLoading(FileUtils.loadJSONArrayFromInternal("configs/assets/background_assets.json"), "themes/backgrounds/" + backgroundThemeName + "/");
        Observer<Map<String, Object>> backgroundLoadObserver = new Observer<Map<String, Object>>() {
            @Override
            public void receiveData(Map<String, Object> data)
            {
                backgroundTheme = UtilFunctions.convertMap(data);
            }
        };

        // Add the asset loaders and its observers to the load array
        assetLoaderObserverArray.add(
            Pair.of(cardAssetLoader, cardsLoadObserver),
            Pair.of(backgroundAssetLoader, backgroundLoadObserver)
            );

        // Load sounds only if not loaded before.
        if(!soundsLoaded)
        {
            // Sounds should be loaded only once
            soundsLoaded = true;
            // What happen after the loading of the sounds
            AssetLoader soundsAssetLoader = AssetLoaderFactory.newLoader(Sound.class);
            // Sounds go to the engine's sounder, not a theme map. They survive theme reloads, and
            // disposeCurrentThemes never frees them.
            soundsAssetLoader.startLoading(FileUtils.loadJSONArrayFromInternal("configs/audio/sounds.json"));
            Observer<Map<String, Object>> soundsLoadObserver = new Observer<Map<String, Object>>() {
                @Override
                public void receiveData(Map<String, Object> data)
                {
                    Engine.getEngine().getSounder().setSounds(UtilFunctions.convertMap(data));
                }
            };
            // The sounds pair is added only on the first pass. Later loading states load just the
            // cards and backgrounds.
            assetLoaderObserverArray.add(Pair.of(soundsAssetLoader, soundsLoadObserver));
        }

        // Set the new assets and its observers to the current loading state
        loadingState.set(assetLoaderObserverArray);
    }

    /**
     * Sets the current theme's background.
     *
     * @param scene set the background based on the scene value.
     */
    public void setBackgroundToCurrentTheme(int scene) {
        // Any previous background texture is disposed before a new one is created, because the
        // sprite owns its texture.
        if(background != null) {
            background.getTexture().dispose();
        }
        String backgroundFilePath = "themes/backgrounds/";
        // Only scenes 0, 1 and 2 create a new sprite.
        switch(scene) {
            case 0: // First type of the bg
                backgroundFilePath += Engine.getEngine().getSettings().getString("background_theme") + "/bg1.png";
                background = new Sprite(new Texture(Gdx.files.internal(backgroundFilePath)));
                break;
            case 1: // Second type of the bg
                backgroundFilePath += Engine.getEngine().getSettings().getString("background_theme") + "/bg2.png";
                background = new Sprite(new Texture(Gdx.files.internal(backgroundFilePath)));
                break;
            case 2: // Third type of the bg
                backgroundFilePath += Engine.getEngine().getSettings().getString("background_theme") + "/background.png";
                background = new Sprite(new Texture(Gdx.files.internal(backgroundFilePath)));
                break;
        }

        // Aspect ratio is kept and the height fills the game height; the background is centered.
        background.setSize(background.getWidth()/background.getHeight() * Constants.GAME_HEIGHT, Constants.GAME_HEIGHT);
        // After scaling to height 1000, a 2048x1536 image becomes 1333.3x1000. y is then always 0,
        // and x is half the width left over: with GAME_WIDTH 1200 that gives -66.7.
        background.setPosition((Constants.GAME_WIDTH - background.getWidth())/2f, -Math.abs(Constants.GAME_HEIGHT - background.getHeight())/2f);
    }

    /**
     * Dispose the current used themes.
     */
    private void disposeCurrentThemes() {
        // The textures are disposed but the maps are not cleared. Getters return disposed textures
        // until the next load replaces the maps.
        for(Texture texture : cardsTheme.values())
        {
            texture.dispose();
        }
        for(Texture texture : backgroundTheme.values())
        {
            texture.dispose();
        }
    }

    /**
     * Sets the adController so it can instruct the adapter of the different platforms to load and show ads.
     *
     * @param adController the new ad controller.
     */
    public void setAdController(AdController adController) {
        // Canasta.create sets this after init(). showInterstitialAd must not run before that.
        this.adController = adController;
    }

    /**
     * Shows the ad on the platform level if the network is connected.
     */
    public void showInterstitialAd() {
        // When offline, the request is dropped silently, without the launcher's Toast.
        if(!adController.isNetworkConnected()) {
            return;
        }
        adController.showInterstitial();
    }
}
