/*
 * Static helpers over GameElement nodes, whose slots array and numbered int and short fields hold
 * all per-node state. They manage several areas: a capped event queue on the midlet, guarded by
 * its queue lock; chunked resource reading, where readResourceBytes calls loadStream each time a
 * chunk runs out; locale selection and number formatting; and node bookkeeping such as
 * swap-removal from buckets, a head/tail queue, free-pool release and layout changes. Several
 * methods follow a chain of nodes through slots[0] or slots[1] until they reach a node of a given
 * kind, then act on that node.
 */
import java.io.IOException;
import java.io.InputStream;

public final class CellCodec {
  public static boolean enabled = true;
  public static boolean busy;
  public static boolean debugMode;
  public static simcitysocieties city;
  public static ScreenView currentScreen;
  public static simcitysocieties canvas;
  public static short[] shortBuffer;
  public static GameElement rootNode;
  
  public static GameElement currentNode;
  /**
   * Entry 0 means none and returns false. Int 1 holds the open entry. With enable, the open entry
   * is closed only if it equals entry; otherwise it is closed when short 8 is set. Without enable,
   * any open entry is closed first, and entry opens only if short 8 is clear.
   */
  public static boolean processBranch(int entry, boolean enable, GameElement list) {
    if (entry == 0)
      return false;
    // The slot index is found before any state changes, so every event posted below carries the
    // position of entry in list.
    int index = getSlotIndex(entry, list);
    int last = getIntAt5(1, list);
    GameElement target = (GameElement) list.slots[6];
    if (enable) {
      if (last == entry) {
        setIntAt5(1, 0, list);
        // The open entry is cleared before -122 is posted, so a handler of that event already sees
        // no open entry.
        NodeOps.postEvent(target, -122, index, target);} else
        if (getShortAt0(8, list) != 0)
          processBranch(last, true, list);} else
      if (last != 0) {
        // The open entry is closed recursively before entry is opened, so at most one entry is
        // open in int 1 at a time.
        processBranch(last, true, list);
        if (getShortAt0(8, list) == 0)
          processBranch(entry, false, list);} else {
        setIntAt5(1, entry, list);
        setIntAt5(0, Integer.MAX_VALUE, list);
        NodeOps.postEvent(target, -121, index, target);
        // A -121 handler may replace slots[6]; -120 is posted only if the same target is still
        // there.
        if ((GameElement) list.slots[6] == target)
          NodeOps.postEvent(target, -120, index, target);}
    // Any nonzero entry returns true, even when neither branch changed anything.
    return true;}
  
  public static GameElement scratchNode;
  
  public static void relinkBlocks(GameElement c) {
    // Children are disposed of first; the rest runs only when flags is nonzero. The frame target
    // of c is linked and marked into aux slot 3, which is cleared, then into slot 5. Layout from
    // aux slot 2 is then built into slot 5 and slot 3, and slot 5 is cleared before the aux
    // children are released.
    disposeChildren(c);
    if (c.flags != 0) {
      GameElement aux = getAux(NodeOps.getRoot()), last;
      setLinkedTarget(last = getFrameTarget(c), (GameElement) aux.slots[3]);
      propagateMark(last, (GameElement) aux.slots[3]);
      NodeOps.clearEntries((GameElement) aux.slots[3]);
      setLinkedTarget(last, (GameElement) aux.slots[5]);
      propagateMark(last, (GameElement) aux.slots[5]);
      last = (GameElement) aux.slots[2];
      buildLayout(last, (GameElement) aux.slots[5]);
      buildLayout(last, (GameElement) aux.slots[3]);
      NodeOps.clearEntries((GameElement) aux.slots[5]);
      releaseChildren(aux);}}
  
  public static void resolveJumpTarget(GameElement c) {
    // Follows slots[1] down until it reaches a kind-38 node.
    if (c.kind != 38) {
      resolveJumpTarget((GameElement) c.slots[1]);
      return;}
    GameElement first = ((GameElement[]) c.slots[0])[0];
    if (first.kind != 42)
      return;
    // Uses int 2 of slots[4] as the key for lookupTarget, then takes child 0 of child 0 of the
    // result as the content for rebuildSequence.
    if (first.slots[4] != null)
      rebuildSequence(childAt(0, childAt(0, lookupTarget(getIntAt5(2, (GameElement) first.slots[4]),
        (GameElement) first.slots[4]))), first);}
  
