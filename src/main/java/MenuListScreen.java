/**
 * List screen with a MenuDrawerController child, which gets the list on entry only when it is
 * vertical.
 */
public class MenuListScreen extends ListScreen
{

	public MenuDrawerController controller;

	public MenuListScreen()
	{
		super();
		
		this.controller = new MenuDrawerController(this);
		this.addChild(controller);
	}

	public void enterChildren()
	{
		super.enterChildren();
		
		if (this.list.isVertical())
		{
			this.controller.list = this.list;
		}
	}
}
