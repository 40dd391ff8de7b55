public final class MainMenuScreen extends Hud
{
    public Actor 	titleBar;
    public Layer 	menuList;
    public Pickup 	optionsPanel;
    
    public MainMenuScreen()
    {
    	menuList = new Layer(false, true);
    	
    	add(new CommandBar(this, 0, -15, 9, 3));
    	add(menuList);
    	optionsPanel = new Pickup();
    	add(optionsPanel);
    }
    
    /**
     * Must follow enterChildren, which sets titleBar. The layer is -100 while the world is active
     * and -98 otherwise.
     */
    public final void exitChildren()
    {
        super.exitChildren();

        menuList.assign(context.value);
        titleBar.layer2 = (byte) (GameApp.instance2().world.isActive() ? -100 : -98);
    }

    /**
     * Resource indexes: 1 holds the title list, 2 the menu view, 3 the options panel.
     */
    public final void enterChildren()
    {
    	super.enterChildren();
    	
    	WidgetGroup panelGroup = WidgetGroup.cast2(resources.getValue(2));
        menuList.view = panelGroup;
        WidgetGroup pickupGroup = WidgetGroup.cast2(resources.getValue(3));
        optionsPanel.item = pickupGroup;
        
        titleBar = MenuList.cast3(resources.getValue(1)).getItem2(0);
    }
}
