/**
 * Builds the main menu from a command bar, a menu layer and an options pickup, added as children
 * in that order. enterChildren points the layer and the pickup at context values 2 and 3 and takes
 * actor 0 of the menu list at value 1. exitChildren shows the layer's secondary part when the list
 * layout overflows.
 */
public final class MainMenuScreen extends Hud
{
    public Actor 	firstItem;
    public Layer 	menuList;
    public Pickup 	optionsPanel;
    
    public MainMenuScreen()
    {
    	menuList = new Layer(false, true);
    	
    	addChild(new CommandBar(this, 0, -15, 9, 3));
    	addChild(menuList);
    	optionsPanel = new Pickup();
    	addChild(optionsPanel);
    }
    
    /**
     * Must follow enterChildren, which sets firstItem. Its command is -100 while a saved city
     * exists and -98 otherwise.
     */
    public final void exitChildren()
    {
        super.exitChildren();

        menuList.setSecondaryVisible(listLayout.overflow);
        firstItem.command = (byte) (GameApp.getInstance().world.hasSavedCity() ? -100 : -98);
    }

    public final void enterChildren()
    {
    	super.enterChildren();
    	
    	WidgetGroup panelGroup = WidgetGroup.asGroup(context.getValue(2));
        menuList.root = panelGroup;
        WidgetGroup pickupGroup = WidgetGroup.asGroup(context.getValue(3));
        optionsPanel.item = pickupGroup;
        
        firstItem = MenuList.cast(context.getValue(1)).getActor(0);
    }
}
