package unnamed;

public class Torpedo extends Target {

    public static byte armedState = 1;
    public static byte stepSize  = 14;     // size of a game step in meters
    public static byte fuseSteps = 20;
    /**
     * Integer division gives 1200 / 14 = 85 steps.
     */
    public static int defaultRange = (1200/stepSize);

    public int startX;              //坐标值
    public int startY;

    public int stepCount;          //计步器
    public boolean armed = false;  //是否处于待命状态, used in projection
    public int maxSteps=0;         //最大步数

    public int targetX2=0;             //up-to-date tracked target coords
    public int targetY2=0;

    public int lastScreenX=0;          //last updated relative pos
    public int lastScreenY=0;

    public boolean counting=true;      // steps are only counted while true; fire() clears it
    public boolean updated=false;

    public Torpedo(SubmarineCanvas game) {
        super(game);
    }

    public void setTarget(int x, int y, int heading, int range) {
        super.setTarget(x, y);
        super.heading=heading;

        if (range > 0) {
            maxSteps = range;
        } else {
            maxSteps = defaultRange;
        }
    }

    public void fire(int x, int y, int heading, int range) {
        // With counting false, update() does not advance stepCount, so the torpedo stays at its
        // start point.
        counting = false;   //发射时 counting变false, 鱼雷不动
        // The range is given in meters and converted to steps, for example 700 / 14 = 50. Ranges
        // under 14 give 0, which falls back to defaultRange.
        setTarget(x, y, heading, range/stepSize);     //设置目标和射程

        startX = x;
        startY = y;
        super.heading = heading;
        super.posX = 0;
        super.posY = 0;
        stepCount = 0;
        updated = false;

        setState(armedState); // set as targetable
    }

    public void update() {
        if (super.state == armedState) {
            if (counting)
                stepCount++;

            // Distance travelled in meters, for example 5 steps × 14 = 70.
            int compensatedSteps = stepCount * stepSize;
            int halfCompensatedSteps, quarterCompensatedSteps, threeQuarterCompensatedSteps;

            if (stepCount > 0) {
                // intermediate positions between two steps
                halfCompensatedSteps = stepCount * stepSize - (stepSize / 4);
                quarterCompensatedSteps = stepCount * stepSize - (stepSize * 2 / 4);
                threeQuarterCompensatedSteps = stepCount * stepSize - (stepSize * 3 / 4);
            } else {
                halfCompensatedSteps = compensatedSteps;
                quarterCompensatedSteps = compensatedSteps;
                threeQuarterCompensatedSteps = compensatedSteps;
            }

            super.targetX = startX + compensatedSteps * Trig.xFactor(super.heading) / 1000;
            super.targetY = startY + compensatedSteps * Trig.yFactor(super.heading) / 1000;

            // inRange() always returns true and startCountdown() sets state 0 here, so an armed
            // torpedo is deactivated on its first update.
            boolean collA = inRange(compensatedSteps);
            boolean collB = inRange(halfCompensatedSteps);
            boolean collC = inRange(quarterCompensatedSteps);
            boolean collD = inRange(threeQuarterCompensatedSteps);

            //障碍物
            if (collA || collB || collC || collD) {
                startCountdown();
            }

            //若步数超过了maxSteps 状态变为0
            if (stepCount > maxSteps) {
                setState((byte)0); //mark the torpedo as inactive
            }
        }

        // The tracked target coordinates are converted first, so lastScreenX/Y record them. The
        // refresh() call then replaces posX/posY with the targetX/targetY position.
        updateRelative(targetX2, targetY2);

        // update previous pos
        lastScreenX = super.posX;
        lastScreenY = super.posY;

        refresh();
    }

    /**
     * 设置状态 并更新 armed 标志
     * @param newState 新状态
     */
    public void setState(byte newState) {
        super.setState(newState);
        // The armed flag mirrors the state, so every state change must go through this method.
        armed = (newState == armedState);
    }

    /**
     * Always reports a hit in this class.
     * @param compensatedSteps Steps to the next position in step size units
     */
    public boolean inRange(int compensatedSteps) {
        return true;
    }

    /**
     * Overridden to deactivate at once instead of counting down
     *
     */
    public void startCountdown() {
        setState((byte)0);
    }

    /**
     * 是否处于待命状态
     */
    public boolean isArmed() {
        return (state == armedState);
    }

    /**
     * 投影到屏幕坐标
     * @param offsetY offset added to the screen y
     * @param bearing receives the computed bearing
     */
    public void projectToScreen(int offsetY, long[] bearing) {
        if (armed && !isDestroyed()) {
            game.computeBearing(posX, posY, bearing);

            distanceIndex = (int)bearing[2];

            // The index is capped at 9, the last column read from damageTable.
            if (distanceIndex >= 10) {
                distanceIndex = 10 - 1;
            }

            // A negative bearing[2] hides the torpedo by setting distanceIndex to -1.
            if (bearing[2] >= 0) {
                clipX = (int) (87L + bearing[0]) - game.damageTable[0][distanceIndex];
                clipY = (int) (91L + bearing[1] + offsetY);
                clipWidth = game.damageTable[2][distanceIndex];
                clipHeight = game.damageTable[3][distanceIndex];
                // 17 / 2 is 8 in integer arithmetic.
                imageX = (int) (87L + bearing[0]) - 17 / 2;
                imageY = (int) (91L + bearing[1] + offsetY) - game.damageTable[1][distanceIndex];
            } else {
                distanceIndex = -1;
            }
        }

        updateScreen();
        updated = true;
    }

}
