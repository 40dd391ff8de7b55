/**
 * Flags hold age in byte 0, days in byte 1 and stage in byte 2, plus bits 24 to 28 for resting,
 * alive, alert, away and hungry.
 */
public final class Pet
{
	public int accumulated;
	public int mood;
	public Upkeep home;
	public ActionTimer workplace;
	public BitFlags flags;
	public int pending;
	
	public Pet()
	{
		super();
		this.flags = new BitFlags();
		this.mood = 0;
		this.setAliveFlag(true);
	}
	
	/**
	 * A daily step. Without a workplace it rolls decay to get one: on success it resets stage,
	 * advances days and harvests; otherwise stage rises and an overdue home is released. With a
	 * workplace it advances days and either harvests or ages, leaving the workplace at the threshold.
	 * finish always runs last.
	 */
	public final void update()
	{
		this.clearFlags();
		
		if(!isHomeless())
		{
			this.adjustMood(home.getMoodBonus());
		}
		
		if (!this.hasWork())
		{
			if(this.rollDecay())
			{
				this.tryFindWork();
			}
			
			if(this.hasWork())
			{
				this.setStage((byte) 0);
				this.incrementDays();
				this.harvest();
			}
			else
			{
				this.setStage((byte) (this.getStage() + 1));
				this.capTierAt3();
				if(!this.isHomeless())
				{
					if(this.isOverdue())
					{
						this.leaveHome();
					}
				}
				
				if(!this.awayFlag())
				{
					// feedOrSpend sets resting, so the effects step below is skipped afterwards.
					this.feedOrSpend();
				}
			}
		}
		else
		{
			this.incrementDays();
			if(this.rollGrowth() && !this.awayFlag())
			{
				this.harvest();
			}
			else
			{
				this.setAge((byte) (this.getAge() + 1));
				if(this.isAtThreshold())
				{
					this.leaveWork();
				}
				
				if(!this.awayFlag())
				{
					this.feedOrSpend();
				}
			}
		}
			
		if(this.hasWork())
		{
			if(!this.restingFlag() && !this.awayFlag())
			{
				this.spawnEffects();
			}
		}
		
		this.finish();
	}

	/**
	 * Tries only when the home is missing and a workplace or the alive flag is present. Returns false
	 * only when none can be picked, and caps the tier at 2 then.
	 */
	public final boolean tryFindHome()
	{
		boolean result = true;
		
		if(isHomeless())
		{
			if ((this.hasWork() || this.aliveFlag()))
			{
				this.home = CityManager.current().zones.pickHome();
				
				if (this.isHomeless())
				{
					this.capTierAt2();
					result = false;
				}
			}
		}
		
		return result;
	}

	/**
	 * Returns whether a workplace is held afterwards, whether newly picked or already there.
	 */
	public final boolean tryFindWork()
	{
		if(!this.hasWork())
		{
			this.workplace = CityManager.current().zones.pickWorkplace();
		}
		
		return this.hasWork();
	}

	public final void setResting(boolean resting)
	{
		this.setRestingFlag(resting);
	}

	public final void setHungry(boolean hungry)
	{
		this.setHungryFlag(hungry);
	}

	public final boolean isHungry()
	{
		return this.hungryFlag();
	}

	public final boolean isHomeless()
	{
		boolean result = false;
		
		if(this.home == null)
		{
			result = true;
		}
		
		return result;
	}

	public final boolean hasWork()
	{
		boolean result = false;
		
		if(this.workplace != null)
		{
			result = true;
		}
		
		return result;
	}

	/**
	 * The home is checked before the workplace. True when either reference matched and was released.
	 */
	public final boolean leave(StatusEffect status)
	{
		if(this.home == status)
		{
			this.leaveHome();
			return true;
		}
		else if(this.workplace == status)
		{
			this.leaveWork();
			return true;
		}
		
		return false;
	}

	public final boolean isAlerted()
	{
		return this.alertFlag();
	}

	public final void feed(Pet other)
	{
		this.setAlertFlag(false);
		this.adjustMood(3);
		
		// The other's mood is lowered only while at -30 or above.
		if(other.mood >= -30)
		{
			other.adjustMood(-1);
		}
	}

	public final void depart()
	{	
		this.setAwayFlag(true);
	}
	
	/**
	 * Mood stays within -100 to 100, and the tier caps are applied again.
	 */
	private void adjustMood (int delta)
	{
		this.mood = MathUtil.minShort((short) 100, MathUtil.maxShort((short) -100, (short) (this.mood + delta)));
		this.refreshTier();
	}
	
	/**
	 * Requires a workplace; the tier is capped at 3 once it is gone.
	 */
	public final void leaveWork()
	{
		this.workplace.decrement();
		this.workplace = null;
		this.capTierAt3();
	}