  public static void setExpanded(boolean expanded, GameElement c) {
    // A node of another kind passes the call down slots[1], then releases its own children and
    // refreshes slots[2]. Only when collapsing does it set int 1 to 30000.
    if (c.kind != 96) {
      setExpanded(expanded, (GameElement) c.slots[1]);
      releaseChildren(c);
      refreshLayout((GameElement) c.slots[2]);
      if (!expanded)
        setIntAt0(1, 30000, c);
      return;}
    // Does nothing unless the state really changes, so repeated calls do not move the target
    // again.
    if ((expanded ? 1 : 0) != getShortAt0(5, c)) {
      GameElement target = getFrameTarget(((GameElement[]) c.slots[7])[0]);
      NodeOps.setShortField(5, (short) (expanded ? 1 : 0), c);
      short x = NodeOps.getX(target),
        y = NodeOps.getY(target),
        width = NodeOps.getWidth(target),
        height = getHeight(target);
      // Worked numbers: height 44 at y 100, expanding to 17, gives y = 100 + 44 - 17 = 127, and
      // the bottom stays at 144.
      int newHeight = expanded ? 17 : 44;
      // keep the bottom edge in place while the height changes
      setSize(width, (short) newHeight, target);
      NodeOps.setPosition(x, (short) (y + height - newHeight), target);
      NodeOps.setShortField(1, (short) (expanded ? 1 : 0), target);}}
  
  private static void allocateBlocks(GameElement matrix, int[] dims, int count, int length, GameElement result) {
    GameElement m;
    // Fills result: slot 4 holds a kind-110 node built from matrix, slot 1 a kind-130 node whose
    // slot 5 points back to result, and slot 2 holds count kind-20 blocks, each with int 0 set to
    // its length and a byte array of dims[i] bytes.
    result.slots[4] = m = new GameElement(matrix, 110);
    // Field 0 keeps count narrowed to a byte, so it equals the array length below only for counts
    // up to 127. dims must hold at least count entries.
    setIntAt0(0, (int) (byte) count, result);
    setIntAt0(3, length, result);
    result.slots[1] = new GameElement(130);
    ((GameElement) result.slots[1]).slots[5] = result;
    result.slots[2] = new GameElement[count];
    for (int i = 0; i < count; i++) {
      ((GameElement[]) result.slots[2])[i] = new GameElement(20);
      int len = dims[i];
      m = ((GameElement[]) result.slots[2])[i];
      setIntAt0(0, len, m);
      m.slots[1] = new byte[len];}}
  
  private static void releaseBlocks(GameElement c) {
    // The order is the reverse of allocateBlocks: it clears slots 0 and 2 of slots 4 and 3,
    // unmarks slot 7 if present, hands the block array node in slot 2 to the root's free pool, and
    // then drops both references.
    GameElement b = (GameElement) c.slots[4];
    b.slots[0] = null;
    b.slots[2] = null;
    b = (GameElement) c.slots[3];
    b.slots[0] = null;
    b.slots[2] = null;
    if ((GameElement) c.slots[7] != null)
      propagateMark(null, (GameElement) c.slots[7]);
    GameElement freeNode = NodeOps.getFreePool(NodeOps.getRoot());
    appendChild((GameElement) c.slots[2], freeNode);
    c.slots[2] = null;
    c.slots[7] = null;}
  
  public static void initOperand(GameElement c) {
    // Kinds 36, 56, 72 and 83 get a new operand in slot 2; any other kind gets a kind-166 node in
    // slot 5 instead and leaves slot 2 untouched.
    switch (c.kind) {
      case 36 : {
        c.slots[2] = new GameElement(15);
        break;}
      case 56 : {
        // The first flag is true only when the low byte of flags is zero.
        c.slots[2] = new GameElement((byte) c.flags == 0, c.value != 0, 99);
        break;}
      case 72 : {
        c.slots[2] = new GameElement(140);
        break;}
      case 83 : {
        c.slots[2] = new GameElement(NodeOps.getIntField(2, c), 12);}
      break;
      default : {
        c.slots[5] = new GameElement(166);}
    }}
  
