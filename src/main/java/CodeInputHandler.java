/** Reads key codes: holding the 0 key for 3 seconds arms input, after which
 *  digit keys are collected and matched against the registered sequences. */
public final class CodeInputHandler extends EventListener {

   /** True while digits are being collected. */
   public boolean armed;

   /** Key currently held while not armed; 0 if none. */
   public int currentKey = 0;

   /** Time since the last digit while armed; input ends after 3000. */
   public int elapsed;

   /** Digits entered since input was armed. */
   public int[] codeBuffer = null;

   /** Number of digits in codeBuffer. */
   public int bufferLength;

   /** Receives the update ticks and forwards them to this handler. */
   public ForwardingWidget helper;

   /** Time the 0 key has been held; input is armed after 3000. */
   public int holdTime;

   /** Adds a digit key to the buffer and checks it against all sequences.
    *  Input ends on a full match, or when no sequence still matches. */
   private void processDigit(final int key) {
      boolean endInput = true;
      // Values 7 to 16 are digit keys; any other key ends input, since endInput stays true.
      if (key >= 7 && key <= 16) {
         this.codeBuffer[this.bufferLength++] = key;
         final TileRegistry patterns = GameApp.getInstance().patterns;
         // Slots 0 to 6 are checked; the first full match wins and ends input.
         for (int i = 0; i < 7; i++) {
            final Sequence entry = patterns.get((byte) i);
            if (entry == null) {
               continue;
            }
            final byte b = matchEntry(entry, this.codeBuffer, this.bufferLength);
            if (b == 2) {
               // full match: toggle the entry's flag
               if (entry.flagged) {
                  entry.clearFlag();
               }
               else {
                  entry.markFlag(parseValue(entry, this.codeBuffer, this.bufferLength));
               }
               this.endSequence();
               return;
            }
            // Input goes on only while at least one sequence still matches as a prefix.
            if (b == 1) {
               // prefix matched, wait for more digits
               endInput = false;
            }
         }
      }
      if (endInput) {
         this.endSequence();
      }
   }

   public CodeInputHandler() {
      this.helper = new ForwardingWidget();
      this.helper.delegate = this;
      this.codeBuffer = new int[12];
   }

   /** Returns 0 = no match, 1 = prefix match, 2 = full match
    *  (the sequence's keys followed by its number of value digits). */
   private static byte matchEntry(final Sequence entry, final int[] keys, final int count) {
      final int[] values = entry.values;
      final int length = entry.length;
      int offset = entry.offset;

      // Only the first length keys must match; the offset keys after them are free value digits.
      // Example: length 3, offset 2: five digits give a full match.
      int matched = MathUtil.min(count, length);
      for (int i = 0; i < matched; ++i) {
         if (keys[i] != values[i]) {
            return 0;
         }
      }

      if (count == length + offset) {
         return 2;
      }
      return 1;
   }

   public final void onNotify(final int time, final int elapsed) {
      // Only key 7 held before arming counts toward the 3000; releasing it stops the updates.
      if (this.currentKey == 7 && !this.armed) {
         this.holdTime += elapsed;
         if (this.holdTime >= 3000) {
            this.startSequence();
         }
      }
      else if (this.currentKey != 7 && !this.armed) {
         this.helper.unregister();
      }
      else {
         // elapsed is reset by each press while armed, so input ends 3000 after the last key.
         this.elapsed += elapsed;
         if (this.elapsed >= 3000) {
            this.endSequence();
         }
      }
   }

   /** Reads the last entry.offset digits of the buffer as a decimal number. */
   private static int parseValue(final Sequence entry, final int[] keys, final int count) {
      final int offset = entry.offset;
      int value = 0;
      // Most significant first. Example: offset 2, count 5: value = key[3] * 10 + key[4], each
      // passed through toSlotIndex.
      for (int i = offset - 1; i >= 0; --i) {
         value = value * 10 + ListUtil.toSlotIndex(keys[count - 1 - i]);
      }
      return value;
   }

   /** Handles a key press (release == false) or release (release == true).
    *  Returns true when the key was used as a digit. */
   public final boolean handleKey(final int key, final boolean release) {
      boolean consume = false;
      if (!release) {
         if (this.armed) {
            this.elapsed = 0;
            this.processDigit(key);
            consume = true;
         }
         else if (key == 7 && this.currentKey == 0) {
            this.currentKey = key;
            this.holdTime = 0;
            this.helper.register();
         }
      }
      else {
         // A release clears the held key but never ends armed input.
         this.currentKey = 0;
      }
      return consume;
   }

   private void startSequence() {
      this.armed = true;
      this.bufferLength = 0;
      this.elapsed = 0;
   }

   private void endSequence() {
      if (this.armed) {
         this.armed = false;
      }
      this.currentKey = 0;
      this.helper.unregister();
   }
}
