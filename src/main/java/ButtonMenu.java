/**
 * Holds seven animated button sprites, read from data slots 4 to 10, and shows or hides them by
 * the active and singleMode flags. Buttons 0 to 2 show only while inactive, 4 and 5 only while
 * active, and 6 only while active in single mode; button 3 is never touched. updateChildren must
 * fill the array before attachModel runs updateButtons, which dereferences every used entry.
 */
public final class ButtonMenu extends ComponentHolder
{
	public boolean active;
	public boolean singleMode;
	public AnimatedSprite2[] buttons;
	
	public final void attachModel(final WidgetGroup group)
	{
		super.attachModel(group);
		this.updateButtons();
	}
	
	private void updateButtons()
	{
		for (int i = 0; i <= 2; ++i)
		{
			this.buttons[i].setVisible(!this.active);
		}
		for (int j = 4; j <= 6; ++j)
		{
			this.buttons[j].setVisible(this.active);
		}
		// Overrides the value the loop above gave button 6.
		this.buttons[6].setVisible(this.active && this.singleMode);
	}
	
	public ButtonMenu(final boolean active, final boolean singleMode)
	{
		super(19);
		this.buttons = null;
		this.active = active;
		this.singleMode = singleMode;
		this.buttons = new AnimatedSprite2[7];
	}
	
	public final void updateChildren()
	{
		super.updateChildren();
		this.model = WidgetGroup.asGroup(this.data.getValue(3));
		for (int i = 0; i < 7; ++i)
		{
			this.buttons[i] = AnimatedSprite2.cast(this.data.getValue(4 + i));
		}
	}
	
	public final void dispose()
	{
		for (int i = 0; i < this.buttons.length; ++i)
		{
			this.buttons[i] = null;
		}
		super.dispose();
	}
}
