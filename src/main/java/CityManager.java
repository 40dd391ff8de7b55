public final class CityManager
{
	public GameSession session;
	public Society society;
	public CardZones zones;
	
	/**
	 * Order is zones then society; load reads them back in the same order.
	 */
	public final void save(ByteStream buffer)
	{	
		this.zones.save(buffer);
		this.society.write(buffer);
	}

	/**
	 * Society and zones update first. Growth is rolled only when the society reports all done, and
	 * applied only when positive. Zones are pruned last.
	 */
	public final void tick()
	{
		int growthBonus = 0;
		this.society.replenish();
		this.zones.updateAll();
		
		if(this.society.allDone())
		{
			growthBonus = this.computeGrowth();
		}
		
		if(growthBonus > 0)
		{
			this.society.growAndCheck(growthBonus);
		}
		
		this.zones.tickAndPrune();
	}

	/**
	 * With owned false, zones and society stay null until load fills them.
	 */
	private CityManager(GameSession session, boolean owned)
	{
		super();
		this.session = session;
		if (owned)
		{
			this.zones = new CardZones();
			this.society = new Society();
		}
	}
	
	public CityManager(GameSession session)
	{
		this(session, true);
	}

	/** Marks a damaged building's cell on the city map. */
	public final void record(int x, int y)
	{
		this.session.stage.setMark(x, y, true);
	}
	
	public static CityManager current()
	{
		return GameApp.getInstance().world.stats.city;
	}

	public final int cost()
	{
		return this.stats().scaleByStat(this.zones.costOf());
	}

	public final byte getAlignment()
	{
		return this.zones.getAlignment();
	}

	/**
	 * Adds the block's base value for each of the five stats; demolish subtracts the same values.
	 */
	public final void placeBlock(short id, int row, int col)
	{
		StatusEffect block = this.session.stage.addBlock(id, row, col, true);
		
		for (int i = 0; i < 5; ++i)
		{
			this.stats().changeStat((byte) i, block.getStat((byte) i));
		}
		
		this.morale().increase(block);
	}

	/**
	 * Demolishes the block under the cursor and returns demolish's result code.
	 */
	public final int demolishAtCursor()
	{
		Cursor2 cursor = this.session.cursor();
		int row = cursor.currentRow();
		int column = cursor.currentCol();
		return this.demolish(row, column);
	}

	/**
	 * Returns 2 when the cell is empty or blocking and nothing changes, 1 when the removed block's
	 * tile size is at least 4, otherwise 0.
	 */
	public final int demolish(int row, int col)
	{
		int result = 0;
		LinkedSprite cell = this.session.stage.findCell(row, col);
		
		// A null cell short-circuits before the cast.
		if ((cell == null) || (((StatusEffect)cell).isBlocking()))
		{
			return 2;
		}
		
		StatusEffect block = (StatusEffect) cell;
		int category = block.getCategory();
		if (category != 1)
		{
			this.society.releaseFrom(block, block.occupants);
		}
		
		// Mirrors placeBlock so stats return to their values before the block was placed.
		for (int i = 0; i < 5; ++i)
		{
			this.stats().changeStat((byte) i, -block.getStat((byte) i));
		}
		
		int tileSize = block.getTileSize();
		if (tileSize >= 4)
		{
			result = 1;
		}
		
		this.session.stage.removeBlock(block);
		this.morale().decrease(block);
		return result;
	}

	/**
	 * Puts state on percent of all buildings, drawn at random without repetition. A draw that is
	 * not basic is used up and drawn again, so fewer may be hit once the pool runs out.
	 */
	public final void applyStateToPercent(byte state, int percent)
	{
		int total = 0;
		for (byte zone = 0; zone < 3; ++zone)
		{
			total += this.zones.getZoneCount(zone);
		}
		
		int hits = total * percent / 100;
		int left = total;
		int[] pool = new int[total];
		for (int i = 0; i < total; ++i)
		{
			pool[i] = i;
		}
		
		for (int n = 0; n < hits; ++n)
		{
			boolean hit = false;
			while (!hit && left > 0)
			{
				int pick = MathUtil.randomShort((short) 0, (short) (left - 1));
				StatusEffect block = this.cardAt(pool[pick]);
				if (block.isBasic())
				{
					block.setState(state);
					hit = true;
				}
				
				for (int j = pick; j < left - 1; ++j)
				{
					pool[j] = pool[j + 1];
				}
				left--;
			}
		}
	}
	
	// index counts through zone 0, then zone 1, then zone 2
	private StatusEffect cardAt(int index)
	{
		byte zone = 0;
		while (index >= this.zones.getZoneCount(zone))
		{
			index -= this.zones.getZoneCount(zone);
			zone++;
		}
		
		return this.zones.getZone(zone)[index];
	}

	public final void resetZones()
	{
		this.zones.resetAll();
	}

	public final void resetSociety()
	{
		this.society.reset();
	}
	
	public static CityManager load(ByteStream in, GameSession session, PlayerStats playerStats, TileMap map)
	{
		// Constructed without parts; zones must be loaded first because society reads against
		// them.
		CityManager instance = new CityManager(session, false);
		instance.zones = CardZones.load(in, playerStats, map);
		instance.society = Society.read(in, instance.zones);
		return instance;
	}

	public final int upkeep()
	{
		return this.zones.totalUpkeep();
	}

	public final int income()
	{
		return this.society.collectIncome();
	}
	
	private CityStats stats()
	{
		return this.session.stats.cityStats;
	}
	
	private Morale morale()
	{
		return this.session.stats.mood;
	}

	/**
	 * Counts candidates that pass a seed-percent roll. Candidates are the smaller of free slots
	 * below 500 and the free home places. Under 20 residents the seed stays 100 and candidates
	 * are capped at 20 minus the count. Example: 10 residents, 50 free home places give min(490, 50) =
	 * 50, then min(50, 10) = 10 candidates.
	 */
	private int computeGrowth()
	{
		int seed = 100;
		int residentCount = this.society.count;
		int maxResidents = 500;
		int slotsRemaining = maxResidents - residentCount;
		int freeHomes = this.zones.freeHomes();
		int spawnCount = MathUtil.min(slotsRemaining, freeHomes);
		if (residentCount >= 20)
		{
			// Only reached with at least 20 residents, so the division is never by zero. The
			// surplus is capped at 10.
			int surplus = MathUtil.min((this.zones.freeJobs() - this.society.countIdle()) * 100 / residentCount, 10);
			int unhappiness = 100 - this.society.computeScore((byte) 3);
			seed = surplus + (20 + this.stats().computeScore()) - unhappiness;
		}
		else
		{
			spawnCount = MathUtil.min(spawnCount, 20 - residentCount);
		}
		
		int grown = 0;
		
		// each candidate succeeds with seed percent chance
		for (int i = 0; i < spawnCount; ++i)
		{
			// A seed of zero or less never succeeds.
			if (seed > 0 && GameUtil.rollPercent(seed))
			{
				grown++;
			}
		}
		
		return grown;
	}
}
