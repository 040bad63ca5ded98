public final class GameTables {

	public static String[][] itemText;

	public static short[][] itemStats;

	public static short[][] itemExtraIds;

	public static short[][] buffIds;

	public static short[][] buffStats;

	public static String[][] buffText;

}
