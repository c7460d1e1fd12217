/*
 * Checks StepCalculator.computeStep, which writes a step for each axis scaled so the longer axis
 * is ±1000. The second test uses that step to fly Particle objects in thousandths of a pixel
 * between the start and target points of dealt and played cards. Every flight must land exactly on
 * its target within a bounded number of frames.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StepCalculatorTest {
    // The longer axis becomes 1000, the other its share of it; the signs follow the direction.
    @Test
    public void stepScalesTheLongerAxisAndKeepsTheSigns() {
        // Each row holds start x, start y, target x and target y, then the expected step; for
        // example, 300 by 100 gives 1000 and 100*1000/300, cut to 333, and 40 by -40 gives 1000
        // and -1000.
        int[][] cases = {
                {0, 0, 300, 100, 1000, 333}, {300, 100, 0, 0, -1000, -333},
                {0, 0, -100, 300, -333, 1000}, {10, 10, 50, -30, 1000, -1000},
                {50, 50, 50, 10, 0, -1000}, {50, 50, 10, 50, -1000, 0}};
        int[] rv = new int[2];
        for (int[] c : cases) {
            StepCalculator.computeStep(c[0], c[1], c[2], c[3], rv);
            assertArrayEquals(new int[] {c[4], c[5]}, rv);
        }
    }

    // A card's flight, set up as the deal (GR.2) and a play (GR.10) set it, stops exactly on its target.
    @Test
    public void cardFlightsLandExactlyOnTheirTargets() {
        int[] spacing = {34, 8, 8, 8}, startX = {0, 345, 185, 15}, startY = {260, 128, 119, 128};
        int[] seatX = {207, 355, 205, 45}, seatY = {220, 130, 120, 130};
        for (int owner = 0; owner < 4; owner++)
            for (int column = 0; column < 13; column++) {
                int tx = column * spacing[owner] + startX[owner], ty = startY[owner];
                // The deal's speed grows with horizontal distance; from 219 to x 15 is 204, 204/44
                // = 4, so the speed is 4*2+20 = 28.
                fly(219, 160 + column % 6 * 4, tx, ty, Math.abs(219 - tx) / 44 * 2 + 20);
                fly(seatX[owner], seatY[owner], 100 + column * 25, 140 + column % 3 * 10, 30);
            }
    }

    static void fly(int x, int y, int tx, int ty, int speed) {
        int[] step = new int[2];
        Particle p = new Particle();
        StepCalculator.computeStep(p.x = x, p.y = y, p.targetX = tx, p.targetY = ty, step);
        p.vx = step[0] * speed;
        p.vy = step[1] * speed;
        // fixedX and fixedY hold the position times 1000, the same scale as the step, so a
        // velocity of step*speed moves them in thousandths of a pixel.
        p.fixedX = p.x * 1000;
        p.fixedY = p.y * 1000;
        // most allows the frames that a straight run at this speed needs, plus two, so a flight
        // that does not stop on its target fails the assertion inside the loop.
        int frames = 0, most = Math.max(Math.abs(tx - x), Math.abs(ty - y)) / speed + 2;
        while (p.x != tx || p.y != ty) {
            p.move();
            p.update();
            assertTrue("flight " + x + "," + y + " -> " + tx + "," + ty + " not there after " + most + " frames", ++frames <= most);
        }
        // The fixed-point position must also end exactly on the target, with no fraction left
        // over.
        assertEquals(tx * 1000, p.fixedX);
        assertEquals(ty * 1000, p.fixedY);
    }
}
