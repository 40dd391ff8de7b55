/**
 * Polled repeatedly. Phase 0 loads the loading indicator, 1 waits for it and shows it, 2 waits
 * for save state 0 or 1, and 3 starts the music, sends -105 and finishes.
 */
public final class LoadingState extends PendingTask {

    public int phase;

    public LoadingState() {
        phase = 0;
    }

    public final void run() {
        GameApp game = GameApp.getInstance();
        PanelToggle indicator = game.loadingIndicator;
        Settings settings = game.settings;
        if (0 == phase && SkillTree.isAvailable()) {
            indicator.load();
            phase = 1;
        }
        // Phase 1 is checked in the same run that leaves phase 0, so loading and the first
        // readiness check can share one call.
        if (1 == phase) {
            if (indicator.isLoaded()) {
                indicator.setActive(true);
                phase = 2;
            }
        } else if (2 == phase) {
            // Any save state other than 0 or 1 keeps phase at 2, and the next run retries.
            switch (game.saves.update()) {
            case 1:
                settings.read(game.battleState().lockSlot(0));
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
            game.musicController.loadMusic();
            game.menuController.handleKey(-105);
            finished = true;
        }
    }
}
