/*
 * Checks two engine rules: a Messenger subscriber removed before an update no longer hears
 * instantPublish, and a change built from a fade and a move over 0.5 seconds is still running
 * after 0.1 seconds, with the card only part of its 100 units along.
 */
package com.lib.engine.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lib.engine.api.changeables.Changeable;
import com.lib.engine.impl.changeables.ChangeableBuilderFactory;
import com.pritavio.game.host.GameHost;
import com.pritavio.game.host.TestBoards;
import com.pritavio.game.models.card.SendableCard;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine's messenger and combined changes.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

    @Test
    public void anUnsubscribeTakesEffectOnTheNextUpdate() {
        Messenger messenger = new Messenger();
        List<String> received = new ArrayList<>();
        messenger.subscribe("event", "first", data -> received.add("first"));
        messenger.unsubscribe("event", "first");
        // The update sits between unsubscribe and publish, and the test expects the removal to
        // count once an update has run.
        messenger.update(0.016f);
        messenger.instantPublish("event", 1);
        assertEquals(List.of(), received);
    }

    @Test
    public void aCombinedChangeRunsUntilItsLastPartEnds() {
        // Launches the game once per JVM, so libGDX and the engine are running before the card and
        // change are built.
        GameHost.shared();
        SendableCard card = SendableCard.of(TestBoards.card("5K"), null);
        Changeable change = ChangeableBuilderFactory.newBuilder(true).start(card, 0.5f)
                .fadable(card.getAlpha()).movable(100, 0).build();
        assertFalse(change.change(0.1f));
        assertTrue(card.getX() > 0 && card.getX() < 100);
    }
}
