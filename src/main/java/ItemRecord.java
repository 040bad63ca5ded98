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
		name=GameData.nameTable[index][0];
		info=GameData.nameTable[index][1];
		extra=GameData.nameTable[index][2];

		cost=GameData.mapTableE[index][0];
		power=GameData.mapTableE[index][1];
		range=GameData.mapTableE[index][2];
		damage=GameData.mapTableE[index][3];
		armor=GameData.mapTableE[index][4];
		health=GameData.mapTableE[index][5];
		level=GameData.mapTableE[index][6];
		rarity=GameData.mapTableE[index][7];
		int i;
		for (i=0;i<statCount;i++){
			stats[i]=GameData.mapTableD[index][i];
		}
		count=1;
	}

	public ItemRecord(int index){
		loadIndex(index);
	}
}
