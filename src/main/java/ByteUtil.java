/**
 * Converts between Java strings and byte text buffers, and works on zero-terminated byte strings.
 */
public final class ByteUtil
{
	public static TextBuffer stringToBytes(final String s)
	{
		final byte[] bytes = s.getBytes();
		final TextBuffer text = new TextBuffer();
		text.assign(bytes, 0, bytes.length);
		return text;
	}
	
	public static TextBuffer wrapBytes(final byte[] array)
	{
		return new TextBuffer(array);
	}
	
	public static int cStringLength(final byte[] array)
	{
		int length;
		// Has no bounds check: the array must hold a zero byte, or the scan runs past its end.
		for (length = 0; array[length] != 0; ++length)
		{
		}
		return length;
	}
	
	public static void copyBounded(final byte[] dest, final byte[] src, final int destPos, final int srcPos, final int count)
	{
		int i = 0;
		while (i < count)
		{
			dest[destPos + i] = src[srcPos + i];
			if (src[srcPos + i] == 0)
			{
				return;
			}
			++i;
		}
	}
	
	public static void copyCString(final byte[] dest, final byte[] src)
	{
		int i = 0;
		while (true)
		{
			final byte b = src[i];
			dest[i++] = b;
			if (b == 0)
			{
				break;
			}
		}
	}
	
	public static void copyString(final byte[] dest, final byte[] src)
	{
		// Appends src to the end of dest, terminator included; dest must have room for both
		// strings and their terminator.
		copyBounded(dest, src, cStringLength(dest), 0, cStringLength(src) + 1);
	}
	
	/**
	 * Writes the digits right-aligned so they end at index 14, puts the terminator at 15 and
	 * returns the start index; for example -42 fills indices 12 to 14 with '-', '4', '2' and
	 * returns 12.
	 */
	public static int formatInt(final byte[] array, int n)
	{
		boolean negative = false;
		if (n < 0)
		{
			negative = true;
			n = -n;
		}
		int pos = 15;
		array[15] = 0;
		do
		{
			--pos;
			array[pos] = (byte)(48 + n % 10);
			n /= 10;
		} while (n != 0);
		if (negative)
		{
			--pos;
			array[pos] = 45;
		}
		return pos;
	}
	
	public static String toChars(final TextBuffer text)
	{
		final char[] value = new char[text.length()];
		// Each byte is widened as unsigned, so 0xE9 becomes the char U+00E9.
		for (int i = 0; i < text.length(); value[i] = (char)(text.byteAt(i++) & 0xFF))
		{}
		return new String(value);
	}
	
	public static int writeChars(final String s, final byte[] array, int pos)
	{
		for (int length = s.length(), i = 0; i < length; ++i)
		{
			final char ch = s.charAt(i);
			// Two bytes per char, high byte first; the returned position is just past the last
			// byte written.
			array[pos++] = (byte)(ch >>> 8);
			array[pos++] = (byte)(ch & 0xFF);
		}
		return pos;
	}
}