	/**
	 * Requires a home; the tier is capped at 2 once it is gone.
	 */
	public final void leaveHome()
	{
		this.home.decrement();
		this.home = null;
		this.capTierAt2();
	}

	public final byte getTier()
	{
		return Society.findTier(this.mood);
	}
	
	/**
	 * Each tier maps to a fixed mood. An unknown tier leaves mood unchanged, but the caps still
	 * apply.
	 */
	public final void setTier(byte tier)
	{
		switch(tier)
		{
		case 0:
			this.mood = -92;
			break;
		case 1:
			this.mood = -70;
			break;
		case 2:
			this.mood = -38;
			break;
		case 3:
			this.mood = 0;
			break;
		case 4:
			this.mood = 38;
			break;
		case 5:
			this.mood = 71;
			break;
		case 6:
			this.mood = 93;
			break;
		default:
			break;
		}
		
		this.refreshTier();
	}

	public final int takeAccumulated()
	{
		int taken = this.accumulated;
		this.accumulated = 0;
		return taken;
	}
	
	/**
	 * Tiers 4, 5 and 6 add 5, 10 and 20 percent, truncated. Example: 30 at tier 6 gives 6; 10 at
	 * tier 4 gives 0.
	 */
	private int computeBonus (int input)
	{
		int result = 0;
		byte tier = this.getTier();
		
		switch(tier)
		{
		case 0:
			result = 0;
			break;
		case 1:
			result = 0;
			break;
		case 2:
			result = 0;
			break;
		case 3:
			result = 0;
			break;
		case 4:
			result = 5;
			break;
		case 5:
			result = 10;
			break;
		case 6:
			result = 20;
			break;
		}
		
		return (result * input) / 100;
	}
	
	private void harvest()
	{
		int baseCount = this.workplace.consume();
		int bonus = this.accumulated;
		// Adds to anything not yet taken by takeAccumulated.
		this.accumulated = baseCount + this.computeBonus(baseCount) + bonus;
		this.adjustMood(this.workplace.getMoodBonus());
	}
	
	/**
	 * Thresholds per tier. Tier 2: effects at 20 or below, special at 30 or below, never alert.
	 * Tier 1: special at 80 or below, alert below 50. Tier 0: special at 100 or below, alert below
	 * 100. Higher tiers do nothing.
	 */
	private void feedOrSpend()
	{
		this.setRestingFlag(true);
		short rand = MathUtil.randomShort((short) 1, (short) 100);
		byte tier = this.getTier();
		
		if(rand <= 20 && tier == 2
				|| rand <= 0 && tier == 1
				|| rand <= 0 && tier == 0)
		{
			this.spawnEffects();
		}
		
		if(rand <= 30 && tier == 2
				|| rand <= 80 && tier == 1
				|| rand <= 100 && tier == 0)
		{
			this.trySpecial();
		}
		
		if(rand < 0 && tier == 2
				|| rand < 50 && tier == 1
				|| rand < 100 && tier == 0)
		{
			this.setAlertFlag(true);
			this.setHungryFlag(true);
		}
	}
	
	// the first picked sprite heads the chain, later ones are linked after it
	private void spawnEffects()
	{
		ChainedSprite first = null;
		boolean restricted = false;
		
		// Home type 2 restricts the pick. A missing home reports 4 and never restricts.
		if(this.getHomeType() == 2)
		{
			restricted = true;
		}
		
		int count = this.countUpdates();
		
		ChainedSprite spawn = null;
		for (int i = 0; i < count; ++i)
		{
			spawn = GameApp.getInstance().world.stats.city.zones.pickVenue(restricted);
			
			if(spawn != null)
			{
				int current = 0;
				
				if(first == null)
				{
					first = spawn;
					// The head is locked while the chain is built and unlocked once after the
					// loop.
					first.lockAndCount();
				}
				else
				{
					first.linkAfter(spawn);
				}
				
				current = spawn.getMoodBonus();
				
				// Active sprites scale mood by a factor; others add their count.
				if(spawn.hasNegativeAlignment())
				{
					this.scaleMood((byte) current);
				}
				else
				{
					this.adjustMood(current);
				}
			}
		}
		
		if (first != null)
		{
			first.unlock();
		}
	}
	
	private void trySpecial()
	{
		ChainedSprite entry = GameApp.getInstance().world.stats.city.zones.pickLowestCost();
		if(entry != null)
		{
			this.setHungryFlag(true);
			this.adjustMood(1);
		}
	}
	
	/**
	 * Never succeeds while away. Succeeds when the roll falls below the tier's chance from table
	 * row 1; decay uses row 2.
	 */
	private boolean rollGrowth()
	{
		boolean result = false;
		int chance = Society.tierValue((byte) 1, this.getTier());
		if(!this.awayFlag() && MathUtil.randomShort((short) 0, (short) 99) < chance)
		{
			result = true;
		}
		
		return result;
	}
	
