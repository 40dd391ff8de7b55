/**
 * Polled repeatedly. Phase 0 loads sound, 1 waits for it, 2 waits for progress state 0 or 1, and 3
 * reads storage, sends -105 and finishes.
 */
public final class LoadingState extends PendingTask {

    public int phase;

    public LoadingState() {
        phase = 0;
    }

    public final void run() {
        GameApp game = GameApp.getInstance();
        PanelToggle sound = game.sound;
        Settings clock = game.rewards;
        if (0 == phase && SkillTree.isAvailable()) {
            sound.load();
            phase = 1;
        }
        // Phase 1 is checked in the same run that leaves phase 0, so loading and the first
        // readiness check can share one call.
        if (1 == phase) {
            if (sound.isLoaded()) {
                sound.setActive(true);
                phase = 2;
            }
        } else if (2 == phase) {
            // Any progress state other than 0 or 1 keeps phase at 2, and the next run retries.
            switch (game.progress.update()) {
            case 1:
                clock.read(game.battleState().lockSlot(0));
                phase = 3;
                break;
            case 0:
                phase = 3;
                break;
            default:
                break;
            }
        }

        if (3 == phase) {
            game.storage.playMusic();
            game.tracker.handleKey(-105);
            finished = true;
        }
    }
}
