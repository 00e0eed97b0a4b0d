package app.resources;

/**
 * Each array's order is fixed, and the index constants name positions in it. Moving or inserting
 * an entry shifts every later index, so the matching constants must change with it.
 */
public final class AttrIds {
    // Indices into themeAttrs.
    public static final int slot0 = 0;
    public static final int slot1 = 1;
    public static final int slot2 = 2;
    public static final int slot3 = 3;
    public static final int slot4 = 4;
    public static final int slot5 = 5;

    // Indices into sizeAttrs.
    public static final int modeFirst = 0;
    public static final int modeSecond = 1;

    // Indices into paddingAttrs.
    public static final int kindZero = 0;
    public static final int kindOne = 1;
    public static final int kindTwo = 2;
    public static final int kindThree = 3;

    /**
     * backgroundAttrs holds the same six values in the same order, so slot0 to slot5 read the same
     * entry in either array. Change both together.
     */
    public static final int[] themeAttrs = new int[] {
            0x0101011c,
            0x01010194,
            0x01010195,
            0x01010196,
            0x0101030c,
            0x0101030d
    };

    public static final int[] sizeAttrs = new int[] {
            0x010100d0,
            0x01010199
    };

    /**
     * The first value here is also sizeAttrs[1] and minWidthAttrs[0]. Indices belong to one array,
     * so use kindZero here and modeSecond there.
     */
    public static final int[] paddingAttrs = new int[] {
            0x01010199,
            0x01010449,
            0x0101044a,
            0x0101044b
    };

    public static final int[] colorAttrs = new int[] {
            0x010101a5,
            0x0101031f,
            0x7f04002f
    };

    public static final int[] layoutAttrs = new int[] {
            0x7f0400ee,
            0x7f0400ef,
            0x7f0400f0,
            0x7f0400f1,
            0x7f0400f2,
            0x7f0400f3,
            0x7f0400f4
    };

    public static final int[] fontAttrs = new int[] {
            0x01010532,
            0x01010533,
            0x0101053f,
            0x0101056f,
            0x01010570,
            0x7f0400ec,
            0x7f0400f5,
            0x7f0400f6,
            0x7f0400f7,
            0x7f04023e
    };

    public static final int[] gestureAttrs = new int[] {
            0x0101019d,
            0x0101019e,
            0x010101a1,
            0x010101a2,
            0x010101a3,
            0x010101a4,
            0x01010201,
            0x0101020b,
            0x01010510,
            0x01010511,
            0x01010512,
            0x01010513
    };

    public static final int[] tintAttrs = new int[] {
            0x010101a5,
            0x01010514
    };

    public static final int[] backgroundAttrs = new int[] {
            0x0101011c,
            0x01010194,
            0x01010195,
            0x01010196,
            0x0101030c,
            0x0101030d
    };

    public static final int[] minWidthAttrs = new int[] {
            0x01010199
    };
}
