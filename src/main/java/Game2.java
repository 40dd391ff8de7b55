/*
 * Root widget group and application object. The constructor registers it in GameHolder, where
 * instance() and the static helpers find it, sizes it to the surface and installs key remaps.
 * onKey turns presses and releases into events -121, -120 and -122 on the current scene and tracks
 * one held key in heldKey. tick repeats that key and then drives the clock Notifier. switchScene
 * moves visibility between scene branches through moveSubtree, setPaused runs pause hooks on
 * change, and exitGame sends -116 to pendingRoot once.
 */
import javax.microedition.midlet.MIDlet;

public class Game2 extends WidgetGroup {
  public boolean active = true;
  public boolean paused;
  public boolean stopping;
  public boolean autoSelect = true;

  public byte language;
  public byte flag;

  public short[] keyMap = new short[26];
  public int heldKey;
  public int repeatTimer;

  public Notifier clock;
  public Widget pendingRoot;
  public Widget currentScene;

  public Game2() {
    clock = new Notifier();
    // instance(), getClock and exitGame reach this object through this registration, so they
    // depend on a constructor having run.
    GameHolder.getInstance().app = this;
    currentScene = this;
    short[] rect = MapHolder.getSurfaceRect();
    this.setBounds(RectUtil.getX(rect), RectUtil.getY(rect), RectUtil.getWidth(rect), RectUtil.getHeight(rect));
    mapKey(22, 6);
    mapKey(23, 6);
    mapKey(20, 5);
    mapKey(24, 5);
    mapKey(25, 6);
  }


  public static TextBuffer getVersionString() {
    TextBuffer v = new TextBuffer(buildVersionString());
    // A built version that differs from the MIDlet-Version property, including the NULL text
    // returned when it is absent, gets -Error appended, as in 1.16.15-Error.
    if (new TextBuffer(getAppProperty(ByteUtil.stringToBytes("MIDlet-Version")))
        .equalsContent(v)) {
      return v;
    } else {
      v.appendData(ByteUtil.stringToBytes("-Error"));
      return v;
    }
  }

  public static void quit() {
    simcitysocieties.instance.quit();
  }

  public static void finish() {
    exitGame();
    quit();
  }
  
  public static void exitGame() {
    Game2 game = instance();
    // The stopping flag limits the -116 event to one send across repeated calls; the flag is set
    // even when there is no pendingRoot.
    if (!game.stopping) {
      Widget root = game.pendingRoot;
      if (root != null) {
        root.dispatchEvent(root, -116, -1);
      }

      game.stopping = true;
    }

  }

  public static int nowMillis() {
    // The cast keeps the low 32 bits of the millisecond count, so the value wraps around.
    return (int) System.currentTimeMillis();
  }

    public static TextBuffer emptyTextBuffer() {
        return new TextBuffer();
    }

    public static byte getMajorVersion() {
      return 1;
    }
    public static byte getMinorVersion() {
      return 16;
    }

    public static short getPatchVersion() {
      return 15;
    }

    // Builds "major.minor.patch".
    public static TextBuffer buildVersionString() {
      TextBuffer dot = new TextBuffer(ByteUtil.stringToBytes("."));
      TextBuffer version = new TextBuffer(getMajorVersion());
      version.appendData(dot);
      version.appendData(new TextBuffer(getMinorVersion()));
      version.appendData(dot);
      version.appendData(new TextBuffer(getPatchVersion()));
      return version;
    }

    public static int getMoreGamesMode() {
        return simcitysocieties.instance.getMoreGamesMode();
    }

    public static boolean openMoreGames(boolean enabled) {
        return simcitysocieties.instance.openMoreGames(enabled);
    }

    public static Notifier getClock() {
        return instance().clock;
    }

  // Paints the whole widget tree onto the surface, clipped to the surface's bounds.
  public final void paintAll(Sprite sprite) {
    sprite.applyClip();
    paint(sprite);
  }
  public final void mapKey(int key, int target) {
    // Dropping the held key here sends no release event.
    clearHeldKey();
    keyMap[key] = (short) target;
  }

  public final void clearHeldKey() {
    heldKey = 0;
  }

  public final int resolveKey(int key) {
    // A zero entry means no remap; key must lie in 0 to 25 to index keyMap.
    if (keyMap[key] != 0) {
      key = keyMap[key];
    }
    return key;
  }

