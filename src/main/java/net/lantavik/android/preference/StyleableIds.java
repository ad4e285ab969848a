package net.lantavik.android.preference;

/**
 * Used for reading attribute values in SliderPreference constructor.
 */
public final class StyleableIds {
    public static final int[] SliderPreference = new int[] { android.R.attr.summary };
    /**
     * Position of android.R.attr.summary in the SliderPreference array above.
     */
    public static final int SliderPreference_android_summary = 0;
}
