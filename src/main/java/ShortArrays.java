/**
 * Treats short arrays as records of eight: read loads a count, then eight shorts per record.
 */
public final class ShortArrays
{
	public static int count(short[] array)
	{
		return array.length >> 3;
	}
	
	public static short[] cast(Object object)
	{
		return (short[]) object;
	}
	
	public static short[] read(ObjectReader reader)
	{
		int count = reader.readShortValue();
		return reader.readShorts(count << 3);
	}
}
