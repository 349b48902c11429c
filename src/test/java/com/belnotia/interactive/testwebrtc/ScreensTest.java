/*
 * Drives four screens through Robolectric and checks where each one goes next. The launcher picks
 * the terms or the list from the firstrun flag in the KurioConnect preferences. The terms move on
 * only once their box is ticked, and the parent setup needs a name and saves the chosen avatar.
 * SearchChildFragment keeps a repeating alarm scheduled only while it is attached. Screens are
 * opened with Host.open, and nextScreen reads the activity each one started.
 */
package com.belnotia.interactive.testwebrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs 1, 2, 3 and 15: the launcher, the terms, the parent setup and the child search polling. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The assertions read and write this file directly, so they rely on the screens using the same
     * name and mode.
     */
    private final SharedPreferences preferences =
            RuntimeEnvironment.getApplication().getSharedPreferences("KurioConnect", Context.MODE_PRIVATE);

    /**
     * Robolectric removes the started intent it returns, so a second call sees only later starts;
     * null means nothing was started.
     */
    private static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void launcherOpensTheTermsOnFirstRunElseTheList() {
        // No firstrun value is stored yet, so this launch counts as the first run.
        Activity splash = Host.open(SplashActivity.class, new Intent());
        assertEquals(TermeOfUseActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());

        // commit writes synchronously, so the second splash already reads firstrun as false.
        preferences.edit().putBoolean("firstrun", false).commit();
        assertEquals(ListChild.class.getName(), nextScreen(Host.open(SplashActivity.class, new Intent())));
    }

    @Test
    public void termsNeedTheBoxTicked() {
        TermeOfUseActivity terms = Host.open(TermeOfUseActivity.class, new Intent());
        CheckBox box = terms.findViewById(R.id.cbIHR);

        // Pressing Next unticked must set an error on the box and start nothing.
        terms.findViewById(R.id.ibTOUNext).performClick();
        assertNotNull(box.getError());
        assertNull(nextScreen(terms));

        box.setChecked(true);
        terms.findViewById(R.id.ibTOUNext).performClick();
        assertEquals(NewParentActivity.class.getName(), nextScreen(terms));
        assertTrue(terms.isFinishing());
    }

    @Test
    public void parentSetupNeedsANameAndSavesTheWrappedAvatar() {
        NewParentActivity setup = Host.open(NewParentActivity.class, new Intent());
        EditText name = setup.findViewById(R.id.etNameParent);
        ViewPager avatars = setup.findViewById(R.id.vpAvatar);

        // An empty name puts the must_have_name text on the field as its error and keeps the
        // screen open.
        setup.findViewById(R.id.ibNPNext).performClick();
        assertEquals(setup.getString(R.string.must_have_name), name.getError().toString());
        assertNull(nextScreen(setup));

        // The pager is expected to start at item 0 and to wrap in both directions. With 5 avatars,
        // Previous goes 0 to 4, Next goes 4 to 0, and the last Previous leaves 4, which is the
        // value saved.
        setup.findViewById(R.id.ivAvatarPrevious).performClick();
        assertEquals(Avatar.getSize() - 1, avatars.getCurrentItem());
        setup.findViewById(R.id.ivAvatarNext).performClick();
        assertEquals(0, avatars.getCurrentItem());
        setup.findViewById(R.id.ivAvatarPrevious).performClick();

        name.setText("Dad");
        setup.findViewById(R.id.ibNPNext).performClick();
        assertEquals(ListChild.class.getName(), nextScreen(setup));
        assertEquals("Dad", preferences.getString("parentName", null));
        // The stored avatar is the pager's final position, size minus 1, not the initial 0.
        assertEquals(Avatar.getSize() - 1, preferences.getInt("parentAvatar", -1));
        assertFalse(preferences.getBoolean("firstrun", true));
    }

    @Test
    public void childSearchPollsWhileAttached() throws Exception {
        // The empty list also starts PairingActivity, but this test checks only services and
        // alarms.
        ListChild list = Host.open(ListChild.class, new Intent());
        SearchChildFragment search = new SearchChildFragment();
        search.setChildpairing("child-uid");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) list.getSystemService(Context.ALARM_SERVICE));

        // commitNow attaches the fragment synchronously, so its alarm is already scheduled when
        // the next line reads it.
        list.getSupportFragmentManager().beginTransaction().add(android.R.id.content, search).commitNow();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(1000, scheduled.get(0).getIntervalMs());
        // The alarm's PendingIntent holds the poll intent with the action and the uid given
        // through setChildpairing.
        Intent poll = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals("ACTION_WHO_IS_CHILD", poll.getAction());
        assertEquals("child-uid", poll.getStringExtra("EXTRA_ANDROID_ID"));
        // Clearing the services already started means the next two reads see only the starts
        // caused by the two sends below.
        shadowOf(list).clearStartedServices();
        // Sending the same PendingIntent twice must start the service twice, so it stays usable
        // after its first use.
        scheduled.get(0).operation.send();
        scheduled.get(0).operation.send();
        assertEquals("ACTION_WHO_IS_CHILD", shadowOf(list).getNextStartedService().getAction());
        assertEquals("ACTION_WHO_IS_CHILD", shadowOf(list).getNextStartedService().getAction());

        // Removing the fragment must cancel the alarm, so none is left scheduled.
        list.getSupportFragmentManager().beginTransaction().remove(search).commitNow();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
