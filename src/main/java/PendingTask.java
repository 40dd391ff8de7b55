/**
 * No-op task. GameApp.onTick runs it until finished is set.
 */
public class PendingTask {
   public boolean finished;

   public void run() {
   }
}
