package com.cyvivik.feedget.customfont;

public final class R {
    public static final class styleable {
        public static final int[] CustomFont = new int[]{2130772017};

        /**
         * <p>This symbol is the offset where the {@link com.cyvivik.feedget.customfont.R.attr#font}
         * attribute's value can be found in the {@link #CustomFont} array.
         *
         * @attr name com.cyvivik.feedget.customfont:font
         */
        public static final int CustomFont_font = 0;
    };

    public static final class attr {
        /**
         * @attr name com.cyvivik.feedget.customfont:font
         */
        public static final int font = 2130772017;
    }
}
