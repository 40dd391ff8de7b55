/**
 * Trade screen that adds a layer, a command bar and a pickup as children when built, then binds
 * them to context values each time its children are entered: the layer gets its root and text from
 * values 4 and 5, and the pickup its item from value 8. On exit, when soundEnabled is set, the
 * actor in value 7 is made inactive and disabled before the superclass exit runs. handleAction
 * handles priority -1 actors itself and lets every other priority through to the superclass.
 */
public final class GameScreen extends TradeScreen {
    public CommandBar commandBar;
    public boolean soundEnabled;
    public Layer layer;
    public Pickup pickup;
    
    public GameScreen(boolean soundEnabled) {
        this.layer = new Layer(true, true);
        this.addChild(this.layer);
        this.commandBar = new CommandBar(this, 0, -96, 9, 1);
        this.addChild(this.commandBar);
        this.soundEnabled = soundEnabled;
        this.pickup = new Pickup();
        this.addChild(this.pickup);
    }
    
    public final void exitChildren() {
        if (this.soundEnabled) {
            final Actor item = Actor.from(context.getValue(7));
            item.setActive(false);
            item.setEnabled(false);
        }
        super.exitChildren();
        // After super.exitChildren has laid out the list, the layer shows its arrows only when it
        // overflows.
        this.layer.setSecondaryVisible(this.listLayout.overflow);
    }
    
    private void setLeftTitle() {
        this.commandBar.leftKey.setTitle(TextBuffer.asBuffer(context.getValue(6)));
    }
    
    @Override
    public final void enterChildren() {
        super.enterChildren();
        this.layer.root = WidgetGroup.asGroup(context.getValue(4));
        this.layer.setText(TextBuffer.asBuffer(context.getValue(5)));
        this.pickup.item = WidgetGroup.asGroup(context.getValue(8));
    }
    
    @Override
    public final boolean handleAction(final Actor actor, final int action) {
        boolean handled = false;
        final byte type = actor.priority;
        if (type == -1) {
            handled = true;
            this.commandBar.leftKey.resetTitle();
            // The cast assumes that a priority -1 actor has a MenuList as its child at index 1.
            final MenuList list = (MenuList)actor.getChildAt(1);
            // Both arrows are enabled only for action 1; any other action disables both.
            list.backArrow.setEnabled(action == 1);
            list.forwardArrow.setEnabled(action == 1);
            GameApp.getInstance().actionHandler.onEvent(list.getActor(list.selected));
        }
        else if (type == 0) {
            this.setLeftTitle();
        }
        // Type 0 leaves handled false, so the action still reaches super.handleAction; type -1
        // stops it here.
        return handled || super.handleAction(actor, action);
    }
}
