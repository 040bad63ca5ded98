/*
 * Parses a packed resource of map entries and the animation sheets they use, loading only the
 * entries asked for and only the sheets those entries reference. loadAll reads a header of byte
 * offsets and skips unrequested entries by offset differences. Each requested MapData parses its
 * tables in read, and markUsed adds its sheet ids to a bit set. Each sheet is then read or skipped
 * by the same offset scheme. findPieceSheet resolves a base sheet id through activeSheetIds into
 * the static sheets array given to setSheets.
 */
import java.io.DataInputStream;

public class MapData {

    public short sheetCount;
    /**
     * baseSheetIds, activeSheetIds, sheetTables and altSheetIds are parallel, indexed by sheet
     * position; activeSheetIds starts as a copy of baseSheetIds.
     */
    public short[] baseSheetIds;
    public short[][] sheetTables;
    public short[][] altSheetIds;
    public short spriteCount;
    public int[] sprites;
    public short cellCount;
    /**
     * Two bytes per cell.
     */
    public byte[] cellSlotIndices;
    public byte[] cellPieceCounts;
    /**
     * One more entry than there are cells.
     */
    public short[] cellPieceStarts;
    public short pieceCount;
    public int[] pieces;
    public short animCount;
    public byte[] animInfoIndices;
    public byte[] animFrameCounts;
    public short[] animFrameStarts;
    public short frameCount;
    /**
     * Two shorts per frame.
     */
    public short[] frames;
    public short primarySlotCount;
    public short secondarySlotCount;
    /**
     * Four shorts per slot rectangle, in both slot arrays.
     */
    public short[] primarySlotRects;
    public short[] secondarySlotRects;
    public short infoCount;
    /**
     * Five bytes per info record.
     */
    public byte[] animInfo;
    public short[] activeSheetIds;
    public short[] defaultPose;
    public static Animation[] sheets;

    public static void setSheets(Animation[] sheets) {
        MapData.sheets = sheets;
    }

    // Reads this entry's tables from the stream
    public void read(DataInputStream dis) throws Exception {
        int i, j;
        short l;
        byte altCount;
        // The stream order is fixed: each count precedes its table, and every table is read at
        // full length, so a wrong count shifts every later field.
        sheetCount = dis.readShort();
        baseSheetIds = new short[sheetCount];
        activeSheetIds = new short[sheetCount];
        sheetTables = new short[sheetCount][];
        altSheetIds = new short[sheetCount][];
        for (i = 0; i < sheetCount; i++) {
            baseSheetIds[i] = dis.readShort();
            activeSheetIds[i] = baseSheetIds[i];
        }
        for (i = 0; i < sheetCount; i++) {
            l = dis.readShort();
            sheetTables[i] = new short[l];
            for (j = 0; j < l; j++) {
                sheetTables[i][j] = dis.readShort();
            }
        }
        for (i = 0; i < sheetCount; i++) {
            // The alternate count is a single byte, while the other counts are shorts.
            altCount = dis.readByte();
            altSheetIds[i] = new short[altCount];
            for (j = 0; j < altCount; j++) {
                altSheetIds[i][j] = dis.readShort();
            }
        }
        spriteCount = dis.readShort();
        sprites = new int[spriteCount];
        for (i = 0; i < spriteCount; i++) {
            sprites[i] = dis.readInt();
        }
        cellCount = dis.readShort();
        cellSlotIndices = new byte[(cellCount << 1)];
        dis.readFully(cellSlotIndices);
        cellPieceCounts = new byte[cellCount];
        dis.readFully(cellPieceCounts);
        cellPieceStarts = new short[(cellCount + 1)];
        for (i = 0; i < cellPieceStarts.length; i++) {
            cellPieceStarts[i] = dis.readShort();
        }
        pieceCount = dis.readShort();
        pieces = new int[pieceCount];
        for (i = 0; i < pieceCount; i++) {
            pieces[i] = dis.readInt();
        }
        animCount = dis.readShort();
        animInfoIndices = new byte[animCount];
        dis.readFully(animInfoIndices);
        animFrameCounts = new byte[animCount];
        dis.readFully(animFrameCounts);
        animFrameStarts = new short[animCount + 1];
        for (i = 0; i < animFrameStarts.length; i++) {
            animFrameStarts[i] = dis.readShort();
        }
        frameCount = dis.readShort();
        frames = new short[frameCount << 1];
        for (i = 0; i < frames.length; i++) {
            frames[i] = dis.readShort();
        }
        primarySlotCount = dis.readShort();
        secondarySlotCount = dis.readShort();
        primarySlotRects = new short[primarySlotCount << 2];
        secondarySlotRects = new short[secondarySlotCount << 2];
        for (i = 0; i < primarySlotRects.length; i++) {
            primarySlotRects[i] = dis.readShort();
        }
        for (i = 0; i < secondarySlotRects.length; i++) {
            secondarySlotRects[i] = dis.readShort();
        }
        infoCount = dis.readShort();
        animInfo = new byte[infoCount * 5];
        dis.readFully(animInfo);
        // Called for its side effect of allocating defaultPose, zero-filled and sheetCount long;
        // the returned copy is dropped.
        copyPose();
    }

