/*
 * Creature is a Target that patrols a square ring around (centerX, centerY). update turns the
 * heading one step at a time toward targetAngle and picks a new random heading once legFrames
 * reaches turnTimer. It moves targetX and targetY along the leg that starts at startX and startY,
 * and it starts a fresh leg toward a random point whenever it would leave the outer square or
 * enter the inner one. While its Shooter is not armed it counts down a cooldown, then fires at the
 * player if in range. updateAim takes a bearing from game.computeBearing, picks an aspect and
 * side, and placeSprite fills the rectangles from levelTable.
 */
package unnamed;

public class Creature extends Target {
   /**
    * These three fields are static, so every call to configure overwrites them for all creatures.
    */
   public static int MIN_WAIT_TIME = 20;      // minimum number of frames between shots
   public static int MAX_WAIT_TIME = 100;     // maximum number of frames between shots
   public static int speed = 3;               // movement speed of the creature

   private int distanceTimer = 0;             // frames since the distance was last measured
   public int legFrames = 0;                  // frames travelled on the current heading
   public int turnTimer = -1;                 // frames until a new heading is chosen
   public int targetAngle = -1;               // heading being turned towards, -1 when none
   public int velX, velY;                     // velocity that the creature is currently moving at
   public int startX, startY;                 // position where the current leg started
   public int fireCooldown = 0;               // frames until the creature may fire again
   public int range = 0;                      // maximum distance at which the creature can fire
   /**
    * Passed to gun.fire as the shot's range.
    */
   public int shotRange = 0;
   public Shooter gun;
   public boolean dead = false;
   public int centerX, centerY;               // center of the creature's patrol area
   public int innerRadius, outerRadius;       // bounds of the ring the creature moves in
   public int minX, maxX, minY, maxY;         // outer square in which the creature can travel
   public int innerMinX, innerMaxX, innerMinY, innerMaxY; // inner square the creature stays out of
   public int sweepLimit = 0;
   /**
    * Heading step per frame, +1 or -1; pickRandomHeading sets it so the turn goes the shorter way.
    */
   public int turnDir = 0;

   /**
    * The four part fields split the aspect 0 profile into a left half (A, B) and a right half (C,
    * D).
    */
   public int partAX, partAY, partAW, partAH;
   public int partBX, partBY;
   public int partCX, partCY, partCW, partCH;
   public int partDX, partDY;
   public int screenX, screenY, flameClipX, flameClipY, flameClipWidth, flameClipHeight, flameX, flameY;
   /**
    * Set to 8192 only for aspect 0 with side 1; otherwise it is 0.
    */
   public int mirror;
   public int direction;

   /**
    * Recomputed on every 16th updateAim call that is made with selected true.
    */
   public int distance = 0;
   /**
    * True when computeBearing returns an index of -1.
    */
   public boolean hidden;
   public boolean active = false;


   public Creature(SubmarineCanvas game) {
      super(game);
      legFrames = 0;
      turnTimer = -1;
      gun = new Shooter(game);
   }

   public void setState(byte state) {
      this.state = state;
   }


   public void configure(int x, int y, int speedIn, int maxWaitIn, int minWaitIn, int rangeIn, int shotRangeIn,
                         int centerXIn, int centerYIn, int innerRadIn, int outerRadIn, int sweepLimIn) {
      setTarget(x, y);
      MIN_WAIT_TIME = minWaitIn;
      MAX_WAIT_TIME = maxWaitIn;
      speed = speedIn;
      range = rangeIn;
      shotRange = shotRangeIn;
      centerX = centerXIn;
      centerY = centerYIn;
      innerRadius = innerRadIn;
      outerRadius = outerRadIn;
      legFrames = 0;
      countdown = 0;
      // Bounding square with sides of 2 * outerRadius: center 100 and radius 50 give 50..150.
      minX = centerX - outerRadius;
      maxX = centerX + outerRadius;
      minY = centerY - outerRadius;
      maxY = centerY + outerRadius;
      innerMinX = centerX - innerRadius;
      innerMaxX = centerX + innerRadius;
      innerMinY = centerY - innerRadius;
      innerMaxY = centerY + innerRadius;
      sweepLimit = sweepLimIn;
   }

