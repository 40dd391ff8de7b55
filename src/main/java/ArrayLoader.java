public final class ArrayLoader
{
	public int[] values = null;
	public ResourceStream loader;
	public TextBuffer config;

	public final ObjectReader createReader(int rootIndex)
	{
		ObjectReader reader = new ObjectReader();
		reader.frame = this;
		reader.rootIndex = (short)rootIndex;
		return reader;
	}

	private void readTable()
	{
		ObjectReader reader = new ObjectReader();
		reader.source = this.loader;
		// two leading header values are read and ignored
		reader.readIntValue();
		reader.readIntValue();
		short count = reader.readShortValue();
		// One slot more than the count read; the last entry is never filled and stays zero. A
		// count below -1 makes this allocation throw.
		this.values = new int[count + 1];
		for (int index = 0; index < (int)count; ++index)
		{
			int value = reader.readIntValue();
			this.values[index] = value;
		}
	}

	public final void ensureLoaded()
	{
		// A non-null loader means the table was already read, so later calls do nothing.
		if (this.loader != null)
		{
			return;
		}
		this.loader = new ResourceStream(this.config);
		this.readTable();
	}

	public ArrayLoader(TextBuffer config)
	{
		this.config = new TextBuffer(config);
		this.ensureLoaded();
	}
}