    /**
     * id must appear in baseSheetIds. If it does not, i reaches sheetCount and indexing
     * activeSheetIds throws ArrayIndexOutOfBoundsException.
     */
    public Animation findPieceSheet(final int id) {
        int i = 0;
        while (i < sheetCount && baseSheetIds[i] != id) {
            i++;
        }
        return MapData.sheets[activeSheetIds[i]];
    }

    /**
     * Returns a new array on each call, so callers can change it without touching defaultPose.
     */
    public short[] copyPose() {
        if (defaultPose == null) {
            defaultPose = new short[sheetCount];
        }
        final short[] array = new short[sheetCount];
        System.arraycopy(defaultPose, 0, array, 0, sheetCount);
        return array;
    }

    /**
     * Sets bit id % 64 of word id / 64 for every base and alternate sheet id. % binds tighter than
     * <<, so sheet 70 sets bit 6 of used[1].
     */
    public void markUsed(long[] used) {
        int i, j;
        for (i = 0; i < baseSheetIds.length; i++) {
            used[baseSheetIds[i] / 64] |= 1L << baseSheetIds[i] % 64;
            for (j = 0; j < altSheetIds[i].length; j++) {
                used[altSheetIds[i][j] / 64] |= 1L << altSheetIds[i][j] % 64;
            }
        }
    }

    public static MapData[] loadAll(final String resourcePath, int[] sectionIndices, final MapData[] entries,
                                    final Animation[] sheets) {
        DataInputStream dis = new DataInputStream(Game.class.getResourceAsStream(resourcePath));
        try {
            int i;
            int listPos = 0;
            // One bit per sheet; the extra word covers counts that are not multiples of 64.
            final long[] usedFlags = new long[sheets.length / 64 + 1];
            final short entryCount = dis.readShort();
            final short sheetCount = dis.readShort();
            // Each offset table has one extra entry, so offsets[i+1] - offsets[i] is the byte
            // length of record i.
            int[] entryOffsets = new int[entryCount + 1];
            int[] sheetOffsets = new int[sheetCount + 1];
            for (i = 0; i < entryOffsets.length; i++) {
                entryOffsets[i] = dis.readInt();
            }
            // Sorts the caller's array in place so requested entries can be matched in one forward
            // pass.
            sortIndices(sectionIndices);
            for (i = 0; i < entries.length; i++) {
                // After the last request, listPos stays clamped to it, and every later i is
                // skipped. A repeated index keeps listPos on the repeat, so requests after it are
                // never matched. An empty request list skips everything.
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
            // The sheet offsets follow the entry records, so the stream must already be past every
            // entry here.
            for (i = 0; i < sheetOffsets.length; i++) {
                sheetOffsets[i] = dis.readInt();
            }
            for (i = 0; i < sectionIndices.length; i++) {
                entries[sectionIndices[i]].markUsed(usedFlags);
            }
            // Sheet i in the file fills sheets[i]. Used sheets are parsed and, when
            // Game.prepareSprites is set, prepared at once.
            for (i = 0; i < sheets.length && i < sheetOffsets.length - 1; i++) {
                if ((usedFlags[i / 64] & 1L << i % 64) != 0L) {
                    sheets[i] = Animation.read(dis);
                    if (Game.prepareSprites) {
                        sheets[i].prepare(true);
                    }
                } else {
                    dis.skip(sheetOffsets[i + 1] - sheetOffsets[i]);
                }
            }
            dis.close();
        } catch (Exception e) {
            // Any read failure yields null rather than the partly filled array.
            e.printStackTrace();
            return null;
        }
        return entries;
    }

    /**
     * Bubble sort, ascending and in place. Each pass carries the smallest remaining value down to
     * index i-1, so {5,2,9,1} becomes {1,5,2,9} after the first pass and {1,2,5,9} at the end.
     */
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
