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
        this.nameKey = GameTables.textTable[index][0];
        this.descKey = GameTables.textTable[index][1];
        this.iconKey = GameTables.textTable[index][2];
        this.cost = GameTables.mapTableA[index][0];
        this.speed = GameTables.mapTableA[index][1];
        this.range = GameTables.mapTableA[index][2];
        this.damage = GameTables.mapTableA[index][4];
        this.reloadTime = GameTables.mapTableA[index][3];
        this.armor = GameTables.mapTableA[index][8];
        for (int i = 0; i < valueCount; i++) {
            this.values[i] = GameTables.mapTableC[index][i];
        }
        active = false;
        this.level = 1;
    }

}
