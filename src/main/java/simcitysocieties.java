import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class simcitysocieties extends MIDlet implements Runnable {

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
    public String message = "";
    public boolean dirty = false;
    public boolean resumePending = false;
    public boolean paused;
    public boolean idle;
    public boolean active;
    public boolean ready = true;
    public int pendingKey = -1;
    public Thread worker;

    public simcitysocieties() {
        CellCodec.midlet = this;
        CellCodec.city = this;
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
		if (worker != null || !ready) {
			if (active || swapping) {
				CellCodec.handleStateEvent(-1, 4, this);
			}
			return;
		}
		worker = new Thread(this);
        // These must exist before the worker starts, since the GameCanvas it creates reads
        // currentNode.
        CellCodec.activeFrame = new GameElement(163);
        CellCodec.activeFrame.slots[5] = this;

        CellCodec.currentNode = null;
        CellCodec.currentNode = new GameElement(new int[]{128, 116, 16}, 135);
        CellCodec.scratchNode = new GameElement(81);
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
		if (ready || stopped) {
			return;
		}
		suspended = true;
        CellCodec.handleStateEvent(-1, 2, this);
    }

    public final void destroyApp(boolean flag) {
        if (!stopped) {
        	stopped = true;
        }
    }

	@Override
	public void run() {
		CellCodec.currentScreen = new GameCanvas();
		CellCodec.enabled = true;
		Display.getDisplay(this).setCurrent(CellCodec.currentScreen);
		ready = false;
			while (!stopped) {
				try {
					Thread.sleep(10L);
				} catch (Exception e) {
				}
				synchronized (CellCodec.lock) {
					// While debugMode is set, events wait in the queue; the flag is cleared after
					// each pass.
					while (simcitysocieties.this.queueSize > 0 && !CellCodec.debugMode) {
						int head;
						int item;
			            synchronized (simcitysocieties.this.queue) {
			            	long[] qu = simcitysocieties.this.queue;
			            	// low 32 bits: key code, high 32 bits: event type
			                long packed = qu[0];
			                head = (int)(packed & 0xFFFFFFFFL);
			                item = (int)(packed >> 32);
			                if (simcitysocieties.this.queueSize > 1) {
			                    for (int j = 0; j < 7; ++j) {
			                        qu[j] = qu[j + 1];
			                    }
			                }
			                simcitysocieties.this.queueSize--;
			            }
			            switch (item) {
			                case 0: {
			                    int status = NodeOps.mapKey(head, CellCodec.currentScreen);
			                    // A press is forwarded only when its mapped value differs from int
			                    // 1 of scratchNode; releases are always forwarded.
			                    if (CellCodec.getIntAt5(1, CellCodec.scratchNode) != status) {
			                        CellCodec.processBranch(status, false, CellCodec.scratchNode);
			                    }
			                    break;
			                }
			                case 1: {
			                    int status = NodeOps.mapKey(head, CellCodec.currentScreen);
			                    CellCodec.processBranch(status, true, CellCodec.scratchNode);
			                    break;
			                }
			                case 2: {
								simcitysocieties.this.active = false;
								// Setting swapping stops ticking and painting until event 4 clears
								// it.
								swapping = true;
			    				GameElement o = (GameElement)CellCodec.activeFrame.slots[1];
			    				GameElement obj = NodeOps.getRoot();
			    				NodeOps.setRefresh(true, obj);
					            NodeOps.setSuspended(true, o);
			                    simcitysocieties.this.suspended = true;
			                    break;
			                }
			                case 4: {
			    				idle = false;
			    				if (swapping) {
				    				GameElement obj = NodeOps.getRoot();
				    				NodeOps.setRefresh(true, obj);
				    				GameElement o = (GameElement)CellCodec.activeFrame.slots[1];
				    				obj = NodeOps.getRoot();
				    				NodeOps.setRefresh(true, obj);
				    				NodeOps.setSuspended(false, o);
				    				obj = CellCodec.getPrimaryFrame();
				                    CellCodec.setFlagState2(paused, obj);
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
					CellCodec.debugMode = false;
				}
				// While swapping, the loop only waits for the canvas to be shown so startApp can
				// post event 4.
				if (swapping) {
					if (resumePending && CellCodec.currentScreen.isShown()) {
						resumePending = false;
						startApp();
					}
					continue;
				}
				System.currentTimeMillis();
				synchronized (CellCodec.lock) {
					GameCanvas canvas = CellCodec.currentScreen;
					int val = 0;
					// While paused, game time is frozen at the pause start.
					if (pauseStart == -1) {
						val = ((int)System.currentTimeMillis()) - playTime;
					} else {
						val = pauseStart - playTime;
					}
					int currentTime = val;
					GameElement stateData = NodeOps.getRoot();
					// time elapsed since the previous frame
					val = val - canvas.lastTime;
					int state = CellCodec.getIntAt5(1, stateData);
					int b = CellCodec.getIntAt5(0, stateData);
					if (state != 0) {
						// The MAX_VALUE sentinel restarts the counter at -350, so the first event
						// comes after 500 ms of deltas.
						if (b == 2147483647) {
							b = -350;
						} else {
							b += val;
							if (b > 150) {
								GameElement bundle = (GameElement)stateData.slots[6];
								NodeOps.postEvent((GameElement)stateData.slots[6], -120,
								CellCodec.getSlotIndex(state, stateData), bundle);
								// Resetting to 0 drops any time beyond 150 ms.
								b = 0;
							}
						}
					}
					CellCodec.setIntAt5(0, b, stateData);
					stateData = (GameElement)stateData.slots[8];
					NodeOps.tick(currentTime, val, stateData);
					canvas.lastTime = currentTime;
					CellCodec.enabled = true;
				}
				if (stopped) {
					break;
				}
				// The repaint is requested outside the lock because paint takes CellCodec.lock and
				// serviceRepaints waits for paint to finish.
				if (CellCodec.enabled && CellCodec.getShortAt0(6, NodeOps.getRoot()) != 0) {
					CellCodec.currentScreen.repaint();
					try {
						CellCodec.currentScreen.serviceRepaints();
					} catch (Exception e) {
					}
				}
				synchronized (CellCodec.lock) {
					//Queue
					Vector queue = (Vector)CellCodec.activeFrame.slots[4];
					GameElement transition = null;
					boolean transitionComplete = false;
					// Transitions run in order; an unfinished head blocks the rest until a later
					// pass.
					while (!queue.isEmpty()) {
						transition = (GameElement)queue.elementAt(0);
						NodeOps.step(transition);
						transitionComplete = NodeOps.isFinished(transition);
						if (!transitionComplete) {
							break;
						}
						queue.removeElement(transition);
					}
				}
			}
	    }

	}
