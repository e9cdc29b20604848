/*
 * Checks the help panel at the menu: its text equals the help asset read from disk, the Help
 * button slides it to the vertical centre, and both its own button and the back key slide it fully
 * below the screen.
 */
package com.pritavio.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lib.engine.ui.table.Table;
import com.lib.engine.ui.textarea.PositionableTextArea;
import com.lib.engine.ui.button.PositionableButton;
import com.pritavio.game.host.GameHost;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void helpPanelSlidesInAndOutByItsButtonAndTheBackKey() throws IOException {
        GameHost host = GameHost.atMenu();
        Table helpTable = (Table) GameHost.field(host.mainState(), "helpTable");
        PositionableTextArea text = (PositionableTextArea) GameHost.field(host.mainState(), "helpTextArea");
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets/help.txt"))), text.getText());

        host.tap(host.menuButton(GameHost.HELP));
        host.settle();
        // Centred in a height of 1000 means Y is (1000 - height) / 2, for example Y 200 for a
        // table 600 high.
        assertEquals((1000 - helpTable.getHeight()) * 0.5f, helpTable.getY(), 0.5f);

        PositionableButton back = null;
        // The last PositionableButton among the table's children is taken as its back button.
        for (Object child : helpTable.getChildren()) {
            if (child instanceof PositionableButton) {
                back = (PositionableButton) child;
            }
        }
        host.tap(back);
        host.settle();
        // Hidden means the table's top edge, Y plus height, is below zero.
        assertTrue(helpTable.getY() + helpTable.getHeight() < 0);

        host.tap(host.menuButton(GameHost.HELP));
        host.settle();
        host.pressBack();
        host.settle();
        assertTrue(helpTable.getY() + helpTable.getHeight() < 0);
    }
}
