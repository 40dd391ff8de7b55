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
		final BattleStateMachine primary = this.primary;
		final BattleStateMachine secondary = this.secondary;
		BattleStateMachine newPrimary = primary;
		BattleStateMachine newSecondary = secondary;
		final int mode = primary.mode;
		final int secondaryMode = secondary.mode;
		if (mode == 3 && secondaryMode == 3)
		{
			// When both are in mode 3, the one with the higher save count becomes primary; a mode-3 side
			// also wins over a mode-2 side.
			if (primary.saveCount < secondary.saveCount)
			{
				newPrimary = secondary;
				newSecondary = primary;
			}
		}
		else if (mode == 2 && secondaryMode == 3)
		{
			newPrimary = secondary;
			newSecondary = primary;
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
		final BattleStateMachine primary = this.primary;
		final BattleStateMachine secondary = this.secondary;
		if (this.state == 3)
		{
			primary.load();
			secondary.load();
			this.state = 2;
		}
		if (this.state == 2)
		{
			final int mode = primary.mode;
			final int secondaryMode = secondary.mode;
			// Mode 4 on either side leaves the state at 2 and does nothing this call.
			if (mode != 4 && secondaryMode != 4)
			{
				if (mode != 0 && secondaryMode != 0)
				{
					// A side in mode 1 has no store yet: it is saved first, and the two are
					// compared once both are in mode 2 or 3.
					if (mode != 1 && secondaryMode != 1)
					{
						this.sortChannels();
						// Secondary is null from here on, so feed must only be called before this
						// point.
						this.releaseSecondary();
						this.state = 1;
					}
					else
					{
						if (mode == 1)
						{
							primary.save();
						}
						if (secondaryMode == 1)
						{
							secondary.save();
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
