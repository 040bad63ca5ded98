/*
 * Loads one map from map.bin and draws it. loadMap parses the map's four layers, its base and
 * object tile sets and the animations those sets use, then resetView sizes a wrapping off-screen
 * buffer. redrawRegion paints base tiles into that buffer, and updateView calls it for the whole
 * view when forced or only for newly exposed rows and columns. render copies the buffer to the
 * 240x320 screen in up to four pieces, adds full-screen fills, then drawTiles paints object tiles,
 * sprites and projectiles. Camera, window, queues and buffer are static, and render sets them
 * before drawTiles reads them.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
   /**
    * Map size in tiles, read as unsigned bytes, so at most 255 each.
    */
   private short  mapWidth;
   private short  mapHeight;
   private byte   tileWidth;
   private byte   tileHeight;
   /**
    * Map size in pixels: tile count times tile size.
    */
   private short  pixelWidth;
   private short  pixelHeight;
   /**
    * Base layer, one unsigned byte per tile indexing baseTiles; 255 means no base tile.
    */
   private byte[] layerBase;
   /**
    * Object layer: -1 is empty, 0 and up index tileSubImages, and -2 downward select sprite group
    * -value - 2 (e.g. -3 is group 1).
    */
   private byte[] layerObjects;
   /**
    * Flag layer; 1 marks a solid tile for isSolidAt.
    */
   private byte[] layerFlags;
   /**
    * Overlay layer, allocated blank rather than read; values from -127 to -88 name Projectile.pool
    * entry value + 127, e.g. -100 is entry 27.
    */
   private byte[] layerOverlay;
   private byte   baseTileSet;
   private short[] animIds;
   private short[][] animFrames;
   /**
    * Pairs of (tileImages index, frame) referenced by baseTiles.
    */
   private byte[] baseImageFrames;
   /**
    * Pairs of (baseImageFrames pair index, transform) for each base tile id.
    */
   private byte[] baseTiles;
   private byte   animCount;
   private byte   objectTileSet;
   private short[] animIdsAlt;
   private short[][] animFramesAlt;
   /**
    * Pairs of (tileImages index, frame) referenced by tileSubImages entries.
    */
   private byte[] objectImageFrames;
   /**
    * For each object tile, four bytes per part: objectImageFrames pair index, transform, x offset,
    * y offset.
    */
   private byte[][] tileSubImages;
   private byte   altAnimCount;
   private static int cameraX;
   private static int cameraY;
   /**
    * Visible tile window and the pixel offset of its first tile; render recomputes them each frame
    * and drawTiles widens them in place.
    */
   private static int tileOriginX;
   private static int tileOriginY;
   private static int offsetX;
   private static int offsetY;
   private static int tileEndX;
   private static int tileEndY;
   /**
    * Tiles needed to cover the screen plus one spare, set by resetView.
    */
   private static byte tilesPerScreenX;
   private static byte tilesPerScreenY;
   /**
    * Projectiles with bit 2 of data[2] clear, stored as (pool index, x, y) triples and drawn last;
    * room for 15.
    */
   private static int[] pendingSprites = new int[45];
   private static short pendingCount;
   /**
    * Sprites whose data[4] is neither 0 nor 100, stored as (id, x, y) triples and drawn after the
    * map scan.
    */
   private static short[] drawQueue = new short[120];
   private static short drawQueueCount;
   /**
    * Sprites with data[4] == 100, drawn after drawQueue so they end up on top.
    */
   private static short[] deferredQueue = new short[120];
   private static short deferredCount;
   /**
    * Buffer size in pixels: a whole number of tiles, larger than the screen so it can wrap.
    */
   private static int bufferWidth;
   private static int bufferHeight;
   private static Image buffer;
   private static Graphics bufferGraphics;
   /**
    * Tile window last painted into the buffer; updateView compares against it to find new rows and
    * columns.
    */
   private static int lastTileX;
   private static int lastTileEndX;
   private static int lastTileY;
   private static int lastTileEndY;
   private static boolean needsRedraw;
   /**
    * Member count per sprite group; a group's up to five ids sit in tileSpriteIds at gi * 5 + k.
    */
   public static byte[] tileSpriteCounts = new byte[121];
   public static short[] tileSpriteIds = new short[605];
   public static byte spareFlag;
   public static short[] tileSpriteOffsets = new short[121];
   /**
    * Animations indexed by id and filled by loadMap, which needs this array to have at least
    * Game.animationCount slots.
    */
   public static Animation[] tileImages;

   /**
    * Paints everything above the base layer in passes, each over the previous one. The tile scan
    * draws object tiles, sprites with data[4] == 0 and projectiles with bit 2 set.
    * Game.extraObjects, drawQueue and deferredQueue follow, and the queued projectiles come last.
    */
   private void drawTiles(Graphics g) {
      int i = 0;
      pendingCount = 0;
      drawQueueCount = 0;
      deferredCount = 0;
      // Keep the unwidened origin so positions stay screen-relative after the window grows by 4
      // tiles on each side; that lets sprites anchored just off screen still draw.
      int baseX = tileOriginX;
      int baseY = tileOriginY;
      tileOriginY -= 4;
      tileEndY += 4;
      tileOriginX -= 4;
      tileEndX += 4;
      for (int t = tileOriginY; t < tileEndY; t++) {
         // Rows and columns before the map are skipped, and the loop stops once past the far edge.
         if (t >= 0) {
            if (t >= mapHeight) {
               break;
            }
            int rowStart = t * mapWidth;
            for (int j = tileOriginX; j < tileEndX; j++) {
               if (j >= 0) {
                  if (j >= mapWidth) {
                     break;
                  }
                  int idx = rowStart + j;
                  byte objId;
                  if ((objId = layerObjects[idx]) != -1) {
                     if (objId > -1) {
                        // Screen position of the tile, e.g. with 16-pixel tiles and offsetX -5,
                        // column baseX + 2 lands at x 27.
                        int px = (j - baseX) * tileWidth + offsetX;
                        int py = (t - baseY) * tileHeight + offsetY;
                        // Under blackout, object tiles are hidden but sprites and projectiles
                        // still draw.
                        if (!GameObject.blackout) {
                           drawTileImages(g, px, py, objId);
                        }
                     } else if (objId > -128) {
                        // Group index from the encoded value: -2 is group 0, -7 is group 5.
                        int gi = -objId - 2;
                        for (int k = 0; k < tileSpriteCounts[gi]; k++) {
                           short spriteIdx = tileSpriteIds[gi * 5 + k];
                           GameObject obj;
                           // Ids 120 and up refer to the same objects as id - 120.
                           if (spriteIdx < 120) {
                              obj = Game.objects[spriteIdx];
                           } else {
                              obj = Game.objects[spriteIdx - 120];
                           }
                           int rx = obj.data[8] - cameraX;
                           int ry = obj.data[9] - cameraY;
                           // data[4] picks the pass: 0 paints now, 100 goes to deferredQueue, and
                           // anything else goes to drawQueue under its data[1] id.
                           if (obj.data[4] == 0) {
                              obj.paint(g, rx, ry);
                           } else if (obj.data[4] == 100) {
                              deferredQueue[deferredCount++] = obj.data[1];
                              deferredQueue[deferredCount++] = (short) rx;
                              deferredQueue[deferredCount++] = (short) ry;
                           } else {
                              drawQueue[drawQueueCount++] = obj.data[1];
                              drawQueue[drawQueueCount++] = (short) rx;
                              drawQueue[drawQueueCount++] = (short) ry;
                           }
                        }
                     }
                  }
                  byte pid;
                  // Projectiles with bit 2 of data[2] set draw during the scan; the rest wait
                  // until after all sprites.
                  if ((pid = layerOverlay[idx]) < -87) {
                     int pi = pid + 127;
                     Projectile p = Projectile.pool[pi];
                     if ((p.data[2] & 2) == 2) {
                        Projectile.pool[pi]
                              .render(g,
                                    Projectile.pool[pi].data[6] - cameraX,
                                    Projectile.pool[pi].data[7] - cameraY);
                     } else {
                        pendingSprites[pendingCount++] = pi;
                        pendingSprites[pendingCount++] = Projectile.pool[pi].data[6] - cameraX;
                        pendingSprites[pendingCount++] = Projectile.pool[pi].data[7] - cameraY;
                     }
                  }
               }
            }
         }
      }
      // Extra objects draw over the map scan regardless of which tile they sit on.
      for (int i2 = 0; i2 < Game.extraObjects.size(); i2++) {
         GameObject obj = (GameObject) Game.extraObjects.elementAt(i2);
         obj.paint(g, obj.data[8] - cameraX, obj.data[9] - cameraY);
      }
      for (int i2 = 0; i2 < drawQueueCount; i2 += 3) {
         // A negative entry stands for object tile -(id + 1), e.g. -1 is tile 0. Other entries are
         // looked up by id and skipped if no longer found.
         if (drawQueue[i2] < 0) {
            drawTileImages(g, drawQueue[i2 + 1], drawQueue[i2 + 2], -(drawQueue[i2] + 1));
         } else {
            GameObject obj = Game.findObject(drawQueue[i2]);
            if (obj != null) {
               obj.paint(g, drawQueue[i2 + 1], drawQueue[i2 + 2]);
            }
         }
      }
      for (int i2 = 0; i2 < deferredCount; i2 += 3) {
         GameObject obj = Game.findObject(deferredQueue[i2]);
         if (obj != null) {
            obj.paint(g, deferredQueue[i2 + 1], deferredQueue[i2 + 2]);
         }
      }
      // Each triple is (pool index, x, y), and the index increments are evaluated left to right.
      while (i < pendingCount) {
         Projectile.pool[pendingSprites[i++]].render(g, pendingSprites[i++], pendingSprites[i++]);
      }
   }

   /**
    * Draws an object tile part by part. Each part's entry picks an (image, frame) pair in
    * objectImageFrames, and the part is painted with its transform at its offset from the tile's
    * corner. Anchor 20 is TOP | LEFT.
    */
   private void drawTileImages(Graphics g, int x, int y, int objId) {
      int partCount = tileSubImages[objId].length >> 2;
      for (int j = 0; j < partCount; j++) {
         int idx = j << 2;
         byte entry = tileSubImages[objId][idx++];
         byte transform = tileSubImages[objId][idx++];
         byte dx = tileSubImages[objId][idx++];
         byte dy = tileSubImages[objId][idx++];
         int sub = entry << 1;
         byte imageIndex = objectImageFrames[sub++];
         byte frame = objectImageFrames[sub];
         tileImages[imageIndex].paintFrame(g, frame, x + dx, y + dy, 20, transform);
      }
   }

   /**
    * Reads map mapNum from map.bin in one forward pass: map section, base tile set section, object
    * tile set section, animation section. Each section begins with a count byte and count + 1
    * offsets. The code skips to its entry, reads it and skips the rest of the section. If any read
    * fails, it prints the exception and returns null.
    */
   public static TileMap loadMap(int mapNum) {
      TileMap tileMap;
      try {
         // Bitset of the animation ids used by both tile sets, 64 per long; e.g. id 70 sets bit 6
         // of word 1.
         long[] loaded = new long[Game.animationCount / 64 + 1];
         DataInputStream in = Game.openStream("map.bin");
         // This first table is read only to move past it.
         int[] offsets = new int[in.readByte() + 1];
         for (int i = 0; i < offsets.length; i++) {
            offsets[i] = in.readInt();
         }
         int[] mapOffsets = new int[in.readByte() + 1];
         for (int i = 0; i < mapOffsets.length; i++) {
            mapOffsets[i] = in.readInt();
         }
         // The skip counts from the end of the offset table, so offsets are relative to the
         // section body.
         in.skip(mapOffsets[mapNum]);
         tileMap = new TileMap();
         tileMap.mapWidth = (short) (in.readByte() & 255);
         tileMap.mapHeight = (short) (in.readByte() & 255);
         tileMap.tileWidth = in.readByte();
         tileMap.tileHeight = in.readByte();
         tileMap.pixelWidth = (short) (tileMap.mapWidth * tileMap.tileWidth);
         tileMap.pixelHeight = (short) (tileMap.mapHeight * tileMap.tileHeight);
         tileMap.baseTileSet = in.readByte();
         tileMap.objectTileSet = in.readByte();
         tileMap.layerBase = new byte[tileMap.mapWidth * tileMap.mapHeight];
         in.readFully(tileMap.layerBase);
         tileMap.layerObjects = new byte[tileMap.mapWidth * tileMap.mapHeight];
         in.readFully(tileMap.layerObjects);
         tileMap.layerFlags = new byte[tileMap.mapWidth * tileMap.mapHeight];
         in.readFully(tileMap.layerFlags);
         tileMap.layerOverlay = new byte[tileMap.layerFlags.length];
         // Moves to the end of the map section when the record fills its slot, e.g. offsets 0,
         // 100, 250, 400 and map 1: skip 100, read 150 bytes, skip 400 - 250 = 150.
         in.skip(mapOffsets[mapOffsets.length - 1] - mapOffsets[mapNum + 1]);
         int n = in.readByte() & 255;
         offsets = new int[n + 1];
         for (int i = 0; i < offsets.length; i++) {
            offsets[i] = in.readInt();
         }
         in.skip(offsets[tileMap.baseTileSet]);
         tileMap.animCount = in.readByte();
         tileMap.animIds = new short[tileMap.animCount];
         tileMap.animFrames = new short[tileMap.animCount][];
         for (int i = 0; i < tileMap.animCount; i++) {
            tileMap.animIds[i] = in.readShort();
            // Flag the id so its animation is parsed at the end.
            loaded[tileMap.animIds[i] / 64] |= 1L << tileMap.animIds[i] % 64;
         }
         for (int i = 0; i < tileMap.animCount; i++) {
            short count = in.readShort();
            tileMap.animFrames[i] = new short[count];
            for (int j = 0; j < count; j++) {
               tileMap.animFrames[i][j] = in.readShort();
            }
         }
         // Counts are pair counts, so the arrays hold twice as many bytes.
         tileMap.baseImageFrames = new byte[(in.readByte() & 255) << 1];
         in.readFully(tileMap.baseImageFrames);
         tileMap.baseTiles = new byte[(in.readByte() & 255) << 1];
         in.readFully(tileMap.baseTiles);
         // Skip the rest of the base tile set section.
         in.skip(offsets[offsets.length - 1] - offsets[tileMap.baseTileSet + 1]);
         byte m = in.readByte();
         offsets = new int[m + 1];
         for (int i = 0; i < offsets.length; i++) {
            offsets[i] = in.readInt();
         }
         in.skip(offsets[tileMap.objectTileSet]);
         tileMap.altAnimCount = in.readByte();
         tileMap.animIdsAlt = new short[tileMap.altAnimCount];
         tileMap.animFramesAlt = new short[tileMap.altAnimCount][];
         for (int i = 0; i < tileMap.altAnimCount; i++) {
            tileMap.animIdsAlt[i] = in.readShort();
            loaded[tileMap.animIdsAlt[i] / 64] |= 1L << tileMap.animIdsAlt[i] % 64;
         }
         for (int i = 0; i < tileMap.altAnimCount; i++) {
            short count = in.readShort();
            tileMap.animFramesAlt[i] = new short[count];
            for (int j = 0; j < count; j++) {
               tileMap.animFramesAlt[i][j] = in.readShort();
            }
         }
         tileMap.objectImageFrames = new byte[in.readByte() << 1];
         in.readFully(tileMap.objectImageFrames);
         // Object tiles: a part count each, then four bytes per part.
         byte objectCount = in.readByte();
         tileMap.tileSubImages = new byte[objectCount][];
         for (int i = 0; i < objectCount; i++) {
            byte partCount = in.readByte();
            tileMap.tileSubImages[i] = new byte[partCount << 2];
            in.readFully(tileMap.tileSubImages[i]);
         }
         in.skip(offsets[offsets.length - 1] - offsets[tileMap.objectTileSet + 1]);
         // The animation section lists Game.animationCount + 1 offsets, and each entry's size is
         // the difference of neighbours.
         offsets = new int[Game.animationCount + 1];
         for (int i = 0; i < offsets.length; i++) {
            offsets[i] = in.readInt();
         }
         for (int i = 0; i < Game.animationCount; i++) {
            // Only flagged animations are parsed into tileImages; the others are skipped by size,
            // and their slots keep their old contents.
            if ((loaded[i / 64] & 1L << i % 64) != 0L) {
               tileImages[i] = Animation.read(in);
            } else {
               in.skip(offsets[i + 1] - offsets[i]);
            }
         }
         in.close();
         // Size the screen window and buffer now that the tile sizes are known.
         tileMap.resetView();
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
      return tileMap;
   }

   /**
    * Counts tiles per screen as ceil(screen / tile) + 1 to cover a partial tile at each edge, e.g.
    * 16-pixel tiles give 16 across and 21 down. Also makes the next render repaint the whole
    * buffer.
    */
   private void resetView() {
      tilesPerScreenX = (byte) (240 / tileWidth);
      tilesPerScreenY = (byte) (320 / tileHeight);
      if (240 % tileWidth != 0) {
         tilesPerScreenX++;
      }
      if (320 % tileHeight != 0) {
         tilesPerScreenY++;
      }
      tilesPerScreenX++;
      tilesPerScreenY++;
      needsRedraw = true;
      ensureBuffer();
   }

   public int getLayerAtPixel(byte layer, int x, int y) {
      // Converts pixels to a row-major tile index with no bounds check, so coordinates must lie
      // inside the map.
      return getLayerByIndex(layer, y / tileHeight * mapWidth + x / tileWidth);
   }

   public int getLayerByIndex(byte layer, int idx) {
      // Layer 0 reads unsigned (0 to 255), layers 1 to 3 signed, and an unknown layer number gives
      // -1.
      switch (layer) {
         case 0:
            return layerBase[idx] & 255;
         case 1:
            return layerObjects[idx];
         case 2:
            return layerFlags[idx];
         case 3:
            return layerOverlay[idx];
         default:
            return -1;
      }
   }

   /**
    * Returns the tile index written, as a short.
    */
   public short setLayerAtPixel(byte layer, int x, int y, byte v) {
      int idx = y / tileHeight * mapWidth + x / tileWidth;
      setLayerByIndex(layer, v, idx);
      return (short) idx;
   }

   public short setLayerAtTile(byte layer, int tx, int ty, byte v) {
      int idx = ty * mapWidth + tx;
      setLayerByIndex(layer, v, idx);
      return (short) idx;
   }

   private void setLayerByIndex(byte layer, byte v, int idx) {
      switch (layer) {
         case 0:
            layerBase[idx] = v;
            break;
         case 1:
            layerObjects[idx] = v;
            break;
         case 2:
            layerFlags[idx] = v;
            break;
         case 3:
            layerOverlay[idx] = v;
      }
   }

   /**
    * Points outside the layer arrays count as solid. Otherwise a tile is solid if its flag is 1
    * and never solid if its object is -1. Sprite groups -2 to -122 are solid when full (five
    * members) or when any member's data[4] is neither 0 nor 100. Any other object value, such as a
    * plain object tile, is solid.
    */
   public boolean isSolidAt(int x, int y) {
      int idx = y / tileHeight * mapWidth + x / tileWidth;
      if (idx >= 0 && idx < layerBase.length) {
         if (layerFlags[idx] == 1) {
            return true;
         } else {
            byte objId;
            if ((objId = layerObjects[idx]) == -1) {
               return false;
            } else if (objId <= -2 && -123 < objId) {
               int gi = -objId - 2;
               if (tileSpriteCounts[gi] == 5) {
                  return true;
               } else {
                  GameObject obj = null;
                  for (int i = 0; i < tileSpriteCounts[gi]; i++) {
                     short spriteIdx = tileSpriteIds[gi * 5 + i];
                     if (spriteIdx < 120) {
                        obj = Game.objects[spriteIdx];
                     } else {
                        obj = Game.objects[spriteIdx - 120];
                     }

                     // A missing member ends the check as not solid, even if later members would
                     // block.
                     if (obj == null) {
                        return false;
                     }

                     if (obj.data[4] != 0 && obj.data[4] != 100) {
                        return true;
                     }
                  }

                  return false;
               }
            } else {
               return true;
            }
         }
      } else {
         return true;
      }
   }

   /**
    * Drops the layer and tile set arrays, so later queries or renders on this map fail; statics
    * such as the buffer and tileImages stay.
    */
   public void releaseLayers() {
      layerBase = null;
      layerObjects = null;
      layerFlags = null;
      layerOverlay = null;
      animIds = null;
      animFrames = null;
      baseImageFrames = null;
      baseTiles = null;
      animIdsAlt = null;
      animFramesAlt = null;
      objectImageFrames = null;
      tileSubImages = null;
   }

   public void render(Graphics g, int cx, int cy) {
      cameraX = cx;
      cameraY = cy;
      tileOriginY = cy / tileHeight;
      tileOriginX = cx / tileWidth;
      tileEndY = tileOriginY + tilesPerScreenY;
      tileEndX = tileOriginX + tilesPerScreenX;
      // A negative remainder shifts the first tile partly off screen, e.g. cx 37 with 16-pixel
      // tiles gives tile column 2 and offsetX -5.
      offsetY = -(cy % tileHeight);
      offsetX = -(cx % tileWidth);
      // Screen edges in buffer coordinates. The buffer wraps, so an end smaller than its start
      // means the view crosses the buffer edge.
      int startX = cx % bufferWidth;
      int startY = cy % bufferHeight;
      int endX = (cx + 240) % bufferWidth;
      int endY = (cy + 320) % bufferHeight;
      // Full repaint happens only right after resetView; otherwise the buffer follows the camera
      // only through separate updateView calls.
      if (needsRedraw) {
         updateView(cx, cy, needsRedraw);
         needsRedraw = !needsRedraw;
      }

      // Up to four blits cover the wrap cases. E.g. buffer width 256 and cx 100 give start 100 and
      // end 84, so buffer columns 100-255 fill screen x 0-155 and columns 0-83 fill x 156-239.
      if (endX > startX) {
         if (endY > startY) {
            drawBufferPart(g, startX, startY, 240, 320, 0, 0);
         } else {
            drawBufferPart(g, startX, startY, 240, 320 - endY, 0, 0);
            drawBufferPart(g, startX, 0, 240, endY, 0, 320 - endY);
         }
      } else if (endY > startY) {
         drawBufferPart(g, startX, startY, 240 - endX, 320, 0, 0);
         drawBufferPart(g, 0, startY, endX, 320, 240 - endX, 0);
      } else {
         drawBufferPart(g, startX, startY, 240 - endX, 320 - endY, 0, 0);
         drawBufferPart(g, startX, 0, 240 - endX, endY, 0, 320 - endY);
         drawBufferPart(g, 0, startY, endX, 320 - endY, 240 - endX, 0);
         drawBufferPart(g, 0, 0, endX, endY, 240 - endX, 320 - endY);
      }

      // Fills cover the base layer only; drawTiles runs after them, so sprites and projectiles
      // still show.
      if (GameObject.blackout) {
         g.setColor(0);
         g.setClip(0, 0, 240, 320);
         g.fillRect(0, 0, 240, 320);
      }

      // Red and white flashes cover only even frames, giving a blink.
      if (GameObject.flashRed && Game.frameCounter % 2 == 0) {
         g.setColor(16711680);
         g.setClip(0, 0, 240, 320);
         g.fillRect(0, 0, 240, 320);
      }

      if (GameObject.flashWhite && Game.frameCounter % 2 == 0) {
         g.setColor(16777215);
         g.setClip(0, 0, 240, 320);
         g.fillRect(0, 0, 240, 320);
      }

      drawTiles(g);
   }

   /**
    * Does nothing while rendering is disabled, and reallocates only when the size changes. The
    * buffer keeps a spare tile margin rounded to whole tiles: 16-pixel tiles give 256 x 352, and
    * 24-pixel tiles give 264 x 360.
    */
   private void ensureBuffer() {
      if (Game.isRenderDisabled()) {
         return;
      }

      int newWidth;
      if (240 % tileWidth == 0) {
         newWidth = 240 + tileWidth;
      } else {
         newWidth = 240 / tileWidth + 2;
         newWidth *= tileWidth;
      }

      int newHeight;
      if (320 % tileHeight == 0) {
         newHeight = 320 + 2 * tileHeight;
      } else {
         newHeight = 320 / tileHeight + 2;
         newHeight *= tileHeight;
      }

      if (newWidth != bufferWidth || newHeight != bufferHeight) {
         bufferWidth = newWidth;
         bufferHeight = newHeight;
         buffer = Image.createImage(bufferWidth, bufferHeight);
         bufferGraphics = buffer.getGraphics();
         bufferGraphics.setColor(0);
         bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
      }
   }

   /**
    * Blackens the whole buffer; ensureBuffer must have created it first.
    */
   public void clearBuffer() {
      bufferGraphics = buffer.getGraphics();
      bufferGraphics.setColor(0);
      bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
   }

   /**
    * Repaints into the buffer only tiles that entered the window since the last call, or the whole
    * window when force is true.
    */
   public void updateView(int cx, int cy, boolean force) {
      int sx = cx / tileWidth;
      // ex rounds the screen width up to whole tiles; ey adds one row for a partial tile.
      int ex = sx + (240 + tileWidth - 1) / tileWidth;
      int sy = cy / tileHeight;
      int ey = sy + 320 / tileHeight + 1;
      if (force) {
         redrawRegion(sx, sy, ex, ey);
         lastTileX = sx;
         lastTileY = sy;
         lastTileEndX = ex;
         lastTileEndY = ey;
      }

      int start;
      int end;
      // Moving right paints from just past the old end column to the new end, and moving left from
      // the new start to just before the old start. E.g. 16-pixel tiles with cx 0 then 20: window
      // 0-15 becomes 1-16, so only column 16 is painted, over the new rows.
      if (lastTileX != sx || lastTileEndX != ex) {
         if (lastTileX < sx) {
            start = lastTileEndX + 1;
            end = ex;
         } else {
            start = sx;
            end = lastTileX - 1;
         }

         redrawRegion(start, sy, end, ey);
         lastTileX = sx;
         lastTileEndX = ex;
      }

      // Rows work the same way, over the new columns.
      if (lastTileY != sy || lastTileEndY != ey) {
         if (lastTileY < sy) {
            start = lastTileEndY + 1;
            end = ey;
         } else {
            start = sy;
            end = lastTileY - 1;
         }

         redrawRegion(sx, start, ex, end);
         lastTileY = sy;
         lastTileEndY = ey;
      }
   }

   /**
    * Clamps the inclusive tile range to the map and paints each base tile at its position modulo
    * the buffer size, so new tiles overwrite ones that scrolled out.
    */
   private void redrawRegion(int sx, int sy, int ex, int ey) {
      if (Game.isRedrawDisabled()) {
         return;
      }

      if (sx < 0) {
         sx = 0;
      }

      if (sy < 0) {
         sy = 0;
      }

      if (ex >= mapWidth) {
         ex = mapWidth - 1;
      }

      if (ey >= mapHeight) {
         ey = mapHeight - 1;
      }

      int y = sy * tileHeight % bufferHeight;

      for (int i = sy; i <= ey; i++) {
         int ix = sx * tileWidth % bufferWidth;

         for (int j = sx; j <= ex; j++) {
            int tid;
            // 255 marks an empty base cell; it is skipped and leaves whatever the buffer held.
            if ((tid = layerBase[mapWidth * i + j] & 255) != 255) {
               // Tile tid reads (entry, transform) at baseTiles[2 * tid], then entry selects
               // (image, frame) at baseImageFrames[2 * entry]; e.g. tid 3 reads bytes 6 and 7.
               int s = baseTiles[tid << 1] & 255;
               int flip = baseTiles[(tid << 1) + 1] & 255;
               s <<= 1;
               int img = baseImageFrames[s++] & 255;
               int frame = baseImageFrames[s] & 255;
               tileImages[img].paintFrame(bufferGraphics, frame, ix, y, 20, flip);
            }

            ix += tileWidth;
            // Wraps inside the buffer by subtraction rather than a modulo per tile.
            if (ix >= bufferWidth) {
               ix -= bufferWidth;
            }
         }

         y += tileHeight;
         if (y >= bufferHeight) {
            y -= bufferHeight;
         }
      }
   }

   /**
    * Draws the buffer shifted so (srcX, srcY) lands at (destX, destY), clipped to a w x h area
    * there, then restores the full-screen clip.
    */
   private void drawBufferPart(Graphics g, int srcX, int srcY, int w, int h, int destX, int destY) {
      g.setClip(destX, destY, w, h);
      g.drawImage(buffer, destX - srcX, destY - srcY, 20);
      g.setClip(0, 0, 240, 320);
   }

   public int getPixelWidth() {
      // Reports width 0 while rendering is disabled; getPixelHeight has no such check.
      if (Game.isRenderDisabled()) {
         return 0;
      }

      return pixelWidth;
   }

   public int getPixelHeight() {
      return pixelHeight;
   }

   public int getTileWidth() {
      return tileWidth;
   }

   public int getTileHeight() {
      return tileHeight;
   }

   public TileMap() {
   }
}
