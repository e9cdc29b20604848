package com.pritavio.game.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start here: launches AndroidLauncher in its host, Robolectric, and draws frames
 * for -Dseconds (10 by default), printing each state the game switches to.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidHost {

    @Test
    public void run() {
        float seconds = Float.parseFloat(System.getProperty("seconds", "10"));
        GameHost host = new GameHost();
        String shown = "";
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) {
            host.frame();
            String states = host.states();
            if (!states.equals(shown)) {
                System.out.println(states);
                shown = states;
            }
        }
    }
}
