/**
 * Static holders for item and consumable text, stat and effect tables, assigned from outside this
 * class.
 */
public final class GameTables {

	public static String[][] itemText;

	public static short[][] itemStats;

	public static short[][] itemEffects;

	public static short[][] consumableEffects;

	public static short[][] consumableStats;

	public static String[][] consumableText;

}
