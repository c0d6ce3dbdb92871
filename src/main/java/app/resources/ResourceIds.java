/*
 * Groups integer resource identifiers into nested holder classes by resource type, with each field
 * name ending in the hex digits of its own value. StyleableIds adds int arrays of attribute ids,
 * each followed by index constants that give every entry's position in its array, so code reading
 * styled attributes can index the array directly. No class here can be instantiated, and every
 * member is static.
 */
package app.resources;

/**
 * Resource identifiers grouped by resource type.
 */
public final class ResourceIds {
    /**
     * The private constructor keeps the outer holder from being instantiated; each nested class
     * repeats the same pattern.
     */
    private ResourceIds() {}

    /**
     * Attribute ids; several of them also appear as entries in the StyleableIds arrays, for
     * example 0x7f0400f8, 0x7f0400f9 and 0x7f0400fa inside STYLEABLE_7F0400EF.
     */
    public static final class AttrIds {
        public static final int ATTR_7F040029 = 0x7f040029;
        public static final int ATTR_7F0400EF = 0x7f0400ef;
        public static final int ATTR_7F0400F1 = 0x7f0400f1;
        public static final int ATTR_7F0400F2 = 0x7f0400f2;
        public static final int ATTR_7F0400F3 = 0x7f0400f3;
        public static final int ATTR_7F0400F4 = 0x7f0400f4;
        public static final int ATTR_7F0400F5 = 0x7f0400f5;
        public static final int ATTR_7F0400F6 = 0x7f0400f6;
        public static final int ATTR_7F0400F8 = 0x7f0400f8;
        public static final int ATTR_7F0400F9 = 0x7f0400f9;
        public static final int ATTR_7F0400FA = 0x7f0400fa;
        public static final int ATTR_7F04023A = 0x7f04023a;

        private AttrIds() {}
    }

    /**
     * Color ids follow the same naming rule, so COLOR_7F0600A2 holds 0x7f0600a2.
     */
    public static final class ColorIds {
        public static final int COLOR_7F060092 = 0x7f060092;
        public static final int COLOR_7F060093 = 0x7f060093;
        public static final int COLOR_7F0600A2 = 0x7f0600a2;
        public static final int COLOR_7F0600A4 = 0x7f0600a4;

        private ColorIds() {}
    }

    /**
     * Dimension ids, listed in ascending order and named after their own values like the other
     * groups.
     */
    public static final class DimenIds {
        public static final int DIMEN_7F07005B = 0x7f07005b;
        public static final int DIMEN_7F07005C = 0x7f07005c;
        public static final int DIMEN_7F07005D = 0x7f07005d;
        public static final int DIMEN_7F07005E = 0x7f07005e;
        public static final int DIMEN_7F07005F = 0x7f07005f;
        public static final int DIMEN_7F070060 = 0x7f070060;
        public static final int DIMEN_7F070061 = 0x7f070061;
        public static final int DIMEN_7F0700D5 = 0x7f0700d5;
        public static final int DIMEN_7F0700D6 = 0x7f0700d6;
        public static final int DIMEN_7F0700D7 = 0x7f0700d7;
        public static final int DIMEN_7F0700D8 = 0x7f0700d8;
        public static final int DIMEN_7F0700D9 = 0x7f0700d9;
        public static final int DIMEN_7F0700DA = 0x7f0700da;
        public static final int DIMEN_7F0700DB = 0x7f0700db;
        public static final int DIMEN_7F0700DC = 0x7f0700dc;
        public static final int DIMEN_7F0700DD = 0x7f0700dd;
        public static final int DIMEN_7F0700DE = 0x7f0700de;
        public static final int DIMEN_7F0700DF = 0x7f0700df;
        public static final int DIMEN_7F0700E0 = 0x7f0700e0;
        public static final int DIMEN_7F0700E1 = 0x7f0700e1;
        public static final int DIMEN_7F0700E2 = 0x7f0700e2;
        public static final int DIMEN_7F0700E3 = 0x7f0700e3;

