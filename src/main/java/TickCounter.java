/**
 * Counts increment calls in one static field shared across the program.
 */
public final class TickCounter {
   public static int count = 0;

   public static void increment() {
      ++count;
   }
}
