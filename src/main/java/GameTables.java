public final class GameTables {

	public static String[][] itemText;

	public static short[][] itemStats;

	public static short[][] itemExtraIds;

	public static short[][] consumableIds;

	public static short[][] consumableStats;

	public static String[][] consumableText;

}