  public final boolean onKey(int id, boolean release) {
    // Id 0 stands for no key, which also ends the recursive release calls below when nothing is
    // held.
    if (id == 0) {
      return false;
    } else {
      int key = resolveKey(id);
      int current = heldKey;
      Widget scene = currentScene;
      if (release) {
        // heldKey keeps the raw id, while the events carry the remapped code.
        if (current == id) {
          heldKey = 0;
          scene.dispatchEvent(scene, -122, key);
        } else if (autoSelect) {
          onKey(current, true);
        }
      } else if (current != 0) {
        // A second press first releases the held key. With autoSelect off, the new key is then
        // pressed in its place; otherwise the new press is dropped.
        onKey(current, true);
        if (!autoSelect) {
          onKey(id, false);
        }
      } else {
        heldKey = id;
        // MAX_VALUE marks a fresh press, so the next tick starts the repeat delay instead of
        // counting.
        repeatTimer = Integer.MAX_VALUE;
        scene.dispatchEvent(scene, -121, key);
        // The -120 event is skipped if handling -121 switched the scene.
        if (currentScene == scene) {
          scene.dispatchEvent(scene, -120, key);
        }
      }

      return true;
    }
  }

  public static Game2 instance() {
    return GameHolder.getInstance().app;
  }

  public static TextBuffer getAppProperty(TextBuffer key) {
    // A missing midlet (the caught NullPointerException) and an absent property both yield the
    // text NULL.
    String value = "NULL";

    try {
      value = ((MIDlet) GameHolder.getInstance().midlet).getAppProperty(ByteUtil.toChars(key));
    } catch (NullPointerException e) {
    }

    if (value == null) {
      value = "NULL";
    }
    return ByteUtil.stringToBytes(value);
  }

  public final byte resolveLanguage(byte[] options, int count) {
    // 0 means not yet chosen; the first result is cached for later calls.
    if (language == 0) {
      language = readLanguage(options, count);
    }

    return language;
  }

  public final byte readLanguage(byte[] options, int count) {
    String name = new String(simcitysocieties.instance.chooseLocale(options, count));
    // The name menu maps to 2; other names go through languageFromName.
    if (name.equals("menu")) {
      return 2;
    } else {
      return languageFromName(name);
    }
  }

  public static byte languageFromName(String name) {
    String lower = name.toLowerCase();
    int index = new String("").indexOf(lower);
    if (index == -1) {
      return 1;
    }
    return (byte) (3 + index / 3);
  }

  public final void pause() {
    Widget.markDirty();
    setPaused(true);
  }

  public final void resume() {
    Widget.markDirty();
    setPaused(false);
  }

  public final void setPaused(boolean value) {
    // Only an actual change runs onPaused or onResumed.
    if (paused != value) {
      paused = value;
      if (value) {
        onPaused();
      } else {
        onResumed();
      }
    }
  }

  public final void onPaused() {
    releaseHeldKey();
  }

  public final void onResumed() {
    afterResume();
  }

  public void afterResume() {
  }

  public final void releaseHeldKey() {
    // Goes through onKey's release path, which does nothing when no key is held.
    onKey(heldKey, true);
  }

  public final void switchScene(Widget scene) {
    Widget target = scene.getSelf();
    Widget previous = currentScene;
    currentScene = target;
    // The depth difference lets moveSubtree climb the deeper branch first until both branches
    // meet.
    moveSubtree(previous, target, target.getDepth() - previous.getDepth());
  }

  // Walks both branches up to their common ancestor, hiding the old one and showing the new one.
  public static void moveSubtree(Widget from, Widget to, int depthDelta) {
    if (from != to) {
      int remaining = depthDelta;
      Widget entered = null;
      // A zero or negative delta hides from and climbs it. A zero or positive delta keeps to for
      // showing and climbs it, so equal depths climb both sides together.
      if (depthDelta <= 0) {
        from.notifyVisibility(false);
        from = from.container;
        remaining = depthDelta + 1;
      }

      if (depthDelta >= 0) {
        entered = to;
        to = to.container;
        --remaining;
      }

      // Hiding runs from the old leaf upward before the recursion, while showing runs as it
      // returns, so widgets nearest the common ancestor become visible before their descendants.
      moveSubtree(from, to, remaining);
      if (entered != null) {
        entered.notifyVisibility(true);
      }
    }

  }

  public void saveGame() {
  }

  public void onTick(int time, int elapsed) {
  }

  public final void tick(int time, int elapsed) {
    int held = heldKey;
    int timer = repeatTimer;
    if (held != 0) {
      // The tick after a press sets the count to -350, and a repeat -120 event fires each time it
      // passes 150. The first repeat therefore comes after more than 500 ms, and later ones after
      // more than 150 ms each.
      if (timer == Integer.MAX_VALUE) {
        timer = -350;
      } else {
        timer += elapsed;
        if (timer > 150) {
          currentScene.dispatchEvent(currentScene, -120, resolveKey(held));
          timer = 0;
        }
      }
    }

    repeatTimer = timer;
    clock.onTick(time, elapsed);
  }


}
