/**
 * A menu-list screen set up with two command values and a text slot index. When its children exit,
 * it writes the commands to the actors in context slots 3 and 4 and lays the list out in one row.
 * It then binds text to the list view in slot 6. configure must run before exitChildren so that
 * the values are set.
 */
public class ScreenPanel extends MenuListScreen
{
	public int firstValue;
	public int secondValue;
	public int textIndex;
	
	public void exitChildren()
	{
		final ObjectReader reader = this.context;
		final Actor first = Actor.from(reader.getValue(3));
		final Actor second = Actor.from(reader.getValue(4));
		first.command = (byte)this.firstValue;
		second.command = (byte)this.secondValue;
		new RowLayout().layoutButtons(this.list);
		this.refreshLayout();
		super.exitChildren();
	}
	
	public void refreshLayout()
	{
		final ObjectReader reader = this.context;
		// currentText always returns null here, so the text always comes from context slot
		// textIndex.
		TextBuffer text = currentText();
		if (text == null)
		{
			text = TextBuffer.asBuffer(reader.getValue(this.textIndex));
		}
		final ItemListView view = ItemListView.asListView(this.context.getValue(6));
		new RowLayouter().bind(view, text, false);
	}
	
	public final void configure(final byte phase, final int slot, final int firstValue, final int secondValue, final int textIndex)
	{
		super.setPhase(phase, slot);
		this.firstValue = firstValue;
		this.secondValue = secondValue;
		this.textIndex = textIndex;
	}
	
	public static TextBuffer currentText()
	{
		return null;
	}
}