  public static void updateCachedSlot(GameElement c) {
    // Int 6 caches the last index read from slots[7]. Work is done only when the index changes,
    // and the cache is written first.
    int idx = getIntAt5(2, (GameElement) c.slots[7]);
    if (idx != NodeOps.getIntField(6, c)) {
      setIntAt0(6, idx, c);
      updateBoolValue2((GameElement) c.slots[9], ((GameElement[]) c.slots[12])[idx], true, (GameElement) c.slots[14]);
      NodeOps.setActive(((GameElement) c.slots[14]).state != 0, (GameElement) c.slots[11]);
      resolveJumpTarget((GameElement) c.slots[11]);}}
  
  public static void handleStateEvent(int arg, int event, simcitysocieties midlet) {
    // Event 4 passes this gate even while a pause is queued or a swap is running. Once a resume is
    // queued, every later event is dropped.
    if (midlet.pauseQueued == false && midlet.swapping == false || event == 4) {
      if (midlet.resumeQueued)
        return;
      switch (event) {
        case 0 :
        case 1 :
          if (midlet.justResumed == true) {
            midlet.justResumed = false;
            // Right after a resume, an event 1 that follows another event is recorded in lastEvent
            // but not queued.
            if (event == 1 && midlet.lastEvent != 0) {
              midlet.lastEvent = event;
              return;}}
          break;
        case 2 :
          // Pause: the sound state is saved before caches are flushed, and the queue is emptied,
          // so after this call the queue holds only this pause event.
          midlet.pauseQueued = true;
          midlet.soundOnAtPause = isPausable(getPrimaryFrame());
          flushCaches(getPrimaryFrame());
          processPendingOp(NodeOps.getActiveScreen());
          synchronized (midlet.queue) {
            midlet.queueSize = 0;}
          break;
        case 4 :
          updateBoolValue(false, getPrimaryFrame());
          midlet.resumeQueued = true;
          break;
        default :
          break;
      }
      
      boolean accepted = true;
      synchronized (midlet.queue) {
        // Limits differ by event: event 0 is accepted while fewer than 5 entries are queued,
        // events 2 and 4 while fewer than 8, and all others while fewer than 6. This leaves room
        // for pause and resume after ordinary events fill up.
        switch (event) {
          case 0 : {
            if (midlet.queueSize >= 5)
              accepted = false;}
          break;
          case 2 :
          case 4 : {
            if (midlet.queueSize >= 8)
              accepted = false;}
          break;
          default : {
            if (midlet.queueSize >= 6)
              accepted = false;}}
      
      // low 32 bits hold the argument, the high bits the event; written under the same lock as
      // the check, so two senders cannot take the same slot
      if (accepted) {
        midlet.lastEvent = event;
        // The mask is needed because a negative int widened to long fills the high bits with ones;
        // arg -1 with event 3 stores 0x3FFFFFFFF.
        midlet.queue[midlet.queueSize++] = arg & 0xffffffffL | ((long) event) << 32;}}}}
  
  public static void processPendingOp(GameElement c) {
    switch (c.kind) {
      // Kinds 26 and 30 always return here. Other kinds fall through to the short 6 check below.
      case 26 : {
        vibrateDevice(0, c);
        return;}
      case 30 : {
        if ((GameElement) c.slots[0] == null)
          return;
        // Playback is stopped under the primary frame's lock, the same lock that flushCaches
        // takes.
        synchronized (getPrimaryFrame()) {
          if (NodeOps.isPlaying(c) || NodeOps.isPaused(c)) {
            NodeOps.stopPlayback((GameElement) c.slots[0]);
            c.value = 0;}
          return;}}}
    
    // Only the low 8 bits of short 6 are tested, so a value of 256 counts as clear.
    if ((byte) getShortAt0(6, c) != 0) {
      NodeOps.setShortField(6, (short) 0, c);
      hasNonEmptyChild(c);}}
  
