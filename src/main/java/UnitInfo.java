public class UnitInfo {

    public int index;
    public String nameKey;
    public String descKey;
    public String iconKey;
    public int cost, speed, range;
    public int damage, reloadTime, armor;
    public int level;
    public static int valueCount = 12;
    public int[] values = new int[valueCount];
    public boolean active;

    public UnitInfo(int index) {
        load(index);
    }

    public void load(int index) {
        this.index = index;
        this.nameKey = GameTables.itemText[index][0];
        this.descKey = GameTables.itemText[index][1];
        this.iconKey = GameTables.itemText[index][2];
        this.cost = GameTables.itemStats[index][0];
        this.speed = GameTables.itemStats[index][1];
        this.range = GameTables.itemStats[index][2];
        this.damage = GameTables.itemStats[index][4];
        this.reloadTime = GameTables.itemStats[index][3];
        this.armor = GameTables.itemStats[index][8];
        for (int i = 0; i < valueCount; i++) {
            this.values[i] = GameTables.itemExtraIds[index][i];
        }
        active = false;
        this.level = 1;
    }

}
