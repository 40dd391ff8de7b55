/**
 * Holds square areas in a doubly linked list whose head is a sentinel, so list operations start at
 * head.next. Each node stores its bottom-right cell (right, bottom) and covers getTileSize cells
 * each way. insertSorted keeps nodes ascending by top*8 + left, findAt walks forward for the first
 * covering node, and removeAt unlinks every covering node.
 */
public class LinkedSprite {
   public LinkedSprite prev;
   public LinkedSprite next;
   public short right;
   public short bottom;

   /**
    * Needs node.prev set, as it is for any node linked after the head.
    */
   public static void unlink(LinkedSprite node) {
      LinkedSprite before = node.prev;
      LinkedSprite after = node.next;
      before.next = after;
      if (after != null) {
         after.prev = before;
      }

      clearLinks(node);
   }

   public static void clearLinks(LinkedSprite node) {
      node.prev = null;
      node.next = null;
   }

   public final void readFrom(ByteStream stream) {
      this.right = stream.readByte();
      this.bottom = stream.readByte();
   }

   public void writeTo(ByteStream stream) {
      // Cast to byte, so values outside -128..127 do not survive a save.
      stream.writeByte((byte)this.right);
      stream.writeByte((byte)this.bottom);
   }

   public int getTileSize() {
      return -1;
   }

   /**
    * With tile size 2 and right 5, only x 4 and 5 match; the base size of -1 leaves the range
    * empty.
    */
   public final boolean contains(int x, int y) {
      return x > this.right - this.getTileSize() && x <= this.right && y > this.bottom - this.getTileSize() && y <= this.bottom;
   }

   public final int getCellIndex() {
      // Tile size 2 at right 5, bottom 3: left 4, top 2, index 2*8 + 4 = 20.
      return (this.getTop() << 3) + this.getLeft();
   }

   public final int getLeft() {
      return this.right - (this.getTileSize() - 1);
   }

   public final int getTop() {
      return this.bottom - (this.getTileSize() - 1);
   }

   public LinkedSprite(int right, int bottom) {
      this.right = (short)right;
      this.bottom = (short)bottom;
   }

   public final LinkedSprite findAt(int x, int y) {
      if (this.contains(x, y)) {
         return this;
      } else {
         return this.next == null ? null : this.next.findAt(x, y);
      }
   }

   // keeps the list ordered by cell index
   public static void insertSorted(LinkedSprite head, LinkedSprite node) {
      LinkedSprite before = head;

      LinkedSprite after;
      // Uses >=, so a node whose index equals existing ones goes after them.
      for(after = head.next; after != null && node.getCellIndex() >= after.getCellIndex(); after = after.next) {
         before = after;
      }

      before.next = node;
      node.prev = before;
      if (after != null) {
         after.prev = node;
         node.next = after;
      }

   }

   public static void removeAt(LinkedSprite head, int x, int y) {
      LinkedSprite node = head.next;

      while(node != null) {
         if (node.contains(x, y)) {
            LinkedSprite removed = node;
            node = node.next;
            unlink(removed);
            continue;
         }

         node = node.next;
      }

   }

   public boolean isBlocking() {
      return false;
   }
}
