/*
 * Loads optional override tables from /bin/unitTest.bin and writes them over caller-supplied type
 * and flag arrays. The file holds a version short, then a count and that many (index, value) short
 * pairs for types, then the same for flags. load returns false on any exception, including a
 * missing resource. applyPatches uses whatever tables were stored and skips a table that was never
 * read.
 */
import java.io.DataInputStream;

public final class TestDataLoader {

    public static short version;
    private static short[] flagPatches;
    private static short[] typePatches;

    public static boolean load() {
        try {
            final DataInputStream stream = new DataInputStream(Game.class.getResourceAsStream("/bin/unitTest.bin"));
            TestDataLoader.version = stream.readShort();
            final short typeCount = stream.readShort();
            // A count of zero or less keeps the previous table, which stays null if never loaded.
            if (typeCount > 0) {
                TestDataLoader.typePatches = new short[typeCount * 2];
                for (int i = 0; i < TestDataLoader.typePatches.length; ++i) {
                    TestDataLoader.typePatches[i] = stream.readShort();
                }
            }

            final short flagCount = stream.readShort();
            if (flagCount > 0) {
                TestDataLoader.flagPatches = new short[flagCount * 2];
                for (int i = 0; i < TestDataLoader.flagPatches.length; ++i) {
                    TestDataLoader.flagPatches[i] = stream.readShort();
                }
            }
            stream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void applyPatches(final short[] classTypes, final short[] classFlags) {
        if (TestDataLoader.typePatches != null) {
            for (int i = 0; i < TestDataLoader.typePatches.length; i += 2) {
                classTypes[TestDataLoader.typePatches[i]] = TestDataLoader.typePatches[i + 1];
            }
        }

        if (TestDataLoader.flagPatches != null) {
            for (int i = 0; i < TestDataLoader.flagPatches.length; i += 2) {
                classFlags[TestDataLoader.flagPatches[i]] = TestDataLoader.flagPatches[i + 1];
            }
        }
    }
}
