import java.io.DataInputStream;

public final class TestDataLoader {

    public static short version;
    private static short[] secondaryPatches;
    private static short[] mainPatches;

    public static boolean load() {
        try {
            final DataInputStream stream = new DataInputStream(Game.class.getResourceAsStream("/bin/unitTest.bin"));
            TestDataLoader.version = stream.readShort();
            final short count1 = stream.readShort();
            if (count1 > 0) {
                TestDataLoader.mainPatches = new short[count1 * 2];
                for (int i = 0; i < TestDataLoader.mainPatches.length; ++i) {
                    TestDataLoader.mainPatches[i] = stream.readShort();
                }
            }

            final short count2 = stream.readShort();
            if (count2 > 0) {
                TestDataLoader.secondaryPatches = new short[count2 * 2];
                for (int i = 0; i < TestDataLoader.secondaryPatches.length; ++i) {
                    TestDataLoader.secondaryPatches[i] = stream.readShort();
                }
            }
            stream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void applyPatches(final short[] array1, final short[] array2) {
        if (TestDataLoader.mainPatches != null) {
            for (int i = 0; i < TestDataLoader.mainPatches.length; i += 2) {
                array1[TestDataLoader.mainPatches[i]] = TestDataLoader.mainPatches[i + 1];
            }
        }

        if (TestDataLoader.secondaryPatches != null) {
            for (int i = 0; i < TestDataLoader.secondaryPatches.length; i += 2) {
                array2[TestDataLoader.secondaryPatches[i]] = TestDataLoader.secondaryPatches[i + 1];
            }
        }
    }
}
