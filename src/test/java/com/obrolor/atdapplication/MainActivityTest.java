/*
 * Starts the launcher screen under Robolectric, clicks each of its two buttons and checks, through
 * the activity's shadow, which activity class each click asked to start.
 */
package com.obrolor.atdapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.obrolor.atdapplication.ui.login.LoginActivity;
import com.obrolor.atdapplication.work.WorkMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the launcher's two buttons open the terminal and the administration.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonsOpenTheTerminalAndTheLogin() {
        // setup() takes the activity through creation to the resumed state, so its layout and
        // buttons exist and respond to clicks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.buttonTerminal).performClick();
        assertEquals(WorkMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so this second read gets the
        // administration button's start and not the terminal's again.
        activity.findViewById(R.id.buttonAdministration).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
