public class ItemRecord {
	public int id;
	public String name;
	public String info;
	public String extra;

	public int cost;
	public int power;
	public int range;
	public int damage;
	public int armor;
	public int health;
	public int level;
	public int rarity;
	public int count;

	public int statCount=12;
	public int[] stats=new int[statCount];


	public void loadIndex(int index){
		id=index;
		name=GameTables.nameTable[index][0];
		info=GameTables.nameTable[index][1];
		extra=GameTables.nameTable[index][2];

		cost=GameTables.mapTableE[index][0];
		power=GameTables.mapTableE[index][1];
		range=GameTables.mapTableE[index][2];
		damage=GameTables.mapTableE[index][3];
		armor=GameTables.mapTableE[index][4];
		health=GameTables.mapTableE[index][5];
		level=GameTables.mapTableE[index][6];
		rarity=GameTables.mapTableE[index][7];
		int i;
		for (i=0;i<statCount;i++){
			stats[i]=GameTables.mapTableD[index][i];
		}
		count=1;
	}

	public ItemRecord(int index){
		loadIndex(index);
	}
}
