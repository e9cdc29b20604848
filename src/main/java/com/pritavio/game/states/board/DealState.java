/*
 * Deals the opening hands and the first discard card as a timed sequence of animated sends, then
 * switches the game to PlayState. reset builds a Workflow from the settings "players" and
 * "dealt_cards", and update advances it by the frame delta, so reset must run before the first
 * update. The inner SendCardCommand moves one card per step from the board's draw pile. Red threes
 * drawn for a hand go to that side's meld area instead. When wild cards reach the discard pile,
 * the final send is deferred through the "delay-send" message, which the observer subscribed in
 * reset carries out; dispose removes that subscription.
 */
package com.pritavio.game.states.board;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.pritavio.game.models.Board;
import com.pritavio.game.models.card.Card;
import com.pritavio.game.models.card.SendableCard;
import com.pritavio.game.models.piles.Pile;
import com.pritavio.game.util.Constants;
import com.pritavio.game.util.SoundUtils;
import com.pritavio.game.util.UtilFunctions;
import com.pritavio.game.util.enums.BoardPlace;
import com.lib.engine.api.changeables.ChangeableBuilder;
import com.lib.engine.api.commands.CommandWithArgument;
import com.lib.engine.api.controllers.State;
import com.lib.engine.api.subject.Observer;
import com.lib.engine.api.util.Supplier;
import com.lib.engine.engine.Engine;
import com.lib.engine.impl.changeables.ChangeableBuilderFactory;
import com.lib.engine.impl.commands.TimerCommand;
import com.lib.engine.impl.commands.WaitForNoChangeCommand;
import com.lib.engine.impl.commands.Workflow;

import org.json.JSONObject;

public class DealState implements State {
    private final Board board;
    /**
     * Rebuilt on every reset and set to null by dispose, so update is only valid between those two
     * calls.
     */
    private Workflow<Float> workflow;

    private static final String DELAY_SEND = "delay-send";
    /**
     * Generated once per class load and shared by every instance; dispose needs the same key to
     * remove the "delay-send" subscription.
     */
    private static final String DELAY_SEND_KEY = Engine.getEngine().getRandomKeyGenerator().generateKey();

    public DealState(Board board) {
        this.board = board;
    }

    @Override
    public void draw(Batch batch) {

    }

    @Override
    public void update(float delta) {
        // Advances the deal sequence with the frame delta.
        workflow.execute(delta);
    }

    @Override
    public void reset() {
        // The wait commands are created before the workflow field is assigned, so they receive a
        // supplier that reads the field when it runs rather than the field's value at build time.
        Supplier<Workflow<Float>> workflowSupplier = new Supplier<Workflow<Float>>() {
            @Override
            public Workflow<Float> get() {
                return workflow;
            }
        };

        JSONObject settings = Engine.getEngine().getSettings();

        int dealtCardsPerPlayer = settings.getInt("dealt_cards");
        int players = settings.getInt("players");

        // One builder is shared by every send in this deal, including the delayed discard send
        // made from the observer below.
        ChangeableBuilder builder = ChangeableBuilderFactory.newBuilder(true);

        Array<CommandWithArgument<Float>> commands = new Array<>();
        commands.add(new WaitForNoChangeCommand(workflowSupplier));
        // The first `players` constants of BoardPlace are taken as the seats to deal to. For
        // example, with 2 players and 11 dealt cards this adds 22 send/timer pairs, so the list
        // holds 1 + 44 + 4 = 49 commands.
        for (int i = 0; i < players; i++) {
            BoardPlace boardPlace = BoardPlace.values()[i];
            for (int j = 0; j < dealtCardsPerPlayer; j++) {
                commands.add(new SendCardCommand(builder, boardPlace));
                commands.add(new TimerCommand(0.05f));
            }
        }
        // A single card starts the discard pile once every hand is dealt.
        commands.add(new SendCardCommand(builder, BoardPlace.DISCARD_PILE));
        commands.add(new TimerCommand(0.5f));
        commands.add(new WaitForNoChangeCommand(workflowSupplier));
        commands.add(new CommandWithArgument<Float>() {
            @Override
            public boolean execute(Float arg) {
                // Returning true after publishing lets the workflow finish once the state switch
                // is requested.
                Engine.getEngine().getMessenger().publish("state-changed", PlayState.class);
                return true;
            }
        });

        workflow = new Workflow<>(commands);

        // Performs the deferred discard send: it takes whatever card is now on top of the draw
        // pile and sends it to the discard pile.
        Engine.getEngine().getMessenger().subscribe(DELAY_SEND, DELAY_SEND_KEY, new Observer<Boolean>() {
            @Override
            public void receiveData(Boolean data) {
                Card topDeck = board.getDrawPile().takeTopCard();
                UtilFunctions.sendCard(builder, board, BoardPlace.DISCARD_PILE, SendableCard.of(topDeck, BoardPlace.DISCARD_PILE));
            }
        });
    }

