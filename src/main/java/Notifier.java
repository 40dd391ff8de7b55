import java.util.Vector;

public final class Notifier extends Subscriber
{
	public int accum;
	public boolean paused;
	public Vector listeners;
	public int scale;
	public boolean dirty;
	public int elapsed;
	
	public Notifier()
	{
		super();
		// A scale equal to fromPowerOfTwo(16) means deltas pass through unchanged; onTick skips
		// the multiply in that case.
		this.scale = FixedMath.normalize(FixedMath.fromPowerOfTwo(16));
		this.accum = FixedMath.normalize(FixedMath.fixedZero());
		this.listeners = VectorUtil.newVector();
	}
	
	public static Notifier cast(Object object)
	{
		return (Notifier) object;
	}
	
	public final void play()
	{
		this.paused = false;
	}
	
	/**
	 * Ignores a subscriber that is already registered.
	 */
	public final void addListener(Subscriber subscriber)
	{
		if (!this.contains(subscriber))
		{
			VectorUtil.add(subscriber, this.listeners);
		}
	}
	
	/**
	 * Nulls the entry instead of removing it, so indices stay valid during a dispatch in progress.
	 * cleanup compacts after the pass.
	 */
	public final void removeListener(Subscriber subscriber)
	{
		int index = VectorUtil.indexOf(subscriber, this.listeners);
		
		if (0 <= index)
		{
			VectorUtil.setAt(null, index, this.listeners);
			this.dirty = true;
		}
	}
	
	public final void pauseAtStart()
	{
		this.paused = true;
		this.elapsed = 0;
	}
	
	private boolean contains(Subscriber subscriber)
	{
		int index = VectorUtil.indexOf(subscriber, this.listeners);
		
		if (0 <= index)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns false only when playing with a non-zero scale; onTick dispatches only in that case.
	 */
	private boolean isIdle()
	{
		if(!this.paused)
		{
			if(!FixedMath.sameValue(FixedMath.fixedZero(), this.scale))
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Order is elapsed, paused flag, scale, listeners. The list is read whole, so no removals are
	 * pending.
	 */
	public final void load(ObjectReader in)
	{
		this.elapsed = in.readIntValue();
		this.paused = in.readBooleanValue();
		this.scale = in.readFixed();
		VectorUtil.readInto(in, this.listeners);
		this.dirty = false;
	}
	
	// fills removed slots with the last entry so the vector stays compact
	private void cleanup()
	{
		int index = 0;
		if(this.dirty != false)
		{	
			Vector listeners = this.listeners;
			for(index = VectorUtil.indexOf(null, listeners); index != -1; index = VectorUtil.indexOf(null, listeners))
			{	
				int tail = VectorUtil.sizeOf(listeners) - 1;
				Subscriber last = VectorUtil.getAt(tail, listeners);
				VectorUtil.setAt(last, index, listeners);
				VectorUtil.removeAt(VectorUtil.sizeOf(listeners) - 1, listeners);
			}
			
			this.dirty = false;
		}
	}
	
	private void dispatch(int time, int delta)
	{	
		int initialSize = VectorUtil.sizeOf(this.listeners);
		// The size is read again on every pass, so listeners added during the pass are called in
		// the same pass.
		for(int i = 0; i < VectorUtil.sizeOf(listeners); i++)
		{
			Subscriber subscriber = VectorUtil.getAt(i, listeners);
			
			if(subscriber != null)
			{	
				int adjustedDelta = delta;
				// listeners added during this dispatch get no delta
				if(i >= initialSize)
				{
					adjustedDelta = 0;
				}
				
				subscriber.onTick(time, adjustedDelta);
			}
		}
	}
	
	public final int getScale()
	{	
		return FixedMath.shiftLeft(0, this.scale);
	}

	public final void onTick(int time, int deltaTime)
	{
		if(!this.isIdle())
		{
			// scale the delta by the fixed-point factor, carrying the fractional remainder
			if(!FixedMath.sameValue(FixedMath.fromPowerOfTwo(16), this.scale))
			{
				// The remainder left in accum is added to the next delta, so fractions are not
				// lost across calls.
				int valueFixed = FixedMath.shlFixed(deltaTime, 16);
				int mulResult = FixedMath.multiplyShift(this.scale, 16, valueFixed);
				int normalized = FixedMath.normalize(FixedMath.add(this.accum, mulResult));
				deltaTime = FixedMath.shiftRight(16, normalized);
				this.accum = FixedMath.subtract(FixedMath.shlFixed(deltaTime, 16), normalized);
			}
			
			// Listeners receive the running total as time, not the time passed in.
			this.elapsed += deltaTime;
			this.dispatch(this.elapsed, deltaTime);
		}
		
		// Runs even when nothing was dispatched, so removals are always compacted.
		this.cleanup();
	}
}
