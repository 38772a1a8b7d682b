package unnamed;

import java.util.Random;

public class Target {

    public SubmarineCanvas game;

    public int targetX;
    public int targetY;

    public int state; //当前状态
    public int heading;

    public int posX; // 相对坐标
    public int posY;
    public int relAngle;

    public byte countdown=0;        // number of steps left to live

    public int age=0;             // steps spent counting down
    public Random rng;             // random number generator

    //画出怪物的数据
    public int imageX=0;             // image position in screen coords
    public int imageY=0;
    public int distanceIndex=0;      // distance bucket, the column of the size tables
    public int clipX=0;
    public int clipY=0;            // clip rectangle in screen coords
    public int clipWidth=0;
    public int clipHeight=0;
    public int drawX=0;
    public int drawY=0;           //最终显示X,Y坐标

    public Target(SubmarineCanvas game) {
        this.game = game;
    }

    public void setTarget(int x, int y) {
        targetX = x;
        targetY = y;

        posX = x;
        posY = y;

        // A new target resets its state, countdown and age. distanceIndex -1 means there is nothing to
        // draw yet.
        state = 0;
        countdown = 0;
        age = 0;
        distanceIndex = -1;
    }

    public void setState(byte newState) {
        state = newState;
    }

    public int getOffset(int bearing) {
        return 0;
    }

    /**
     * 更新相对位置
     */
    public void refresh() {
        updateRelative(targetX, targetY);
    }

    /**
     * 将绝对坐标转换为相对于玩家的坐标
     * @param absoluteX
     * @param absoluteY
     */
    public void updateRelative(int absoluteX, int absoluteY) {
        // The player position is subtracted and the result rotated by the player heading, so
        // posX/posY are in the player's frame.
        int originX = absoluteX - game.player.posX;
        int originY = absoluteY - game.player.posY;

        posX = Trig.rotateX(originX, originY, game.player.heading);
        posY = Trig.rotateY(originX, originY, game.player.heading);
        relAngle = heading - game.player.heading;

        // With both headings in 0..359 the difference lies in -359..359, so one correction is
        // enough.
        if (relAngle > 359) {
            relAngle -= 360;
        } else if (relAngle < 0) {
            relAngle += 360;
        }
    }

    public void update() {
        if (state == 5) {
            age++;
            // After startCountdown() this reaches 0 on the 20th update, and the state becomes 100.
            countdown--;
            if (countdown == 0) {
                setState((byte)100); // "dead"
            }
        }

        refresh();
    }

    /**
     * 开始倒计时 20步后状态变为100
     */
    public void startCountdown() {
        countdown = 20;
        setState((byte)5);
    }

    /**
     * 状态为100时表示已被摧毁
     * @return true if destroyed.
     */
    public boolean isDestroyed() {
        return (state == 100);
    }

    /**
     * 是否处于倒计时状态 即5
     * @return true if counting down.
     */
    public boolean isCountingDown() {
        return state == 5;
    }

    /**
     * 将相对坐标缩放为屏幕坐标
     */
    public void updateScreen() {
        // Relative units are scaled by 20/1000. For example, posX 500 draws at 30 + 10 = 40. Y is
        // flipped so that larger posY draws higher.
        drawX = 30 + posX * 20 / 1000;
        drawY = 177 - posY * 20 / 1000;
    }

}
