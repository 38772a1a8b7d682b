package unnamed;

/**
 * The creature's shot. On reaching the player it makes them dive, and it raises an alert on every
 * frame while armed.
 */
public class Shooter extends Torpedo {
   public static int fireRange = 5;

   public Shooter(SubmarineCanvas game) {
      super(game);
   }

   public boolean inRange(int speed) {
      int calls = 0;
      boolean result = ((Target)this).game.isPlayerNear(targetX, ((Target)this).targetY, fireRange);
      // Torpedo.update asks four times a step; only the first hit of an armed shot dives, and it
      // spends the shot.
      if (result && isArmed()) {
         startCountdown();
         ((Target)this).game.player.dive();
      }
      return result;
   }

   public void update() {
      super.update();
      if (((Target)this).state == Torpedo.armedState)
         ((Target)this).game.raiseAlert();

   }
}
