public final class GameTables {

	public static String[][] textTable;

	public static short[][] mapTableA;

	public static short[][] mapTableC;

	public static short[][] mapTableD;

	public static short[][] mapTableE;

	public static String[][] nameTable;

}
