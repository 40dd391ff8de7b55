/**
 * A status effect that, while basic, admits occupants up to getCapacity and spends a bonus counter
 * that increment raises and onStart clears. When not basic, it reports no room, zero remaining,
 * zero consume and zero upkeep.
 */
public final class ActionTimer extends StatusEffect
{
	public int bonus;

	private ActionTimer(Owner owner)
	{
		super(owner, (short)-1, 0, 0);
	}

	public final boolean canAdvance()
	{
		if (!this.isBasic())
		{
			return false;
		}
		return this.getCapacity() > this.occupants;
	}

	/**
	 * Capacity minus occupants, e.g. capacity 5 with 2 occupants gives 3; it is positive exactly when
	 * canAdvance is true.
	 */
	public final int remaining()
	{
		if (!this.isBasic())
		{
			return 0;
		}
		return this.getCapacity() - this.occupants;
	}

	public final void advance()
	{
		++this.occupants;
	}

	public final int consume()
	{
		if (!this.isBasic())
		{
			return 0;
		}
		// Each bonus covers one call. With bonus 1, the first call returns 0 and leaves bonus 0,
		// and the next call returns 2.
		if (this.bonus > 0)
		{
			--this.bonus;
			return 0;
		}
		else
		{
			return 2;
		}
	}

	public final void increment()
	{
		++this.bonus;
	}

	public final int getUpkeep()
	{
		if (!this.isBasic())
		{
			return 0;
		}
		return MathUtil.max(0, 3);
	}

	public final void onStart()
	{
		super.onStart();
		// The bonus is cleared after the base start runs.
		this.bonus = 0;
	}

	public static ActionTimer create()
	{
		return new ActionTimer(GameApp.getInstance().world.buildingTypes);
	}

	public ActionTimer(Owner owner, short id, int row, int col)
	{
		super(owner, id, row, col);
	}
}
