package net.lantavik.android.preference;

/** View IDs used by SliderPreference and its dialog layout. */
public final class SliderIds {
    public static final int slider_preference_layout = 0x7f040001;
    /**
     * Looked up in onCreateDialogView. It has to equal the seek bar's id in the dialog layout.
     */
    public static final int slider_preference_seekbar = 0x7f040002;
}
