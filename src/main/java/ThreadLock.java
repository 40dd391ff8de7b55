/** One global lock that the thread holding it may take again; the audio players run under it. */
public final class ThreadLock {
   private static final Object monitor = new Object();
   private static Thread owner;
   private static int depth;

   public static void lock() {
      Thread me = Thread.currentThread();
      synchronized (monitor) {
         while (owner != null && owner != me) {
            try {
               monitor.wait();
            } catch (InterruptedException e) {
            }
         }
         owner = me;
         depth++;
      }
   }

   public static void unlock() {
      synchronized (monitor) {
         if (owner == Thread.currentThread() && --depth == 0) {
            owner = null;
            monitor.notify();
         }
      }
   }
}
