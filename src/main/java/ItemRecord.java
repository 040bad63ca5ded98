/**
 * Describes one consumable, loaded by index from the GameTables text, stat and effect rows, with a
 * count that Inventory uses for stacking.
 */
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

	/**
	 * This is declared before stats because field initializers run in order, and stats is sized
	 * from it.
	 */
	public int statCount=12;
	public int[] stats=new int[statCount];


	public void loadIndex(int index){
		id=index;
		name=GameTables.consumableText[index][0];
		info=GameTables.consumableText[index][1];
		extra=GameTables.consumableText[index][2];

		icon=GameTables.consumableStats[index][0];
		price=GameTables.consumableStats[index][1];
		range=GameTables.consumableStats[index][2];
		slot=GameTables.consumableStats[index][3];
		armor=GameTables.consumableStats[index][4];
		health=GameTables.consumableStats[index][5];
		level=GameTables.consumableStats[index][6];
		rarity=GameTables.consumableStats[index][7];
		int i;
		for (i=0;i<statCount;i++){
			// Each consumableEffects row must hold at least statCount (12) values.
			stats[i]=GameTables.consumableEffects[index][i];
		}
		count=1;
	}

	public ItemRecord(int index){
		loadIndex(index);
	}
}
