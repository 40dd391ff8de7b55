import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class simcitysocieties extends MIDlet implements Runnable {

    /** The running MIDlet, and the engine holder that GameHolder.getInstance returns. */
    public static simcitysocieties instance;
    public static GameHolder engine;
    /** Held by the worker's updates and by GameCanvas.paint. */
    public static final Object lock = new Object();
    /** The worker requests repaints only while this is set; GameCanvas.paint clears it. */
    public static boolean repaintRequested = true;
    public static boolean debugMode;
    public static GameCanvas currentScreen;

    /**
     * Times are truncated to int; differences stay correct through wraparound as long as spans fit
     * in an int.
     */
    public int playTime = (int) System.currentTimeMillis();
    public int pauseStart = -1;
    public long[] queue = new long[8];
    public int queueSize;
    public volatile boolean stopped;
    public volatile boolean swapping;
    public boolean initialized = false;
    public boolean suspended;
    public String moreGamesUrl = "";
    public boolean dirty = false;
    public boolean resumePending = false;
    public boolean soundOnAtPause;
    public boolean resumeQueued;
    public boolean pauseQueued;
    public boolean notStarted = true;
    public int lastEvent = -1;
    public Thread worker;

    public simcitysocieties() {
        instance = this;
    }

    public final void startApp() {
    	// Shifts playTime by the pause length so paused time is not counted, e.g. paused at 10000
    	// and resumed at 13000 adds 3000.
    	if (pauseStart != -1) {
    		playTime += ((int)System.currentTimeMillis()) - pauseStart;
    		pauseStart = -1;
    	}
        initGame();
    }

    public final void initGame() {
		// Only the first call creates the worker; later calls just post resume event 4.
		if (worker != null || !notStarted) {
			if (pauseQueued || swapping) {
				postEvent(-1, 4);
			}
			return;
		}
		worker = new Thread(this);
        // These must exist before the worker starts, since the GameCanvas it creates reads
        // the drawing surface.
        engine = new GameHolder();
        engine.midlet = this;

        MapHolder.surface = null;
        MapHolder.setSurface(new int[]{176, 204, 16});
        GameFactory.create();
        worker.start();
    }

	public final void pauseApp() {
		int time = (int)System.currentTimeMillis();
		// Only the first of repeated pause calls records the start.
		if (pauseStart == -1) {
			pauseStart = time;
		}
		if (swapping) {
			return;
		}
		// No suspend event is posted before the worker has started or after stop.
		if (notStarted || stopped) {
			return;
		}
		suspended = true;
        postEvent(-1, 2);
    }

    public final void destroyApp(boolean unconditional) {
        if (!stopped) {
        	stopped = true;
        }
    }

    /**
     * Posts a key event (0 press, 1 release) or a state event (2 pause, 4 resume) to the worker's
     * queue.
     */
    public final void postEvent(int arg, int event) {
        // Event 4 is accepted even while a pause is queued or the loop is swapping. Every other
        // event needs both flags clear.
        if (pauseQueued == false && swapping == false || event == 4) {
            if (resumeQueued)
                return;
            switch (event) {
                case 0 :
                case 1 :
                    if (suspended == true) {
                        suspended = false;
                        // After a resume, event 1 with a key already pending only records the
                        // event and is not queued.
                        if (event == 1 && lastEvent != 0) {
                            lastEvent = event;
                            return;
                        }
                    }
                    break;
                case 2 :
                    // Sound is released while paused; soundOnAtPause keeps whether it was on.
                    pauseQueued = true;
                    soundOnAtPause = Game.getInstance().isSoundEnabled();
                    Game.getInstance().shutdownSound();
                    SoundController.stopVibration();
                    synchronized (queue) {
                        queueSize = 0;
                    }
                    break;
                case 4 :
                    Game.getInstance().setSoundEnabled(false);
                    resumeQueued = true;
                    break;
                default :
                    break;
            }

            // Queue limits depend on the event: 0 is refused at 5 entries, 2 and 4 at 8, all
            // others at 6. Events 2 and 4 can still be queued after event 0 is turned away.
            boolean f = true;
            synchronized (queue) {
                switch (event) {
                    case 0 :
                        if (queueSize >= 5)
                            f = false;
                        break;
                    case 2 :
                    case 4 :
                        if (queueSize >= 8)
                            f = false;
                        break;
                    default :
                        if (queueSize >= 6)
                            f = false;
                }

                // low 32 bits hold the argument, the high bits the event; written under the
                // same lock as the check and the worker's reads
                if (f) {
                    lastEvent = event;
                    // The mask stops a negative argument from sign-extending into the event bits.
                    // For example, arg -1 with event 2 packs to 0x2FFFFFFFF.
                    queue[queueSize++] = arg & 0xffffffffL | ((long) event) << 32;
                }
            }
        }
    }

    /**
     * Ends the application (Game2.finish): the sound is released, the worker stops and the MIDlet
     * reports itself destroyed.
     */
    public final void quit() {
        Game.getInstance().shutdownSound();
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * 0: the JAD names no More Games page; 1: the page is only described; 2: it may be opened in
     * the browser (Browser-Launch-Enabled is 1).
     */
    public final int getMoreGamesMode() {
        if (getAppProperty("MoreGames-WAP-URI") == null) {
            return 0;
        }
        String launch = getAppProperty("Browser-Launch-Enabled");
        return launch != null && launch.equals("1") ? 2 : 1;
    }

    /**
     * Opens the More Games page in the browser where the JAD allows it. Returns true when the
     * MIDlet must exit before the page can open. Any failure is ignored.
     */
    public final boolean openMoreGames(boolean enabled) {
        boolean mustExit = false;
        if (getMoreGamesMode() == 2) {
            try {
                initialized = enabled;
                moreGamesUrl = getAppProperty("MoreGames-WAP-URI");
                mustExit = platformRequest(moreGamesUrl);
            } catch (Throwable e) {
            }
        }
        return mustExit;
    }

    /**
     * Picks the language among the count option codes (3 en, 4 es, 5 fr, 6 da, 7 de, 8 it, 9 pt,
     * 10 nl, 11 zh, 12 jp, 13 no, 14 sv, 15 fi, 16 sc, 17 tc, 18 ru; others en). A missing
     * Force-Locale or "auto" uses the device locale, "fail" gives "menu" (the language menu).
     * "auto-xx" uses the device locale if it is one of the options, otherwise xx. Any other value
     * is used as it is.
     */
    public final String chooseLocale(byte[] options, int count) {
        String[] langs = new String[count];
        for (int i = 0; i < count; i++)
            switch (options[i]) {
                case 4 : langs[i] = "es"; break;
                case 5 : langs[i] = "fr"; break;
                case 6 : langs[i] = "da"; break;
                case 7 : langs[i] = "de"; break;
                case 8 : langs[i] = "it"; break;
                case 9 : langs[i] = "pt"; break;
                case 10 : langs[i] = "nl"; break;
                case 11 : langs[i] = "zh"; break;
                case 12 : langs[i] = "jp"; break;
                case 13 : langs[i] = "no"; break;
                case 14 : langs[i] = "sv"; break;
                case 15 : langs[i] = "fi"; break;
                case 16 : langs[i] = "sc"; break;
                case 17 : langs[i] = "tc"; break;
                case 18 : langs[i] = "ru"; break;
                default : langs[i] = "en"; break;
            }
        String lang = getAppProperty("Force-Locale");
        if (lang == null || lang.equals("auto")) {
            lang = detectLocale(langs);
            if (lang.equals("fail"))
                return "menu";
            return lang;
        }
        if (lang.startsWith("auto-")) {
            String autoLang = detectLocale(langs);
            if (autoLang.equals("fail"))
                return lang.substring(5, 7);
            for (int i = 0; i < langs.length; i++)
                if (langs[i].equals(autoLang))
                    return autoLang;
            return lang.substring(5, 7);
        }
        return lang;
    }

    /** The device language (microedition.locale) if it is one of langs, else "fail". */
    private String detectLocale(String[] langs) {
        String locale = System.getProperty("microedition.locale");
        if (locale != null && locale.length() >= 2) {
            locale = locale.substring(0, 2).toLowerCase();
            for (int i = 0; i < langs.length; i++)
                if (langs[i].equals(locale))
                    return locale;
        }
        return "fail";
    }

	@Override
	public void run() {
		currentScreen = new GameCanvas();
		repaintRequested = true;
		Display.getDisplay(this).setCurrent(currentScreen);
		notStarted = false;
			while (!stopped) {
				try {
					Thread.sleep(10L);
				} catch (Exception e) {
				}
				synchronized (lock) {
					// While debugMode is set, events wait in the queue; the flag is cleared after
					// each pass.
					while (simcitysocieties.this.queueSize > 0 && !debugMode) {
						int keyCode;
						int event;
			            synchronized (simcitysocieties.this.queue) {
			            	long[] qu = simcitysocieties.this.queue;
			            	// low 32 bits: key code, high 32 bits: event type
			                long packed = qu[0];
			                keyCode = (int)(packed & 0xFFFFFFFFL);
			                event = (int)(packed >> 32);
			                if (simcitysocieties.this.queueSize > 1) {
			                    for (int j = 0; j < 7; ++j) {
			                        qu[j] = qu[j + 1];
			                    }
			                }
			                simcitysocieties.this.queueSize--;
			            }
			            switch (event) {
			                case 0: {
			                    int key = currentScreen.mapKey(keyCode);
			                    // A press is forwarded only when its mapped value differs from the
			                    // held key; releases are always forwarded.
			                    if (Game2.instance().heldKey != key) {
			                        Game2.instance().onKey(key, false);
			                    }
			                    break;
			                }
			                case 1: {
			                    int key = currentScreen.mapKey(keyCode);
			                    Game2.instance().onKey(key, true);
			                    break;
			                }
			                case 2: {
								simcitysocieties.this.pauseQueued = false;
								// Setting swapping stops ticking and painting until event 4 clears
								// it.
								swapping = true;
			    				Widget.markDirty();
					            engine.app.pause();
			                    simcitysocieties.this.suspended = true;
			                    break;
			                }
			                case 4: {
			    				resumeQueued = false;
			    				if (swapping) {
				    				Widget.markDirty();
				    				engine.app.resume();
				    				// Sound comes back as it was when the pause began.
				                    Game.getInstance().setSoundEnabled(soundOnAtPause);
			    					try {
										Thread.sleep(1L);
									} catch (InterruptedException e) {}
									swapping = false;
									dirty = true;
			    					break;
			    				}
			    				break;
			                }
			            }
			        }
					debugMode = false;
				}
				// While swapping, the loop only waits for the canvas to be shown so startApp can
				// post event 4.
				if (swapping) {
					if (resumePending && currentScreen.isShown()) {
						resumePending = false;
						startApp();
					}
					continue;
				}
				System.currentTimeMillis();
				synchronized (lock) {
					GameCanvas canvas = currentScreen;
					int val = 0;
					// While paused, game time is frozen at the pause start.
					if (pauseStart == -1) {
						val = ((int)System.currentTimeMillis()) - playTime;
					} else {
						val = pauseStart - playTime;
					}
					int currentTime = val;
					Game2 app = Game2.instance();
					// time elapsed since the previous frame
					val = val - canvas.lastTime;
					int held = app.heldKey;
					int timer = app.repeatTimer;
					if (held != 0) {
						// The MAX_VALUE sentinel restarts the counter at -350, so the first event
						// comes after 500 ms of deltas.
						if (timer == Integer.MAX_VALUE) {
							timer = -350;
						} else {
							timer += val;
							if (timer > 150) {
								Widget scene = app.currentScene;
								app.currentScene.dispatchEvent(scene, -120,
								app.resolveKey(held));
								// Resetting to 0 drops any time beyond 150 ms.
								timer = 0;
							}
						}
					}
					app.repeatTimer = timer;
					// The clock passes the time on to its listeners, the app root among them.
					app.clock.onTick(currentTime, val);
					canvas.lastTime = currentTime;
					repaintRequested = true;
				}
				if (stopped) {
					break;
				}
				// The repaint is requested outside the lock because paint takes the lock and
				// serviceRepaints waits for paint to finish.
				if (repaintRequested && Game2.instance().active) {
					currentScreen.repaint();
					try {
						currentScreen.serviceRepaints();
					} catch (Exception e) {
					}
				}
				synchronized (lock) {
					// Pending loads
					Vector loads = engine.pendingLoads;
					ObjectReader transition = null;
					boolean transitionComplete = false;
					// Transitions run in order; an unfinished head blocks the rest until a later
					// pass.
					while (!loads.isEmpty()) {
						transition = (ObjectReader)loads.elementAt(0);
						transition.resume();
						transitionComplete = transition.isDone();
						if (!transitionComplete) {
							break;
						}
						loads.removeElement(transition);
					}
				}
			}
	    }

	}
