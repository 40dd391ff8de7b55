public final class Owner
{
	public ObjectReader reader;
	public ItemList[] itemLists;
	public ItemList extraList;
	public Slot tableSlot;
	public Slot textSlot;

	public Owner()
	{
		super();
		// One table per item index; readValue requires an item from 0 to 14.
		this.itemLists = new ItemList[15];
	}

	public final short extraAt (int index)
	{
		return (short) this.extraList.get(index);
	}
	
	public final boolean hasPositiveAlignment(short index)
	{
		return this.getAlignment(index) > 0;
	}
	
	/**
	 * Two text entries per item. Example: item 2 has its title at 40 and its description at 41.
	 */
	private TextBuffer textAt (short index, int offset)
	{
		return TextBuffer.asBuffer(this.textSlot.data.getValue(offset + (index * 2)));
	}
	
	/**
	 * Compares the item's alignment with the current morale mood. The result is never positive and is
	 * multiplied by 20 for category 1. Flags 0 or beyond ±3 give 0. Example: flag 2 at mood 1 gives
	 * -1, and -20 for category 1.
	 */
	private int computeModifier(short index)
	{
		int result = 0;
		byte flag = this.getAlignment(index);
		byte level = GameApp.getInstance().world.stats.mood.computeMood();

		switch (flag)
		{
		case -3:
		case -2:
			result = MathUtil.min(0, flag - level);
			break;
		case -1:
			result = MathUtil.min(0, flag - level + 1);
			break;
		case 1:
			result = MathUtil.min(0, level - flag + 1);
			break;
		case 2:
		case 3:
			result = MathUtil.min(0, level - flag);
			break;
		}

		if (this.hasCategory(index, (byte) 1))
		{
			result *= 20;
		}
		
		return result;
	}
	/**
	 * item selects one of the 15 tables and column the value inside it.
	 */
	private int readValue (short index, int column)
	{
		return this.itemLists[index].get(column);
	}

	/**
	 * Entries 0 to 14 fill the item tables, entry 15 the extra list.
	 */
	public final void load()
	{
		for (int i = 0; i < 15; ++i)
		{
			this.itemLists[i] = ItemList.fromObject(this.reader.getValue(i));
		}

		this.extraList = ItemList.fromObject(this.reader.getValue(15));
	}

	public final void release()
	{
		for (int i = 0; i < this.itemLists.length; ++i)
		{
			this.itemLists[i] = null;
		}

		SkillTree loader = GameApp.getInstance().assetLoader;

		if (this.tableSlot != null)
		{
			loader.release(this.tableSlot);
			this.tableSlot = null;
			this.reader = null;
		}

		if (this.textSlot != null)
		{
			loader.release(this.textSlot);
			this.textSlot = null;
		}
		
		this.extraList = null;
	}

	/**
	 * Needs the reader done and the text slot loaded for the current language. After a
	 * language change this stays false until reloadSlots acquires a new slot.
	 */
	public final boolean isReady()
	{
		if (this.reader != null && this.reader.isDone())
		{
			if (this.textSlot.isReady())
			{
				if (this.textSlot.language == Settings.getLanguage())
				{
					return true;
				}
			}
		}

		return false;
	}

	public final boolean hasCategory(short item, byte category)
	{
		return this.getCategory(item) == category;
	}

	public final boolean isReaderActive()
	{
		return this.reader != null && this.reader.isActive();
	}

	public final int getUnlockLevel(short item)
	{
		return readValue(item, 3);
	}
	
	public final byte getAlignment(short item)
	{
		return (byte) readValue(item, 4);
	}
	
	/**
	 * Never below 1. Example: base 15 with modifier -20 gives 1.
	 */
	public final int getCost(short index)
	{
		int total = this.getBaseCost(index) + this.computeModifier(index);
		
		if (total < 1)
		{
			total = 1;
		}
		
		return total;
	}
	
	public final int getBaseCost(short item)
	{
		return this.readValue(item, 5);
	}
	
	/**
	 * For category 1 with a negative alignment, the bonus is clamped to between 1 and 3.
	 */
	public final int getMoodBonus(short item)
	{
		int bonus = this.readValue(item, 6);
		
		if (this.hasCategory(item, (byte) 1) && this.hasNegativeAlignment(item))
		{
			bonus = MathUtil.max(1, MathUtil.min(3, bonus));
		}
		
		return bonus;
	}
	
	/**
	 * Stats start at column 7, so stat 5 reads column 12, the type column.
	 */
	public final int getStat(short item, byte stat)
	{
		return this.readValue(item, 7 + stat);
	}

	/**
	 * Raw values 0 to 2 pass through; anything else becomes 4.
	 */
	public final byte getType(short item)
	{
		int rawType = this.readValue(item, 12);
		byte result = 4;

		switch (rawType)
		{
		case 0:
			result = 0;
			break;
		case 1:
			result = 1;
			break;
		case 2:
			result = 2;
			break;
		}

		return result;
	}

	public final int getCapacity(short item)
	{
		return readValue(item, 1);
	}

	/**
	 * Footprint edge in tiles, column 2.
	 */
	public final int getTileSize(short item)
	{
		return readValue(item, 2);
	}

	/**
	 * The table slot is acquired once. The text slot is always released and acquired again.
	 */
	public final void reloadSlots()
	{
		SkillTree loader = GameApp.getInstance().assetLoader;

		if (this.tableSlot == null)
		{
			this.tableSlot = loader.acquire(6);
			this.reader = this.tableSlot.data;
		}

		if (this.textSlot != null)
		{
			loader.release(this.textSlot);
		}

		this.textSlot = loader.acquire(33);
	}

	public final byte getCategory(short item)
	{
		return (byte) readValue(item, 0);
	}

	public final TextBuffer getTitle(short item)
	{
		return textAt(item, 36);
	}

	public final TextBuffer getDescription(short item)
	{
		return textAt(item, 37);
	}
	
	public final boolean hasNegativeAlignment(short item)
	{
		return getAlignment(item) < 0;
	}

}
