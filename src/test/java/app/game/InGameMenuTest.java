/*
 * Reaches the player's turn through Driver.atTurn, opens the in-game menu and runs each of its
 * items: resume, covered cards, rules, options and quit. Every test first calls start(), which
 * sets the shared fields d and g. choose keeps the two-tap rule and checks that the first tap
 * changes nothing but the highlight in chipCount. A return to the turn is recognised by state 20
 * together with touch area 4 at x 455.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.InputState;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The in-game menu and its rules page, opened by holding the menu icon on the player's turn.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.game"})
public class InGameMenuTest {
    Driver d;
    GameRenderer g;

    void start() {
        d = Driver.atTurn();
        g = d.game;
    }

    // Two-tap selection: a tap highlights the item, a tap on the highlighted item runs it.
    void choose(int item, int key) {
        // chipCount holds the highlighted item. When the item is already highlighted, a single tap
        // runs it.
        if (g.chipCount != item) {
            // The state is taken first so the check can prove the highlighting tap ran nothing.
            int s = Driver.state();
            d.tapKey(key);                      // highlights it only
            assertTrue(g.inMenu && g.resumeTimer == 20 && Driver.state() == s && g.chipCount == item);
        }
        d.tapKey(key);
    }

    // Touches hand card k, then the table.
    void play(int k) {
        // Adding 33 to the particle's x lands the touch on the card itself. Key 3 then stands for
        // the table.
        d.tap(GameRenderer.particles[k].x + 33, 300);
        d.tapKey(3);
    }

    @Test
    public void openAndResume() {
        start();
        // The clone lets the test show that the hand is untouched by the menu.
        int[] hand = g.hands[0].clone();
        int size = g.handSizes[0];
        d.openMenu();
        assertFalse(g.twoPlayer);
        assertEquals(20, g.resumeTimer);
        choose(0, 5);                           // resume
        d.until(() -> !g.inMenu, 10, "menu closed");
        assertEquals(20, Driver.state());
        assertArrayEquals(hand, g.hands[0]);
        assertEquals(455, InputState.areaX[4]);  // the turn's areas: hand, table, menu icon
        play(g.candidateSlots[0]);                   // the turn goes on: the card is played (or covered)
        d.until(() -> g.handSizes[0] == size - 1, 100, "card placed");
    }

    // After the first turn's play, a turn with nothing to play (the clubs 7 alone on the table, the clubs 2
    // and 3 in hand): the 3 is covered.
    void cover() {
        play(g.candidateSlots[0]);
        // State 32 is the player's next turn after the others have played.
        d.until(() -> Driver.state() == 32, 600, "player's next turn");
        for (int s = 0; s < 4; s++) {
            // Every seat's slots are emptied with -1 and its pile ranks set to 6. The one card
            // placed after this is then the whole table.
            Arrays.fill(Particle.slotCards[s], -1);
            Arrays.fill(g.pileRanks[s], 6);
        }
        Particle.slotCards[0][1] = 6;
        // Filling with 99 leaves no stale cards past the two that remain. sortHand then puts the
        // new hand in the order the turn code reads.
        Arrays.fill(g.hands[0], 99);
        g.hands[0][0] = 1;
        g.hands[0][1] = 2;
        g.handSizes[0] = 2;
        g.sortHand(g.hands, 0);
        d.until(d::turn, 10, "cover turn");
        assertTrue(g.roundStarted);
        int coveredBefore = g.coveredCounts[0];
        // Hand index 1 is played. With nothing playable it is covered, so coveredCounts rises by
        // one and the card lands at the next covered slot.
        play(1);
        d.until(() -> g.coveredCounts[0] == coveredBefore + 1, 10, "covered");
        assertEquals(2, g.coveredCards[0][coveredBefore]);
    }

    @Test
    public void coveredCardsAndRules() {
        start();
        cover();
        d.until(d::turn, 600, "player's turn");
        d.openMenu();
        choose(1, 3);                           // covered cards
        // resumeTimer 40 is the covered-cards page and 50 the rules page. Key 5 closes either one
        // back to the turn.
        d.until(() -> g.resumeTimer == 40, 10, "covered cards");
        d.tapKey(5);
        d.until(() -> !g.inMenu, 10, "back to the turn");
        assertEquals(20, Driver.state());
        assertEquals(455, InputState.areaX[4]);

        d.openMenu();
        choose(2, 0);                           // rules
        d.until(() -> g.resumeTimer == 50, 10, "rules");
        // The page title is set during a frame, so one frame must run before it is compared with
        // MessageBox text 5.
        d.frame();
        assertEquals(MessageBox.getText(5), g.title);
        d.tapKey(5);
        d.until(() -> !g.inMenu, 10, "back to the turn");
        assertEquals(20, Driver.state());
        assertEquals(455, InputState.areaX[4]);
    }

    @Test
    public void optionsAndQuit() {
        start();
        d.openMenu();
        choose(3, 11);                          // options
        // Options is state 4000 and leaves the menu. Cancel returns into the menu at state 20, not
        // to the title.
        d.until(() -> Driver.state() == 4000 && g.optionsState == 20, 10, "options");
        assertFalse(g.inMenu);
        d.tapKey(3);                            // cancel
        d.until(() -> g.inMenu, 10, "back into the menu");
        assertEquals(20, Driver.state());
        assertEquals(20, g.resumeTimer);
        assertFalse(g.twoPlayer);

        // The test waits until panelRows reaches 13, when the panel is fully open, before the next
        // selection.
        d.until(() -> g.panelRows == 13, 10, "menu panel open");
        choose(4, 7);                           // quit
        // Quit ends at title state 10 with twoPlayer set and the title's touch area 1 at x 400.
        d.until(() -> Driver.state() == 10 && g.twoPlayer && g.resumeTimer == 20, 20, "title menu");
        assertEquals(400, InputState.areaX[1]);
        // Item 0 at the title starts a new story, and toTurn shows it reaches a turn again.
        choose(0, 5);                           // a new Story starts from there
        d.toTurn();
    }
}
