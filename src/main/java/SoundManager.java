/*
 * Keeps a pool of four audio clips, each stamped with an increasing counter, and frees clips when
 * their players finish. Every access to the pool runs under ThreadLock. addPlayer fills a slot.
 * findPlayer returns a free slot when allowed; otherwise it picks the lowest-stamped clip,
 * preferring the same MIME type, and releases that clip before returning its index. As a
 * PlayerListener it deallocates the clip whose player reached end of media or stopped. shutdown
 * stops listener slot 0's sound and recreates the pooled clips.
 */
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundManager implements PlayerListener {

    public AudioClip[] players = new AudioClip[4];

    public int[] priorities;

    public int counter;

    public SoundManager() {
        priorities = new int[4];
    }

    public static void setEnabled(boolean enabled) {
        Game.getInstance().running = enabled;
        if (enabled) {
            Game.getInstance().startSound();
        }
    }

    /**
     * Clears only the first slot holding this clip, compared by reference.
     */
    public void removePlayer(AudioClip clip) {
        ThreadLock.lock();
        for (int i = 0; i < 4; i++) {
            if (players[i] == clip) {
                players[i] = null;
                break;
            }
        }
        ThreadLock.unlock();
    }
    public void shutdown() {
        ThreadLock.lock();
        for (int i = 0; i < 1; i++) {
            ListenerSlot s = Game.getInstance().slots[i];
            if (s.sound != null) {
                s.stop();
            }
        }
        for (int i = 0; i < 4; i++) {
            AudioClip clip = players[i];
            if (clip != null) {
                clip.recreate();
            }
        }
        ThreadLock.unlock();
    }

    public static boolean isEnabled() {
        return Game.getInstance().running;
    }
    public int findPlayer(boolean allowFree, String mimeType) {
        int bestScore = Integer.MAX_VALUE;
        int bestIdx = -1;
        ThreadLock.lock();
        for (int i = 0; i < 4; i++) {
            // Empty slots are returned at once when allowFree is set and skipped otherwise. With
            // all four slots empty and allowFree false, the result is -1.
            if (players[i] == null) {
                if (allowFree) {
                    ThreadLock.unlock();
                    return i;
                }
            } else {
                // MIME types are compared by reference, and a non-matching type adds a large
                // offset. Example: clips stamped 5 with another type and 9 with the same type
                // score 1879048197 and 9, so the second one wins.
                int mimeOffset = players[i].mimeType == mimeType ? 0 : 1879048192;
                int score = priorities[i] + mimeOffset;
                if (score < bestScore) {
                    bestScore = score;
                    bestIdx = i;
                }
            }
        }

        if (bestIdx != -1) {
            AudioClip clip = players[bestIdx];
            for (int j = 0; j < 1; j++) {
                ListenerSlot s = Game.getInstance().slots[j];
                // A clip used by listener slot 0's sound is only deallocated; any other chosen
                // clip is closed.
                if (s.sound != null && s.sound.clip == clip) {
                    clip.deallocate();
                    ThreadLock.unlock();
                    return bestIdx;
                }
            }
            clip.close();
        }
        ThreadLock.unlock();
        return bestIdx;
    }

    public void addPlayer(AudioClip player, int slot) {
        ThreadLock.lock();
        players[slot] = player;
        // Later additions get higher stamps, so among clips of the same type the earliest added is
        // picked first.
        priorities[slot] = counter++;
        ThreadLock.unlock();
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        // Event names are compared by reference with the listener constants.
        if (event != PlayerListener.END_OF_MEDIA && event != PlayerListener.STOPPED) {
            return;
        }

        int[] phaseLimits = {1, 4};
        ThreadLock.lock();
        // Players in any state other than Player.PREFETCHED are ignored.
        if (player.getState() != Player.PREFETCHED) {
            ThreadLock.unlock();
            return;
        }
        // Phase 0 checks the sound of listener slot 0, and phase 1 checks the four pooled clips.
        // The first clip that matches is deallocated.
        for (int phase = 0; phase < phaseLimits.length; phase++) {
            for (int slot = 0; slot < phaseLimits[phase]; slot++) {
                // The slot's track is its sound's clip, null while it has no sound.
                AudioClip clip = phase == 0 ? Game.getInstance().slots[slot].player.current : players[slot];
                if (clip != null && clip.player == player) {
                    clip.deallocate();
                    ThreadLock.unlock();
                    return;
                }
            }
        }

        ThreadLock.unlock();
    }
}