  public static int readResourceBytes(byte[] buffer, int offs, int len, GameElement res) {
    int rem = len, step;
    // offs is moved to the end of the target range, so offs - rem is the next free byte. With offs
    // 10 and len 300, after 100 bytes rem is 200 and writing continues at 110.
    offs += len;
    int avail;
    do {
      // move on to the next chunk once the current one is used up
      if ((avail = NodeOps.getIntField(4, res) - NodeOps.getIntField(2, res)) <= 0) {
        NodeOps.closeStream(res);
        setIntAt0(0, NodeOps.getIntField(0, res) + 1, res);
        loadStream(NodeOps.getIntField(0, res), res);
        avail = NodeOps.getIntField(4, res);}
      // step is the smaller of the bytes still wanted and the bytes left in the chunk. With chunk
      // length 1000, position 900 and len 300, the first pass reads 100 bytes and the next chunk
      // supplies 200.
      if (rem < (step = avail))
        step = rem;
      try {
        avail = 0;
        while ((avail += ((InputStream) res
                .slots[3])
            .read(buffer, offs - rem + avail, step - avail)) != step) {
          if (avail >= 0)
            continue;
          throw new IOException();}}
      catch (Exception e) {}
      ;
      // The position advances by step even when the read above threw and was swallowed, and len is
      // returned whatever was filled.
      setIntAt0(2, NodeOps.getIntField(2, res) + step, res);}
    // an empty chunk (a missing resource, or a read past the last chunk) ends the read
    while ((rem -= step) > 0 && step > 0);
    return len;}
  
  private static String selectLocale(byte[] options, int count, simcitysocieties midlet) {
    String[] langs = new String[count];
    // Codes without a case, including 0 to 3, map to "en".
    for (int i = 0; i < count; i++)
      switch (options[i]) {
        default : {
          langs[i] = "en";
          break;}
        case 4 : {
          langs[i] = "es";
          break;}
        case 5 : {
          langs[i] = "fr";
          break;}
        case 6 : {
          langs[i] = "da";
          break;}
        case 7 : {
          langs[i] = "de";
          break;}
        case 8 : {
          langs[i] = "it";
          break;}
        case 9 : {
          langs[i] = "pt";
          break;}
        case 10 : {
          langs[i] = "nl";
          break;}
        case 11 : {
          langs[i] = "zh";
          break;}
        case 12 : {
          langs[i] = "jp";
          break;}
        case 13 : {
          langs[i] = "no";
          break;}
        case 14 : {
          langs[i] = "sv";
          break;}
        case 15 : {
          langs[i] = "fi";
          break;}
        case 16 : {
          langs[i] = "sc";
          break;}
        case 17 : {
          langs[i] = "tc";
          break;}
        case 18 : {
          langs[i] = "ru";
          break;}}
    
    // An absent value or "auto" uses detection, and a failed detection gives "menu".
    String lang = midlet.getAppProperty("Force-Locale");
    if (lang == null || lang.equals("auto")) {
      lang = NodeOps.detectLocale(langs, midlet);
      if (lang.equals("fail"))
        return "menu";
      return lang;}
    // A value such as "auto-de" falls back to "de" when detection fails or finds a language not
    // offered. It must therefore be at least 7 characters long.
    if (lang.startsWith("auto-")) {
      String autoLang = NodeOps.detectLocale(langs, midlet);
      if (autoLang.equals("fail"))
        return lang.substring(5, 7);
      for (int i = 0; i < langs.length; i++)
        if (langs[i].equals(autoLang))
          return autoLang;
      return lang.substring(5, 7);}
    // Any other value is returned as given, even if it is not among the options.
    return lang;}
  
  public static void removeFromList(GameElement element, GameElement registry) {
    // The bucket is 0 to 3, chosen by the first matching test. The search assumes element is in
    // that bucket.
    int bucket = checkSlot(element.value, (byte) 0, (GameElement) element.slots[3])
        ? 0 : isFlagFrame(element) ? 1 : NodeOps.isMarked(element) ? 2 : 3
      , count = ((short[]) registry.slots[4])[bucket];
    int index = 0;
    for (; ((GameElement[][]) registry.slots[3])[bucket][index] != element; index++)
      ;
    // Worked example: removing A from [A, B, C] leaves [C, B, null] with count 2. Order inside a
    // bucket is not kept.
    short last = (short) (count - 1);
    // the last entry takes the freed place
    ((GameElement[][]) registry.slots[3])[bucket][index] = ((GameElement[][]) registry
      .slots[3])[bucket][last];
    ((GameElement[][]) registry.slots[3])[bucket][last] = null;
    ((short[]) registry.slots[4])[bucket] = last;}
  
