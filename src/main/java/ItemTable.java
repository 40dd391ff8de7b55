/**
 * Where each sound lives: StreamPool.getItem reads sound 0 from slot 1 and sound 1 from slot 2,
 * each as value 0, and sounds 2 to 6 from slot 3 as values 0 to 4.
 */
public final class ItemTable
{
	public static int indexOf(byte index)
	{
		if (index < 0 || index >= 7)
		{
			return -1;
		}
		return index < 2 ? 0 : index - 2;
	}
}
