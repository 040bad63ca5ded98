public class ItemRecord {
	public int id;
	public String name;
	public String info;
	public String extra;

	public int icon;
	public int price;
	public int range;
	public int slot;
	public int armor;
	public int health;
	public int level;
	public int rarity;
	public int count;

	public int statCount=12;
	public int[] stats=new int[statCount];


	public void loadIndex(int index){
		id=index;
		name=GameTables.buffText[index][0];
		info=GameTables.buffText[index][1];
		extra=GameTables.buffText[index][2];

		icon=GameTables.buffStats[index][0];
		price=GameTables.buffStats[index][1];
		range=GameTables.buffStats[index][2];
		slot=GameTables.buffStats[index][3];
		armor=GameTables.buffStats[index][4];
		health=GameTables.buffStats[index][5];
		level=GameTables.buffStats[index][6];
		rarity=GameTables.buffStats[index][7];
		int i;
		for (i=0;i<statCount;i++){
			stats[i]=GameTables.buffIds[index][i];
		}
		count=1;
	}

	public ItemRecord(int index){
		loadIndex(index);
	}
}
