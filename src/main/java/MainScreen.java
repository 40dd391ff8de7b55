/**
 * Menu screen built from a layer, a command bar and a Pickup sidebar. Entering wires context
 * values 2, 14 and 3 to the layer root, the sidebar item and the overlay. Exiting calls onSelect
 * with Settings.getLanguage(), shows the layer's secondary part when the menu overflows and hides
 * the overlay in compact mode. onSelect sets soft-key titles from context text, and onDeselect
 * with code 5 flips the sidebar.
 */
public final class MainScreen extends ModeMenu {
    public CommandBar commandBar;
    public PaletteWidget overlay;
    public Layer layer;
    public Pickup sidebar;
    public boolean hasTarget;
    public boolean compact;

    public final void enterChildren() {
        super.enterChildren();
        WidgetGroup group = WidgetGroup.asGroup(context.getValue(2));
        layer.root = group;
        group = WidgetGroup.asGroup(context.getValue(14));
        sidebar.item = group;
        overlay = PaletteWidget.cast(context.getValue(3));
    }

    public final void exitChildren() {
        super.exitChildren();
        onSelect(Settings.getLanguage());
        layer.setSecondaryVisible(menuItems.overflow);
        // overlay is assigned only in enterChildren, so exitChildren needs that call to have run
        // first.
        overlay.setVisible(!compact);
    }

    public MainScreen(boolean compact) {
        this.compact = compact;
        layer = new Layer(false, true);
        commandBar = new CommandBar(this, 0, 0, 2, 2);
        addChild(layer);
        addChild(commandBar);
        sidebar = new Pickup();
        addChild(sidebar);
    }

    public final void onSelect(int code) {
        int textId = 4;
        int index = findIndexForCode(code);
        // Text ids come in pairs from 4; for example, the item at index 1 uses 6 for the left key
        // and 7 for the right.
        textId += index * 2;
        TextBuffer lowerText = TextBuffer.asBuffer(context.getValue(textId));
        commandBar.leftKey.setTitle(lowerText);
        if (autoAdvance) {
            textId += 1;
            TextBuffer upperText = TextBuffer.asBuffer(context.getValue(textId));
            commandBar.rightKey.setTitle(upperText);
            commandBar.rightKey.setCommand(-96);
        }

    }

    public final void onDeselect(int code) {
        boolean target = code == 5;
        // The sidebar flips and the panels refresh only when the code-5 state actually changes.
        if (hasTarget != target) {
            hasTarget = target;
            sidebar.setFlipped(target);
            GameApp.getInstance().gameScene.refreshPanels();
        }

    }
}
