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
      boolean result = game.isPlayerNear(targetX, targetY, fireRange);
      // Torpedo.update asks four times a step; only the first hit of an armed shot dives, and it
      // spends the shot.
      if (result && isArmed()) {
         startCountdown();
         game.player.dive();
      }
      return result;
   }

   public void update() {
      super.update();
      if (state == Torpedo.armedState)
         game.raiseAlert();

   }
}