        private DimenIds() {}
    }

    /**
     * Drawable ids: twelve consecutive values from 0x7f0801d2 to 0x7f0801dd.
     */
    public static final class DrawableIds {
        public static final int DRAWABLE_7F0801D2 = 0x7f0801d2;
        public static final int DRAWABLE_7F0801D3 = 0x7f0801d3;
        public static final int DRAWABLE_7F0801D4 = 0x7f0801d4;
        public static final int DRAWABLE_7F0801D5 = 0x7f0801d5;
        public static final int DRAWABLE_7F0801D6 = 0x7f0801d6;
        public static final int DRAWABLE_7F0801D7 = 0x7f0801d7;
        public static final int DRAWABLE_7F0801D8 = 0x7f0801d8;
        public static final int DRAWABLE_7F0801D9 = 0x7f0801d9;
        public static final int DRAWABLE_7F0801DA = 0x7f0801da;
        public static final int DRAWABLE_7F0801DB = 0x7f0801db;
        public static final int DRAWABLE_7F0801DC = 0x7f0801dc;
        public static final int DRAWABLE_7F0801DD = 0x7f0801dd;

        private DrawableIds() {}
    }

    /**
     * View ids. Most are initialized inline and are compile-time constants, while ten are blank
     * finals that get their values in the static block below.
     */
    public static final class ViewIds {
        public static final int VIEW_7F0A002F = 0x7f0a002f;
        public static final int VIEW_7F0A0031 = 0x7f0a0031;
        public static final int VIEW_7F0A0032 = 0x7f0a0032;
        public static final int VIEW_7F0A0039 = 0x7f0a0039;
        public static final int VIEW_7F0A003A = 0x7f0a003a;
        public static final int VIEW_7F0A0047 = 0x7f0a0047;
        public static final int VIEW_7F0A004D = 0x7f0a004d;
        public static final int VIEW_7F0A0068 = 0x7f0a0068;
        public static final int VIEW_7F0A00A2 = 0x7f0a00a2;
        /**
         * This is a blank final, so it is not a compile-time constant. It cannot be used as a
         * switch case label, it is not inlined into other classes, and it must be assigned exactly
         * once in the static block or the class fails to compile.
         */
        public static final int VIEW_7F0A00A6;
        public static final int VIEW_7F0A00AE = 0x7f0a00ae;
        public static final int VIEW_7F0A00AF = 0x7f0a00af;
        public static final int VIEW_7F0A00DB = 0x7f0a00db;
        public static final int VIEW_7F0A00DF = 0x7f0a00df;
        public static final int VIEW_7F0A0100 = 0x7f0a0100;
        public static final int VIEW_7F0A0101 = 0x7f0a0101;
        public static final int VIEW_7F0A013E = 0x7f0a013e;
        public static final int VIEW_7F0A0140 = 0x7f0a0140;
        public static final int VIEW_7F0A0141 = 0x7f0a0141;
        public static final int VIEW_7F0A0142 = 0x7f0a0142;
        public static final int VIEW_7F0A014E;
        public static final int VIEW_7F0A0174 = 0x7f0a0174;
        public static final int VIEW_7F0A0176 = 0x7f0a0176;
        public static final int VIEW_7F0A017E;
        public static final int VIEW_7F0A017F;
        public static final int VIEW_7F0A0180;
        public static final int VIEW_7F0A01BD = 0x7f0a01bd;
        public static final int VIEW_7F0A01BE = 0x7f0a01be;
        public static final int VIEW_7F0A01BF = 0x7f0a01bf;
        public static final int VIEW_7F0A01C2 = 0x7f0a01c2;
        public static final int VIEW_7F0A01C3 = 0x7f0a01c3;
        public static final int VIEW_7F0A01CD = 0x7f0a01cd;
        public static final int VIEW_7F0A01CE = 0x7f0a01ce;
        public static final int VIEW_7F0A01DA;
        public static final int VIEW_7F0A01DB;
        public static final int VIEW_7F0A01DC;
        public static final int VIEW_7F0A01DD;
        public static final int VIEW_7F0A01DE;

