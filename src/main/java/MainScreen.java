public final class MainScreen extends ModeMenu {
    public CommandBar scoreBar;
    public PaletteWidget overlay;
    public Layer mapView;
    public Pickup sidebar;
    public boolean hasTarget;

    public final void exitChildren() {
        super.exitChildren();
        WidgetGroup group = WidgetGroup.cast2(Society.removeRandom(2));
        mapView.container = group;
        group = WidgetGroup.cast2(Society.removeRandom(14));
        sidebar.item = group;
        overlay = PaletteWidget.cast6(Society.removeRandom(3));
    }

    public final void enterChildren() {
        super.enterChildren();
        onSelect(Settings.current());
        mapView.setContent(menuItems.content);
        Widget overlayWidget = overlay;
        overlayWidget.setVisible(!compact);
    }

    public MainScreen(boolean compact) {
        this.compact = compact;
        mapView = new Layer(false, true);
        scoreBar = new CommandBar(this, 0, 0, 2, 2);
        addItem(mapView);
        addItem(scoreBar);
        sidebar = new Pickup();
        addItem(sidebar);
    }

    public final void onSelect(int code) {
        int textId = 4;
        int index = findIndexForCode(code);
        textId += index * 2;
        TextBuffer lowerText = TextBuffer.fromByte(Society.removeRandom(textId));
        scoreBar.lowerHolder.setText(lowerText);
        if (autoAdvance) {
            textId += 1;
            TextBuffer upperText = TextBuffer.fromByte(Society.removeRandom(textId));
            scoreBar.upperHolder.setText(upperText);
            scoreBar.upperHolder.refresh(-96);
        }

    }

    public final void onDeselect(int code) {
        boolean target = code == 5;
        if (hasTarget != target) {
            hasTarget = target;
            sidebar.setFlipped(target);
            GameApp.instance2().scoreKeeper.invalidate();
        }

    }
}
