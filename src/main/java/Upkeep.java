public final class Upkeep extends StatusEffect
{
	/**
	 * Id -1 at row 0, column 0; used only by create.
	 */
	private Upkeep(Owner owner)
	{
		super(owner, (short) -1, 0, 0);
	}
	
	public Upkeep(Owner owner, short id, int row, int col)
	{
		super(owner, id, row, col);
	}
	
	/**
	 * Flags 0, 1 and 2 allow 12, 8 and 5; any other value gives -1.
	 */
	public final int getMaxCount()
	{
		switch (this.getType())
		{
		case 0:
			return 12;
		case 1:
			return 8;
		case 2:
			return 5;
		default:
			return -1;
		}
	}
	
	public final boolean hasRemaining()
	{
		return this.remaining() > 0;
	}
	
	/**
	 * Only basic blocks have a remainder, capacity minus occupants; others report 0.
	 */
	public final int remaining()
	{
		int count = 0;
		
		if (this.isBasic())
		{
			count = this.getCapacity() - this.occupants;
		}
		
		return count;
	}
	
	public final void advance()
	{	
		this.occupants++;
	}

	/**
	 * Only non-basic blocks cost anything: 2 per occupant, so 3 occupants cost 6.
	 */
	public final int cost()
	{
		int cost = 0;
		
		if(!this.isBasic())
		{	
			cost = 2 * this.occupants;
		}
		
		return cost;
	}

	public static Upkeep create()
	{
		return new Upkeep(GameApp.getInstance().world.buildingTypes);
	}
}
