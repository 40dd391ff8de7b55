/**
 * Stores keyed sample curves in one short array. Slots 0 to 6 hold key count, channel count, value
 * size, shift, interpolation flag, period and the cached segment index. The key times follow, then
 * one row of channel values per key, as shorts when the value size is 2 or as signed bytes packed
 * two per short. decode wraps the time by the period, finds the segment with findSegment, unpacks
 * that row (and the next one when slot 4 is 1) into the shared scratch array, and interpolates
 * linearly between them. encodeSample writes a key and a packed row.
 */
public final class CurveCodec {
  public static int[] scratch = new int[8];

  public static short[] readShortArray(ObjectReader reader) {
    short len = reader.readShortValue();
    return reader.readShorts(len);
  }

  // Finds the key segment containing the given time, trying the cached segment and its successor first.
  private static int findSegment(int time, short[] curve) {
    // Slot 6 is -1 when nothing is cached; next wraps to 0 after the last key, and next 0 means no
    // later key bounds the segment.
    if (curve[6] != -1) {
      short cached = curve[6];
      short next = cached < curve[0] - 1 ? (short) (cached + 1) : 0;
      if (curve[7 + cached] <= time && (next == 0 || curve[7 + next] > time)) {
        return cached;
      }

      short afterNext = next < curve[0] - 1 ? (short) (next + 1) : 0;
      if (curve[7 + next] <= time && (afterNext == 0 || curve[7 + afterNext] > time)) {
        curve[6] = next;
        return next;
      }
    }

    // Binary search for the last key not after time; for example, keys 0, 100, 200 and time 150
    // narrow low and high to 1.
    int mid = curve[0] >> 1;
    int high = curve[0] - 1;
    int low = 0;

    while (high != low) {
      short key = curve[7 + mid];
      if (key < time) {
        low = mid;
        int step = high - mid >> 1;
        if (step <= 0) {
          step = 1;
        }

        mid += step;
        continue;
      }

      if (key <= time) {
        curve[6] = (short) mid;
        return mid;
      }

      high = mid - 1;
      mid = high - (high - low >> 1);
    }

    // Here the time lies before the first key. With a period set, searching again at the period
    // value picks the last key, whose segment wraps into the first, and the check against time
    // stops a second retry. Without a period, -1 is returned, which decodeRow clamps to row 0.
    if (low == 0 && curve[7] > time) {
      curve[6] = -1;
      if (curve[5] != 0 && curve[5] != time) {
        return findSegment(curve[5], curve);
      } else {
        return -1;
      }
    } else {
      curve[6] = (short) low;
      return low;
    }
  }

  private static void decodeRow(int index, int[] out, int outOffset, short[] curve) {
    short keyCount = curve[0];
    short valueSize = curve[2];
    short channels = curve[1];
    int dataStart = 7 + keyCount;
    // pos counts bytes as index times value size times channels; for 2-byte values it is halved
    // into a short index past the keys.
    int pos = clampIndex(index, curve) * valueSize * channels;
    if (valueSize > 1) {
      pos = (pos >> 1) + dataStart;
    }

    for (int channel = 0; channel < channels; ++channel) {
      short value;
      if (valueSize == 2) {
        value = curve[pos];
      } else {
        // Even byte positions take the high byte and odd ones the low byte, sign-extended by the
        // byte cast; for example, with 3 channels row 1 starts at byte 3, the low byte of the
        // second data short.
        value = (byte) (curve[dataStart + (pos >> 1)] >> ((~pos & 1) << 3));
      }

      ++pos;
      out[channel + outOffset] = value;
    }
  }

  private static void encodeRow(int index, int[] values, short[] curve) {
    int dataStart = 7 + curve[0];
    short valueSize = curve[2];
    // Unlike decodeRow, the index is not clamped here, so it must name an existing row.
    int pos = index * (valueSize * curve[1]);
    if (valueSize > 1) {
      pos = (pos >> 1) + dataStart;
    }

    for (int channel = 0; channel < curve[1]; ++channel) {
      int value = values[channel];
      if (valueSize == 2) {
        curve[pos] = (short) value;
      } else {
        int slot = dataStart + (pos >> 1);
        // Shifts bind tighter than the mask, so the short keeps its other byte (high for odd
        // positions, low for even) and the value's low 8 bits go into this position's byte,
        // matching decodeRow.
        curve[slot] = (short) (curve[slot] & 255 << ((pos & 1) << 3)
            | (value & 0xff) << ((~pos & 1) << 3));
      }

      ++pos;
    }

  }

  public static void decode(int time, int[] out, short[] curve) {
    short channels = curve[1];
    short period = curve[5];
    // The two rows go to offsets 0 and 4 of this shared static array, so each row holds at most
    // four channels and calls must not overlap.
    int[] buffer = scratch;
    if (period != 0) {
      time = MathUtil.mod(time, period);
    }

    int segment = findSegment(time, curve);
    decodeRow(segment, buffer, 0, curve);
    if (curve[4] == 1) {
      decodeRow(segment + 1, buffer, 4, curve);
      int from = clampIndex(segment, curve);
      int to = clampIndex(segment + 1, curve);
      short startKey = curve[7 + from];
      int endKey = curve[7 + to];
      // from exceeds to only when the last segment wraps into the first under a period; for
      // example, period 1000, keys 100 and 900 and time 50 give start 900, end 1100 and time 1050.
      if (from > to) {
        if (time < endKey) {
          time += period;
        }

        endKey += period;
      }

      int span = endKey - startKey;
      if (span != 0) {
        // Rounds to nearest with halves going up. Weights 75 and 25 on values 10 and 20 over span
        // 100 give 1250, and (1250 + 50) / 100 = 13. Negative sums add 1 - half because division
        // truncates toward zero.
        int half = MathUtil.abs(span >> 1);

        for (int channel = 0; channel < channels; ++channel) {
          int weighted = (endKey - time) * buffer[channel] + (time - startKey) * buffer[4 + channel];
          int rounding;
          if (weighted < 0) {
            rounding = -half + 1;
          } else {
            rounding = half;
          }

          buffer[channel] = (weighted + rounding) / span;
        }
      }
    }

    for (int channel = 0; channel < channels; ++channel) {
      out[channel] = buffer[channel];
    }

  }

  public static void encodeSample(int index, short key, int[] values, short[] curve) {
    curve[7 + index] = key;

    for (int channel = 0; channel < curve[1]; ++channel) {
      // Each value is shifted right by minus slot 3 before packing, which changes the caller's
      // array.
      values[channel] >>= -curve[3];
    }

    encodeRow(index, values, curve);
  }

  public static void setPeriod(short period, short[] curve) {
    curve[5] = period;
  }

  /**
   * With a period, any negative index maps to the last row and any index at or past keyCount maps
   * to 0. Without a period, such indexes clamp to the first or last row.
   */
  private static int clampIndex(int index, short[] curve) {
    short keyCount = curve[0];
    if (index < 0) {
      index = curve[5] != 0 ? keyCount - 1 : 0;
    } else if (index >= keyCount) {
      index = curve[5] != 0 ? 0 : keyCount - 1;
    }

    return index;
  }
}