  public static void setFlag6(boolean flag, GameElement c) {
    // Other kinds update short 6 only on a change and then post -125 with the new value. Kind 78
    // forwards to slots[0] only when that node's short 5 is set.
    if (c.kind != 78) {
      if ((flag ? 1 : 0) != getShortAt0(6, c)) {
        NodeOps.setShortField(6, (short) (flag ? 1 : 0), c);
        NodeOps.postEvent(c, -125, flag ? 1 : 0, c);}
      return;}
    if ((GameElement) c.slots[0] == null)
      return;
    if (getShortAt0(5, (GameElement) c.slots[0]) != 0)
      setFlag6(flag, (GameElement) c.slots[0]);}
  
  private static void rebuildSequence(GameElement content, GameElement src) {
    // Any previous sequence node is detached before it is replaced, so the host child is never
    // attached to two nodes.
    if ((GameElement) src.slots[6] != null) {
      setChild(null, (GameElement) src.slots[6]);
      src.slots[6] = null;}
    src.slots[6] = new GameElement(false, 111);
    GameElement hostChild = getFrameTarget(content);
    NodeOps.measure(content);
    short width = NodeOps.getWidth(content),
      evenWidth = (short) (width + width % 2),
      height = getHeight(content);
    setSize(evenWidth, height, content);
    // Content that fits is stretched to the host's full size and no child is attached. Wider
    // content is placed at the origin and the host child is attached to the new node.
    if (width <= NodeOps.getWidth(hostChild)) {
      NodeOps.setBounds((short) 0, (short) 0, NodeOps.getWidth(hostChild), getHeight(
          hostChild), content);
      setChild(null, (GameElement) src.slots[6]);
      return;}
    NodeOps.setPosition((short) 0, (short) 0, content);
    setChild(hostChild, (GameElement) src.slots[6]);}
  
  private static void initTables(GameElement c) {
    // Needs slots[2] and its slots[1] set. The three tables start at offset 0 and at slotOffset(1)
    // and slotOffset(3), and are stored in slots 7, 5 and 6.
    c.slots[7] = takeSlot(0, (GameElement) ((GameElement) c.slots[2])
      .slots[1]);
    c.slots[5] = takeSlot(slotOffset(1, c), (GameElement) ((GameElement) c.slots[2])
      .slots[1]);
    c.slots[6] = takeSlot(slotOffset(3, c), (GameElement) ((GameElement) c.slots[2])
      .slots[1]);}
  
  private static void flushCaches(GameElement a) {
    // Follows slots[0] until the kind is not 80.
    if (a.kind != 80) {
      synchronized (getPrimaryFrame()) {
        // The bound is fixed at 1, so only the first cell's resource is released.
        for (short i = 0, l = (short) 1; i < l; i++) {
          Cell cell = ((Cell[]) getPrimaryFrame().slots[1])[i];
          if (cell.resource != null)
            NodeOps.releaseResource(cell.handle);}
        for (int i = 0; i < 4; i++)
          if (((GameElement[]) a.slots[1])[i] != null)
            NodeOps.releaseNode(((GameElement[]) a.slots[1])[i]);}
      return;}
    flushCaches((GameElement) a.slots[0]);}
  
  private static void setTiming(int idx, byte arg, int filter, GameElement a) {
    if (arg == 6) {
      NodeOps.setVisible(false, ((GameElement[]) a.slots[30])[idx]);
      return;}
    int frame = arg;
    GameElement src = ((GameElement[]) a.slots[14])[idx];
    // Thresholds map filter to a frame: 15 or more gives 7, 6 to 14 gives 6, 1 to 5 gives 5, -5 to
    // 0 gives 2, -14 to -6 gives 3, and lower gives 4. For example, 3 gives 5 and -10 gives 3.
    NodeOps.setFrame(filter >= 15 ? 7 : filter >= 6 ? 6 : filter >= 1 ? 5 : filter >= -5 ? 2 : filter >= -14 ? 3 : 4, src);
    NodeOps.setFrame(frame, ((GameElement[]) a.slots[15])[idx]);
    NodeOps.setVisible(true, ((GameElement[]) a.slots[30])[idx]);}
  
