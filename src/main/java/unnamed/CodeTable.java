/*
 * Maps a code string to the index of the first group in a fixed table whose entries contain a
 * number read from a fixed slice of that code. The static initializer fills the table once, and it
 * is only read after that. findGroupIndex parses the slice, scans groups 1 through 31 in order and
 * reports the first hit. It returns -1 when nothing matches or when the slice cannot be read.
 */
package unnamed;

public final class CodeTable {
    /**
     * Row 0 stays null and row 25 is empty, so neither can ever match. Some values appear in more
     * than one row, such as 591 in rows 7 and 8.
     */
    private static short[][] codeGroups;

    static {
        codeGroups = new short[32][];
        codeGroups[1]  = new short[] {100, 112};
        codeGroups[2]  = new short[] {220, 130};
        codeGroups[3]  = new short[] {311, 180};
        codeGroups[4]  = new short[] {351, 701, 352, 353, 354, 355, 356, 357, 358, 359, 350, 349};
        codeGroups[5]  = new short[] {531, 171, 532, 166, 533, 150, 534, 176, 535, 161, 536, 155,
                                      537, 178, 538, 177, 539, 157, 546, 156, 631, 163, 634, 177,
                                      635, 175, 179, 159, 152, 158};
        codeGroups[6]  = new short[] {200, 750, 751, 752, 753, 754, 755, 888, 756, 757, 758, 759,
                                      660, 662, 663, 668, 760, 762, 763, 765, 766, 768, 769};
        codeGroups[7]  = new short[] {771, 591, 772, 773, 774, 775, 776, 777, 778, 779, 770};
        codeGroups[8]  = new short[] {591, 380, 592, 593, 594, 595, 596, 597, 598, 599};
        codeGroups[9]  = new short[] {898, 501};
        codeGroups[10] = new short[] {210, 314};
        codeGroups[11] = new short[] {250, 341, 511, 343, 512, 451, 513, 358, 514, 431, 515, 348,
                                      516, 350, 517, 354, 518, 346, 519, 440, 510, 331, 523, 445,
                                      527, 349};
        codeGroups[12] = new short[] {551, 553, 558};
        codeGroups[13] = new short[] {571, 360, 572, 425, 573, 420, 574, 575, 460, 576, 476, 577,
                                      470, 578, 469, 579, 464, 570, 468, 580, 429};
        codeGroups[14] = new short[] {371, 761, 372, 373, 374, 375, 376, 377, 378, 379, 370, 391,
                                      392, 393, 394, 395, 396, 398};
        codeGroups[15] = new short[] {270, 710, 711, 712, 713, 714, 715, 716, 717, 718, 719, 722, 728};
        codeGroups[16] = new short[] {731, 732, 733, 734, 735, 736, 737, 738, 739, 730, 743, 744, 745, 746};
        codeGroups[17] = new short[] {791, 720};
        codeGroups[18] = new short[] {451, 980, 452, 453, 454, 455, 456, 459};
        codeGroups[19] = new short[] {431, 911, 432, 433, 434, 435, 436, 437, 438, 439};
        codeGroups[20] = new short[] {240, 412, 414, 416, 418, 410, 427, 411, 413, 415, 417, 419,
                                      421, 429};
        codeGroups[21] = new short[] {280, 811};
        codeGroups[22] = new short[] {230, 831};
        codeGroups[23] = new short[] {871, 868};
        codeGroups[24] = new short[] {851, 788};
        codeGroups[25] = new short[0];
        codeGroups[26] = new short[] {471, 969};
        codeGroups[27] = new short[] {776};
        codeGroups[28] = new short[] {931, 879};
        codeGroups[29] = new short[] {951, 796};
        codeGroups[30] = new short[] {290, 841};
        codeGroups[31] = new short[] {471, 950};
    }

    public static int findGroupIndex(String code) {
        // Starting at 1 skips the null row 0, which would otherwise throw a NullPointerException
        // at the first length read.
        int groupIndex = 1;
        int codeValue;
        try {
            // four digits that end three characters before the end of the code
            codeValue = Integer.parseInt(code.substring(code.length() - 7, code.length() - 3));
            // Rows are tried from the lowest index up, so a value listed in several rows resolves
            // to the lowest one; for example, 591 gives 7, not 8.
            for (; groupIndex < 32; groupIndex++) {
                for (int k = 0; k < codeGroups[groupIndex].length; k++) {
                    if (codeValue == codeGroups[groupIndex][k]) {
                        return groupIndex;
                    }
                }
            }
        } catch (Exception e) {
            // A failure is only printed, then falls through to the same -1 result as no match.
            e.printStackTrace();
        }
        return -1;
    }
}
