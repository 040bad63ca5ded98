/*
 * Loads packed sprite-animation tables from a stream and draws them using one static array of
 * Animation sheets shared by all instances. A sub-frame is found through animFrameStarts and
 * frames and names a cell. The cell lists pieces, and each piece points at a sprite that picks a
 * sheet and a frame on that sheet. Before drawing, a pose maps each sheet slot to its base sheet
 * or to an alternative and applies a variant; drawFrame then reaches the chosen sheet through
 * findPieceSheet and activeSheetIds. Callers keep a two-element frameTime cursor (sub-frame, tick)
 * and move it with advanceCursor; setSheets must run before any draw.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

// 动画数据 - 游戏精灵图集系统
public class AnimationData {

    /**
     * These two static buffers hold getSlotsFor results; each call of a type overwrites that
     * type's previous four values, across every instance.
     */
    private static short[] secondarySlotBuffer = new short[4];
    private static short[] primarySlotBuffer = new short[4];
    /**
     * Per sheet slot, the index into sheets that is actually drawn; it starts equal to
     * baseSheetIds and drawWithPose rewrites it.
     */
    private short[] activeSheetIds;
    /**
     * One entry per slot: a high byte of 0 keeps the base sheet, and n > 0 picks
     * altSheetIds[slot][n - 1]; the low byte is the variant passed to applyVariant. copyPose
     * creates it all-zero.
     */
    private short[] defaultPose;
    private static Animation[] sheets;
    public short sheetCount;
    private short[] baseSheetIds;
    private short[][] sheetTables;
    private short[][] altSheetIds;
    private short spriteCount;
    /**
     * Each sprite packs a sheet id in its high 16 bits and a frame on that sheet in its low 16
     * bits.
     */
    private int[] sprites;
    private short cellCount;
    /**
     * Two bytes per cell, the primary then the secondary slot-rectangle index, both read as
     * unsigned.
     */
    private byte[] cellSlotIndices;
    private byte[] cellPieceCounts;
    private short[] cellPieceStarts;
    private short pieceCount;
    /**
     * Each piece packs the sprite index in bits 18-27, a signed x in bits 9-17, a signed y in bits
     * 0-8 and a transform code in bits 28-30.
     */
    private int[] pieces;
    public short animCount;
    private byte[] animInfoIndices;
    public byte[] animFrameCounts;
    /**
     * Offsets into frames counted in shorts; a sub-frame takes two shorts, so sub-frame n of
     * animation fid starts at animFrameStarts[fid] + 2n.
     */
    public short[] animFrameStarts;
    private short frameCount;
    /**
     * In each pair, the first short holds the cell index in bits 0-9 and the duration in ticks in
     * bits 10-14; the second short holds four 4-bit info fields.
     */
    public short[] frames;
    private short primarySlotCount;
    private short secondarySlotCount;
    private short[] primarySlotRects;
    private short[] secondarySlotRects;
    private short infoCount;
    /**
     * Five bytes per record; getCellType reads only the first byte.
     */
    private byte[] animInfo;

    public static void setSheets(Animation[] s) {
        sheets = s;
    }

    public static Animation[] getSheets() {
        return sheets;
    }

    /**
     * Only the sub-frame in frameTime[0] is used; the tick count in frameTime[1] does not affect
     * drawing.
     */
    public void drawPose(Graphics g, int fid, short[] frameTime, int x, int y, boolean flipped, short[] oncePose) {
        drawWithPose(g, fid, frameTime[0], x, y, flipped, oncePose);
    }

    /**
     * A null pose falls back to defaultPose. Example: entry 0x0203 for slot i selects
     * altSheetIds[i][1] and applies variant 3 from the base sheet.
     */
    public void drawWithPose(Graphics g, int fid, int subF, int x, int y, boolean flipped, short[] oncePose) {
        if (oncePose == null) {
            oncePose = defaultPose;
        }
        for (int i = 0; i < sheetCount; i++) {
            int v1 = (oncePose[i] >> 0x8) & 0xff;
            int v2 = oncePose[i] & 0xff;
            if (v1 == 0) {
                activeSheetIds[i] = baseSheetIds[i];
            } else {
                activeSheetIds[i] = altSheetIds[i][v1 - 1];
            }
            sheets[activeSheetIds[i]].applyVariant(sheets[baseSheetIds[i]], v2);
        }

        drawFrame(g, fid, subF, x, y, flipped);
    }

    public void drawIfVisible(Graphics g, int fid, int subF, int x, int y, boolean flipped) {
        if (Game.isHalted())
            return;
        drawWithPose(g, fid, subF, x, y, flipped, defaultPose);
    }

    public void drawFrame(Graphics g, int fid, int subF, int x, int y, boolean flipped) {
        // Drawing needs only the first short of the pair, whose low 10 bits name the cell.
        int s = frames[animFrameStarts[fid] + (subF << 1)];
        int cellIdx = s & 0x3ff;
        for (int i = 0; i < cellPieceCounts[cellIdx]; i++) {
            int ai = cellPieceStarts[cellIdx] + i;
            int spr = (pieces[ai] >> 0x12) & 0x3ff;
            int px = ((pieces[ai] >> 0x9) & 0x1ff);
            int py = pieces[ai] & 0x1ff;
            int trans = (pieces[ai] >> 0x1c) & 0x07;
            // Sign-extends the 9-bit offsets: raw 0x1F6 (502) becomes 502 - 512 = -10.
            if ((px & 0x100) != 0)
                px |= 0xfffffe00;
            if ((py & 0x100) != 0)
                py |= 0xfffffe00;
            int sheetId = (sprites[spr] >> 0x10) & 0xffff;
            int sheetFrame = sprites[spr] & 0xffff;
            Animation sheet = findPieceSheet(sheetId);
            // Mirroring swaps transform codes in the pairs 0/4, 2/5, 1/6 and 3/7 and reflects x,
            // so the piece's far edge lands at -px.
            if (flipped) {
                trans = trans == 0 ? 4 : trans == 4 ? 0 : trans == 2 ? 5 : trans == 5 ? 2 : trans == 1 ? 6 : trans == 3 ? 7
                        : trans;
                // After the swap, codes 6 and 7 use the frame height as the horizontal extent and
                // the other codes use the width; px 10 with width 24 gives -34.
                if (trans == 6 || trans == 7)
                    px = -px - sheet.getFrameHeight(sheetFrame);
                else
                    px = -px - sheet.getFrameWidth(sheetFrame);
            }
            // 0x14 is Graphics.TOP | Graphics.LEFT, so the computed point is the piece's top-left
            // corner.
            sheet.paintFrame(g, sheetFrame, x + px, y + py, 0x14, trans);
        }
    }

    /**
     * Finds the slot whose base id equals the sprite's sheet id and returns that slot's active
     * sheet, so a pose swap affects every piece of that slot. The id must be one of baseSheetIds.
     */
    private Animation findPieceSheet(int sheetId) {
        int i;
        for (i = 0; i < sheetCount; i++) {
            if (baseSheetIds[i] == sheetId)
                break;
        }
        return sheets[activeSheetIds[i]];
    }

    /**
     * Creates an all-zero defaultPose (base sheets, variant 0) on first use and returns a new copy
     * that the caller can edit without changing the default.
     */
    public short[] copyPose() {
        if (defaultPose == null) {
            defaultPose = new short[sheetCount];
        }
        short[] q = new short[sheetCount];
        System.arraycopy(defaultPose, 0, q, 0, sheetCount);
        return q;
    }

    /**
     * Returns the shared buffer for type 1 or type 2 and null for any other type; read it before
     * the next call of the same type. An index byte of 0x81 counts as 129, so the copy starts at
     * offset 516.
     */
    public short[] getSlotsFor(byte sType, int idx, int si) {
        int s = frames[animFrameStarts[idx] + (si << 1)];
        int cellIdx = s & 0x3ff;
        int st = 0;
        switch (sType) {
            case 1:
                st = (cellSlotIndices[cellIdx << 1] & 0xff) << 2;
                System.arraycopy(primarySlotRects, st, primarySlotBuffer, 0, 4);
                return primarySlotBuffer;
            case 2:
                st = (cellSlotIndices[(cellIdx << 1) + 1] & 0xff) << 2;
                System.arraycopy(secondarySlotRects, st, secondarySlotBuffer, 0, 4);
                return secondarySlotBuffer;
        }
        return null;
    }

    /**
     * True when any of the four fields in the pair's second short is non-zero.
     */
    public boolean hasFrameInfo(int fid, int subF) {
        int s = frames[animFrameStarts[fid] + ((subF << 1) + 1)];
        return s != 0;
    }

    /**
     * The second short holds four nibbles; 0x3210 yields hit reaction 0 here, frame step 1, move
     * offset 2 and frame code 3.
     */
    public int getHitReaction(int fid, int subF) {
        int s = frames[animFrameStarts[fid] + ((subF << 1) + 1)];
        return s & 0xf;
    }

    public int getFrameStep(int fid, int subF) {
        int s = frames[animFrameStarts[fid] + ((subF << 1) + 1)];
        return (s >> 0x4) & 0xf;
    }

    public int getMoveOffset(int fid, int subF) {
        int s = frames[animFrameStarts[fid] + ((subF << 1) + 1)];
        return (s >> 0x8) & 0xf;
    }

    public int getFrameCode(int fid, int subF) {
        int s = frames[animFrameStarts[fid] + ((subF << 1) + 1)];
        return (s >> 0xc) & 0xf;
    }

    public int getFrameCount(int fid) {
        return animFrameCounts[fid];
    }

    public int getDuration(int fid, int subF) {
        int s = frames[animFrameStarts[fid] + (subF << 1)];
        return (s >> 0xa) & 0x1f;
    }

    /**
     * frameTime[1] counts ticks within sub-frame frameTime[0]. With durations 3 and 2, {0,2}
     * becomes {1,0}, and {1,1} becomes {2,0}, which wraps to {0,0}. A duration of 0 advances the
     * sub-frame on every call.
     */
    public void advanceCursor(short fid, short[] frameTime) {
        frameTime[1] = (short) (frameTime[1] + 1);
        if (frameTime[1] < (((frames[animFrameStarts[fid] + (frameTime[0] << 1)] >> 0xa) & 0x1f))) {
            return;
        }
        frameTime[1] = 0;
        frameTime[0] = (short) (frameTime[0] + 1);
        if (frameTime[0] < animFrameCounts[fid]) {
            return;
        }
        frameTime[0] = 0;
    }

    /**
     * Reads the sections in a fixed order: slots, tables, alternatives, sprites, cells, pieces,
     * animations, frames, rectangles and info. Each later field depends on that order, and each
     * start array holds count + 1 entries.
     */
    public static AnimationData load(DataInputStream dis) throws Exception {
        AnimationData ad = new AnimationData();
        ad.sheetCount = dis.readShort();
        ad.baseSheetIds = new short[ad.sheetCount];
        ad.activeSheetIds = new short[ad.sheetCount];
        ad.sheetTables = new short[ad.sheetCount][];
        ad.altSheetIds = new short[ad.sheetCount][];
        for (int i = 0; i < ad.sheetCount; i++) {
            ad.baseSheetIds[i] = dis.readShort();
            ad.activeSheetIds[i] = ad.baseSheetIds[i];
        }
        for (int i = 0; i < ad.sheetCount; i++) {
            short si = dis.readShort();
            ad.sheetTables[i] = new short[si];
            for (int j = 0; j < si; j++) {
                ad.sheetTables[i][j] = dis.readShort();
            }
        }
        for (int i = 0; i < ad.sheetCount; i++) {
            byte si = dis.readByte();
            ad.altSheetIds[i] = new short[si];
            for (int j = 0; j < si; j++) {
                ad.altSheetIds[i][j] = dis.readShort();
            }
        }
        ad.spriteCount = dis.readShort();
        ad.sprites = new int[ad.spriteCount];
        for (int i = 0; i < ad.spriteCount; i++) {
            ad.sprites[i] = dis.readInt();
        }
        ad.cellCount = dis.readShort();
        ad.cellSlotIndices = new byte[ad.cellCount << 1];
        dis.readFully(ad.cellSlotIndices);
        ad.cellPieceCounts = new byte[ad.cellCount];
        dis.readFully(ad.cellPieceCounts);
        ad.cellPieceStarts = new short[ad.cellCount + 1];
        for (int i = 0; i < ad.cellPieceStarts.length; i++) {
            ad.cellPieceStarts[i] = dis.readShort();
        }
        ad.pieceCount = dis.readShort();
        ad.pieces = new int[ad.pieceCount];
        for (int i = 0; i < ad.pieceCount; i++) {
            ad.pieces[i] = dis.readInt();
        }
        ad.animCount = dis.readShort();
        ad.animInfoIndices = new byte[ad.animCount];
        dis.readFully(ad.animInfoIndices);
        ad.animFrameCounts = new byte[ad.animCount];
        dis.readFully(ad.animFrameCounts);
        ad.animFrameStarts = new short[ad.animCount + 1];
        for (int i = 0; i < ad.animFrameStarts.length; i++) {
            ad.animFrameStarts[i] = dis.readShort();
        }
        ad.frameCount = dis.readShort();
        ad.frames = new short[ad.frameCount << 1];
        for (int i = 0; i < ad.frames.length; i++) {
            ad.frames[i] = dis.readShort();
        }
        ad.primarySlotCount = dis.readShort();
        ad.secondarySlotCount = dis.readShort();
        ad.primarySlotRects = new short[ad.primarySlotCount << 2];
        ad.secondarySlotRects = new short[ad.secondarySlotCount << 2];
        for (int i = 0; i < ad.primarySlotRects.length; i++) {
            ad.primarySlotRects[i] = dis.readShort();
        }
        for (int i = 0; i < ad.secondarySlotRects.length; i++) {
            ad.secondarySlotRects[i] = dis.readShort();
        }
        ad.infoCount = dis.readShort();
        ad.animInfo = new byte[ad.infoCount * 5];
        dis.readFully(ad.animInfo);
        // Called to create defaultPose; the returned copy is discarded.
        ad.copyPose();
        return ad;
    }

    /**
     * Sets one bit per base and alternative sheet id in a long bitset, so id 70 sets bit 6 of
     * bits[1]; the array must reach the highest id.
     */
    public void markUsed(long[] bits) {
        for (int i = 0; i < baseSheetIds.length; i++) {
            bits[baseSheetIds[i] / 64] |= 1L << (baseSheetIds[i] % 64);
            for (int j = 0; j < altSheetIds[i].length; j++) {
                bits[altSheetIds[i][j] / 64] |= 1L << (altSheetIds[i][j] % 64);
            }
        }
    }

    /**
     * Keeps the sheet ids and defaultPose, so markUsed and copyPose still work; drawing and frame
     * queries must not be called after this.
     */
    public void release() {
        sprites = null;
        cellSlotIndices = null;
        cellPieceCounts = null;
        pieces = null;
        animInfoIndices = null;
        animFrameCounts = null;
        frames = null;
        primarySlotRects = null;
        secondarySlotRects = null;
        animInfo = null;
    }

    /**
     * Returns 0 while the game is halted; otherwise returns the signed first byte of record
     * animInfoIndices[ci].
     */
    public int getCellType(int ci) {
        return Game.isHalted() ? 0 : animInfo[animInfoIndices[ci] * 5];
    }

    /**
     * Sum of all sub-frame durations, so durations 3 and 2 give 5; returns 0 while the game is
     * suspended.
     */
    public int getTotalDuration(int fid) {
        if (Game.isSuspended())
            return 0;
        int ret = 0;
        for (int i = 0; i < animFrameCounts[fid]; i++) {
            ret += ((frames[animFrameStarts[fid] + (i << 1)] >> 0xa) & 0x1f);
        }

        return ret;
    }

    /**
     * Ticks of completed sub-frames plus the current tick: durations 3 and 2 with cursor {1,1}
     * give 3 + 1 = 4. Returns 0 while halted.
     */
    public int getElapsedTime(int fid, short[] frameTime) {
        if (Game.isHalted())
            return 0;
        int ret = 0;
        for (int i = 0; i < frameTime[0]; i++) {
            ret += ((frames[animFrameStarts[fid] + (i << 1)] >> 0xa) & 0x1f);
        }

        ret += frameTime[1];
        return ret;
    }
}
