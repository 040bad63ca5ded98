/*
 * Reads the packed game table resource into static arrays. A count byte and that many plus one
 * offset ints come first. Eight sections follow and are parsed strictly in file order, since each
 * reader continues where the previous one stopped. The header must come first, because its slot
 * count sizes the stage slot table. Item and consumable tables are then shared with GameTables; a
 * read error is printed and stops loading, leaving later tables unassigned.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class GameData
{
  public static int nameCount;
  /**
   * Size of texts, and also the second dimension of stageSlots.
   */
  public static int slotCount;
  public static int regionCount;
  public static int headerValue;
  public static String[] texts;
  public static String[] labels;
  public static String[] names;
  public static String[] regionNames;
  /**
   * Four shorts per region, in file order.
   */
  public static short[][] regionBounds;
  public static String[][] skillText;
  public static short[][] skillStats;
  /**
   * Upgrade chains built from skillStats[i][2]; each row lists a root skill followed by the skills
   * it links to.
   */
  public static short[][] skillChains;
  /**
   * Paired lists: each count read yields two shorts.
   */
  public static short[][] skillEffectIds;
  public static short[][] skillTargetIds;
  public static short[][] skillFilterIds;
  public static String[][] itemText;
  public static short[][] itemStats;
  public static short[][] itemIds;
  public static short[][] itemEffects;
  public static String[][] consumableText;
  public static short[][] consumableStats;
  public static short[][] consumableEffects;
  public static short[][] consumableExtraIds;
  public static String[][] statusText;
  public static short[][] statusStats;
  public static short[][] statusLists;
  public static String[][] stageText;
  public static short[][] stageStats;
  /**
   * Per stage, slotCount rows of four shorts; rows the file does not supply stay 0.
   */
  public static short[][][] stageSlots;
  public static short[][] stageCounts;
  public static short[][] stageLists;
  public static short[][] stageSpriteIds;
  public static String[][] shopText;
  public static short[][] shopStats;
  public static short[][] shopSkillIds;
  public static short[][] shopEquipIds;
  public static short[][] shopItemIds;
  public static String[][] mapText;
  public static short[][] mapStats;
  public static short[][] mapListA;
  public static short[][] mapListB;

  /**
   * Calling it again rereads the file and replaces the tables.
   */
  public static void loadGameData()
  {
    // Sampled before loading so the printed difference reflects the tables' memory use.
    long freeMemory = Runtime.getRuntime().freeMemory();
    DataInputStream dis = null;

    try {
      dis = new DataInputStream(GameData.class.getResourceAsStream("/bin/gameData.bin"));
      // A signed count byte, then count + 1 ints; reading them moves the stream to the first
      // section.
      int[] offsets = new int[dis.readByte() + 1];
      for (int i = 0; i < offsets.length; i++) {
        offsets[i] = dis.readInt();
      }
     
      readHeaderTables(dis);
      readSkillTables(dis);
      readItemTables(dis);
      readConsumableTables(dis);
      readStatusTables(dis);
      readStageTables(dis);
      readShopTables(dis);
      readMapTables(dis);

      // Reached only when every section was read.
      GameTables.itemText = itemText;
      GameTables.itemStats = itemStats;
      GameTables.itemEffects = itemEffects;
      GameTables.consumableText = consumableText;
      GameTables.consumableStats = consumableStats;
      GameTables.consumableEffects = consumableEffects;

      dis.close();
      dis = null;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      dis = null;
    }
    System.out.println("GameData Mem :" + ((freeMemory - Runtime.getRuntime().freeMemory()) / 1024L) + "k");
  }

  /**
   * A signed count byte, then that many shorts; a count byte above 127 reads as negative, and the
   * allocation throws.
   */
  private static short[] readShortList(DataInputStream dis) throws IOException {
    byte count = dis.readByte();
    short[] values = new short[count];
    for (int i = 0; i < count; i++) {
      values[i] = dis.readShort();
    }
    return values;
  }

  /**
   * The count byte gives pairs, so 3 reads six shorts.
   */
  private static short[] readPairedShorts(DataInputStream dis)
    throws IOException
  {
    int count = dis.readByte() * 2;
    short[] values = new short[count];
    for (int i = 0; i < count; i++) {
      values[i] = dis.readShort();
    }
    return values;
  }

  /**
   * Same format as readShortList: a count byte, then shorts.
   */
  private static short[] readShortSequence(DataInputStream dis) throws IOException {
    byte count = dis.readByte();
    short[] values = new short[count];
    for (int i = 0; i < count; i++) {
      values[i] = dis.readShort();
    }
    return values;
  }

  /**
   * Reads a byte value, then the slot texts, labels, names and regions, each list prefixed by a
   * count byte; a region is a name followed by four shorts.
   */
  private static void readHeaderTables(DataInputStream dis) throws IOException {
    headerValue = dis.readByte();
    slotCount = dis.readByte();
    texts = new String[slotCount];
    for (int i = 0; i < slotCount; i++) {
      texts[i] = dis.readUTF();
    }
    labels = new String[dis.readByte()];
    for (int i = 0; i < labels.length; i++) {
      labels[i] = dis.readUTF();
    }
    nameCount = dis.readByte();
    names = new String[nameCount];
    for (int i = 0; i < nameCount; i++) {
      names[i] = dis.readUTF();
    }
    regionCount = dis.readByte();
    regionNames = new String[regionCount];
    regionBounds = new short[regionCount][4];
    for (int i = 0; i < regionCount; i++) {
      regionNames[i] = dis.readUTF();
      regionBounds[i][0] = dis.readShort();
      regionBounds[i][1] = dis.readShort();
      regionBounds[i][2] = dis.readShort();
      regionBounds[i][3] = dis.readShort();
    }
  }

  /**
   * Each skill record is three strings and twelve shorts. Then come a filter list, a target list
   * and a paired effect list, in that order.
   */
  private static void readSkillTables(DataInputStream dis) throws IOException {
    byte count = dis.readByte();
    skillText = new String[count][3];
    skillStats = new short[count][12];
    skillFilterIds = new short[count][];
    skillEffectIds = new short[count][];
    skillTargetIds = new short[count][];
    Vector ids = new Vector();
    for (int i = 0; i < count; i++) {
      ids.addElement(String.valueOf(i));
      skillText[i][0] = dis.readUTF();
      skillText[i][1] = dis.readUTF();
      skillText[i][2] = dis.readUTF();
      skillStats[i][0] = dis.readShort();
      skillStats[i][1] = dis.readShort();
      skillStats[i][2] = dis.readShort();
      skillStats[i][3] = dis.readShort();
      skillStats[i][4] = dis.readShort();
      skillStats[i][5] = dis.readShort();
      skillStats[i][6] = dis.readShort();
      skillStats[i][7] = dis.readShort();
      skillStats[i][8] = dis.readShort();
      skillStats[i][9] = dis.readShort();
      skillStats[i][10] = dis.readShort();
      skillStats[i][11] = dis.readShort();
      skillFilterIds[i] = readShortSequence(dis);
      skillTargetIds[i] = readShortList(dis);
      skillEffectIds[i] = readPairedShorts(dis);
    }

    // A skill is a chain root unless another skill links to it through entry 2; remaining equals
    // the number of roots only when no skill is linked from two others. E.g. with five skills
    // where 0 links to 1 and 1 to 2, remaining is 3 and the roots are 0, 3 and 4.
    int remaining = count;
    boolean[] isRoot = new boolean[count];
    for (int i = 0; i < count; i++) {
      isRoot[i] = true;
    }
    for (int j = 0; j < count; j++) {
      short parent = skillStats[j][2];
      if (parent != -1) {
        remaining--;
        isRoot[parent] = false;
      }
    }
    skillChains = new short[remaining][];
    int chainIndex = 0;
    for (int k = 0; k < count; k++) {
      if (isRoot[k]) {
        Vector chain = new Vector();
        chain.addElement(String.valueOf(k));
        // Ids are stored as strings so Vector.contains compares by value. Reaching a link already
        // in the chain means a cycle, which is reported and ends that chain.
        for (short link = skillStats[k][2]; link != -1; link = skillStats[link][2]) {
          if (chain.contains(String.valueOf(link))) {
            System.out.println(">>Error! 技能数据编辑错误，升级数据间非单一关联!请修正");
            break;
          }
          chain.addElement(String.valueOf(link));
        }

        skillChains[chainIndex] = new short[chain.size()];
        for (int m = 0; m < chain.size(); m++) {
          skillChains[chainIndex][m] = Short.parseShort((String)chain.elementAt(m));
        }
        chainIndex++;
      }
    }

    // Every skill in a chain takes its first two texts from the chain's root, while the third
    // stays per skill; with chain [0, 1, 2], skills 1 and 2 get skill 0's two texts.
    for (int k = 0; k < skillChains.length; k++) {
      for (int m = 1; m < skillChains[k].length; m++) {
        skillText[skillChains[k][m]][0] = skillText[skillChains[k][0]][0];
        skillText[skillChains[k][m]][1] = skillText[skillChains[k][0]][1];
      }
    }
  }

  /**
   * Each item is three strings, nine shorts, an id list and an effect list.
   */
  private static void readItemTables(DataInputStream dis) throws IOException { byte count = dis.readByte();
    itemText = new String[count][3];
    itemStats = new short[count][9];
    itemIds = new short[count][];
    itemEffects = new short[count][];
    for (int i = 0; i < count; i++) {
      itemText[i][0] = dis.readUTF();
      itemText[i][1] = dis.readUTF();
      itemText[i][2] = dis.readUTF();
      itemStats[i][0] = dis.readShort();
      itemStats[i][1] = dis.readShort();
      itemStats[i][2] = dis.readShort();
      itemStats[i][3] = dis.readShort();
      itemStats[i][4] = dis.readShort();
      itemStats[i][5] = dis.readShort();
      itemStats[i][6] = dis.readShort();
      itemStats[i][7] = dis.readShort();
      itemStats[i][8] = dis.readShort();
      itemIds[i] = readShortSequence(dis);
      itemEffects[i] = readShortList(dis);
    }
  }

  /**
   * Each entry is three strings, eight shorts, an effect list and a paired list.
   */
  private static void readConsumableTables(DataInputStream dis) throws IOException {
    byte count = dis.readByte();
    consumableText = new String[count][3];
    consumableStats = new short[count][8];
    consumableEffects = new short[count][];
    consumableExtraIds = new short[count][];
    for (int i = 0; i < count; i++) {
      consumableText[i][0] = dis.readUTF();
      consumableText[i][1] = dis.readUTF();
      consumableText[i][2] = dis.readUTF();
      consumableStats[i][0] = dis.readShort();
      consumableStats[i][1] = dis.readShort();
      consumableStats[i][2] = dis.readShort();
      consumableStats[i][3] = dis.readShort();
      consumableStats[i][4] = dis.readShort();
      consumableStats[i][5] = dis.readShort();
      consumableStats[i][6] = dis.readShort();
      consumableStats[i][7] = dis.readShort();
      consumableEffects[i] = readShortList(dis);
      consumableExtraIds[i] = readPairedShorts(dis);
    }
  }

  /**
   * Each entry is a name, a short count of stats, then a short count of pairs.
   */
  private static void readStatusTables(DataInputStream dis) throws IOException {
    byte count = dis.readByte();
    statusText = new String[count][2];
    statusStats = new short[count][8];
    statusLists = new short[count][];
    for (int i = 0; i < count; i++) {
      statusText[i][0] = dis.readUTF();
      short statCount = dis.readShort();
      // Replaces the preset eight-entry row with one sized from the count read here, so rows can
      // differ in length.
      statusStats[i] = new short[statCount];
      for (int j = 0; j < statCount; j++) {
        statusStats[i][j] = dis.readShort();
      }
      // The count is in pairs: 4 reads eight shorts.
      int listLength = dis.readShort() << 1;
      statusLists[i] = new short[listLength];
      for (int k = 0; k < listLength; k++)
        statusLists[i][k] = dis.readShort();
    }
  }

  /**
   * Each stage is two strings, fifteen shorts, a short row count with four shorts per row, five
   * counts, a paired list and a sprite id list.
   */
  private static void readStageTables(DataInputStream dis) throws IOException {
    byte count = dis.readByte();
    stageText = new String[count][2];
    stageStats = new short[count][15];
    stageSlots = new short[count][slotCount][4];
    stageCounts = new short[count][5];
    stageLists = new short[count][];
    stageSpriteIds = new short[count][];
    for (int i = 0; i < count; i++) {
      stageText[i][0] = dis.readUTF();
      stageText[i][1] = dis.readUTF();
      stageStats[i][0] = dis.readShort();
      stageStats[i][1] = dis.readShort();
      stageStats[i][2] = dis.readShort();
      stageStats[i][3] = dis.readShort();
      stageStats[i][4] = dis.readShort();
      stageStats[i][5] = dis.readShort();
      stageStats[i][6] = dis.readShort();
      stageStats[i][7] = dis.readShort();
      stageStats[i][8] = dis.readShort();
      stageStats[i][9] = dis.readShort();
      stageStats[i][10] = dis.readShort();
      stageStats[i][11] = dis.readShort();
      stageStats[i][12] = dis.readShort();
      stageStats[i][13] = dis.readShort();
      stageStats[i][14] = dis.readShort();
      short slotRows = dis.readShort();
      // slotRows must not exceed slotCount, the row count allocated from the header.
      for (int j = 0; j < slotRows; j++) {
        stageSlots[i][j][0] = dis.readShort();
        stageSlots[i][j][1] = dis.readShort();
        stageSlots[i][j][2] = dis.readShort();
        stageSlots[i][j][3] = dis.readShort();
      }
      stageCounts[i][0] = dis.readShort();
      stageCounts[i][1] = dis.readShort();
      stageCounts[i][2] = dis.readShort();
      stageCounts[i][3] = dis.readShort();
      stageCounts[i][4] = dis.readShort();
      // The count is in pairs, as in the status lists.
      int listLength = dis.readShort() << 1;
      stageLists[i] = new short[listLength];
      for (int k = 0; k < listLength; k++) {
        stageLists[i][k] = dis.readShort();
      }
      stageSpriteIds[i] = readShortSequence(dis);
    }
  }

  /**
   * Each shop is two strings, two shorts and three id lists whose counts are shorts rather than
   * bytes.
   */
  private static void readShopTables(DataInputStream dis) throws IOException {
    byte count = dis.readByte();
    shopText = new String[count][2];
    shopStats = new short[count][2];
    shopSkillIds = new short[count][];
    shopEquipIds = new short[count][];
    shopItemIds = new short[count][];
    for (int i = 0; i < count; i++) {
      shopText[i][0] = dis.readUTF();
      shopText[i][1] = dis.readUTF();
      shopStats[i][0] = dis.readShort();
      shopStats[i][1] = dis.readShort();
      short skillCount = dis.readShort();
      shopSkillIds[i] = new short[skillCount]; short j;
      for (j = 0; j < skillCount; j++)
        shopSkillIds[i][j] = dis.readShort();
      short equipCount = dis.readShort();
      shopEquipIds[i] = new short[equipCount];
      for (j = 0; j < equipCount; j++)
        shopEquipIds[i][j] = dis.readShort();
      short itemCount = dis.readShort();
      shopItemIds[i] = new short[itemCount];
      for (j = 0; j < itemCount; j++)
        shopItemIds[i][j] = dis.readShort();
    }
  }

  /**
   * Each map is two strings, sixteen shorts and two byte-counted lists.
   */
  private static void readMapTables(DataInputStream dis) throws IOException {
    byte count = dis.readByte();
    mapText = new String[count][2];
    mapStats = new short[count][16];
    mapListA = new short[count][];
    mapListB = new short[count][];
    for (int i = 0; i < count; i++) {
      mapText[i][0] = dis.readUTF();
      mapText[i][1] = dis.readUTF();
      mapStats[i][0] = dis.readShort();
      mapStats[i][1] = dis.readShort();
      mapStats[i][2] = dis.readShort();
      mapStats[i][3] = dis.readShort();
      mapStats[i][4] = dis.readShort();
      mapStats[i][5] = dis.readShort();
      mapStats[i][6] = dis.readShort();
      mapStats[i][7] = dis.readShort();
      mapStats[i][8] = dis.readShort();
      mapStats[i][9] = dis.readShort();
      mapStats[i][10] = dis.readShort();
      mapStats[i][11] = dis.readShort();
      mapStats[i][12] = dis.readShort();
      mapStats[i][13] = dis.readShort();
      mapStats[i][14] = dis.readShort();
      mapStats[i][15] = dis.readShort();
      mapListA[i] = readShortSequence(dis);
      mapListB[i] = readShortList(dis);
    }
  }
}