        static {
            // Assigns each of the ten blank finals exactly once. Their order here does not matter
            // because no value depends on another, but removing a line leaves its field unassigned
            // and stops compilation.
            VIEW_7F0A01DA = 0x7f0a01da;
            VIEW_7F0A01DB = 0x7f0a01db;
            VIEW_7F0A01DC = 0x7f0a01dc;
            VIEW_7F0A01DD = 0x7f0a01dd;
            VIEW_7F0A01DE = 0x7f0a01de;
            VIEW_7F0A00A6 = 0x7f0a00a6;
            VIEW_7F0A014E = 0x7f0a014e;
            VIEW_7F0A017E = 0x7f0a017e;
            VIEW_7F0A017F = 0x7f0a017f;
            VIEW_7F0A0180 = 0x7f0a0180;
        }

        private ViewIds() {}
    }

    /**
     * A single raw resource id.
     */
    public static final class RawIds {
        public static final int RAW_7F0B000F = 0x7f0b000f;

        private RawIds() {}
    }

    /**
     * Layout ids. Like every group here, only a name and a value are defined, with no lookup or
     * validation.
     */
    public static final class LayoutIds {
        public static final int LAYOUT_7F0D0084 = 0x7f0d0084;
        public static final int LAYOUT_7F0D0085 = 0x7f0d0085;
        public static final int LAYOUT_7F0D008E = 0x7f0d008e;
        public static final int LAYOUT_7F0D008F = 0x7f0d008f;
        public static final int LAYOUT_7F0D0093 = 0x7f0d0093;
        public static final int LAYOUT_7F0D0094 = 0x7f0d0094;

        private LayoutIds() {}
    }

    /**
     * A single anim id.
     */
    public static final class AnimIds {
        public static final int ANIM_7F1100B8 = 0x7f1100b8;

        private AnimIds() {}
    }

    /**
     * Style ids in ascending order by value.
     */
    public static final class StyleIds {
        public static final int STYLE_7F12011D = 0x7f12011d;
        public static final int STYLE_7F12011E = 0x7f12011e;
        public static final int STYLE_7F120120 = 0x7f120120;
        public static final int STYLE_7F120123 = 0x7f120123;
        public static final int STYLE_7F120125 = 0x7f120125;
        public static final int STYLE_7F1201D3 = 0x7f1201d3;
        public static final int STYLE_7F1201D4 = 0x7f1201d4;

        private StyleIds() {}
    }

