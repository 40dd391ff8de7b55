/**
 * Mode 0 gives 0; otherwise value minus reference, halved by shift when mode is 1.
 */
public final class Offsets
{
	public static short compute(byte mode, short value, short reference)
	{
		short result = 0;
		
		if (mode != 0)
		{
			result = (short) (value - reference);
			
			if (mode == 1)
			{
				result = (short) (result >> 1);
			}
		}
		
		return result;
	}
}
