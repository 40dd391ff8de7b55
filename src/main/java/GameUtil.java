public final class GameUtil
{
	/**
	 * The frame box spans getFrameWidth by getFrameHeight pixels from its draw position, and edges
	 * count as touching.
	 */
	public static boolean overlaps(final FrameSet frames, final int frame, final WidgetGroup group, final int x, final int y)
	{
		final int left = x + frames.getDrawX(frame);
		final int top = y + frames.getDrawY(frame);
		return left <= group.getRight() && top <= group.getBottom() && left + frames.getFrameWidth(frame) - 1 >= group.left && top + frames.getFrameHeight(frame) - 1 >= group.top;
	}

	/**
	 * Groups of three digits after the leading group are padded with zeros, so 5007 keeps "007".
	 * The leading group is not padded, and "$" is always put first.
	 */
	public static TextBuffer formatCount(int amount)
	{
		TextBuffer result = new TextBuffer();
		while (amount >= 1000)
		{
			TextBuffer group = new TextBuffer(amount % 1000);
			while (group.length() < 3)
			{
				group.insertByte(0, (byte)'0');
			}
			result.set(group.concat(result));
			amount /= 1000;
			result.insertByte(0, (byte)',');
		}
		result.set(new TextBuffer(amount).concat(result));
		result.insertByte(0, (byte)'$');
		return result;
	}

	public static TextBuffer percentText(int value, final int total)
	{
		// The result is truncated toward zero. A total of zero throws ArithmeticException, and
		// value * 100 overflows above about 21 million.
		final TextBuffer text = new TextBuffer(value * 100 / total);
		appendPercent(text);
		return text;
	}

	private static void appendPercent(final TextBuffer text)
	{
		// 37 is ASCII '%'.
		text.appendData(TextBuffer.fromByte((byte)37));
	}

	public static void fitWidthToText(final TextLayout layout)
	{
		layout.setSize((short)layout.font.measureAll(layout.text), layout.height);
	}

	/**
	 * Maps value linearly from the from-range onto the to-range, rounding to nearest. For example,
	 * 1 on 0..3 maps to (10 + 1) / 3 = 3 on 0..10. A reversed from-range swaps both ranges, and
	 * equal ends divide by zero.
	 */
	public static int interpolate(int value, int fromStart, int fromEnd, int toStart, int toEnd)
	{
		if (fromStart > fromEnd)
		{
			final int swapFrom = fromStart;
			fromStart = fromEnd;
			fromEnd = swapFrom;
			final int swapTo = toStart;
			toStart = toEnd;
			toEnd = swapTo;
		}
		final int base = toStart;
		final int range = toEnd - toStart;
		final int span = fromEnd - fromStart;
		int rounding;
		if (range > 0)
		{
			rounding = span >> 1;
		}
		else
		{
			// The rounding term takes the sign of the range, because Java division truncates
			// toward zero.
			rounding = -(span >> 1);
		}
		return base + ((value - fromStart) * range + rounding) / span;
	}

	public static int toInt(final byte value)
	{
		return value - 0;
	}

	public static int countBelow(final ItemList itemList, final int limit)
	{
		int count = 0;
		// Counts leading items no greater than limit. The list must hold a larger item for the
		// loop to end.
		while (itemList.get(count) <= limit)
		{
			++count;
		}
		return count;
	}

	public static boolean rollPercent(final int chance)
	{
		return MathUtil.randomShort((short)1, (short)100) <= chance;
	}
}
