package com.pritavio.game.service;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.pritavio.game.controllers.MainController;
import com.pritavio.game.util.Constants;
import com.pritavio.game.util.UtilFunctions;
import com.lib.engine.api.changeables.Changeable;
import com.lib.engine.api.changeables.ChangeableBuilder;
import com.lib.engine.api.characteristics.Characteristic;
import com.lib.engine.api.subject.Observer;
import com.lib.engine.api.util.Drawable;
import com.lib.engine.engine.Changer;
import com.lib.engine.engine.Engine;
import com.lib.engine.impl.changeables.ChangeableBuilderFactory;
import com.lib.engine.ui.label.LabelWithBackground;

/**
 * Shows a label on a top of the screen; notification.
 */
public class Notifier implements Drawable {

    /**
     * Created on the first getNotifier call; all callers share one label.
     */
    private static Notifier instance;

    private static final String FADE = "f-d"; // published after the label has faded in, delayed by its hold time

    private final ChangeableBuilder builder;

    private NotificationLabel label;

    private Notifier() {
        this.builder = ChangeableBuilderFactory.newBuilder(false);

        this.label = new NotificationLabel(
                "",
                UtilFunctions.buildDefaultFont(27),
                new Sprite(MainController.getController().getBackgroundTheme().get("themes/backgrounds/" + MainController.getController().getBackgroundThemeName() + "/ui/notification.png")));
        label.setAlpha(0);

        // add listener to fading of the label
        Engine.getEngine().getMessenger().subscribe(
                "changing-done",
                Engine.getEngine().getRandomKeyGenerator().generateKey(),
                new Observer<Changeable>() {
                    @Override
                    public void receiveData(Changeable changeable) {

                        Characteristic characteristic = changeable.getCharacteristic();

                        if (!characteristic.idEquals(label.getId())) { // not for us
                            return;
                        }

                        NotificationLabel notification = (NotificationLabel) characteristic;

                        // This also runs when a fade-out ends; alpha is then 0, so no further hide
                        // is scheduled.
                        if (notification.getAlpha() == 0) { // if alpha already zero, nothing to do
                            return;
                        }

                        // publish after the label's hold time
                        Engine.getEngine().getMessenger().publish(FADE, notification, notification.getHoldTime());
                    }
                }
        );

        // fade label back to transparent, after "time" secs from receiving of the message containing this label

        Engine.getEngine().getMessenger().subscribe(FADE, Engine.getEngine().getRandomKeyGenerator().generateKey(),
                new Observer<NotificationLabel>() {
                    @Override
                    public void receiveData(NotificationLabel notification) {
                        Changer changer = Engine.getEngine().getChanger();

                        // A change still running on the label, such as a newer fade-in, means a
                        // later show call owns it, so this hide is dropped.
                        if (changer.containsElement(notification.getId()) || !notification.uniqueId.equals(label.uniqueId)) {
                            // if this label has been receiving new notifications,
                            // (and this is not that label that has been waiting longest) don't hide it
                            return;
                        }

                        // start fading this waited notification
                        changer.add(builder.start(notification, notification.getFadeTime())
                                .fadable(0)
                                .build());
                    }
                });
    }

    public static Notifier getNotifier() {
        if (instance == null) {
            instance = new Notifier();
        }
        return instance;
    }

    @Override
    public void draw(Batch batch) {
        // Skipped while the label is fully transparent.
        if (label.getAlpha() != 0) {
            label.draw(batch);
        }
    }

    public void updateLabelBackground() {
        // Replaces the label with one on the current theme's background, with text and alpha
        // reset. The observers read the label field, so afterwards they match only the new label.
        this.label = new NotificationLabel(
                "",
                UtilFunctions.buildDefaultFont(27),
                new Sprite(MainController.getController().getBackgroundTheme().get("themes/backgrounds/" + MainController.getController().getBackgroundThemeName() + "/ui/notification.png")));
        label.setAlpha(0);
    }

    public void show(String text, float timeVisible) {
        // Centred horizontally at y 500.
        show(text, Constants.GAME_WIDTH * 0.5f, 500, timeVisible);
    }

    public void show(String text, float y, float timeVisible) {
        show(text, Constants.GAME_WIDTH * 0.5f, y, timeVisible);
    }

    /**
     * Shows the notification label with given text, centered at (x, y), and fades it in.
     * Any current notification is cancelled first.
     */
    public void show(String text, float x, float y, float timeVisible) {
        // Stops any running fade so the new text fades in from fully transparent.
        cancelCurrent();

        // text fits in the label, so functionality very similar to ui-property "wrap-content"
        label.setText(text);
        label.setAlpha(0);
        // Pads the text by a quarter card width.
        label.setSize(label.getTextWidth() + Constants.CARD_WIDTH * .25f, label.getTextHeight() + Constants.CARD_WIDTH * .25f);
        label.setPosition(x - label.getWidth() * .5f, y - label.getHeight() * 0.5f);
        label.setTime(timeVisible);
        // Marks this as the newest notification for the FADE check.
        label.generateNewUniqueId();
        Changer changer = Engine.getEngine().getChanger();
        changer.add(builder.start(label, label.getFadeTime())
                .fadable(1)
                .build());
    }

    public void cancelCurrent() {
        // Hides the label at once, with no fade-out.
        Engine.getEngine().getChanger().cancelChanging(label.getId());
        label.setAlpha(0);
    }

    /**
     * A helper internal class for label with a type of information to wait in queue.
     */
    private static class NotificationLabel extends LabelWithBackground {

        private float time;
        private String uniqueId;

        /**
         * @param text   The initial text
         * @param font   The font to use
         * @param sprite The sprite to use for background rendering
         */
        private NotificationLabel(String text, BitmapFont font, Sprite sprite) {
            super(text, font, sprite);
        }

        /**
         * We create a new unique id, which marks this notification as the newest one.
         */
        private void generateNewUniqueId() {
            this.uniqueId = Engine.getEngine().getRandomKeyGenerator().generateKey();
        }

        /**
         * Sets how long this notification should stay visible
         */
        private void setTime(float time) {
            this.time = time;
        }

        /**
         * Returns the delay after fading in before the label starts to fade out
         */
        private float getHoldTime() {
            // The hold after fade-in is one second less than the visible time, and never negative.
            // A timeVisible of 3 gives 0.5 seconds fading in, 2 held and 0.5 fading out, 3 seconds
            // in all.
            return Math.max(time - 1f, 0);
        }

        /**
         * Returns the time it takes for this notification to fade in or out
         */
        private float getFadeTime() {
            // A fixed 0.5 seconds for both fade-in and fade-out.
            return 0.5f;
        }
    }
}