   private void pickRandomHeading() {
      // Java % keeps the sign of the dividend, so this yields 401..599 frames.
      turnTimer = 500 + rng.nextInt() % 100;
      if (turnTimer < 0)
         turnTimer = -turnTimer;

      // The raw remainder lies in -359..359 and is folded into 0..359.
      targetAngle = rng.nextInt() % 360;
      if (targetAngle < 0)
         targetAngle += 360;
      // velX and velY are scaled by the Trig factor; update divides them by 1000 per frame.
      velX = speed * Trig.cos(targetAngle);
      velY = speed * Trig.sin(targetAngle);
      // The leg restarts from the current spot, because update measures motion from startX and
      // startY.
      startX = targetX;
      startY = targetY;
      legFrames = 0;
      // turn the shorter way round
      int diff = (targetAngle - heading) % 360;
      if (diff < 0)
         diff += 360;
      if (diff < 180)
         turnDir = 1;
      else
         turnDir = -1;
   }

   private void pickRandomPosition() {
      // Each axis offset keeps its sign but is pushed beyond innerRadius: with inner 20, outer 50
      // and rx -7 it becomes -27. outerRadius must exceed innerRadius, or the modulo divides by
      // zero.
      int rx = rng.nextInt() % (outerRadius - innerRadius);
      int rxFinal;
      if (rx < 0)
         rxFinal = rx - innerRadius;
      else
         rxFinal = rx + innerRadius;
      int ry = rng.nextInt() % (outerRadius - innerRadius);
      int ryFinal;
      if (ry < 0)
         ryFinal = ry - innerRadius;
      else
         ryFinal = ry + innerRadius;
      int newX = centerX + rxFinal;
      int newY = centerY + ryFinal;
      // Unlike pickRandomHeading, this sets the heading at once toward the new point, with no
      // gradual turn.
      heading = Trig.angle(newX - targetX, newY - targetY);
      heading %= 360;
      if (heading < 0)
         heading += 360;
      velX = speed * Trig.cos(heading);
      velY = speed * Trig.sin(heading);
      startX = targetX;
      startY = targetY;
      legFrames = 0;
   }

   public void update() {
      // In state 5 age grows each frame, and when the countdown reaches zero the state becomes
      // 100.
      if (state == 5) {
         age++;
         countdown--;
         if (countdown <= 0)
            setState((byte) 100);
      }

      if (targetAngle >= 0) {
         // The heading snaps to the target once it is within one step; with turnDir 0, only an
         // exact match ends the turn.
         if (Math.abs(heading - targetAngle) <= Math.abs(turnDir)) {
            heading = targetAngle;
            targetAngle = -1;
         } else {
            heading += turnDir;
            heading %= 360;
            if (heading < 0)
               heading += 360;
            if (heading > 359)
               heading = 0;
         }
      }

      // turnTimer starts at -1, so the first update always picks a heading.
      if (legFrames >= turnTimer) {
         pickRandomHeading();
      }

      // legFrames advances only in state 0; in other states the age term still drifts the
      // position.
      if (state == 0)
         legFrames++;
      // With velX 3000 and legFrames 100, the leg term is 100 * 3000 / 1000 = 300, and each unit
      // of age adds another 1.5.
      int newX = startX + (legFrames * velX / 1000) + (age * velX / 2000);
      int newY = startY + (legFrames * velY / 1000) + (age * velY / 2000);

      // stay inside the outer square but outside the inner one
      if (newX > maxX || newX < minX || newY > maxY || newY < minY ||
          (newX > innerMinX && newX < innerMaxX && newY > innerMinY && newY < innerMaxY)) {
         pickRandomPosition();
      } else {
         targetX = newX;
         targetY = newY;
      }

      // The cooldown runs down only while the gun is not armed.
      if (!gun.isArmed()) {
         if (fireCooldown == 0) {
            int vX = game.player.posX - targetX;
            int vY = game.player.posY - targetY;
            // In states 5 and 100 the creature neither fires nor resets its cooldown.
            if (state != 5 && state != 100) {
               // Squared distances avoid a square root; with range 100 the player must be within
               // 100 units.
               if ((vX * vX) + (vY * vY) <= range * range) {
                  int angle = Trig.angle(vX, vY);
                  gun.fire(targetX, targetY, angle, shotRange);
               }
               // The cooldown is reset even when the player is out of range. With MIN 20 and MAX
               // 100 the sum lies in -59..99, and negatives are flipped. MAX_WAIT_TIME must exceed
               // MIN_WAIT_TIME, or the modulo divides by zero.
               fireCooldown = MIN_WAIT_TIME + (rng.nextInt() % (MAX_WAIT_TIME - MIN_WAIT_TIME));
               if (fireCooldown < 0)
                  fireCooldown = -fireCooldown;
            }
         } else
            fireCooldown--;
      }
      refresh();

   }



