/*
 * Connects a Controller to an AlarmControllerStandIn through StandIn.current, opens the main menu
 * and waits for its list, then checks what the status, rooms, temperatures and event-log screens
 * show. rows renders each adapter row with getView and joins the chosen TextViews, so the tests
 * compare plain strings. The status test also sends an arming command and waits for the screen to
 * follow. The rooms test shows that a room chosen in RoomListActivity limits what
 * TempsListActivity lists until <All> is chosen.
 */
package hai.SnapLink.Activities;

import static hai.SnapLink.StandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hai.SnapLink.MainMenuActivity;
import hai.SnapLink.R;
import hai.SnapLink.StandIn;
import hai.SnapLink.Controller.Controller;
import hai.SnapLink.Controller.Enums.enuCommand;

import host.AlarmControllerStandIn;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The status, rooms and event-log screens, opened from the connected main menu. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest
{
    /**
     * Set up afresh in connect before each test and torn down in stop after it.
     */
    private AlarmControllerStandIn standIn;
    private Controller c;
    private MainMenuActivity menu;

    @Before
    public void connect() throws Exception
    {
        // Area 2 unused: the status screen lists areas by number, not by count.
        standIn = StandIn.start("area 2 mode=0 enabled=1", "area 3 mode=0 enabled=1");
        c = StandIn.current(standIn, false);
        menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // The screens are opened only after the main menu's adapter holds at least one row.
        until(() -> menu.getListAdapter() != null && menu.getListAdapter().getCount() > 0);
    }

    @After
    public void stop() throws Exception
    {
        c.disconnect();
        standIn.close();
    }

    /** Each row's texts, as the screen's adapter draws them. */
    static List<String> rows(ListActivity screen, int... ids)
    {
        List<String> texts = new ArrayList<>();
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            // Each row is built with a null convertView, so it is a freshly inflated view rather
            // than a recycled one.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int id : ids)
                text.append(id == ids[0] ? "" : " | ").append(((TextView) row.findViewById(id)).getText());
            texts.add(text.toString());
        }
        return texts;
    }

    @Test
    public void statusShowsTimeSunTroublesAndAreasAndFollowsNotifications()
    {
        StatusListActivity status = Robolectric.buildActivity(StatusListActivity.class).setup().get();
        // Waits until both the controller's date and at least one trouble have arrived after
        // connecting.
        until(() -> c.CurrentDate != null && c.Troubles.size() > 0);
        // Only the time of day matters here, so the year, month and day are arbitrary; each time
        // is formatted SHORT in the default locale to match the screen.
        String sunrise = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(100, 0, 1, 6, 30));
        String sunset = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(100, 0, 1, 19, 45));
        List<String> rows = rows(status, R.id.toptext, R.id.TextStatus);
        // The date row's value changes from run to run, so only its label is checked.
        assertTrue(rows.get(0), rows.get(0).startsWith("Date | "));
        // subList(1, 6) excludes its end, so it covers rows 1 to 5.
        assertEquals(List.of("Sunrise | " + sunrise, "Sunset | " + sunset, "Troubles | AC power failure",
                "House | Disarmed", "Garage | Disarmed"), rows.subList(1, 6));

        // Arms area 3 Away through the connection, and row 5, Garage, is then polled until it
        // reads Away.
        c.Connection.Command(null, enuCommand.SecurityAway_Away, 1, 3);
        until(() -> rows(status, R.id.toptext, R.id.TextStatus).get(5).equals("Garage | Away"));
    }

    @Test
    public void aChosenRoomLimitsTheObjectLists()
    {
        shadowOf(menu).clickMenuItem(R.id.rooms);
        // The same intent is used again below to open the rooms screen a second time.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        RoomListActivity rooms = Robolectric.buildActivity(RoomListActivity.class, intent).setup().get();
        assertEquals(List.of("<All>", "Living Room", "Entry"), rows(rooms, R.id.toptext));

        // Choosing row 1, Living Room, finishes the rooms screen, and a TempsListActivity opened
        // afterwards lists only Hall.
        shadowOf(rooms.getListView()).performItemClick(1);
        assertTrue(rooms.isFinishing());
        TempsListActivity temps = Robolectric.buildActivity(TempsListActivity.class).setup().get();
        assertEquals(List.of("Hall"), rows(temps, R.id.toptext));

        rooms = Robolectric.buildActivity(RoomListActivity.class, intent).setup().get();
        // Row 0, <All>, lifts the limit, and the next temperatures screen lists all four entries.
        shadowOf(rooms.getListView()).performItemClick(0);
        temps = Robolectric.buildActivity(TempsListActivity.class).setup().get();
        assertEquals(List.of("Hall", "Upstairs", "Garage Temp", "Cellar Humidity"), rows(temps, R.id.toptext));
    }

    @Test
    public void theEventLogListsTheLastEventsNewestFirst()
    {
        EventLogActivity log = Robolectric.buildActivity(EventLogActivity.class).setup().get();
        // The log fills in after the screen opens, so the test waits for all five entries.
        until(() -> log.getListAdapter().getCount() == 5);
        List<String> rows = rows(log, R.id.TextViewEvent);
        assertEquals(List.of("Master Away House", "Master Disarmed House", "Master Bypass Hall Motion",
                "Zone Front Door Tripped", "Front Gate Locked"), rows);
        // Date months start at 0, so month 2 is March; the newest entry is 14 March at 8:30 in the
        // current year, formatted with a MEDIUM date and a SHORT time in the default locale.
        String first = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(new Date(new Date().getYear(), 2, 14, 8, 30));
        assertEquals(first, rows(log, R.id.TextViewEventDate).get(0));
    }
}
