/*
 * Bomb is a Target that, once in state 5, counts down each update and then moves to state 100.
 * While it is not spent or delayed, it calls game.collectFuel when it lies within 30 units of the
 * origin. aimBomb gets a screen anchor and table index from game.computeBearing, and placeBomb
 * turns them into hitTable clip and image rectangles, plus flame rectangles while counting down.
 */
package unnamed;

public class Bomb extends Target{
    
    
   public int flameClipX,  flameClipY,  flameClipWidth,  flameClipHeight,  flameX,  flameY,  frameIndex;
   
   /**
    * Frames for which update skips the proximity check; each update lowers it by one.
    */
   public long delay=0;
    
    
   public Bomb(SubmarineCanvas game) {
   super(game); 
   }
   
    public int getOffset(int heading){
        return 10;
    }
    
   
   public void update(){
   
   super.update();
   
   
   if (state == 5) {
      countdown--;
      if (countdown <= 0)
         setState((byte) 100);
      
   }
   
   
   
   if (state == 100)return;
   
   if (delay > 0){
   delay--;
   return;
   }
   
   
   // 900 is 30 squared, so no square root is needed: (20, 20) gives 800 and triggers the check.
   if (state != 5 && (posX*posX+posY*posY) < 900){
   if (game.collectFuel()) state=100;
   }
   
   }
   
   
   public void placeBomb(long subX, long subY, int subH, int i){
   
   int depthPresent = 0;

   // The sinking depth grows as countdown falls: hitTable[3][i] of 40 with countdown 5 gives 40 *
   // 15 / 20 = 30, which lowers the clip and shortens it.
   if (countdown > 0)
      depthPresent =
         (game.hitTable[3][i] * 
         (20 - countdown) / 20);


   clipX = (int)(subX + 87) - game.hitTable[0][i];
   clipY = (int)(subY + 91 + depthPresent + subH) -
      game.hitTable[3][i];
   clipWidth = game.hitTable[2][i];
   clipHeight = game.hitTable[3][i] - depthPresent;

   imageX = (int)(subX + 87) - 17 / 2;
   imageY = (int)(subY + 91 + depthPresent + subH) -
      game.hitTable[1][i] - game.hitTable[3][i];

   if (countdown > 0) {
      // Interpolates toward 10 as countdown drops. With countdown above 0 it stays at most 9 for
      // i 0..9.
      frameIndex =
         i +
            ((20 - countdown) * (10 - i)) /
         20;

      flameClipX = (int)(subX + 87) - game.hitTable[0][frameIndex];
      flameClipY=(int)(subY + 91 + subH) -
         game.levelTable[1][3][frameIndex];
      flameClipWidth = game.hitTable[2][frameIndex];
      flameClipHeight = game.levelTable[1][3][frameIndex];

      flameX = (int)(subX + 87) - 14 / 2;
      flameY = (int)(subY + 91 + subH)  -
         game.levelTable[1][1][frameIndex] - game.levelTable[1][3][frameIndex];

   }
   }



   public void aimBomb(int subH, long[] bearing){
   
   if (!isDestroyed()) {
      game.computeBearing(posX, posY, bearing);

      distanceIndex = (byte)bearing[2];
      if (bearing[2] > -1) {
         // An index of 10 or more is clamped to 9, the top of the 0..9 range placeBomb expects.
         if (distanceIndex >= 10)
            distanceIndex = 10 - 1;
         placeBomb(bearing[0], bearing[1], subH, distanceIndex);
         updateScreen();
      }
      updateScreen();
   }
   
   
   }
   
   }
