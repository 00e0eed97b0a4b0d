/*
 * Holds fixed int arrays and named index constants that pick positions within them. Each index
 * constant belongs only to the array its prefix names. The indices for the
 * AnimatedStateListDrawable arrays run from 0 to that array's length minus one, so reordering an
 * array's values requires renumbering its constants. Some values occur in several arrays at
 * different positions.
 */
package app.resources;

public final class AttrIds {
    // Indices into AnimatedStateListDrawableCompat.
    public static final int AnimatedStateListDrawableCompat_android_dither = 0;
    public static final int AnimatedStateListDrawableCompat_android_visible = 1;
    public static final int AnimatedStateListDrawableCompat_android_variablePadding = 2;
    public static final int AnimatedStateListDrawableCompat_android_constantSize = 3;
    public static final int AnimatedStateListDrawableCompat_android_enterFadeDuration = 4;
    /**
     * Index 5 is the last slot of the six-entry array, so adding a seventh value would need a new
     * constant at 6.
     */
    public static final int AnimatedStateListDrawableCompat_android_exitFadeDuration = 5;

    // Indices into AnimatedStateListDrawableItem.
    public static final int AnimatedStateListDrawableItem_android_id = 0;
    /**
     * These two indices cover both entries of the two-value item array.
     */
    public static final int AnimatedStateListDrawableItem_android_drawable = 1;

    // Indices into AnimatedStateListDrawableTransition.
    public static final int AnimatedStateListDrawableTransition_android_drawable = 0;
    public static final int AnimatedStateListDrawableTransition_android_toId = 1;
    public static final int AnimatedStateListDrawableTransition_android_fromId = 2;
    /**
     * Index 3 is the last of four, so the transition array and these constants must stay the same
     * length.
     */
    public static final int AnimatedStateListDrawableTransition_android_reversible = 3;

    /**
     * StateListDrawable holds the same six values in the same order, so the
     * AnimatedStateListDrawableCompat indices read the same entry in either array. Change both
     * together.
     */
    public static final int[] AnimatedStateListDrawableCompat = new int[] {
            0x0101011c,
            0x01010194,
            0x01010195,
            0x01010196,
            0x0101030c,
            0x0101030d
    };

    public static final int[] AnimatedStateListDrawableItem = new int[] {
            0x010100d0,
            0x01010199
    };

    /**
     * The first value here is also AnimatedStateListDrawableItem[1] and StateListDrawableItem[0].
     * Indices belong to one array, so use AnimatedStateListDrawableTransition_android_drawable here
     * and AnimatedStateListDrawableItem_android_drawable there.
     */
    public static final int[] AnimatedStateListDrawableTransition = new int[] {
            0x01010199,
            0x01010449,
            0x0101044a,
            0x0101044b
    };

    /**
     * Its first value equals GradientColorItem[0], so both arrays read that value at index 0.
     */
    public static final int[] ColorStateListItem = new int[] {
            0x010101a5,
            0x0101031f,
            0x7f04002f
    };

    /**
     * No index constants name these seven values here, so callers address them by raw position.
     */
    public static final int[] FontFamily = new int[] {
            0x7f0400ee,
            0x7f0400ef,
            0x7f0400f0,
            0x7f0400f1,
            0x7f0400f2,
            0x7f0400f3,
            0x7f0400f4
    };

    /**
     * The ten values are five 0x0101 entries followed by five 0x7f04 entries.
     */
    public static final int[] FontFamilyFont = new int[] {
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

    /**
     * Twelve entries, valid indices 0 to 11.
     */
    public static final int[] GradientColor = new int[] {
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

    public static final int[] GradientColorItem = new int[] {
            0x010101a5,
            0x01010514
    };

    /**
     * For example, AnimatedStateListDrawableCompat_android_enterFadeDuration, which is 4, reads
     * 0x0101030c here as well.
     */
    public static final int[] StateListDrawable = new int[] {
            0x0101011c,
            0x01010194,
            0x01010195,
            0x01010196,
            0x0101030c,
            0x0101030d
    };

    /**
     * With one entry, the only valid index is 0. Any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] StateListDrawableItem = new int[] {
            0x01010199
    };
}