  private static void handleMenuChoice(int choice, GameElement c) {
    // The panel is resolved for every choice, though only choices 3 to 6 refresh it. Choices 0 to
    // 2 set modes 2, 0 and 1.
    GameElement panel = resolvePanel(NodeOps.getPanel(NodeOps.getRoot()));
    switch (choice) {
      case 0 :
        NodeOps.setMode((byte) 2, c);
        return;
      case 1 :
        NodeOps.setMode((byte) 0, c);
        return;
      case 2 :
        NodeOps.setMode((byte) 1, c);
        return;
      case 3 :
        NodeOps.refresh(panel);
        NodeOps.showPage((byte) 10, (GameElement) c.slots[1]);
        return;
      case 4 :
        NodeOps.refresh(panel);
        NodeOps.showPage((byte) 11, (GameElement) c.slots[1]);
        return;
      case 5 :
        NodeOps.refresh(panel);
        NodeOps.showPage((byte) 3, (GameElement) c.slots[1]);
        return;
      case 6 :
        NodeOps.refresh(panel);
        NodeOps.showPage((byte) 12, (GameElement) c.slots[1]);
        break;
      default :
        break;
    }}
  
  private static void releaseTables(GameElement a) {
    // Releases the first int-6 field 0 entries of slot 8. It then unmarks slot 11 and the node
    // itself, and hands slot 9 to the root's free pool, the same pattern as releaseBlocks.
    for (int i = 0; i < getIntAt6(0, a); i++)
      release(((GameElement[]) a.slots[8])[i]);
    if ((GameElement) a.slots[11] != null) {
      propagateMark(null, (GameElement) a.slots[11]);
      a.slots[11] = null;}
    propagateMark(null, a);
    GameElement freeNode = NodeOps.getFreePool(NodeOps.getRoot());
    appendChild((GameElement) a.slots[9], freeNode);
    a.slots[9] = null;
    a.slots[10] = null;
    a.slots[7] = null;}
  
  /** Opens the resource stream of the given chunk. */
  public static void loadStream(int idx, GameElement a) {
    // Field 3 is the chunk length and fullChunks the number of full chunks; the last chunk takes
    // the remainder. With 2500 total and chunk length 1000, chunks 0 and 1 get 1000 and chunk 2
    // gets 500. If the length is 0 or less, field 4 is left unchanged.
    int fullChunks, chunkLength = NodeOps.getIntField(3, a);
    if (chunkLength > 0)
      setIntAt0(4, idx < (fullChunks = NodeOps.getIntField(1, a) / chunkLength) ? chunkLength
        : NodeOps.getIntField(1, a) - fullChunks * chunkLength, a);
    // The position is reset so that readResourceBytes sees the whole new chunk as available.
    setIntAt0(2, 0, a);
    InputStream is = System.out.getClass().getResourceAsStream(toJavaString(
      cloneFrameData(new GameElement(idx, 110), (GameElement) a.slots[2])));
    // Null is stored explicitly so slot 3 does not keep the previous chunk's closed stream.
    if (is == null) {
      a.slots[3] = null;
      return;}
    a.slots[3] = is;}
  
  public static void dequeue(GameElement c) {
    // Slot 2 is the head and slot 1 the tail. An empty queue is left as it is, and a single entry,
    // where head equals tail, clears both.
    GameElement head = (GameElement) c.slots[2];
    if (head != null) {
      if (head == (GameElement) c.slots[1]) {
        c.slots[2] = null;
        c.slots[1] = null;} else {
        c.slots[2] = head.slots[1];
        head.slots[1] = null;}
      // The removed node's int 2 and the queue's count in int 0 are both decremented.
      setIntAt0(2, NodeOps.getIntField(2, head) - 1, head);
      setIntAt0(0, NodeOps.getIntField(0, c) - 1, c);}}
  
