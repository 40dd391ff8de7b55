/**
 * Stores a pair of shorts as a two-element short array, with the first value at index 0 and the
 * second at index 1. The setters take the value first and the array second.
 */
public final class ShortPairs
{
	public static short[] newPair()
	{
		return new short[2];
	}
	
	public static short[] pair(final short first, final short second)
	{
		final short[] array = new short[2];
		array[0] = first;
		array[1] = second;
		return array;
	}
	
	public static short first(final short[] array)
	{
		return array[0];
	}
	
	public static short second(final short[] array)
	{
		return array[1];
	}
	
	public static void setFirst(final short value, final short[] array)
	{
		array[0] = value;
	}
	
	public static void setSecond(final short value, final short[] array)
	{
		array[1] = value;
	}
}
