/*
 * Advances the player's ship one step per update call: it turns by mode, runs repairs, and in the
 * moving modes burns fuel, moves, checks for collisions and wraps at the map edge. Integrity
 * selects speed, turn rate and fuel burn from the three tables in setIntegrity, so those values
 * only follow integrity when it changes through that method. Modes 3 and 4 move forward and back
 * along the heading, mode 5 is a timed dive started by dive, and mode 6 is the curved escape
 * entered after a collision. Collisions and dives both call applyPenalty and report the hit to the
 * game.
 */
package unnamed;

public class Submarine {

    private SubmarineCanvas game;

    /**
     * All three tables are indexed by integrity band, from 1–25 at index 0 up to 76–100 at index
     * 3.
     */
    private static final int turnRateTable[] = {2, 3, 3, 3};
    private static final int speedTable[]    = {8, 8, 10, 12};
    private static final int fuelTable[]     = {10, 5, 3, 1}; // fuel burned per step, by integrity

    private int speed = 0;
    private int turnRate = 0;
    public int ammo = 0;
    private int frameCounter = 0;
    public boolean repairing = false;    // repairing in progress
    public int heading;                  // ship heading angle
    public int posX;                     // ship position x
    public int posY;                     // ship position y
    public int mode;                     // ship mode
    private int lastMode;                // ship old mode

    private int turnDirection = 0;       // momentum in turning
    private int curve = 0;

    private int startX;                 // ship starting point for a boost or glide
    private int startY;
    /**
     * Restarts at 0 whenever a moving mode begins. The position is recomputed from the start point
     * using this count.
     */
    private int modeSteps;              // number of steps for which ship stayed at a given mode

    private int diveTimer = 0;

    public int integrity = 100;         // ship integrity %
    public int fuel;                    // current fuel tank state
    private int fuelBurn = 0;

    /**
     * Escape offset from the start point, kept 1000 times larger than position units and divided
     * down when applied.
     */
    private long offsetX;
    private long offsetY;

    /**
     * Checkpoint updated throughout update so its exception handler can print the last step
     * reached.
     */
    private String lastStep = "step 0000"; // debug helper

    public Submarine(SubmarineCanvas parent) {
        game = parent;
        // Speed, turn rate and fuel burn stay 0 until reset or setIntegrity is called.
        integrity = 1;
    }

    public void reset() {
        heading = 0;
        posX = 0;
        posY = 0;
        mode = 0;
        setIntegrity(100);
    }

    /**
     * Adds 10 integrity, capped at 100, through setIntegrity, so speed, turn rate and fuel burn
     * follow the new band.
     */
    public void repair() {
        setIntegrity(Math.min(integrity + 10, 100));
    }

