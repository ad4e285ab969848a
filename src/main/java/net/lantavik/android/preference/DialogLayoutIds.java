package net.lantavik.android.preference;

/** Layout resource IDs used by SliderPreference. */
public final class DialogLayoutIds {
    /**
     * Set as the dialog layout in SliderPreference.init. It must name an existing layout.
     */
    public static final int slider_preference_dialog = 0x7f050001;
}