  private static int computeValue(byte kind, GameElement c) {
    // Kinds 0 to 4 read a stat from slots[1]. Kinds 5 to 9 are shifted to 0 to 4 and read from the
    // owner: 0 and 1 from int fields, 2 to 4 by count, so kind 7 gives countOfKind(2, owner). Any
    // other kind gives 100.
    if (kind >= 0 && kind <= 4)
      return NodeOps.getStat((byte) (kind - 0), (GameElement) c.slots[1]);
    if (5 <= kind && kind <= 9) {
      kind = (byte) (kind - 5);
      c = NodeOps.getOwner(c);
      return kind == 0 || kind == 1 ? NodeOps.getIntField(kind, c)
        : countOfKind(kind, c);}
    return 100;}
  
  public static void updateArray(boolean flag, GameElement c) {
    Cell cell = (Cell) c.slots[3];
    GameElement src = (GameElement) c.slots[4];
    // Skips when source or cell is missing, or when short 1 is set and slot 5 is empty.
    if (src == null || cell == null || (getShortAt0(1, c) != 0
        && (short[]) c.slots[5] == null))
      return;
    // Short 4 sets the array length and must be at least 1. Only entry 0 is filled.
    short[] lines = new short[getShortAt0(4, c)];
    lines[0] = (short) NodeOps.layoutText(src, 0, writeStringBytes((byte[]) src
      .slots[0]), flag, cell);
    c.slots[6] = lines;}
  
  public static void offsetPosition(short ox, short oy, GameElement c) {
    switch (c.kind) {
      // Kinds 90 and 135 shift shorts 1 and 2 without marking the root dirty. Other kinds shift
      // shorts 3 and 4 and mark it.
      case 90 :
      case 135 : {
        NodeOps.setShortField(1, (short) (getShortAt0(1, c) + ox), c);
        NodeOps.setShortField(2, (short) (getShortAt0(2, c) + oy), c);
        return;}}
    
    NodeOps.setShortField(3, (short) (getShortAt0(3, c) + ox), c);
    NodeOps.setShortField(4, (short) (getShortAt0(4, c) + oy), c);
    NodeOps.setDirty(true, NodeOps.getRoot());}
  
  public static GameElement findNode(int x, int y, GameElement c) {
    // Returns the first node along the slots[0] chain that contains the point. A kind-91 node
    // redirects to slots[6].slots[0].
    if (c.kind != 91)
      return NodeOps.containsPoint(x, y, c) ? c
        : (GameElement) c.slots[0] == null ? null
          : findNode(x, y, (GameElement) c.slots[0]);
    GameElement src = (GameElement) ((GameElement) c.slots[6]).slots[0];
    return src != null ? findNode(x, y, src) : null;}
  
  private static void advanceTimer(ScoreRecord s) {
    GameElement c = s.element;
    int points;
    // A disabled element scores 0. A positive counter 2 is decremented and scores 0. Otherwise the
    // element scores 2.
    if (!isPrimaryEnabled(c))
      points = 0;
    else if (NodeOps.getCounter(2, c) > 0) {
      setIntAt2(2, NodeOps.getCounter(2, c) - 1, c);
      points = 0;}
    else
      points = 2;
    int bonus;
    switch (readByte(s.grade)) {
      case 4 :
        bonus = 5;
        break;
      case 5 :
        bonus = 10;
        break;
      case 6 :
        bonus = 20;
        break;
      default :
        bonus = 0;
    }
    // The bonus is a percentage under integer division: 2 points with grade 6 give 2 + 40 / 100 =
    // 2.
    s.score += points + points * bonus / 100;
    NodeOps.updateRating(NodeOps.getRating(s.element), s);}
  
  /** Adds separators every three digits and a leading currency sign. */
  public static GameElement formatNumber(int value) {
    GameElement group, result = new GameElement(110);
    // Groups are taken from the low end. Each is padded to three digits, so 5 becomes 005, and the
    // loop ends below 1000. A negative value skips the loop and gets no separators.
    while (value >= 1000) {
      group = new GameElement(value % 1000, 110);
      for (; writeStringBytes((byte[]) group.slots[0]) < 3;)
        insertChar(0, (byte) 48, group);
      NodeOps.setText(cloneFrameData(result, group), result);
      insertChar(0, (byte) 44, result);
      value /= 1000;}
    NodeOps.setText(cloneFrameData(result, new GameElement(value, 110)), result);
    insertChar(0, (byte) 36, result);
    return result;}
}
