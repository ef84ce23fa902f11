/*
 * Runs MainMenuActivity under Robolectric against AlarmControllerStandIn through the StandIn
 * helper. That helper retrieves an account's setup and makes it current before the activity
 * starts. The tests cover the code prompt on start, menu rows derived from what the controller
 * has, and the options menu with no controller list. They also cover navigation to a tapped screen
 * and an area alarm turned into a notification. Connection work posts back to the main looper, so
 * every wait goes through StandIn.until, which idles that looper between checks.
 */
package hai.SnapLink;

import static hai.SnapLink.StandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.android.internal.view.menu.MenuBuilder;

import hai.SnapLink.Activities.AccountsActivity;
import hai.SnapLink.Activities.BitwisePagesListActivity;
import hai.SnapLink.Activities.CameraListActivity;
import hai.SnapLink.Activities.RoomListActivity;
import hai.SnapLink.Activities.StatusListActivity;
import hai.SnapLink.Controller.Controller;
import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.Enums.enuOmniLink2ConnectionStatus;

import host.AlarmControllerStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest
{
    /**
     * Set only by tests that start a server, which is why stop checks both fields for null.
     */
    private AlarmControllerStandIn standIn;
    private Controller c;

    @After
    public void stop() throws Exception
    {
        if (c != null)
            c.disconnect();
        if (standIn != null)
            standIn.close();
    }

    /**
     * Collects each adapter item's name; a missing adapter gives an empty list rather than
     * failing.
     */
    static List<String> rows(MainMenuActivity menu)
    {
        List<String> names = new ArrayList<>();
        ListAdapter a = menu.getListAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++)
            names.add(((MainMenuItem) a.getItem(i)).getName());
        return names;
    }

    private void enterCode(String code)
    {
        // The prompt is recognised by its title, since other dialogs may be the latest one shown.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Enter code".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(code);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clearing the latest dialog makes the next enterCode wait for a new prompt instead of
        // reusing this one.
        ShadowAlertDialog.reset();
    }

    @Test
    public void connectsAsksForTheCodeAndListsTheMenuWithDisconnectAndRooms() throws Exception
    {
        standIn = StandIn.start("", "");
        c = StandIn.current(standIn, true);
        ActivityController<MainMenuActivity> started = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity menu = started.get();

        // 9999 matches no code, so the connection ends Offline, the list stays empty and the title
        // carries the disconnected suffix.
        enterCode("9999");
        until(() -> c.Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Offline);
        assertEquals(0, rows(menu).size());
        assertTrue(menu.getTitle().toString(), menu.getTitle().toString().endsWith(" Test (Disconnected)"));

        // Pausing and resuming makes the activity connect again and ask for the code once more.
        started.pause().resume();
        enterCode("1234");
        until(() -> rows(menu).size() > 0);
        // Security, Audio and Access appear for a controller without IsLumina that has an audio
        // type and access readers; the Lumina case below shows each dropping or changing.
        assertEquals(List.of("Status", "Control", "Security", "Buttons", "Temperatures", "Remote Control", "Cameras",
                "Audio", "Events", "User Settings", "Access"), rows(menu));
        assertTrue(menu.getTitle().toString(), menu.getTitle().toString().endsWith(" Test  "));

        // Each started intent is recorded by the shadow and read back in order by
        // getNextStartedActivity.
        shadowOf(menu).clickMenuItem(R.id.rooms);
        assertEquals(RoomListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        shadowOf(menu).clickMenuItem(R.id.disconnect);
        assertEquals(AccountsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        until(() -> c.Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Offline);

        // A stored code is used without asking: the menu fills after connecting.
        until(() -> rows(menu).isEmpty());
        // Because the list was first seen empty, the later non-empty check can only pass after a
        // refill that used the stored code.
        c.Code = 1;
        started.pause().resume();
        until(() -> rows(menu).size() > 0);
    }

    @Test
    public void withNoControllerListTheOptionsOfferNeitherDisconnectNorRooms()
    {
        // With no controller list the activity goes straight to AccountsActivity, yet its options
        // menu must still build.
        ApplicationClass.ControllerList = null;
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        assertEquals(AccountsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // A concrete Menu lets onCreateOptionsMenu and onPrepareOptionsMenu be called directly and
        // their results inspected.
        Menu options = new MenuBuilder(menu);
        menu.onCreateOptionsMenu(options);
        menu.onPrepareOptionsMenu(options);
        assertFalse(options.findItem(R.id.disconnect).isEnabled());
        assertFalse(options.findItem(R.id.rooms).isVisible());
    }

    @Test
    public void theMenuListsWhatTheControllerHasAndOpensTheTappedScreen() throws Exception
    {
        standIn = StandIn.start("", "");
        // No code required, so the menu fills without a prompt.
        c = StandIn.current(standIn, false);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        until(() -> rows(menu).size() > 0);
        // The retrieved setup brings two Remote Control pages (row 5) and cameras (row 6).
        menu.getListView().performItemClick(null, 5, 0);
        assertEquals(BitwisePagesListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.getListView().performItemClick(null, 6, 0);
        assertEquals(CameraListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // A connected controller fills the menu at once; these follow what it has.
        c.IsLumina = true;
        c.AudioType = hai.SnapLink.Controller.Enums.enuAudioTypes.Invalid;
        c.AccessReaders.clear();
        MainMenuActivity lumina = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        assertEquals(List.of("Status", "Control", "Mode", "Buttons", "Temperatures", "Remote Control", "Cameras",
                "Events", "User Settings"), rows(lumina));

        lumina.getListView().performItemClick(null, 0, 0);
        assertEquals(StatusListActivity.class.getName(), shadowOf(lumina).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAlarmFromTheControllerBecomesANotification() throws Exception
    {
        // Area 2's line gains alarms=1. The Away command on area 2 makes the server push that
        // area's status, which carries the alarm to the app.
        standIn = StandIn.start("area 2 mode=0 enabled=1 Garage", "area 2 mode=0 alarms=1 enabled=1 Garage");
        c = StandIn.current(standIn, false);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        until(() -> rows(menu).size() > 0);

        c.Connection.Command(null, enuCommand.SecurityAway_Away, 1, 2);
        NotificationManager nm = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(nm).getAllNotifications().size() > 0);
        // 1234 is the id the alarm notification is expected under.
        Notification alarm = shadowOf(nm).getNotification(1234);
        assertEquals("Burglary", shadowOf(alarm).getContentText());
        // Runs any work still queued on the main looper before stop disconnects.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