    @Override
    public void dispose() {
        workflow = null;

        Engine.getEngine().getMessenger().unsubscribe(DELAY_SEND, DELAY_SEND_KEY);
    }

    /**
     * Sends one card from the top of the draw pile to its place. The constructor arguments fix the
     * destination and the animation builder.
     */
    private class SendCardCommand implements CommandWithArgument<Float> {

        private ChangeableBuilder builder;
        private BoardPlace boardPlace;

        private SendCardCommand(ChangeableBuilder builder, BoardPlace boardPlace) {
            this.builder = builder;
            this.boardPlace = boardPlace;
        }

        @Override
        public boolean execute(Float delta) {
            Pile drawPile = board.getDrawPile();
            Card topDeck = drawPile.getTopCard();
            boolean wildInMiddle = false;
            if (boardPlace == BoardPlace.DISCARD_PILE) {
                // Wild cards on top are sent to the discard pile one after another, and the flag
                // defers the card that finally starts the pile.
                while (topDeck.isWild()) {
                    UtilFunctions.sendCard(builder, board, boardPlace, SendableCard.of(drawPile.takeTopCard(), boardPlace));
                    topDeck = drawPile.getTopCard();
                    wildInMiddle = true;
                }
            }

            if (UtilFunctions.isRedThree(topDeck)) {
                if (boardPlace != BoardPlace.DISCARD_PILE) {
                    // Red threes drawn for a hand go to the melds area of the hand's side,
                    // repeated while the next top card is also a red three, so the hand still
                    // receives a non-red-three card.
                    BoardPlace meldsPlace = boardPlace.isPlayer() ? BoardPlace.PLAYER_MELDS : BoardPlace.ENEMY_MELDS;
                    do {
                        UtilFunctions.sendCard(builder, board, meldsPlace, SendableCard.of(drawPile.takeTopCard(), meldsPlace));
                        topDeck = drawPile.getTopCard();
                    } while (UtilFunctions.isRedThree(topDeck));
                } else {
                    // the discard pile must not start with a red three or a wild card
                    do {
                        // Reshuffles the whole draw pile until its top card is neither a red three
                        // nor a wild card.
                        drawPile.shuffle();
                        topDeck = drawPile.getTopCard();
                    } while (UtilFunctions.isRedThree(topDeck) || topDeck.isWild());
                }
            }

            float startX = 0, startY = 0;

            // First-seat hands start at a random horizontal offset within one card width either
            // way, and second-seat hands at a random vertical offset; every other place starts
            // from zero.
            switch (boardPlace) {
                case FIRST_PLAYER_HAND:
                case FIRST_ENEMY_HAND:
                    startX = MathUtils.random(-Constants.CARD_WIDTH, Constants.CARD_WIDTH);
                    break;
                case SECOND_PLAYER_HAND:
                case SECOND_ENEMY_HAND:
                    startY = MathUtils.random(-Constants.CARD_WIDTH, Constants.CARD_WIDTH);
                    break;
            }

            SoundUtils.playDrawSound();
            if (wildInMiddle) {
                // The card is not taken here; the "delay-send" observer takes the top card when
                // the message arrives.
                Engine.getEngine().getMessenger().publish(DELAY_SEND, true, 0.2f);
            } else {
                UtilFunctions.sendCard(builder, board, boardPlace, SendableCard.of(drawPile.takeTopCard(), boardPlace), startX, startY);
            }
            return true;
        }
    }
}
