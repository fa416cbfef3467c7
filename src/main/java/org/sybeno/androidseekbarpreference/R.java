package org.sybeno.androidseekbarpreference;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int displayDividerValue = 0x7f030071;

        public static final int format = 0x7f0300a5;

        public static final int maxValue = 0x7f0300d3;

        public static final int minValue = 0x7f0300d7;

        public static final int previewfontsizedefault = 0x7f0300fe;

        public static final int stepValue = 0x7f030129;
    }

    public static final class id {
        private id() {}

        public static final int SeekBarPreferencePreview = 0x7f080007;

        public static final int SeekBarPreferenceSeekBar = 0x7f080008;

        public static final int SeekBarPreferenceSummary = 0x7f080009;

        public static final int SeekBarPreferenceTitle = 0x7f08000a;

        public static final int SeekBarPreferenceValue = 0x7f08000b;

        public static final int SeekBarPreferenceContent = 0x7f080006;

        public static final int layout_seekpreview = 0x7f0800e3;
    }

    public static final class layout {
        private layout() {}

        public static final int seekbar_preference = 0x7f0a0095;
    }

    public static final class string {
        private string() {}

        public static final int define_AndroidSeekBarPreference = 0x7f0d004e;
        public static final int library_AndroidSeekBarPreference_author =
            0x7f0d007c;
        public static final int library_AndroidSeekBarPreference_authorWebsite =
            0x7f0d007d;
        public static final int library_AndroidSeekBarPreference_isOpenSource =
            0x7f0d007e;
        public static final int library_AndroidSeekBarPreference_libraryDescription =
            0x7f0d007f;
        public static final int library_AndroidSeekBarPreference_libraryName =
            0x7f0d0080;
        public static final int library_AndroidSeekBarPreference_libraryVersion =
            0x7f0d0081;
        public static final int library_AndroidSeekBarPreference_libraryWebsite =
            0x7f0d0082;
        public static final int library_AndroidSeekBarPreference_licenseId =
            0x7f0d0083;
        public static final int library_AndroidSeekBarPreference_repositoryLink =
            0x7f0d0084;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] SeekBarPreference = {
            0x010100f2, 0x01010136, 0x010101ed, 0x7f030022,
            0x7f030071, 0x7f0300a5, 0x7f0300d3, 0x7f0300d6,
            0x7f0300d7, 0x7f0300fe, 0x7f03010e, 0x7f03011a,
            0x7f030129};
        public static final int SeekBarPreference_adjustable = 3;

        public static final int SeekBarPreference_android_defaultValue = 2;

        public static final int SeekBarPreference_android_layout = 0;

        public static final int SeekBarPreference_android_max = 1;

        public static final int SeekBarPreference_displayDividerValue = 4;

        public static final int SeekBarPreference_format = 5;

        public static final int SeekBarPreference_maxValue = 6;

        public static final int SeekBarPreference_min = 7;

        public static final int SeekBarPreference_minValue = 8;

        public static final int SeekBarPreference_previewfontsizedefault = 9;

        public static final int SeekBarPreference_seekBarIncrement = 10;

        public static final int SeekBarPreference_showSeekBarValue = 11;

        public static final int SeekBarPreference_stepValue = 12;
    }
}