	private boolean rollDecay()
	{
		boolean result = false;
		int chance = Society.tierValue((byte) 2, this.getTier());
		if(!this.awayFlag() && MathUtil.randomShort((short) 0, (short) 99) < chance)
		{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Up to 5 days ends at age 4, up to 30 at age 7, up to 50 at age 10; beyond 50 it never ends.
	 */
	private boolean isAtThreshold()
	{
		boolean result = false;
		byte age = this.getAge();
		byte days = this.getDays();
		
		if(5 >= days)
		{
			if(4 <= age)
			{
				result = true;
			}
		}
		else if(30 >= days)
		{
			if(7 <= age)
			{
				result = true;
			}
		}
		else if(50 >= days)
		{
			if(10 <= age)
			{
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Requires a home. A home maximum of -1 makes any non-negative stage overdue.
	 */
	private boolean isOverdue ()
	{
		boolean result = false;
		
		if(this.getStage() >= this.home.getMaxCount())
		{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * 3 without a workplace, 2 with one, 1 when also resting, plus the current crime level.
	 */
	private int countUpdates()
	{
		boolean hasWork = this.hasWork();
		int count = 3;
		
		if(hasWork)
		{
			if(this.restingFlag())
			{
				count = 1;
			}
			else
			{
				count = 2;
			}
		}
		
		return count + GameApp.getInstance().world.stats.cityStats.getCrime();
	}
	
	private void scaleMood(byte count)
	{
		int factor = ChainedSprite.moodFactor(count);
		// Multiplies mood by a 16.16 factor and drops the fraction. The result is not clamped to
		// -100..100 here.
		this.mood = FixedMath.shiftRight(16, FixedMath.multiply(this.mood, factor));
		this.refreshTier();
	}

	private void incrementDays()
	{
		// After 49 days the counter restarts at 1 and age resets to 0.
		this.setDays((byte) (this.getDays() + 1));
		
		if (50 <= this.getDays())
		{
			this.setDays((byte) 1);
			this.setAge((byte) 0);
		}
	}

	/**
	 * Sets mood to the row 0 table value for tier 3 when the tier is above it.
	 */
	private void capTierAt3()
	{
		if (this.getTier() > 3)
		{
			this.mood = Society.tierValue((byte) 0, (byte) 3);
		}
	}

	private void capTierAt2()
	{
		if (this.getTier() > 2)
		{
			this.mood = Society.tierValue((byte) 0, (byte) 2);
		}
	}

	private void clearFlags()
	{	
		this.setRestingFlag(false);
		this.setHungryFlag(false);
	}

	/**
	 * Mood drifts down by 1 every step. Away and alive last only until the end of one update.
	 */
	private void finish()
	{
		this.adjustMood(-1);
		this.pending = 0;
		this.setAliveFlag(false);
		this.setAwayFlag(false);
	}

	/**
	 * Without a workplace mood stays at tier 3 or below; without a home, at tier 2 or below.
	 */
	private void refreshTier()
	{
		if (!this.hasWork())
		{
			this.capTierAt3();
		}
		
		if (this.isHomeless())
		{
			this.capTierAt2();
		}
	}

	private byte getAge()
	{
		return this.flags.getByte(0);
	}

	private void setAge(byte age)
	{
		this.flags.setByte(0, age);
	}

	private byte getDays()
	{
		return this.flags.getByte(1);
	}

	private void setDays(byte days)
	{
		this.flags.setByte(1, days);
	}

	private byte getStage()
	{
		return this.flags.getByte(2);
	}

	private void setStage(byte stage)
	{
		this.flags.setByte(2, stage);
	}

	private boolean restingFlag()
	{
		return this.flags.getBit(24);
	}

	private void setRestingFlag(boolean resting)
	{
		this.flags.setBit(24, resting);
	}

	private boolean aliveFlag()
	{
		return this.flags.getBit(25);
	}

	private void setAliveFlag(boolean alive)
	{
		this.flags.setBit(25, alive);
	}

	private boolean alertFlag()
	{
		return this.flags.getBit(26);
	}

	private void setAlertFlag(boolean alert)
	{
		this.flags.setBit(26, alert);
	}

	private boolean awayFlag()
	{
		return this.flags.getBit(27);
	}

	private void setAwayFlag(boolean away)
	{
		this.flags.setBit(27, away);
	}

	private boolean hungryFlag()
	{
		return this.flags.getBit(28);
	}

	private void setHungryFlag(boolean hungry)
	{
		this.flags.setBit(28, hungry);
	}

	private byte getHomeType()
	{
		if(this.home == null)
		{
			return 4;
		}
		
		return this.home.getType();
	}
}