    /**
     * Attribute id arrays, each followed by the indices of its entries.
     */
    public static final class StyleableIds {
        /**
         * Attribute id array with its entries kept in ascending numeric order; the array's own
         * name repeats its fourth entry, 0x7f040029.
         */
        public static final int[] STYLEABLE_7F040029 = {
            0x010101a5,
            0x0101031f,
            0x01010647,
            0x7f040029,
            0x7f04012d
        };
        /**
         * Each index constant is the position of the named id in the array above. For example,
         * STYLEABLE_7F040029_0101031F = 1 because 0x0101031f is the second entry. Adding or
         * removing an array entry shifts every later position, and these constants must be
         * renumbered to match.
         */
        public static final int STYLEABLE_7F040029_010101A5 = 0;
        public static final int STYLEABLE_7F040029_0101031F = 1;
        public static final int STYLEABLE_7F040029_01010647 = 2;
        public static final int STYLEABLE_7F040029_7F040029 = 3;
        public static final int STYLEABLE_7F040029_7F04012D = 4;
        /**
         * Seven consecutive ids in ascending order, from 0x7f0400f1 to 0x7f0400f7.
         */
        public static final int[] STYLEABLE_7F0400F1 = {
            0x7f0400f1,
            0x7f0400f2,
            0x7f0400f3,
            0x7f0400f4,
            0x7f0400f5,
            0x7f0400f6,
            0x7f0400f7
        };
        /**
         * Here each index equals the last hex digit minus one. So 0x7f0400f3 sits at position 2,
         * and 0x7f0400f7 sits at position 6, the last valid index of a seven-entry array.
         */
        public static final int STYLEABLE_7F0400F1_7F0400F1 = 0;
        public static final int STYLEABLE_7F0400F1_7F0400F2 = 1;
        public static final int STYLEABLE_7F0400F1_7F0400F3 = 2;
        public static final int STYLEABLE_7F0400F1_7F0400F4 = 3;
        public static final int STYLEABLE_7F0400F1_7F0400F5 = 4;
        public static final int STYLEABLE_7F0400F1_7F0400F6 = 5;
        public static final int STYLEABLE_7F0400F1_7F0400F7 = 6;
        /**
         * Ten entries in ascending order. The five smaller 0x0101 ids come first, then the 0x7f04
         * ids, so the array's own name id, 0x7f0400ef, lands at index 5 rather than 0.
         */
        public static final int[] STYLEABLE_7F0400EF = {
            0x01010532,
            0x01010533,
            0x0101053f,
            0x0101056f,
            0x01010570,
            0x7f0400ef,
            0x7f0400f8,
            0x7f0400f9,
            0x7f0400fa,
            0x7f04023a
        };
        /**
         * Indices 0 to 9 follow the array order; index 9 reads 0x7f04023a, the last and largest
         * entry.
         */
        public static final int STYLEABLE_7F0400EF_01010532 = 0;
        public static final int STYLEABLE_7F0400EF_01010533 = 1;
        public static final int STYLEABLE_7F0400EF_0101053F = 2;
        public static final int STYLEABLE_7F0400EF_0101056F = 3;
        public static final int STYLEABLE_7F0400EF_01010570 = 4;
        public static final int STYLEABLE_7F0400EF_7F0400EF = 5;
        public static final int STYLEABLE_7F0400EF_7F0400F8 = 6;
        public static final int STYLEABLE_7F0400EF_7F0400F9 = 7;
        public static final int STYLEABLE_7F0400EF_7F0400FA = 8;
        public static final int STYLEABLE_7F0400EF_7F04023A = 9;
        /**
         * Twelve ascending entries with gaps between them (0x010101a4 is followed by 0x01010201),
         * so an index cannot be worked out from a value and must be taken from the constants
         * below.
         */
        public static final int[] STYLEABLE_0101019D = {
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
        /**
         * Example: STYLEABLE_0101019D_0101020B = 7 because 0x0101020b is the eighth entry, right
         * after 0x01010201 at index 6.
         */
        public static final int STYLEABLE_0101019D_0101019D = 0;
        public static final int STYLEABLE_0101019D_0101019E = 1;
        public static final int STYLEABLE_0101019D_010101A1 = 2;
        public static final int STYLEABLE_0101019D_010101A2 = 3;
        public static final int STYLEABLE_0101019D_010101A3 = 4;
        public static final int STYLEABLE_0101019D_010101A4 = 5;
        public static final int STYLEABLE_0101019D_01010201 = 6;
        public static final int STYLEABLE_0101019D_0101020B = 7;
        public static final int STYLEABLE_0101019D_01010510 = 8;
        public static final int STYLEABLE_0101019D_01010511 = 9;
        public static final int STYLEABLE_0101019D_01010512 = 10;
        public static final int STYLEABLE_0101019D_01010513 = 11;
        /**
         * A two-entry array, so only 0 and 1 are valid indices.
         */
        public static final int[] STYLEABLE_010101A5 = {
            0x010101a5,
            0x01010514
        };
        public static final int STYLEABLE_010101A5_010101A5 = 0;
        public static final int STYLEABLE_010101A5_01010514 = 1;

        /**
         * Private constructor, as in every holder class in this file.
         */
        private StyleableIds() {}
    }
}