    public void update() {
        int old_fuel = 0;

        try {
            lastStep = "step 0000";

            if (mode == 5) { // diving
                diveTimer--;
                if (diveTimer <= 0) mode = 0;
            }

            lastStep = "step 0001";

            if (mode == 1) heading -= turnRate;
            if (mode == 2) heading += turnRate;
            // Java's % keeps the sign, so -3 stays -3 and the next line lifts it to 357.
            heading %= 360;

            if (heading < 0) heading += 360;
            lastStep = "step 0002";

            // repair
            if (repairing) {
                frameCounter++;
                // Repair advances every fifth step, adding 1 integrity for 30 fuel, and halts once
                // integrity reaches 100.
                if (frameCounter >= 5) {
                    frameCounter = 0;

                    if (integrity >= 100) {
                        integrity = 100;
                        announceHalt();
                    } else {
                        setIntegrity(integrity + 1);

                        // also burn extra fuel when repairing
                        setFuel(fuel - 30);
                    }
                }
            }

            lastStep = "step 0003";

            if (mode == 3 || mode == 4 || mode == 6) {
                lastStep = "step 0004";
                // save the start point
                if (lastMode != mode) {
                    lastMode = mode;
                    startX = posX;
                    startY = posY;
                    modeSteps = 0;
                }

                lastStep = "step 0005";

                modeSteps++;

                if (mode == 6) {
                    // In mode 6 the heading also turns in the branch below, where modeSteps rises
                    // again. Each step therefore turns by twice turnDirection and adds 2 steps, so
                    // modeSteps passes 20 and ends the escape on the eleventh step.
                    heading += turnDirection;
                }

                old_fuel = fuel;
                setFuel(fuel - fuelBurn);

                // fuel usage warning
                if (old_fuel > 500 && fuel < 500) {
                    game.showInfo("燃料不足！！！", 100, false);
                }

                int newX, newY;
                lastStep = "step 0006";

                if (mode == 3) { // if cruising
                    // Working from the start point rather than the last position stops rounding
                    // from building up. For example, speed 12, 5 steps and a factor of 1000 give
                    // startX + 60.
                    newX = startX + modeSteps * speed * Trig.xFactor(heading) / 1000;
                    newY = startY + modeSteps * speed * Trig.yFactor(heading) / 1000;
                } else if (mode == 4) {
                    newX = startX - modeSteps * speed * Trig.xFactor(heading) / 1000;
                    newY = startY - modeSteps * speed * Trig.yFactor(heading) / 1000;
                } else if (mode == 6) { // if detaching
                    lastStep = "step 0007";

                    heading = Trig.normalize(heading + turnDirection);
                    // With curve 15 and a factor of 1000, each step adds 15000 to the offset,
                    // which is a move of 15.
                    offsetX += curve * Trig.xFactor(heading);
                    offsetY += curve * Trig.yFactor(heading);

                    newX = startX + (int) (offsetX / 1000);
                    newY = startY + (int) (offsetY / 1000);

                    modeSteps++;

                    lastStep = "step 0008";

                    if (modeSteps > 20) {
                        mode = 0;
                    }
                } else {
                    newX = posX;
                    newY = posY;
                }

                Creature found[] = new Creature[1];

                lastStep = "step 0009";

                // detach mode doesn't need a collision check
                if (mode != 6) {
                    lastStep = "step 0010";

                    // See if there are enemies here
                    if (game.findEnemyAt(newX, newY, found) == false) {
                        lastStep = "step 0011";

                        posX = newX;
                        posY = newY;
                    } else {
                        lastStep = "step 0012";

                        // The ship still takes the new position, then starts the escape from there
                        // with fresh offsets.
                        posX = newX;
                        posY = newY;
                        modeSteps = 0;
                        mode = 6;

                        applyPenalty();
                        startX = posX;
                        startY = posY;
                        offsetX = 0;
                        offsetY = 0;

                        lastStep = "step 0013";

                        int enemyRelX = found[0].posX;
                        int enemyRelY = found[0].posY;

                        lastStep = "step 0014";

                        // determine the escape direction to be away from the colliding enemy
                        if (enemyRelX >= 0 && enemyRelY >= 0) {
                            turnDirection = -3;
                            curve = 15;
                        }
                        if (enemyRelX >= 0 && enemyRelY < 0) {
                            turnDirection = 3;
                            curve = -15;
                        }
                        if (enemyRelX < 0 && enemyRelY < 0) {
                            turnDirection = -3;
                            curve = -15;
                        }
                        if (enemyRelX < 0 && enemyRelY >= 0) {
                            turnDirection = 3;
                            curve = 15;
                        }

                        lastStep = "step 0015";

                        game.announceHit();
                    }
                } else {
                    posX = newX;
                    posY = newY;
                }

                lastStep = "step 0016";

                // The map wraps at ±900. For example, 905 becomes -900 rather than -895. The start
                // point moves with the ship, so the next step goes on from the far edge.
                if (posX > 900) { startX -= posX + 900; posX = -900; }
                if (posX < -900) { startX += 900 - posX; posX = 900; }
                if (posY > 900) { startY -= posY + 900; posY = -900; }
                if (posY < -900) { startY += 900 - posY; posY = 900; }
            }

            lastStep = "step 0017";

            // sanify the heading
            heading = heading >= 360 ? heading - 360 : heading;
            heading = heading < 0 ? heading + 360 : heading;

            lastStep = "step 0018";
            lastMode = mode;
            lastStep = "step 0019";
        } catch (Exception e) {
            System.out.println("Exception " + lastStep);
        }
    }

    public int getHitRadius() {
        return 10;
    }

    public void dive() {
        // update counts this timer down to 0 over 10 steps and then returns the ship to mode 0.
        diveTimer = 10;
        mode = 5;

        applyPenalty();
        game.announceHit();
    }

    /**
     * Each collision or dive costs 5 integrity, 200 fuel and 2 rounds. Fuel and ammo are
     * floored at 0.
     */
    public void applyPenalty() {
        damage(5);
        setFuel(fuel - 200);
        setAmmo(ammo - 2);
    }

    public boolean isDiving() {
        return (mode == 5);
    }

    public boolean isBoosting() {
        // Both this and isTracking compare the same escape count, but this one ends sooner.
        return (mode == 6 && modeSteps < 15);
    }

    public boolean isTracking() {
        return (mode == 6 && modeSteps < 20);
    }

    public boolean isCruising() {
        return (mode == 3 || mode == 4);
    }

    public void setFuel(int newFuel) {
        if (newFuel < 0) {
            fuel = 0;
        } else {
            fuel = newFuel;
        }
    }

    public void setIntegrity(int newIntegrity) {
        try {
            if (newIntegrity < 0) {
                integrity = 0;
            } else {
                integrity = newIntegrity;
            }

            int integ = 0;
            if (integrity < 1) {
                integ = 1;
            } else {
                integ = integrity;
            }

            // (integ - 1) / 25 maps integrity 1–25 to index 0 and 76–100 to index 3. For example,
            // integrity 60 gives index 2: fuel burn 3, speed 10 and turn rate 3. integ is at least
            // 1, so integrity 0 also uses index 0.
            fuelBurn = fuelTable[(integ-1)/(100/fuelTable.length)];
            speed = speedTable[(integ-1)/(100/speedTable.length)];
            turnRate = turnRateTable[(integ-1)/(100/turnRateTable.length)];
        } catch (Exception e) {
            System.out.println("Submarine.setIntegrity:: integrity=" + integrity);
            e.printStackTrace();
        }
    }

    public int damage(int amount) {
        setIntegrity(integrity - amount);
        // Returns integrity after the floor at 0.
        return integrity;
    }

    public void setAmmo(int newAmmo) {
        if (newAmmo < 0) {
            ammo = 0;
        } else {
            ammo = newAmmo;
        }
    }

    public void announceHalt() {
        repairing = false;
        game.showInfo("准备停止，受损： " + (100 - integrity) + "%", 200, false);
    }

}
