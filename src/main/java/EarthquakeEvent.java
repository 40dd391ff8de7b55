/**
 * Per-tick disaster state. It serialises to a fixed 10 bytes.
 */
public final class EarthquakeEvent
{
    public byte mode;
    
    public int victims;
    public int perTick;
    
    public byte stat;
    public int statChange;
	public int finalChange;
    public int duration;
    
    public int elapsed;

    /**
     * Stat 6 makes tick skip all stat changes.
     */
    public EarthquakeEvent(byte mode)
    {
        this.mode = mode;
        stat = 6;
    }

    /**
     * Layout is 1 + 2 + 2 + 5 = 10 bytes, the same size as writePadding. read must use the same
     * order. victims and perTick are cut to short and the counters to byte, so larger values wrap.
     */
    public final void write(ByteStream stream)
    {
    	stream.writeByte(mode);
        stream.writeShort((short) victims);
        stream.writeShort((short) perTick);
        stream.writeByte(stat);
        stream.writeByte((byte) statChange);
        stream.writeByte((byte) finalChange);
        stream.writeByte((byte) duration);
        stream.writeByte((byte) elapsed);
    }
    
    public final boolean isFinished()
    {
    	return elapsed >= duration;
    }
    
    public static EarthquakeEvent read(ByteStream stream)
    {
    	EarthquakeEvent event = new EarthquakeEvent(stream.readByte());
        event.victims = stream.readShort();
        event.perTick = stream.readShort();
        event.stat = stream.readByte();
        event.statChange = stream.readByte();
        event.finalChange = stream.readByte();
        event.duration = stream.readByte();
        event.elapsed = stream.readByte();
        return event;
    }

    /**
     * Writes zeros of the same 10-byte size, so slots keep a fixed width.
     */
    public static void writePadding(ByteStream stream)
    {
        for (int i = 0; i < 10; i++)
        	stream.writeByte((byte) 0);
    }

    public static void skipPadding(ByteStream stream)
    {
        for (int i = 0; i < 10; i++)
        	stream.readByte();
    }

    public final void reset()
	{
	    elapsed = 0;
	    if (mode == 0)
	    	initializeEarthquake();
	}

    
    /**
     * elapsed rises before the check. With duration 2 and population 500 (victims 50, perTick 25),
     * tick 1 removes 25 and tick 2 removes the remaining 25. statChange is applied on every tick.
     */
    public final void tick()
    {
		PlayerStats stats = GameApp.getInstance().world.stats;
    	Society society = stats.getSociety();
    	
        elapsed++;
        
        if (6 != stat)
		    if (statChange != 0)
		        stats.cityStats.changeStat(stat, statChange);
		    
        if (isFinished())
        {
            society.removeRandom(victims);
            if (6 != stat)
			    if (finalChange != 0)
	                stats.cityStats.changeStat(stat, -finalChange);
        }
        else
        {
            victims -= perTick;
            society.removeRandom(perTick);
        }
    }
    
    /**
     * victims is 10% of the population, for example 500 gives 50, and perTick is half of that.
     */
    private void initializeEarthquake()
    {
        System.out.println("Disaster.InitializeEarthquake");

        duration = 2;
        victims = GameApp.getInstance().world.stats.getSociety().count * 10 / 100;
        perTick = victims / 2;
        stat = 3;
        statChange = -8;
        GameApp.getInstance().world.stats.city.applyStateToPercent((byte) 1, 10);
    }

}
