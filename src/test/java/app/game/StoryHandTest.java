/*
 * Plays hands of Sevens through Driver against the real GameRenderer and names states by the
 * numbers its comments use: 16 for the deal setup, 20 for the human's turn, 32 for the listing of
 * cards, 50 for a turn's end, 90 for the result, 100 for settlement, 14 for the next hand and 200
 * for a refused card. lay rewrites Particle.slotCards and GameRenderer's hands, pileRanks and
 * sizes in place, so a test can set up a position before the game lists the playable cards. legal
 * works the rule out again from slotCards on its own, so the game's candidates can be compared
 * with it.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A hand of Sevens against three computer players, from the title's Story item to the next hand.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.game"})
public class StoryHandTest {
    // Set by startStory, so each test gets a new Driver; g is that Driver's GameRenderer.
    Driver d;
    GameRenderer g;

    // Title → Story (its item is already highlighted, so one tap arms it), then to the deal.
    void startStory() {
        d = Driver.story();
        g = d.game;
        toDeal();
    }

    // The intro, the stage start and the pre-hand choice (continue) are passed with key 5.
    // Returns on entering the deal setup (16).
    void toDeal() {
        // At most 300 steps. States 11 and 12, and 14 once preHandPhase is 20, wait for key 5. The
        // tap is sent only when no button is pressed and key 5's area exists; otherwise a frame
        // runs.
        for (int i = 0; i < 300 && Driver.state() != 16; i++) {
            boolean ready = Driver.state() == 11 || Driver.state() == 12 || Driver.state() == 14 && g.preHandPhase == 20;
            if (ready && g.pressedButton == 0 && Driver.hasArea(5)) d.tapKey(5);
            else d.frame();
        }
        assertEquals(16, Driver.state());
    }

    // The deal; when the human holds the start suit's 7, it is played, so play goes round to the others.
    void dealAndLead() {
        // If the deal ends in state 20, the human holds the start suit's 7, which is then the only
        // candidate and is played at once.
        d.deal(200);
        if (Driver.state() == 20) {
            humanTurn();
            d.play(g.candidateSlots[0]);
        }
    }

    // Waits for the human's turn with the cards open to a touch, or for the hand's result.
    void humanTurn() {
        // The turn counts only once iconOffsetX is at or below 0 and cardChosen is 0. State 90
        // also ends the wait, so the play loop can stop when the hand is over.
        d.until(() -> Driver.state() == 20 && g.iconOffsetX <= 0 && g.cardChosen == 0 || Driver.state() == 90, 600, "human turn");
    }

    // Whether hand position k is among the cards the player may play now.
    boolean offered(int k) {
        for (int j = 0; j < g.candidateCount; j++)
            if (g.candidateSlots[j] == k) return true;
        return false;
    }

    // The rule, read off the table: the start suit's 7 leads, a 7 opens its suit, which then grows
    // one rank down and one up.
    boolean legal(int card) {
        // slotCards[suit] holds the lowest card below the 7 at index 0, the 7 at 1 and the highest
        // above it at 2, with -1 where there is none; cards are numbered suit*13 + rank, with rank
        // 6 the 7.
        boolean empty = true;
        for (int[] column : Particle.slotCards)
            empty &= column[1] < 0;
        if (empty) return card == g.startSuit * 13 + 6;
        int[] run = Particle.slotCards[card / 13];
        int rank = card % 13;
        if (run[1] < 0) return rank == 6;
        // A missing side counts as rank 6, so with only the 7 down, ranks 5 and 7 are legal; with
        // clubs 3..9 down, the legal clubs are ranks 2 and 10.
        int low = run[0] < 0 ? 6 : run[0] % 13, high = run[2] < 0 ? 6 : run[2] % 13;
        return rank == low - 1 || rank == high + 1;
    }

    int handSize(int seat) {
        int n = 0;
        // 99 marks an empty hand position, so this count is of cards actually held and does not
        // rely on handSizes.
        for (int card : g.hands[seat])
            if (card != 99) n++;
        return n;
    }

    // A position at the human's turn, laid before state 32 lists the cards: the human holds `hand`;
    // each run {suit, low rank, high rank} lies on the table, the other suits are not opened.
    void arrange(int[] hand, int[]... runs) {
        d.until(() -> Driver.state() == 32, 600, "human's turn listed");
        lay(hand, runs);
    }

    void lay(int[] hand, int[]... runs) {
        // each card is held once: the others give up what the human holds or the table shows
        boolean[] used = new boolean[52];
        for (int s = 0; s < 4; s++) {
            // All suits are cleared first, so suits not named in runs are unopened, with -1 in
            // slotCards and 6 at both ends of pileRanks.
            Arrays.fill(Particle.slotCards[s], -1);
            Arrays.fill(g.pileRanks[s], 6);
        }
        for (int[] run : runs) {
            int s = run[0];
            Particle.slotCards[s][1] = s * 13 + 6;
            // The low and high slots are set only when the run reaches past the 7, while pileRanks
            // keeps the run's ends as ranks.
            if (run[1] < 6) Particle.slotCards[s][0] = s * 13 + run[1];
            if (run[2] > 6) Particle.slotCards[s][2] = s * 13 + run[2];
            g.pileRanks[s][0] = run[1];
            g.pileRanks[s][2] = run[2];
            // Every rank between the ends is marked, since those cards lie on the table even
            // though slotCards keeps only the ends.
            for (int r = run[1]; r <= run[2]; r++)
                used[s * 13 + r] = true;
        }
        Arrays.fill(g.hands[0], 99);
        System.arraycopy(hand, 0, g.hands[0], 0, hand.length);
        // The positions after the given cards stay 99.
        g.handSizes[0] = hand.length;
        for (int c : hand)
            used[c] = true;
        // Opponents' covered cards are marked as well, so none of them can be handed back into a
        // hand.
        for (int s = 1; s < 4; s++)
            for (int k = 0; k < g.coveredCounts[s]; k++)
                used[g.coveredCards[s][k]] = true;
        for (int s = 1; s < 4; s++) {
            for (int k = 0; k < 13; k++) {
                int c = g.hands[s][k];
                // An opponent's card that clashes is replaced by the lowest card number that is
                // neither used nor held by an opponent. The new card is then marked, so a later
                // clash cannot pick it again, and each opponent keeps its hand size.
                if (c != 99 && used[c]) {
                    int spare = 0;
                    while (used[spare] || held(spare)) spare++;
                    g.hands[s][k] = spare;
                }
                if (g.hands[s][k] != 99) used[g.hands[s][k]] = true;
            }
        }
        // Every hand goes through sortHand after the edits, before the game lists the candidates.
        for (int s = 0; s < 4; s++)
            g.sortHand(g.hands, s);
        // Waits until the turn, now listed from the laid position, is open to a touch.
        humanTurn();
    }

    // Searches only the opponents' hands, seats 1 to 3.
    boolean held(int card) {
        for (int s = 1; s < 4; s++)
            for (int c : g.hands[s])
                if (c == card) return true;
        return false;
    }

    int slotOf(int card) {
        for (int k = 0; k < 13; k++)
            if (g.hands[0][k] == card) return k;
        // A card missing from the human's hand fails the test with its number instead of giving a
        // position.
        throw new AssertionError("card " + card + " not in hand");
    }

    @Test
    public void playsAStoryHand() {
        startStory();
        // After the deal, every seat must hold 13 cards, counted both by handSizes and by the
        // positions that are not 99.
        d.deal(200);
        for (int s = 0; s < 4; s++) {
            assertEquals(13, g.handSizes[s]);
            assertEquals(13, handSize(s));
        }
        // the seat holding the 7 of the start suit leads with it
        int start7 = g.startSuit * 13 + 6;
        assertTrue(Arrays.stream(g.hands[g.activeIndex]).anyMatch(c -> c == start7));
        // When the deal ends in state 26, another seat leads, and its 7 must sit in the suit's
        // middle slot once that turn ends at state 50.
        if (Driver.state() == 26) {
            d.until(() -> Driver.state() == 50, 100, "lead played");
            assertEquals(start7, Particle.slotCards[g.startSuit][1]);
        }

        int plays = 0, covers = 0;
        // Each pass plays the first offered card, so the loop runs to state 90 and must make
        // exactly 13 plays and covers between them.
        for (humanTurn(); Driver.state() != 90; humanTurn()) {
            // offered: the legal cards; with none, cover mode offers every card (no A or K in the first round)
            boolean anyLegal = false;
            for (int k = 0; k < g.handSizes[0]; k++)
                anyLegal |= legal(g.hands[0][k]);
            // roundStarted must be true exactly when no card in hand is legal, which is when cover
            // mode applies.
            assertEquals(!anyLegal, g.roundStarted);
            for (int k = 0; k < g.handSizes[0]; k++) {
                int card = g.hands[0][k];
                // In cover mode every card is offered when allowAll is set; otherwise ranks 0 and
                // 12, the A and the K, are held back.
                boolean expected = anyLegal ? legal(card) : g.allowAll || card % 13 != 0 && card % 13 != 12;
                assertEquals("card " + card, expected, offered(k));
            }
            // The card, the covered count and the hand size are read before the play changes them;
            // size is what the wait compares against.
            int card = g.hands[0][g.candidateSlots[0]], coveredBefore = g.coveredCounts[0], size = g.handSizes[0];
            d.play(g.candidateSlots[0]);
            d.until(() -> g.handSizes[0] < size, 100, "card played");
            if (anyLegal) {
                plays++;
                // The rank picks the slot: below 6 the low end, 6 the middle, above 6 the high
                // end; card 9, clubs rank 9, must therefore be slotCards[0][2].
                assertEquals(card, Particle.slotCards[card / 13][card % 13 < 6 ? 0 : card % 13 == 6 ? 1 : 2]);
            } else {
                covers++;
                assertEquals(card, g.coveredCards[0][coveredBefore]);
            }
        }
        assertEquals(13, plays + covers);
        // every card is on the table or covered
        int[] covered = new int[4];
        for (int s = 0; s < 4; s++) {
            assertEquals(0, g.handSizes[s]);
            for (int k = 0; k < g.coveredCounts[s]; k++)
                covered[g.coveredCards[s][k] / 13]++;
        }
        for (int s = 0; s < 4; s++) {
            int[] run = Particle.slotCards[s];
            // A suit's cards on the table number high - low + 1, with 6 on a missing side; ends 3
            // and 9 give 7, so 6 clubs must have been covered.
            int onTable = run[1] < 0 ? 0 : (run[2] < 0 ? 6 : run[2] % 13) - (run[0] < 0 ? 6 : run[0] % 13) + 1;
            assertEquals("suit " + s, 13, onTable + covered[s]);
        }

        // result: tap on; settlement: key 3 settles every row
        d.until(() -> g.resultState == 80, 400, "result shown");
        d.tapKey(5);
        d.until(() -> Driver.state() == 100 && g.settleState == 20, 200, "settlement");
        int sum = 0;
        for (int s = 0; s < 4; s++)
            sum += g.seatScores[s].delta;
        // Settlement only moves points between seats, so the deltas add up to 0, and the best
        // seat, rankedSeats[3], must not lose.
        assertEquals(0, sum);
        assertTrue(g.seatScores[g.rankedSeats[3]].delta >= 0);
        d.tapKey(3);
        d.until(() -> Driver.state() == 14, 200, "next hand");
        for (int s = 0; s < 4; s++)
            assertEquals(GameData.startPoints[0] + g.seatScores[s].delta, g.seatScores[s].points);
        assertEquals(1, GameRenderer.handsPlayed);
    }

    @Test
    public void onlySevensAndNeighboursArePlayed() {
        startStory();
        dealAndLead();
        // clubs run 4..10 (ranks 3..9), diamonds are not opened
        arrange(new int[] {2, 10, 19, 1, 11, 18, 20}, new int[] {0, 3, 9});
        assertFalse(g.roundStarted);
        assertEquals(3, g.candidateCount);
        for (int card : new int[] {2, 10, 19})
            assertTrue("card " + card, offered(slotOf(card)));

        // an illegal card is refused for a second, and the turn goes on
        d.play(slotOf(18));
        // An illegal pick goes to state 200 at once, with no frame in between.
        assertEquals(200, Driver.state());
        d.until(() -> Driver.state() == 20, 60, "back to the turn");
        assertEquals(7, g.handSizes[0]);

        // the next card down goes to the suit's low column, and the one below it becomes playable
        d.play(slotOf(2));
        d.until(() -> g.handSizes[0] == 6, 100, "played");
        // Card 2 fills the clubs' low slot, which makes card 1 legal next.
        assertEquals(2, Particle.slotCards[0][0]);
        humanTurn();
        for (int k = 0; k < g.handSizes[0]; k++)
            assertEquals("card " + g.hands[0][k], legal(g.hands[0][k]), offered(k));
        assertTrue(offered(slotOf(1)));
    }

    @Test
    public void coverRule() {
        startStory();
        dealAndLead();
        // first round, nothing to play: the whole hand but the A and the K may be covered
        d.until(() -> Driver.state() == 32, 600, "human's turn listed");
        // allowAll is cleared so the first-round limit on the A and the K applies.
        g.allowAll = false;
        // The hand has no 7 and the table is empty, so nothing is legal; 13 cards less the clubs'
        // A (0) and K (12) leave 11 candidates.
        lay(new int[] {0, 12, 1, 2, 3, 4, 5, 7, 8, 9, 10, 11, 14});
        assertTrue(g.roundStarted);
        assertEquals(11, g.candidateCount);
        assertFalse(offered(slotOf(0)));
        assertFalse(offered(slotOf(12)));

        d.play(slotOf(0));
        assertEquals(200, Driver.state());
        d.until(() -> Driver.state() == 20, 60, "back to the turn");

        // covering lays the card face down and costs its rank + 1
        int points = g.seatScores[0].roundScore;
        d.play(slotOf(4));
        d.until(() -> Driver.state() == 50, 100, "covered");
        assertEquals(1, g.coveredCounts[0]);
        assertEquals(4, g.coveredCards[0][0]);
        // Card 4 is clubs rank 4, so covering it costs 4 + 1 = 5.
        assertEquals(points - 5, g.seatScores[0].roundScore);
        assertEquals(12, g.handSizes[0]);
    }

    @Test
    public void fourAcesAreRedealt() {
        startStory();
        // this seed deals the human the four aces
        g.random = new Random(197);
        // Ending in state 16 rather than 20 or 26 shows the hand holding four aces is dealt again.
        d.skipFlight(200);
        d.until(() -> Driver.state() == 16 || Driver.state() == 20 || Driver.state() == 26, 100, "after the deal check");
        assertEquals(16, Driver.state());
        for (int ace : new int[] {0, 13, 26, 39})
            assertTrue(Arrays.stream(g.hands[0]).anyMatch(c -> c == ace));
        // After the redeal, no seat may hold four aces or four kings.
        d.deal(200);
        for (int s = 0; s < 4; s++) {
            int aces = 0, kings = 0;
            for (int card : g.hands[s]) {
                if (card % 13 == 0) aces++;
                if (card % 13 == 12) kings++;
            }
            assertTrue(aces < 4 && kings < 4);
        }
    }

    @Test
    public void bonuses() {
        startStory();
        dealAndLead();
        // the A that completes a suit's row (+5), leaving the hand empty with nothing covered (+10)
        arrange(new int[] {0}, new int[] {0, 1, 12});
        int points = g.seatScores[0].roundScore;
        d.play(0);
        d.until(() -> Driver.state() == 50, 300, "row and empty hand scenes");
        assertEquals(points + 15, g.seatScores[0].roundScore);
        assertEquals(1, g.seatScores[0].flags[1]);
        assertEquals(1, g.seatScores[0].flags[2]);

        // a 7 as the last card (+20); with a card covered, no +10
        g.coveredCounts[0] = 1;
        arrange(new int[] {19});
        points = g.seatScores[0].roundScore;
        d.play(0);
        d.until(() -> Driver.state() == 50, 300, "last-seven scene");
        assertEquals(points + 20, g.seatScores[0].roundScore);
        assertEquals(1, g.seatScores[0].flags[4]);

        // the thirteenth covered card (+15, less its own cost)
        g.coveredCounts[0] = 12;
        arrange(new int[] {1});
        points = g.seatScores[0].roundScore;
        d.play(0);
        d.until(() -> Driver.state() == 85, 100, "thirteen covered");
        d.until(() -> Driver.state() == 50, 300, "scene over");
        assertEquals(points - 2 + 15, g.seatScores[0].roundScore);
        assertEquals(1, g.seatScores[0].flags[3]);
    }

    // Ends the hand at the next state 50 with the given hand scores.
    void endHand(int... scores) {
        d.until(() -> Driver.state() == 50, 600, "a turn ends");
        // Zeroing every hand size ends the hand after this turn, and the given scores decide the
        // result.
        for (int s = 0; s < 4; s++) {
            g.handSizes[s] = 0;
            g.seatScores[s].roundScore = scores[s];
        }
        d.until(() -> Driver.state() == 90 && g.resultState == 80, 400, "result");
    }

    void settle() {
        d.tapKey(5);
        d.until(() -> Driver.state() == 100 && g.settleState == 20, 200, "settlement");
    }

    @Test
    public void resultAndSettlement() {
        startStory();
        dealAndLead();
        // the best score wins; each loser pays the difference x 60, doubled past 50 points (flag 0)
        g.seatScores[2].flags[0] = 1;
        endHand(-10, 8, -30, -3);
        // rankedSeats runs from the lowest score to the highest: -30, -10, -3, 8.
        assertArrayEquals(new int[] {2, 0, 3, 1}, g.rankedSeats);
        // the winner's remark and pose stay up for their 20 frames
        d.frames(18);
        assertTrue(g.dialog.lineCount > 0);
        assertEquals(9, g.players[1].animId);
        settle();
        // Seat 0 pays (8 - -10) * 60 = 1080, seat 2 pays 38 * 60 * 2 = 4560, seat 3 pays 11 * 60 =
        // 660, and seat 1 collects their sum, 6300.
        assertEquals(-1080, g.seatScores[0].delta);
        assertEquals(-4560, g.seatScores[2].delta);
        assertEquals(-660, g.seatScores[3].delta);
        assertEquals(6300, g.seatScores[1].delta);
        d.tapKey(3);
        d.until(() -> Driver.state() == 14, 200, "next hand");
        assertEquals(6300, g.seatScores[1].points);
        assertEquals(1, GameRenderer.handsPlayed);

        // a last card 7 (flag 4) takes the hand over a better score and multiplies by 5
        toDeal();
        dealAndLead();
        g.seatScores[3].flags[4] = 1;
        endHand(-10, 8, -30, -3);
        assertEquals(3, g.rankedSeats[3]);
        settle();
        // Seat 3 wins with -3 by flag 4, and each other seat pays the gap between its score and
        // -3, times 60, times 5: 7, 11 and 27.
        assertEquals(-(7 * 60 * 5), g.seatScores[0].delta);
        assertEquals(-(11 * 60 * 5), g.seatScores[1].delta);
        assertEquals(-(27 * 60 * 5), g.seatScores[2].delta);
        assertEquals(45 * 60 * 5, g.seatScores[3].delta);

        // a last card 7 that also empties the hand (flags 4 and 2) multiplies by 10
        d.tapKey(3);
        d.until(() -> Driver.state() == 14, 200, "next hand");
        toDeal();
        dealAndLead();
        g.seatScores[3].flags[2] = 1;
        g.seatScores[3].flags[4] = 1;
        endHand(-10, 8, -30, -3);
        settle();
        assertEquals(-(7 * 60 * 10), g.seatScores[0].delta);
    }

    // Every 51 frames of play an opponent makes an idle gesture (pose 1); one that is speaking (pose 4)
    // is passed over for an idle seat.
    @Test
    public void idleGesturePassesOverASpeakingSeat() {
        startStory();
        dealAndLead();
        humanTurn();
        // Each pass puts the poses back and sets aiTimer to 50, so the next frame picks a gesture;
        // seat 1 must keep pose 4 every time while the state stays 20.
        for (int i = 0; i < 7; i++) {
            g.players[1].setAnim(4, 500);
            g.players[2].setAnim(0, -1);
            g.players[3].setAnim(0, -1);
            g.aiTimer = 50;
            d.frame();
            assertEquals(20, Driver.state());
            assertEquals(4, g.players[1].animId);
        }
    }
}
