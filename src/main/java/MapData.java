import java.io.DataInputStream;

public class MapData {

    public short count;
    public short[] keys;
    public short[][] stringsA;
    public short[][] stringsB;
    public short intCount;
    public int[] ints;
    public short byteLen;
    public byte[] bytesA;
    public byte[] bytesB;
    public short[] offsets;
    public short intCount2;
    public int[] ints2;
    public short shortLen2;
    public byte[] bytesC;
    public byte[] bytesD;
    public short[] offsets2;
    public short shortCount;
    public short[] shorts;
    public short shortCountB;
    public short shortCountC;
    public short[] shortArrays;
    public short[] shortArraysB;
    public short byteCount;
    public byte[] bytesE;
    public short[] indexMap;
    public short[] flags;
    public static Animation[] sprites;

    public static void setSprites(Animation[] sprites) {
        MapData.sprites = sprites;
    }

    // Reads this entry's tables from the stream
    public void read(DataInputStream dis) throws Exception {
        int i, j;
        short l;
        byte i1;
        count = dis.readShort();
        keys = new short[count];
        indexMap = new short[count];
        stringsA = new short[count][];
        stringsB = new short[count][];
        for (i = 0; i < count; i++) {
            keys[i] = dis.readShort();
            indexMap[i] = keys[i];
        }
        for (i = 0; i < count; i++) {
            l = dis.readShort();
            stringsA[i] = new short[l];
            for (j = 0; j < l; j++) {
                stringsA[i][j] = dis.readShort();
            }
        }
        for (i = 0; i < count; i++) {
            i1 = dis.readByte();
            stringsB[i] = new short[i1];
            for (j = 0; j < i1; j++) {
                stringsB[i][j] = dis.readShort();
            }
        }
        intCount = dis.readShort();
        ints = new int[intCount];
        for (i = 0; i < intCount; i++) {
            ints[i] = dis.readInt();
        }
        byteLen = dis.readShort();
        bytesA = new byte[(byteLen << 1)];
        dis.readFully(bytesA);
        bytesB = new byte[byteLen];
        dis.readFully(bytesB);
        offsets = new short[(byteLen + 1)];
        for (i = 0; i < offsets.length; i++) {
            offsets[i] = dis.readShort();
        }
        intCount2 = dis.readShort();
        ints2 = new int[intCount2];
        for (i = 0; i < intCount2; i++) {
            ints2[i] = dis.readInt();
        }
        shortLen2 = dis.readShort();
        bytesC = new byte[shortLen2];
        dis.readFully(bytesC);
        bytesD = new byte[shortLen2];
        dis.readFully(bytesD);
        offsets2 = new short[shortLen2 + 1];
        for (i = 0; i < offsets2.length; i++) {
            offsets2[i] = dis.readShort();
        }
        shortCount = dis.readShort();
        shorts = new short[shortCount << 1];
        for (i = 0; i < shorts.length; i++) {
            shorts[i] = dis.readShort();
        }
        shortCountB = dis.readShort();
        shortCountC = dis.readShort();
        shortArrays = new short[shortCountB << 2];
        shortArraysB = new short[shortCountC << 2];
        for (i = 0; i < shortArrays.length; i++) {
            shortArrays[i] = dis.readShort();
        }
        for (i = 0; i < shortArraysB.length; i++) {
            shortArraysB[i] = dis.readShort();
        }
        byteCount = dis.readShort();
        bytesE = new byte[byteCount * 5];
        dis.readFully(bytesE);
        getFlags();
    }

    public Animation getEntry(final int id) {
        int i = 0;
        while (i < count && keys[i] != id) {
            i++;
        }
        return MapData.sprites[indexMap[i]];
    }

    public short[] getFlags() {
        if (flags == null) {
            flags = new short[count];
        }
        final short[] array = new short[count];
        System.arraycopy(flags, 0, array, 0, count);
        return array;
    }

    public void markUsed(long[] used) {
        int i, j;
        for (i = 0; i < keys.length; i++) {
            used[keys[i] / 64] |= 1L << keys[i] % 64;
            for (j = 0; j < stringsB[i].length; j++) {
                used[stringsB[i][j] / 64] |= 1L << stringsB[i][j] % 64;
            }
        }
    }

    public static MapData[] loadAll(final String resourcePath, int[] sectionIndices, final MapData[] entries,
                                    final Animation[] sprites) {
        DataInputStream dis = new DataInputStream(Game.class.getResourceAsStream(resourcePath));
        try {
            int i;
            int listPos = i = 0;
            final long[] usedFlags = new long[sprites.length / 64 + 1];
            final short entryCount = dis.readShort();
            final short spriteCount = dis.readShort();
            int[] entryOffsets = new int[entryCount + 1];
            int[] spriteOffsets = new int[spriteCount + 1];
            for (i = 0; i < entryOffsets.length; i++) {
                entryOffsets[i] = dis.readInt();
            }
            sortIndices(sectionIndices);
            for (i = 0; i < entries.length; i++) {
                if (sectionIndices.length <= 0 || i != sectionIndices[listPos]) {
                    if (i < entryCount) {
                        dis.skip(entryOffsets[i + 1] - entryOffsets[i]);
                    }
                } else {
                    entries[i] = new MapData();
                    entries[i].read(dis);
                    listPos++;
                    if (listPos >= sectionIndices.length - 1) {
                        listPos = sectionIndices.length - 1;
                    }
                }
            }
            for (i = 0; i < spriteOffsets.length; i++) {
                spriteOffsets[i] = dis.readInt();
            }
            for (i = 0; i < sectionIndices.length; i++) {
                entries[sectionIndices[i]].markUsed(usedFlags);
            }
            for (i = 0; i < sprites.length && i < spriteOffsets.length - 1; i++) {
                if ((usedFlags[i / 64] & 1L << i % 64) != 0L) {
                    sprites[i] = Animation.read(dis);
                    if (Game.prepareSprites) {
                        sprites[i].prepare(true);
                    }
                } else {
                    dis.skip(spriteOffsets[i + 1] - spriteOffsets[i]);
                }
            }
            dis.close();
            dis = null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return entries;
    }

    public static void sortIndices(final int[] array) {
        int i, j;
        int entry;
        for (i = 1; i < array.length; i++) {
            for (j = array.length - 1; j >= i; j--) {
                if (array[j] < array[j - 1]) {
                    entry = array[j - 1];
                    array[j - 1] = array[j];
                    array[j] = entry;
                }
            }
        }
    }
}
