/*
 * Checks when the launcher tries to show its interstitial ad across round ends, offline and then
 * online. Each endRound writes the same saved board, continues it from the menu, waits for the
 * score table and the ad workflow's third command, then goes back to the menu. The toasts, dialogs
 * and the interstitialAd field show which round ends tried to show an ad.
 */
package com.pritavio.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lib.engine.impl.commands.Workflow;
import com.lib.engine.ui.button.PositionableButton;
import com.lib.engine.ui.table.Table;
import com.pritavio.game.host.BoardSave;
import com.pritavio.game.host.GameHost;
import com.pritavio.game.util.enums.BoardPlace;

import java.util.Comparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void everySecondRoundEndShowsAnAdWhenOnline() {
        // Offline before launch, so at the menu no ad has been loaded.
        setOnline(false);
        GameHost.writeSettings("starting_turn", 0);
        GameHost host = GameHost.atMenu();
        assertNull(GameHost.field(host.launcher, "interstitialAd"));

        // Two offline round ends show neither a toast nor a dialog.
        endRound(host);
        endRound(host);
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        setOnline(true);
        // The first online round end shows nothing. The second shows the failure toast, and an ad
        // is loaded by then.
        endRound(host);
        assertNull(ShadowToast.getLatestToast());
        endRound(host);
        assertEquals("Failed to show the ad", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        Object loaded = GameHost.field(host.launcher, "interstitialAd");
        assertNotNull(loaded);

        // The fifth round end shows no dialog. The sixth shows one, and interstitialAd then holds
        // a different object from the one loaded after round four.
        endRound(host);
        assertNull(ShadowDialog.getLatestDialog());
        endRound(host);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNotSame(loaded, GameHost.field(host.launcher, "interstitialAd"));

        int dialogs = ShadowDialog.getShownDialogs().size();
        int toasts = ShadowToast.shownToastCount();
        // Two direct calls in a row add exactly one dialog and one toast.
        host.launcher.showInterstitial();
        host.launcher.showInterstitial();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    /**
     * From the menu, continues a saved board whose draw pile is used up, waits for the ads' turn
     * at the round end, then goes back to the menu.
     */
    private static void endRound(GameHost host) {
        // The draw pile is empty, so continuing goes straight to the round end. The save is
        // rewritten every round before CONTINUE is tapped.
        new BoardSave().discard("QH")
                .hand(BoardPlace.FIRST_PLAYER_HAND, "AH KT")
                .hand(BoardPlace.FIRST_ENEMY_HAND, "AT KH").write();
        host.tap(host.menuButton(GameHost.CONTINUE));
        Table table = host.waitForScoreTable();
        Workflow<?> ads = (Workflow<?>) GameHost.field(host.boardState(), "workflowShowAds");
        host.runUntil("the ads' turn", 10, () -> ads.getCurrentCommandIndex() == 2);
        // Sorting by x picks the table's leftmost button.
        host.tap(GameHost.buttons(table, Comparator.comparing(PositionableButton::getX)).get(0));
        host.waitForMenu();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }
}
