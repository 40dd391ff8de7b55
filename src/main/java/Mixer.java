/**
 * Runs two state machines side by side and keeps one. State 3 means not started, 2 running, 1
 * resolved with the secondary dropped, and 0 means one side reached mode 0.
 */
public final class Mixer
{
	public BattleStateMachine secondary;
	public BattleStateMachine primary;
	public int state;
	
	public Mixer()
	{
		this.state = 3;
		this.primary = new BattleStateMachine();
		this.secondary = new BattleStateMachine();
	}
	
	private void sortChannels()
	{
		BattleStateMachine newPrimary = this.primary;
		BattleStateMachine newSecondary = this.secondary;
		final int primaryMode = this.primary.mode;
		final int secondaryMode = this.secondary.mode;
		if (primaryMode == 3 && secondaryMode == 3)
		{
			// When both are in mode 3, the one with the higher save count becomes primary; a mode-3 side
			// also wins over a mode-2 side.
			if (this.primary.saveCount < this.secondary.saveCount)
			{
				newPrimary = this.secondary;
				newSecondary = this.primary;
			}
		}
		else if (primaryMode == 2 && secondaryMode == 3)
		{
			newPrimary = this.secondary;
			newSecondary = this.primary;
		}
		// The kept machine takes over the other's source before that one is dropped.
		newPrimary.setStoreName(newSecondary.storeName);
		this.primary = newPrimary;
		this.secondary = newSecondary;
	}
	
	private void releaseSecondary()
	{
		this.secondary = null;
	}
	
	public final void feed(final TextBuffer primaryText, final TextBuffer secondaryText, final int[] array, final int start, final int end)
	{
		this.primary.init(primaryText, array, start, end);
		this.secondary.init(secondaryText, array, start, end);
	}
	
	public final int update()
	{
		if (this.state == 3)
		{
			this.primary.load();
			this.secondary.load();
			this.state = 2;
		}
		if (this.state == 2)
		{
			final int primaryMode = this.primary.mode;
			final int secondaryMode = this.secondary.mode;
			// Mode 4 on either side leaves the state at 2 and does nothing this call.
			if (primaryMode != 4 && secondaryMode != 4)
			{
				if (primaryMode != 0 && secondaryMode != 0)
				{
					// A side in mode 1 has no store yet: it is saved first, and the two are
					// compared once both are in mode 2 or 3.
					if (primaryMode != 1 && secondaryMode != 1)
					{
						this.sortChannels();
						// Secondary is null from here on, so feed must only be called before this
						// point.
						this.releaseSecondary();
						this.state = 1;
					}
					else
					{
						if (primaryMode == 1)
						{
							this.primary.save();
						}
						if (secondaryMode == 1)
						{
							this.secondary.save();
						}
					}
				}
				else
				{
					this.state = 0;
				}
			}
		}
		return this.state;
	}
}