   /**
    * Returns 30 for angles strictly inside 30..150 or 210..330, and 60 otherwise, including at
    * those bounds.
    */
   public int getOffset(int degrees) {
      if ((degrees > 30 && degrees < 150) || (degrees > 210 && degrees < 330))
         return 30;
      else
         return 60;
   }

   public static int getFrameLimit() {
      return 60;
   }

   /**
    * Fills the clip, image, part and flame fields for table index i, aspect 0 or 1, and side 0 or
    * 1.
    */
   private void placeSprite(long subX, long subY, int subH, int aspect, int side,
                            int i, boolean selected) {
      int correction = 0;

      // The span is the difference between the aspect 0 and aspect 1 widths at index i.
      int angleSpan = game.levelTable[0][2][i] - game.levelTable[1][2][i];
      int angleOffset = game.levelTable[1][2][i];
      int fullSpan = angleSpan;
      int widthPresent = -1;
      int reflectX;

      // narrow the profile according to the creature's own angle
      if (i < 9) {
         int cosine = Trig.cos(relAngle);
         if (cosine < 0)
            cosine = -cosine;
         angleSpan = angleSpan * cosine / 1000;
      }

      // Half the removed width trims each half equally; aspect 1 is never trimmed.
      int dampX = (fullSpan - angleSpan) / 2;
      if (aspect == 1)
         dampX = 0;

      long depthPresent = 0;
      if (countdown > 0)
         depthPresent = (game.levelTable[aspect][3][i] * (20 - countdown) / 20);

      int fixedX = (int)(subX + 87) - game.levelTable[aspect][0][i];
      int fixedY = (int)(subY + 91 + depthPresent + subH) - game.levelTable[aspect][3][i];
      int offsetX = game.levelTable[aspect][2][i];
      int offsetY = game.levelTable[aspect][3][i] - (int)depthPresent;

      int fixedWX = (int)(subX + 87) - SubmarineCanvas.startPos[aspect] / 2;
      // For aspect 1 with side 1, the image moves left by a full startPos width.
      if (aspect == 1)
         fixedWX -= SubmarineCanvas.startPos[aspect] * side;

      int fixedWY = (int)(subY + 91 + depthPresent + subH) - game.levelTable[aspect][1][i]
                  - game.levelTable[aspect][3][i];

      mirror = 0;
      direction = aspect;
      // Each half is narrowed by dampX around a middle clip whose width is angleOffset.
      if (aspect == 0) {
            partAX = fixedX + dampX;
            partAY = fixedY;
            partAW = fullSpan / 2 - dampX;
            partAH = offsetY;

            partBX = fixedWX + dampX;
            partBY = fixedWY;

            partCX = fixedX + offsetX - fullSpan / 2 - 1;
            partCY = fixedY;
            partCW = fullSpan / 2 - dampX;
            partCH = offsetY;

            partDX = fixedWX - dampX;
            partDY = fixedWY;
            clipX = fixedX + fullSpan / 2;
            clipY = fixedY;
            clipWidth = angleOffset;
            clipHeight = offsetY;
            imageX = fixedWX;
            imageY = fixedWY;

            if (side == 1)
               mirror = 8192;
      } else {
            clipX = fixedX;
            clipY = fixedY;
            clipWidth = offsetX;
            clipHeight = offsetY;
            imageX = fixedWX;
            imageY = fixedWY;
      }

      if (countdown > 0) {
         // Moves from i toward 10 as countdown falls: i 4 with countdown 10 gives 4 + 10 * 6 / 20
         // = 7.
         reflectX = i + (20 - countdown) * (10 - i) / 20;

         // The horizontal flame values always come from the aspect 0 tables, and the vertical ones
         // from the current aspect.
         flameClipX = (int)(subX + 87) - game.levelTable[0][0][reflectX];
         flameClipY =
            (int)(subY + 91 + subH) -
            game.levelTable[aspect][3][reflectX];
         flameClipWidth = game.levelTable[0][2][reflectX];
         flameClipHeight = game.levelTable[aspect][3][reflectX];

         if (aspect == 0) {
               flameX = (int)(subX + 87) - 41 / 2;
               flameY =
                  (int)(subY + 91 + subH) -
                  game.levelTable[aspect][1][reflectX] -
                  game.levelTable[aspect][3][reflectX];
         } else {
               flameX = (int)(subX + 87) - 14 / 2;
               flameY =
                  (int)(subY + 91 + subH) -
                  game.levelTable[aspect][1][reflectX] -
                  game.levelTable[aspect][3][reflectX];
         }
      }

      screenX = (int)(subX + 87);
      screenY = (int)(subY + 91 + depthPresent + subH);
   }


