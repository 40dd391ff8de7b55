public final class ArrayLoader
{
	public int[] offsets = null;
	public ResourceStream stream;
	public TextBuffer name;

	public final ObjectReader createReader(int rootIndex)
	{
		ObjectReader reader = new ObjectReader();
		reader.archive = this;
		reader.rootIndex = (short)rootIndex;
		return reader;
	}

	private void readTable()
	{
		ObjectReader reader = new ObjectReader();
		reader.source = this.stream;
		// two leading header values are read and ignored
		reader.readIntValue();
		reader.readIntValue();
		short count = reader.readShortValue();
		// One slot more than the count read; the last entry is never filled and stays zero. A
		// count below -1 makes this allocation throw.
		this.offsets = new int[count + 1];
		for (int index = 0; index < count; ++index)
		{
			this.offsets[index] = reader.readIntValue();
		}
	}

	public final void ensureLoaded()
	{
		// A non-null stream means the table was already read, so later calls do nothing.
		if (this.stream != null)
		{
			return;
		}
		this.stream = new ResourceStream(this.name);
		this.readTable();
	}

	public ArrayLoader(TextBuffer name)
	{
		this.name = new TextBuffer(name);
		this.ensureLoaded();
	}
}
