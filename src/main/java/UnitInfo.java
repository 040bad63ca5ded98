/**
 * Holds one item's data copied from row index of GameTables: three strings from itemText, numbers
 * from itemStats columns 0 to 4 and 8, and the first valueCount (12) itemEffects entries. load can
 * be called again to reuse the object for another item; each call resets active to false and level
 * to 1.
 */
public class UnitInfo {

    public int index;
    public String name;
    public String info;
    public String extra;
    public int icon, price, levelReq;
    public int damage, slot, armor;
    public int level;
    public static int valueCount = 12;
    public int[] values = new int[valueCount];
    public boolean active;

    public UnitInfo(int index) {
        load(index);
    }

    public void load(int index) {
        this.index = index;
        this.name = GameTables.itemText[index][0];
        this.info = GameTables.itemText[index][1];
        this.extra = GameTables.itemText[index][2];
        this.icon = GameTables.itemStats[index][0];
        this.price = GameTables.itemStats[index][1];
        this.levelReq = GameTables.itemStats[index][2];
        this.damage = GameTables.itemStats[index][4];
        this.slot = GameTables.itemStats[index][3];
        this.armor = GameTables.itemStats[index][8];
        for (int i = 0; i < valueCount; i++) {
            this.values[i] = GameTables.itemEffects[index][i];
        }
        active = false;
        this.level = 1;
    }

}
