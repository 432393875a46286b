import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
  private static final int[][] frameIndices;
  private static final int[] levelOffsets;
  private static short[] statIndices;
  public static final int[] flags;
  public static Graphics graphics;
  private static boolean paused;
  private static Image bgImage2;
  private static Image barImage2;
  private static Image bannerImage2;
  private static Image bannerImage3;
  private static Image arrowImage;
  private static Image selectorImage;
  private static Image hudImage;
  public static byte[] saveData;
  private static RecordStore recordStore;
  private static byte direction;
  private static short lastKeyCode;
  private static byte flagBits;
  private static int cameraX;
  private static int bestTime;
  private static int dataLenC;
  private static int variant;
  public static String[] strings;
  private static int currentLevel2;
  private static int levelCount;
  private static int[] iconIds;
  private static int entryCount;
  private static short[] nodeStats;
  private static byte[] buffer;
  private static int pairCount;
  private static boolean easyMode;
  private static boolean dirty;
  private static int entryCount2;
  private static int[] levelWidths;
  private static boolean firstTurn;
  private static boolean fastMode;
  // Packed entries: low 20 bits hold the key, bits 20-22 state flags, bits 23 and up a count.
  private static int[] extraData;
  public static int menuWidth;
  public static String caption;
  private static int mode;
  public static int gameType;
  private static String[] configNames;
  public static int[][] boardLayout;
  public static byte[] byteBuffer3;
  public static Slot[] slots;
  private static int baseWidth;

  /**
   * Per entry, iconIds holds three ints and nodeStats eight shorts (shift 3). With shift 1 only
   * two shorts per node are allocated, as drawBits reads. buffer starts as the identity order that
   * orderNodes rewrites.
   */
  private static final void setupTables() {
    dirty = false;
    pairCount = 0;
    int size, total;
    if (gameType == 7) {
      int shift;
      if (variant != 3) {
        if (variant == 4) {
          size = 16;
          levelCount = 6;
          entryCount2 = 2;
        } else {
          size = 32;
          levelCount = 7;
          entryCount2 = 3;
        }
        if (currentLevel2 > 3) {
          shift = 1;
          // Past level 3 the entry count halves, e.g. 16 becomes 8, and nodeStats shrinks to 16
          // shorts.
          size >>= 1;
          easyMode = false;
          flags[6] = 0;
        } else {
          shift = 3;
          easyMode = true;
          buffer = new byte[size];
          int i = size;
          byte b;
          while (i-- > 0) {
            b = (byte) i;
            buffer[i] = b;
          }
          flags[6] = 1;
        }
      } else {
        shift = 1;
        size = 16;
        levelCount = 4;
        entryCount2 = 3;
        easyMode = false;
        flags[6] = 0;
      }
      total = size << shift;
    } else {
      if (gameType == 8) {
        size = 16;
        total = 128;
        levelCount = 15;
        firstTurn = false;
        levelWidths = new int[16];
        buffer = new byte[16];
        int i = 16;
        byte b;
        while (i-- > 0) {
          b = (byte) i;
          buffer[i] = b;
        }
        fastMode = false;
      } else {
        size = 32;
        total = 256;
        levelCount = 31;
        buffer = new byte[32];
        int i = 32;
        byte b;
        while (i-- > 0) {
          b = (byte) i;
          buffer[i] = b;
        }
      }
      easyMode = false;
      entryCount2 = 0;
      flags[6] = 1;
    }
    iconIds = new int[size * 3];
    nodeStats = new short[total];
    entryCount = size;
  }

  /**
   * d is an offset into the table at 149. The value there is added to it, and the string's 2-byte
   * length prefix follows. l + 2 covers that prefix. Any read failure yields null.
   */
  private static final String loadString(int d) {
    try {
      d += 149;
      d += ((saveData[d] & 0xff) << 8) | (saveData[d + 1] & 0xff);
      d += 2;
      int l = ((saveData[d] & 0xff) << 8) | (saveData[d + 1] & 0xff);
      return DataInputStream.readUTF(new DataInputStream(
          new ByteArrayInputStream(saveData, d, l + 2)));
    } catch (Throwable e) {
      return null;
    }
  }

  private static final void loadNames() {
    openResource("/o");
    loadBuffer(0, 23010);
    closeStream();
    configNames = new String[entryCount];
    for (int i = 0; i < entryCount; i++)
      configNames[i] = loadString(iconIds[i * 3]);
    releaseBuffers();
  }

  /**
   * Each entry's third iconIds value packs five 4-bit counts; their sum sets its weight. Example:
   * 0x12345 sums to 15, giving weight 15 << 10 = 15360.
   */
  private static final int[] readCounts(int tileA, int tileB) {
    int countA = iconIds[tileA * 3 + 2];
    int countB = iconIds[tileB * 3 + 2];
    int sumA = 0;
    int sumB = 0;
    for (int n = 0; n < 5; n++) {
      sumA += (countA >> (n << 2)) & 15;
      sumB += (countB >> (n << 2)) & 15;
    }
    int weightA = sumA << 10;
    int weightB = sumB << 10;
    int extraBits;
    if (MathUtil.nextRandom(0, 6) == 5)
      extraBits = MathUtil.nextRandom(0, 3);
    else
      extraBits = 0;
    int reserve;
    if (gameType != 6 && gameType != 8 && (variant == 3 || currentLevel2 >= 3))
      reserve = 0;
    else
      reserve = (weightA + weightB) >> 1;
    // When the reserve is zero, roll always lands in A's or B's range, so equal results never
    // occur. Otherwise the reserve is half the combined weight: sums 15 and 10 give weights 15360
    // and 10240 and a reserve of 12800.
    int roll = MathUtil.nextRandom(0, weightA + weightB + reserve);
    int first;
    int second;
    if (roll < weightA) {
      second = MathUtil.nextRandom(0, 2);
      first = second + 1 + MathUtil.nextRandom(0, 3 - second + extraBits);
    } else if (roll < weightA + weightB) {
      first = MathUtil.nextRandom(0, 2);
      second = first + 1 + MathUtil.nextRandom(0, 3 - first + extraBits);
    } else {
      first = MathUtil.nextRandom(0, 2);
      second = first;
    }
    // Layout: [0] and [1] are the two totals, [2..4] spread A's total over three buckets, [5..7]
    // spread B's. addCounts reads exactly this layout.
    int[] result = new int[8];
    result[0] = first;
    result[1] = second;
    if (first != 0) {
      int remaining = first;
      while (remaining-- > 0)
        result[2 + MathUtil.nextRandom(0, 3)]++;
    }
    if (second != 0) {
      int remaining = second;
      while (remaining-- > 0)
        result[5 + MathUtil.nextRandom(0, 3)]++;
    }
    return result;
  }

  /**
   * Orders entries from..to into buffer by [base] points, then [base+6] difference, then [base+4]
   * scored. The used mask is an int, so indices must stay below 32.
   */
  private static final void orderNodes(int from, int to) {
    short best, bestSecond, bestThird;
    int used = 0;
    for (int pos = from, bestIndex; to != pos; pos++) {
      bestSecond = bestThird = best = -1;
      bestSecond = -128;
      bestIndex = -1;
      for (int cand = from; to != cand; cand++) {
        if ((used & (1 << cand)) == 0) {
          int base = cand << 3;
          short first = nodeStats[base];
          short second = nodeStats[base + 6];
          short third = nodeStats[base + 4];
          if (first > best) {
            best = first;
            bestSecond = second;
            bestThird = third;
            bestIndex = cand;
          } else if (first == best) {
            best = first;
            if (second > bestSecond) {
              bestSecond = second;
              bestThird = third;
              bestIndex = cand;
            } else if (second == bestSecond) {
              bestSecond = second;
              if (third > bestThird) {
                bestThird = third;
                best = first;
                bestIndex = cand;
              }
            }
          }
        }
      }
      buffer[pos] = (byte) bestIndex;
      used |= (1 << bestIndex);
    }
  }

  /**
   * tileA and tileB are nodeStats offsets (entry index << 3), not entry indices. Per entry: [0]
   * points, [1] wins, [2] draws, [3] losses, [4] for, [5] against, [6] difference, [7] last value.
   */
  private static final void applyResult(int tileA, int tileB, short valueA,
      short valueB) {
    nodeStats[tileA + 7] = valueA;
    nodeStats[tileB + 7] = valueB;
    nodeStats[tileA + 4] += valueA;
    nodeStats[tileA + 5] += valueB;
    nodeStats[tileA + 6] += valueA;
    nodeStats[tileA + 6] -= valueB;
    nodeStats[tileB + 4] += valueB;
    nodeStats[tileB + 5] += valueA;
    nodeStats[tileB + 6] += valueB;
    nodeStats[tileB + 6] -= valueA;
    if (valueA > valueB) {
      nodeStats[tileA + 1]++;
      nodeStats[tileA] += 3;
      nodeStats[tileB + 3]++;
    } else if (valueB > valueA) {
      nodeStats[tileB + 1]++;
      nodeStats[tileB] += 3;
      nodeStats[tileA + 3]++;
    } else {
      nodeStats[tileB + 2]++;
      nodeStats[tileB]++;
      nodeStats[tileA + 2]++;
      nodeStats[tileA]++;
    }
  }

  /**
   * Each game type owns its own record store and flag bit. A failed delete, such as on a missing
   * store, is ignored. saveSettings then stores the cleared flags.
   */
  private static final void clearRecords(boolean all) {
    String name;
    if (gameType == 7 || all) {
      flagBits &= ~2;
      cameraX = 0;
      name = "cup";
      try {
        RecordStore.deleteRecordStore(name);
      } catch (Throwable e) {
      }
    }
    if (gameType == 6 || all) {
      flagBits &= ~1;
      bestTime = 0;
      name = "lg";
      try {
        RecordStore.deleteRecordStore(name);
      } catch (Throwable e) {
      }
    }
    if (gameType == 8 || all) {
      flagBits &= ~4;
      dataLenC = 0;
      name = "ml";
      try {
        RecordStore.deleteRecordStore(name);
      } catch (Throwable e) {
      }
    }
    saveSettings();
  }

  private static final void drawOverlay(int y, int x, int anchor) {
    graphics.drawImage(hudImage, y, x, anchor);
  }

  /**
   * Each bit of bits below limit turns the path up or down, doubling the step each time. Entries
   * past limit draw a flat 16-pixel line.
   */
  private static final void drawBits(int x, int y, int step, int bits, int limit,
      boolean mirrored) {
    short count;
    if ((count = nodeStats[bits << 1]) > 0) {
      graphics.setColor(0xff0000);
      for (int i = 0; i < count; ++i) {
        if (i >= limit)
          if (!mirrored)
            graphics.fillRect(x, y, 16, 1);
          else
            graphics.fillRect(x - 16, y, 16, 1);
        else {
          if (mirrored)
            x -= 5;
          graphics.fillRect(x, y, 5, 1);
          if (!mirrored)
            x += 5;
          if ((bits & (1 << i)) != 0) {
            graphics.drawLine(x, y, x, y - step);
            y -= step;
          } else {
            graphics.drawLine(x, y, x, y + step);
            y += step;
          }
          step <<= 1;
        }
      }
    }
  }

  /**
   * Span halves at each level. The mirrored half offsets leaf nodes by 1 << depth so it reads the
   * second half of the entries.
   */
  private static final void drawTree(int x, int y, int index, int level, int depth,
      boolean mirrored) {
    int span = 48 >> level;
    int top = y - (span >> 1);
    int bottom = y + (span >> 1);

    graphics.setColor(0x666666);
    graphics.drawLine(x, top, x, bottom);
    if (!mirrored)
      x -= 5;
    graphics.fillRect(x, top, 5, 1);
    graphics.fillRect(x, bottom, 5, 1);
    if (mirrored)
      x += 5;

    int node = index << 1;
    if (++level >= depth) {
      if (mirrored)
        node += (1 << depth);
      drawBits(x, top, span >> 1, node, depth, mirrored);
      drawBits(x, bottom, span >> 1, node + 1, depth, mirrored);
      if (!mirrored)
        x -= 15;
      int labelY = top - 5;
      bottom -= 5;
      graphics.setColor(0xeeeeee);
      graphics.drawRect(x, labelY, 14, 10);
      graphics.drawRect(x, bottom, 14, 10);
      drawSelectionBox(x + 1, labelY + 1, iconIds[node * 3 + 1], 0);
      drawSelectionBox(x + 1, bottom + 1, iconIds[(node + 1) * 3 + 1], 0);
    } else {
      drawTree(x, top, node, level, depth, mirrored);
      drawTree(x, bottom, node + 1, level, depth, mirrored);
    }
  }

  /**
   * Values are rotated around a fixed 0 and wrap from doubled back to 1. Example: count 4,
   * currentLevel2 0 gives forward 0,1,2,3, backward 7,6,5,4, result 0,7,1,6,2,5,3,4. Raising
   * currentLevel2 by one shifts every value except 0.
   */
  private static final byte[] buildSequence(int count) {
    int doubled = count << 1;
    byte[] forward = new byte[count];
    byte[] backward = new byte[count];
    byte[] result = new byte[doubled];
    byte next = (byte) (currentLevel2 + 1);
    byte b;
    forward[0] = (byte) 0;
    for (int i = 1; i < count; i++) {
      b = next;
      next++;
      forward[i] = b;
      if (next == doubled)
        next = (byte) 1;
    }
    int j = count;
    while (j-- > 0) {
      b = next;
      next++;
      backward[j] = b;
      if (next == doubled)
        next = (byte) 1;
    }
    for (int i = 0; i < count; i++) {
      int idx = i << 1;
      result[idx] = forward[i];
      result[idx + 1] = backward[i];
    }
    return result;
  }

  /**
   * Six bytes per entry: wins and draws as single bytes, then for and against as big-endian
   * shorts. Points, losses and difference are rebuilt here and never stored. Losses assume
   * currentLevel2 entries have been played.
   */
  private static final int readNodes(byte[] data, int pos) {
    for (int i = 0; entryCount != i; i++) {
      short first = (short) (data[pos++] & 255);
      short second = (short) (data[pos++] & 255);
      short third = (short) (((data[pos++] & 255) << 8)
          | (data[pos++] & 255));
      short fourth = (short) (((data[pos++] & 255) << 8)
          | (data[pos++] & 255));
      int base = i << 3;
      nodeStats[base + 1] = first;
      nodeStats[base + 2] = second;
      nodeStats[base + 4] = third;
      nodeStats[base + 5] = fourth;
      nodeStats[base + 3] = (short) (currentLevel2 - first - second);
      nodeStats[base] = (short) (first * 3 + second);
      nodeStats[base + 6] = (short) (third - fourth);
    }
    return pos;
  }

  /**
   * Mirrors readNodes. Slots [0], [3], [6] and [7] are not written, and wins and draws are cut to
   * one byte.
   */
  private static final int writeNodes(byte[] data, int pos) {
    for (int i = 0; entryCount != i; i++) {
      int base = i << 3;
      data[pos++] = (byte) nodeStats[base + 1];
      data[pos++] = (byte) nodeStats[base + 2];
      short third = nodeStats[base + 4];
      data[pos++] = (byte) (third >> 8);
      data[pos++] = (byte) third;
      short fourth = nodeStats[base + 5];
      data[pos++] = (byte) (fourth >> 8);
      data[pos++] = (byte) fourth;
    }
    return pos;
  }

  /**
   * First copies stored flags for this entry's key into the matching slot, marking it placed when
   * flags are complete.
   */
  private static final void updateSlots() {
    if (extraData != null) {
      int first = iconIds[0];
      int length = extraData.length;
      while (length-- > 0) {
        int entry;
        byte flagsValue;
        if (((entry = extraData[length]) & 0xffff0) >> 4 == first
            && (flagsValue = (byte) ((entry & 7340032) >> 20)) != 0) {
          int id = entry & 15;
          int slotIndex = 16;
          while (slotIndex-- > 0) {
            Slot slot = slots[slotIndex];
            if (id == slot.id) {
              slot.state = flagsValue;
              if ((flagsValue & 4) == 4 || (flagsValue & 3) == 3) {
                slot.placed = true;
                break;
              }
              break;
            }
          }
        }
      }
    }
    int tileCost = getTileCost(0);
    int offset = 0;
    int base = tileCost << 5;
    // A placed slot among the first eleven is swapped with an unplaced slot from 11-15. The first
    // pass needs the exact position bit, the second a position group, the third any slot. step = 3
    // ends the search.
    for (int i = 0; i < 11; i++) {
      if (slots[i].placed) {
        int mask = 0;
        for (int step = 0; step < 3; step++) {
          if (step == 0) {
            if (i == 0)
              mask = 1;
            else
              mask = 1 << byteBuffer3[base + i * 3 - 1];
          } else if (step == 1) {
            if ((mask & 192) != 0)
              mask = 192;
            else if ((mask & 56) != 0)
              mask = 56;
            else
              mask = 6;
          } else
            mask = -1;
          for (int j = 11; j < 16; j++) {
            Slot other;
            if (!(other = slots[j]).placed && (other.allowed & mask) != 0) {
              swapSlots(i, j);
              step = 3;
              break;
            }
          }
        }
      }
    }
  }

  /**
   * With clearFlags, flags are dropped unless bit 4 is set or bits 1 and 2 are both set. Entries
   * left with neither flags nor count are then removed.
   */
  private static final void compactPending(boolean clearFlags) {
    if (extraData == null)
      return;
    int length = extraData.length;
    int kept = 0;
    for (int i = 0; i < length; i++) {
      int entry = extraData[i];
      byte flagsValue;
      if (clearFlags) {
        if (((flagsValue = (byte) ((entry & 7340032) >> 20)) & 4) != 4 && (flagsValue & 3) != 3)
          entry &= ~7340032;
      }
      if ((entry & -1048576) != 0)
        extraData[kept++] = entry;
    }
    int[] trimmed = new int[kept];
    System.arraycopy(extraData, 0, trimmed, 0, kept);
    extraData = trimmed;
  }

  /**
   * Iterations 0-15 cover the main slots; later ones cover the secondary slots. Keys are tile << 4
   * plus slot id, so ids must fit in 4 bits.
   */
  private static final void collectPending() {
    int tileA = boardLayout[0][0];
    int tileB = boardLayout[1][0];
    int total;
    if (ExtraSlots.secondarySlots[0] != null) {
      total = ExtraSlots.slotCounts[0] + ExtraSlots.slotCounts[1];
    } else {
      total = 0;
    }
    for (int i = 0; total + 16 != i; i++) {
      int key;
      int value;
      if (i < 16) {
        int state;
        if ((state = slots[i].state) == 0)
          continue;
        key = (tileA << 4) + slots[i].id;
        int bits;
        if ((state & 4) == 4 || (state & 3) == 3)
          bits = 0;
        else if ((state & 16) != 0)
          bits = 4;
        else {
          if ((state & 1) != 0)
            state |= 2;
          if ((state & 8) != 0)
            bits = state | 1;
          else
            bits = state & -2;
        }
        // -25 clears bits 8 and 16 so they never reach the packed flag field.
        value = (bits & -25) << 20;
      } else {
        Slot lc;
        if ((lc = ExtraSlots.secondarySlots[i - 16]).side == 0)
          key = (tileA << 4) + lc.id;
        else
          key = (tileB << 4) + lc.id;
        value = 1 << 23;
      }
      if (extraData != null) {
        int length;
        int n = length = extraData.length;
        while (n-- > 0) {
          int existing = extraData[n] & 1048575;
          int pad = 0;
          if (existing != key)
            continue;
          // Main slots replace the flag field. Secondary slots add one to the count.
          if (i < 16) {
            extraData[n] &= ~7340032;
            extraData[n] |= value;
          } else
            extraData[n] += value;
          break;
        }
        // n below zero means no entry had this key, so the array grows by one.
        if (n < 0) {
          int[] old = extraData;
          extraData = new int[length + 1];
          System.arraycopy(old, 0, extraData, 0, length);
          extraData[length] = value | key;
        }
        continue;
      }
      (extraData = new int[1])[0] = value | key;
    }
  }

  /**
   * Returns early when both totals are zero. Bucket k maps to slot id 10, 9 or 8 under the entry's
   * base key.
   */
  private static final void addCounts(int[] counts, int tileA, int tileB) {
    if (counts[0] == 0 && counts[1] == 0)
      return;
    int n;
    if (extraData == null)
      n = 0;
    else
      n = extraData.length;
    int baseA = iconIds[tileA * 3];
    int baseB = iconIds[tileB * 3];
    for (int k = 0; k < 6; k++) {
      int count;
      if ((count = counts[k + 2]) != 0) {
        int key;
        if (k < 3)
          key = (baseA << 4) + 10 - k;
        else
          key = (baseB << 4) + 10 - (k - 3);
        int idx;
        for (idx = 0; idx < n; idx++) {
          int existing = extraData[idx] & 1048575;
          int pad = 0;
          if (existing == key) {
            extraData[idx] += count << 23;
            break;
          }
        }
        if (idx == n) {
          int[] old = extraData;
          extraData = new int[++n];
          if (idx != 0)
            System.arraycopy(old, 0, extraData, 0, idx);
          extraData[idx] = key | (count << 23);
        }
      }
    }
  }

  /**
   * Each pass moves the smallest count to the end, giving descending count order. >>> keeps a
   * count that reaches bit 31 from turning negative.
   */
  private static final void sortPending() {
    if (extraData == null)
      return;
    int length = extraData.length;
    while (length-- > 1) {
      int lowest = extraData[length] >>> 23;
      int j = length;
      while (j-- > 0) {
        int other = extraData[j] >>> 23;
        if (lowest > other) {
          lowest = other;
          int temp = extraData[length];
          extraData[length] = extraData[j];
          extraData[j] = temp;
        }
      }
    }
  }

  public static final void setTitleMode(String title, int newMode) {
    caption = title;
    mode = newMode;
    switch (newMode) {
      case 1:
      case 2:
        menuWidth = 36;
        break;
      case 3:
        menuWidth = 81;
        break;
      default:
        menuWidth = 36 + baseWidth;
        break;
    }
  }
}
