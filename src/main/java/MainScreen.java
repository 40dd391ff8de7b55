public final class MainScreen extends ModeMenu {
    public CommandBar scoreBar;
    public PaletteWidget overlay;
    public Layer mapView;
    public Pickup sidebar;
    public boolean hasTarget;
    public boolean compact;

    public final void enterChildren() {
        super.enterChildren();
        WidgetGroup group = WidgetGroup.asGroup(context.getValue(2));
        mapView.root = group;
        group = WidgetGroup.asGroup(context.getValue(14));
        sidebar.item = group;
        overlay = PaletteWidget.cast(context.getValue(3));
    }

    public final void exitChildren() {
        super.exitChildren();
        onSelect(Settings.getLanguage());
        mapView.setSecondaryVisible(menuItems.overflow);
        Widget overlayWidget = overlay;
        overlayWidget.setVisible(!compact);
    }

    public MainScreen(boolean compact) {
        this.compact = compact;
        mapView = new Layer(false, true);
        scoreBar = new CommandBar(this, 0, 0, 2, 2);
        addChild(mapView);
        addChild(scoreBar);
        sidebar = new Pickup();
        addChild(sidebar);
    }

    public final void onSelect(int code) {
        int textId = 4;
        int index = findIndexForCode(code);
        textId += index * 2;
        TextBuffer lowerText = TextBuffer.asBuffer(context.getValue(textId));
        scoreBar.lowerHolder.setTitle(lowerText);
        if (autoAdvance) {
            textId += 1;
            TextBuffer upperText = TextBuffer.asBuffer(context.getValue(textId));
            scoreBar.upperHolder.setTitle(upperText);
            scoreBar.upperHolder.setMode(-96);
        }

    }

    public final void onDeselect(int code) {
        boolean target = code == 5;
        if (hasTarget != target) {
            hasTarget = target;
            sidebar.setFlipped(target);
            GameApp.getInstance().gameScene.refreshPanels();
        }

    }
}
