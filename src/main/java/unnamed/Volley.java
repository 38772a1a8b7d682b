package unnamed;

public class Volley extends Torpedo {

   public Volley(SubmarineCanvas game) {
      super(game);
   }

   /**
    * Hits every target in range, resuming the search just after the last hit. Returns true if any
    * target was hit.
    */
   public boolean inRange(int speed) {
      boolean result = false;
      int target = 0;
      // hit every target in range, one after another
      while (target > -1) {
         target = ((Target)this).game.findTargetInRange(startX, startY, targetX, ((Target)this).targetY, speed, ((Target)this).heading, target);
         if (target > -1) {
            ((Target)this).game.hitTarget(target);
            target++;
            result = true;
         }
      }
      return result;
   }
}
