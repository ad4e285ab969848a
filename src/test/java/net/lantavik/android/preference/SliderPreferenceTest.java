/*
 * Sits in the preference's own package, so it can set the package-visible progress field and call
 * onDialogClosed directly. It covers clamping of the value to 0 to 1, the summary following
 * whichever setter ran last, and a change that the listener refuses.
 */
package net.lantavik.android.preference;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import gr.evrimex.canada.R;
import gr.evrimex.canada.SettingsActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SliderPreferenceTest {

    private SettingsActivity activity;
    private SliderPreference speed;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        speed = (SliderPreference) activity.findPreference("speed");
    }

    @Test
    public void valueStaysWithinZeroAndOne() {
        // 1.5 is clamped to 1 before it is stored.
        speed.setValue(1.5f);
        assertEquals(1f, storedSpeed(), 0f);
        assertEquals("value 1 shows the last entry", "Fast", speed.getSummary().toString());
        // -0.5 is clamped to 0, which maps to the first entry.
        speed.setValue(-0.5f);
        assertEquals(0f, storedSpeed(), 0f);
        assertEquals("Slow", speed.getSummary().toString());
    }

    @Test
    public void summaryFollowsTheLastSetter() {
        speed.setSummary("Custom");
        // A fixed text summary hides the entry for the value until the entries array is set again.
        speed.setValue(0.9f);
        assertEquals("Custom", speed.getSummary().toString());
        speed.setSummary(R.array.speed_entries);
        assertEquals("Fast", speed.getSummary().toString());
        speed.setSummary(R.string.speed_title);
        assertEquals("Speed", speed.getSummary().toString());
    }

    @Test
    public void refusedChangeKeepsTheValue() {
        speed.setOnPreferenceChangeListener((preference, newValue) -> false);
        // 9000 stands for 0.9 on the slider's scale, but the listener refuses it.
        speed.progress = 9000;
        speed.onDialogClosed(true);
        // The value the screen started with stays stored, and the summary is unchanged.
        assertEquals(0.5f, storedSpeed(), 0f);
        assertEquals("Normal", speed.getSummary().toString());
    }

    private float storedSpeed() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getFloat("speed", -1f);
    }
}
