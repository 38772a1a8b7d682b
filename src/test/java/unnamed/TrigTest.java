/*
 * Checks Trig's integer-degree helpers, whose sine and cosine are scaled by 1000, as sin 270 =
 * -1000 shows: folding angles into one turn, the angle of a vector, turning points into the sub's
 * frame, and elevation by squared distance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrigTest {

    @Test
    public void anglesFoldIntoOneTurn() {
        assertEquals(270, Trig.normalize(-90));
        assertEquals(5, Trig.normalize(725));
        assertEquals(0, Trig.wrap(360));
        assertEquals(-500, Trig.cos(-240));
        assertEquals(Trig.sin(30), Trig.sin(390));
        assertEquals(-1000, Trig.sin(270));
    }

    @Test
    public void angleAgreesWithCosineAndCoversEveryQuadrant() {
        // For 300 across and 400 up, the angle is 53°, and 300*1000/cos 53 gives back the
        // hypotenuse 500 to within 2.
        int a = Trig.angle(300, 400);
        assertEquals(53, a);
        assertTrue(Math.abs(300 * 1000 / Trig.cos(a) - 500) <= 2);
        assertEquals(0, Trig.angle(0, 0));
        assertEquals(90, Trig.angle(0, 7));
        assertEquals(135, Trig.angle(-5, 5));
        assertEquals(225, Trig.angle(-5, -5));
        assertEquals(315, Trig.angle(5, -5));
        // The point is 120 left and 40 up, so x is three times y and the x factor must exceed
        // twice the y factor in size.
        int shot = Trig.angle(-120, 40);
        assertTrue("a step along the angle goes toward the point",
                Trig.xFactor(shot) < 0 && Trig.yFactor(shot) > 0 && Trig.xFactor(shot) < -2 * Trig.yFactor(shot));
    }

    @Test
    public void theSubsFrameHasAheadUpAndALeftTurnSwingsThingsRight() {
        for (int h = 0; h < 360; h += 45) {
            // A heading's own unit step, turned into the sub's frame, comes out as (0, about
            // 1000), so ahead is +y.
            assertEquals(0, Trig.rotateX(Trig.xFactor(h), Trig.yFactor(h), h));
            assertTrue(Trig.rotateY(Trig.xFactor(h), Trig.yFactor(h), h) >= 999);
        }
        assertTrue(Trig.rotateX(Trig.xFactor(100), Trig.yFactor(100), 90) > 0);
        int[] out = new int[2];
        Trig.project(400, 0, 180, out);
        assertEquals(0, out[0]);
        assertEquals(-400, out[1]);
        assertEquals(0, Trig.atan2(0, 100));
        // atan2 takes y first: 500 over 866 gives 30°, and -500 over 866 folds to 330.
        assertEquals(30, Trig.atan2(500, 866));
        assertEquals(330, Trig.atan2(-500, 866));
    }

    @Test
    public void elevationFallsWithDistance() {
        assertEquals(90, Trig.angleOf(9, 0));
        // The second argument is a squared distance, as the tests pass 25*25 and 2000*2000.
        assertTrue(Trig.angleOf(9, 25 * 25) > Trig.angleOf(9, 100 * 100));
        assertEquals("far ships sit on the horizon", 0, Trig.angleOf(9, 2000L * 2000L));
    }
}
