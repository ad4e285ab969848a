package net.lantavik.android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/** Slider preference that dynamically shows summary text according to its value. */
public class SliderPreference extends DialogPreference {
    protected CharSequence[] entries;
    protected float value;
    protected int progress;

    public SliderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SliderPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setDialogLayoutResource(R.layout.slider_preference_dialog);

        // android:summary is read as a text array for per-position summaries. A plain string
        // summary fails here and stays the normal summary.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SliderPreference);
        try {
            setEntries(a.getTextArray(R.styleable.SliderPreference_android_summary));
        } catch (Exception e) {
            // Summary attribute is not a text array.
        }
        a.recycle();
    }

    public void setValue(float value) {
        // The value is kept in [0, 1]. It is persisted even when unchanged, but listeners are only
        // notified on a real change.
        value = Math.max(0, Math.min(value, 1));

        if (shouldPersist())
            persistFloat(value);

        if (value != this.value) {
            this.value = value;
            notifyChanged();
        }
    }

    /**
     * Sets the summary for this Preference with a CharSequence array that will
     * be displayed depending on the current slider position. Each entry will
     * be distributed equally along the slider range.
     */
    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    @Override
    public CharSequence getSummary() {
        if (entries != null && entries.length > 0) {
            // The range is split evenly. With 3 entries, value 0.5 gives index 1, and value 1.0
            // gives 3, which is clamped to the last index, 2.
            int i = (int) (value * entries.length);
            i = Math.min(i, entries.length - 1);
            return entries[i];
        } else {
            return super.getSummary();
        }
    }

    @Override
    protected View onCreateDialogView() {
        // The slider uses 10000 steps, so value 0.25 becomes progress 2500.
        progress = (int) (value * 10000);
        View view = super.onCreateDialogView();
        final SeekBar seekBar = view.findViewById(R.id.slider_preference_seekbar);
        seekBar.setMax(10000);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar seekBar
                    , int progress, boolean fromUser) {
                // Only user moves are recorded. The initial setProgress does not count as a user
                // move, and progress already holds that value.
                if (fromUser)
                    SliderPreference.this.progress = progress;
            }
        });
        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Progress 2500 maps back to 0.25. On cancel, or if a change listener rejects it, the
        // value stays as it was.
        final float newValue = progress / 10000f;

        if (positiveResult && callChangeListener(newValue))
            setValue(newValue);

        super.onDialogClosed(positiveResult);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getFloat(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the current value is the fallback if nothing has been persisted yet.
        setValue(restoreValue ? getPersistedFloat(value) : (Float) defaultValue);
    }

    @Override
    // Switch to resource array that will be used to fill summary.
    public void setSummary(int id) {
        try {
            setEntries(getContext().getResources().getStringArray(id));
        } catch (Exception e) {
            super.setSummary(id); // When exception is thrown, id is a string.
        }
    }

    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
        // Any call to directly set summary text cancels dynamic updating.
        entries = null;
    }

}
