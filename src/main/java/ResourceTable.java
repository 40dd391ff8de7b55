/**
 * Holds one ObjectReader per index with a byte reference count beside it. The counts are bytes, so
 * the 128th increment from zero wraps to -128. decrementRef returns the count after decrementing.
 */
public final class ResourceTable
{
	public ObjectReader[] resources = null;
	public byte[] refCounts = null;
	public byte language = 0;
	
	public ResourceTable(int resourceCount)
	{
		resources = new ObjectReader[resourceCount];
		refCounts = new byte[resourceCount];
	}
	
	public final void setResource(ObjectReader resource, int index)
	{
		resources[index] = resource;
	}
	
	public final ObjectReader getResource(int index)
	{		
		return resources[index];
	}
	
	public final void incrementRef(int index)
	{
		refCounts[index]++;
	}
	
	public final int decrementRef(int index)
	{
		return --refCounts[index];
	}
}
