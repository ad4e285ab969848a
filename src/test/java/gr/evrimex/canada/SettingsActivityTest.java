/*
 * Opens the settings screen and works the speed preference as a user would. It clicks the list
 * row, presses arrow keys on the dialog's slider, then confirms or cancels. It checks the stored
 * float and the summary after each step.
 */
package gr.evrimex.canada;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity activity;

    @Test
    public void theSliderSetsTheSpeed() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        DialogPreference speed = (DialogPreference) activity.findPreference("speed");
        assertEquals("Normal", speed.getSummary().toString());
        assertEquals(R.layout.slider_preference_dialog, speed.getDialogLayoutResource());

        SeekBar seekBar = openSpeed(speed);
        // If progress 5000 stands for 0.5, the range is 10000. A press is then 500, so eight
        // presses reach 9000, which is stored as 0.9.
        assertEquals(5000, seekBar.getProgress());
        move(seekBar, 8);
        close(speed, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0.9f, storedSpeed(), 0f);
        assertEquals("Fast", speed.getSummary().toString());

        // Eight presses left are cancelled, so the value stored earlier stays.
        move(openSpeed(speed), -8);
        close(speed, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0.9f, storedSpeed(), 0f);
    }

    private SeekBar openSpeed(DialogPreference speed) {
        ListView list = activity.getListView();
        // Clicks row 0, so the speed preference must be the first item on the screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Runs the queued main-thread work, so the dialog exists before getDialog is called.
        shadowOf(Looper.getMainLooper()).idle();
        return speed.getDialog().findViewById(R.id.slider_preference_seekbar);
    }

    /** Presses an arrow key as a user does, right for more; each press moves the slider a twentieth of its range. */
    private static void move(SeekBar seekBar, int presses) {
        int key = presses > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
        for (int i = 0; i < Math.abs(presses); i++)
            seekBar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    private static void close(DialogPreference speed, int button) {
        ((AlertDialog) speed.getDialog()).getButton(button).performClick();
        // Lets the dismissal and its close handling run before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private float storedSpeed() {
        // The default of -1 lies outside every valid value, so a missing key cannot pass as a
        // stored speed.
        return PreferenceManager.getDefaultSharedPreferences(activity).getFloat("speed", -1f);
    }
}
