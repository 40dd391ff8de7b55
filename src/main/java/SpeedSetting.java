/**
 * Sequence whose markFlag switches the language to the config entry at index and sends -101.
 * Indices at or past ValueSet.count() are ignored, and clearFlag does nothing.
 */
public final class SpeedSetting extends Sequence {
    public final void clearFlag() { }
    public final void markFlag(int index) {
        GameApp game = GameApp.getInstance();
        if (index < ValueSet.count()) {
            game.settings.setLanguage(game.config.languageAt(index));
            game.menuController.handleKey(-101);
        }
    }
}