   /**
    * computeBearing fills bearing. Entries 0 and 1 are the screen anchor, entry 2 is the table
    * index (-1 hides the creature), and entry 3 is subtracted from relAngle.
    */
   public void updateAim(int subH, long[] bearing, boolean selected) {
      int side = 0;


      if (!isDestroyed()) {
         game.computeBearing(posX, posY, bearing);
         // relAngle minus bearing[3], folded into 0..359.
         int viewAngle = (relAngle - (int)bearing[3]) % 360;
         if (viewAngle > 359)
            viewAngle -= 360;
         if (viewAngle < 0)
            viewAngle += 360;
         // Integer division leaves 0 only when the cosine is within 19 of zero. That nearly
         // side-on view uses aspect 1, with side taken from the sine's sign; otherwise aspect 0 is
         // used, with side taken from the cosine's sign.
         direction = Trig.cos(viewAngle) / 20;
         if (direction == 0) {
            direction = 1;
            if (Trig.sin(viewAngle) < 0)
               side = 0;
            else
               side = 1;
         } else {
            if (direction < 0)
               side = 0;
            else
               side = 1;
            direction = 0;
         }
         distanceIndex = (int)bearing[2];
         if (bearing[2] > -1) {
            if (distanceIndex >= 10)
               distanceIndex = 10 - 1;
            hidden = false;

            placeSprite(bearing[0], bearing[1], subH, direction, side, distanceIndex, selected);
            if (selected) {
               int xDiff = posX;
               int yDiff = posY;
               distanceTimer++;
               // Measured every 16th call. distance is the length of (posX, posY): x * 1000 over
               // the cosine of its angle, so (300, 400) gives 300 * 1000 / 600 = 500.
               if (distanceTimer > 15) {
                  distanceTimer = 0;
                  // The axis cases skip the trigonometry, and a zero cosine falls back to yDiff;
                  // the sign is dropped afterwards.
                  if (xDiff == 0)
                     distance = yDiff;
                  else if (yDiff == 0)
                     distance = xDiff;
                  else {
                     int dist = Trig.cos(Trig.angle(xDiff, yDiff));
                     if (dist != 0)
                        distance = xDiff * 1000 / dist;
                     else
                        distance = yDiff;
                  }
                  if (distance < 0)
                     distance = -distance;
               }
            }
         } else {
            hidden = true;
         }


         // Runs whether or not the creature is hidden.
         updateScreen();
      }
   }
}
