/*
 * Volley is a Torpedo whose inRange hits every target that game.findTargetInRange reports along
 * its path, resuming the search one past each hit, and returns true if any target was hit.
 */
package unnamed;

public class Volley extends Torpedo {

   public Volley(SubmarineCanvas game) {
      super(game);
   }

   public boolean inRange(int speed) {
      boolean result = false;
      int target = 0;
      // hit every target in range, one after another
      while (target > -1) {
         target = game.findTargetInRange(startX, startY, targetX, targetY, speed, heading, target);
         if (target > -1) {
            game.hitTarget(target);
            target++;
            result = true;
         }
      }
      return result;
   }
}
