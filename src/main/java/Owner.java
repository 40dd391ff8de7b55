public final class Owner
{
	public ObjectReader reader;
	public ItemList[] itemLists;
	public ItemList extraList;
	public Slot primarySlot;
	public Slot secondarySlot;

	public Owner()
	{
		super();
		// One table per item index; readValue requires an item from 0 to 14.
		this.itemLists = new ItemList[15];
	}

	public final short extraAt (int index)
	{
		int value = this.extraList.get(index);
		return (short) value;
	}
	
	public final boolean hasFlag(short index)
	{
		if (this.getFlag(index) > 0)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Two text entries per item. Example: item 2 has its title at 40 and its description at 41.
	 */
	private TextBuffer textAt (short index, int offset)
	{
		int position = offset + (index * 2);
		Object value = this.secondarySlot.data.getValue(position);
		TextBuffer result = TextBuffer.asBuffer(value);
		return result;
	}
	
	/**
	 * Compares the item's flag with the current morale mood. The result is never positive and is
	 * multiplied by 20 for kind 1. Flags 0 or beyond ±3 give 0. Example: flag 2 at mood 1 gives
	 * -1, and -20 for kind 1.
	 */
	private int computeModifier(short index)
	{
		int result = 0;
		byte flag = this.getFlag(index);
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

		boolean typeMatch = this.matchesKind(index, (byte) 1);
		
		if (typeMatch == true)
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
		int value = this.itemLists[index].get(column);
		return value;
	}

	/**
	 * Entries 0 to 14 fill the item tables, entry 15 the extra list.
	 */
	public final void load()
	{
		for (int i = 0; i < 15; ++i)
		{
			Object value = this.reader.getValue(i);
			this.itemLists[i] = ItemList.fromObject(value);
		}

		Object value = this.reader.getValue(15);
		this.extraList = ItemList.fromObject(value);
	}

	public final void release()
	{
		for (int i = 0; i < this.itemLists.length; ++i)
		{
			this.itemLists[i] = null;
		}

		SkillTree loader = GameApp.getInstance().assetLoader;

		if (this.primarySlot != null)
		{
			loader.release(this.primarySlot);
			this.primarySlot = null;
			this.reader = null;
		}

		if (this.secondarySlot != null)
		{
			loader.release(this.secondarySlot);
			this.secondarySlot = null;
		}
		
		this.extraList = null;
	}

	/**
	 * Needs the reader done and the secondary slot loaded for the current language. After a
	 * language change this stays false until reloadSlots acquires a new slot.
	 */
	public final boolean isReady()
	{
		if (this.reader != null && this.reader.isDone() == true)
		{
			if (this.secondarySlot.isReady() == true)
			{
				if (this.secondarySlot.language == Settings.getLanguage())
				{
					return true;
				}
			}
		}

		return false;
	}

	public final boolean matchesKind(short offset, byte kind)
	{
		boolean match = false;
		byte value = this.getKind(offset);

		if (value == kind)
		{
			match = true;
		}

		return match;
	}

	public final boolean isReaderActive()
	{
		boolean active = false;

		if (this.reader != null && this.reader.isActive() == true)
		{
			active = true;
		}

		return active;
	}

	public final int getLevel(short item)
	{
		int result = readValue(item, 3);
		return result;
	}
	
	public final byte getFlag(short item)
	{
		return (byte) readValue(item, 4);
	}
	
	/**
	 * Never below 1. Example: base 15 with modifier -20 gives 1.
	 */
	public final int getCost(short index)
	{
		int base = this.getBase(index);
		int adjustment = this.computeModifier(index);
		int total = base + adjustment;
		
		if (total < 1)
		{
			total = 1;
		}
		
		return total;
	}
	
	public final int getBase(short item)
	{
		int result = this.readValue(item, 5);
		return result;
	}
	
	/**
	 * For kind 1 with a negative flag, the bonus is clamped to between 1 and 3.
	 */
	public final int getBonus(short item)
	{
		int baseVal = this.readValue(item, 6);
		
		if (this.matchesKind(item, (byte) 1) && this.isPenalized(item))
		{
			int clamped = MathUtil.min(3, baseVal);
			baseVal = MathUtil.max(1, clamped);
		}
		
		return baseVal;
	}
	
	/**
	 * Stats start at column 7, so offset 5 reads column 12, the type column.
	 */
	public final int getStat(short item, byte offset)
	{
		int position = 7 + offset;
		return this.readValue(item, position);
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
		int result = readValue(item, 1);
		return result;
	}

	/**
	 * Footprint edge in tiles, column 2.
	 */
	public final int getTileSize(short item)
	{
		return readValue(item, 2);
	}

	/**
	 * The primary slot is acquired once. The secondary slot is always released and acquired again.
	 */
	public final void reloadSlots()
	{
		SkillTree loader = GameApp.getInstance().assetLoader;

		if (this.primarySlot == null)
		{
			this.primarySlot = loader.acquire(6);
			this.reader = this.primarySlot.data;
		}

		if (this.secondarySlot != null)
		{
			loader.release(this.secondarySlot);
		}

		this.secondarySlot = loader.acquire(33);
	}

	public final byte getKind(short item)
	{
		int rawValue = readValue(item, 0);
		byte result = (byte) rawValue;
		return result;
	}

	public final TextBuffer getTitle(short item)
	{
		TextBuffer value = textAt(item, 36);
		return value;
	}

	public final TextBuffer getDescription(short item)
	{
		TextBuffer value = textAt(item, 37);
		return value;
	}
	
	public final boolean isPenalized(short item)
	{
		int flag = getFlag(item);

		if (flag < 0)
		{
			return true;
		}

		return false;
	}

}
