/*
 * Exercises each control screen from a connected main menu against an AlarmControllerStandIn. The
 * connect method starts it with one data line optionally replaced, retrieves the account's
 * controller, lets the test add to the account, and builds the main menu once its rows appear.
 * Tests move between screens by clicking rows and building each activity from the intent the
 * previous screen started. They find rows by the text the adapter draws and answer dialogs through
 * the Robolectric shadows. Effects are checked on screen, polled with until, and as the int
 * triples standIn records in commands; the After method disconnects and closes what connect set
 * up.
 */
package hai.SnapLink.Activities;

import static hai.SnapLink.StandIn.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seldarel.bitwiselib.TouchActivity;

import hai.SnapLink.Camera;
import hai.SnapLink.Cameras.JpegView;
import hai.SnapLink.Cameras.MjpegView;
import hai.SnapLink.Controller.Controller;
import hai.SnapLink.Controller.Messages.OL2MsgRequestSystemStatus;
import hai.SnapLink.Enums.enuCameraType;
import hai.SnapLink.MainMenuActivity;
import hai.SnapLink.MainMenuItem;
import hai.SnapLink.R;
import hai.SnapLink.StandIn;
import hai.SnapLink.picker;

import host.AlarmControllerStandIn;
import host.CameraStandIn;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The control screens, each opened from the connected main menu and driven against the controller stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ControlScreensTest
{
    /**
     * Set only by connect; stop checks each for null so a test that fails before connecting still
     * tears down.
     */
    private AlarmControllerStandIn standIn;
    private Controller c;
    private MainMenuActivity menu;

    /**
     * The stand-in (one data line replaced, or none), the account's setup retrieved, what else the
     * account holds, and the main menu connected.
     */
    private void connect(String line, String replacement, Consumer<Controller> account) throws Exception
    {
        standIn = StandIn.start(line, replacement);
        c = StandIn.current(standIn, false);
        // The account callback runs before the main menu exists, so cameras or other additions are
        // already there when the menu reads the account.
        account.accept(c);
        menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // The menu fills its list only after the connection answers, so the wait ends once the
        // adapter exists and has a row; before that fromMenuTo would find nothing to click.
        until(() -> menu.getListAdapter() != null && menu.getListAdapter().getCount() > 0);
    }

    private void connect() throws Exception
    {
        connect("", "", account -> {});
    }

    @After
    public void stop() throws Exception
    {
        if (c != null)
            c.disconnect();
        if (standIn != null)
            standIn.close();
    }

    static <T extends Activity> T open(Activity from, Class<T> type)
    {
        // Robolectric's getNextStartedActivity takes the record out as it returns it, so each call
        // consumes one started screen; if no row was clicked the intent is null and the next line
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void fromMenuTo(String label)
    {
        ListView list = menu.getListView();
        // Every row whose name matches is clicked, and a label that matches none clicks nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((MainMenuItem) list.getAdapter().getItem(i)).getName().equals(label))
                shadowOf(list).performItemClick(i);
    }

    private <T extends Activity> T fromMenu(String label, Class<T> type)
    {
        fromMenuTo(label);
        return open(menu, type);
    }

    /** The position of the row named name, as the screen's adapter draws it. */
    static int position(ListActivity screen, String name)
    {
        ListView list = screen.getListView();
        // Rows are matched by the text their adapter view draws in toptext, not by the adapter's
        // items; a name no row draws fails the test with an AssertionError.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (text(list.getAdapter().getView(i, null, list), R.id.toptext).equals(name))
                return i;
        throw new AssertionError("no row " + name);
    }

    static View row(ListActivity screen, String name)
    {
        ListView list = screen.getListView();
        // A fresh view is drawn on each call, so status reads the row as it is now and until can
        // poll it.
        return list.getAdapter().getView(position(screen, name), null, list);
    }

    static String status(ListActivity screen, String name)
    {
        return text(row(screen, name), R.id.TextStatus);
    }

    static void tap(ListActivity screen, String name)
    {
        shadowOf(screen.getListView()).performItemClick(position(screen, name));
    }

    /** Picks an entry of the screen's choice dialog and confirms it. */
    static void choose(int index)
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The item click only marks the choice; the dialog acts on the positive button, and idling
        // the main looper runs what that button posts.
        shadowOf(dialog).clickOnItem(index);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves a seek bar as a finger does and lets go. */
    static void slide(SeekBar bar, int progress)
    {
        bar.setProgress(progress);
        // setProgress alone reports the change with fromUser false, so the listener is called
        // again with true and then told the touch ended, as a drag would report it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private int[] lastCommand()
    {
        List<int[]> sent = standIn.commands;
        // With nothing sent yet, three zeros are returned, so a poll on an index keeps waiting
        // instead of failing.
        return sent.isEmpty() ? new int[3] : sent.get(sent.size() - 1);
    }

    static String text(Activity a, int id)
    {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id)
    {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void unitsSwitchDimAndRunScenesFromTheControlListAndARoomsLoads() throws Exception
    {
        connect();
        ControlListActivity control = fromMenu("Control", ControlListActivity.class);
        assertEquals("Off", status(control, "Porch Light"));
        tap(control, "Porch Light");
        // The choice index selects the action; here 1 turns the light on and 3 sets it to 50%, as
        // the statuses awaited after them show.
        choose(1);
        until(() -> status(control, "Porch Light").equals("On"));
        tap(control, "Porch Light");
        choose(3);
        until(() -> status(control, "Porch Light").equals("50%"));
        // The row's own button switches the unit off without a dialog.
        row(control, "Porch Light").findViewById(R.id.controlButton).performClick();
        until(() -> status(control, "Porch Light").equals("Off"));

        // The dimmer's status follows the bar: 30 shows "30%" and 0 shows "Off".
        slide(row(control, "Hall Dimmer").findViewById(R.id.seekBar1), 30);
        until(() -> status(control, "Hall Dimmer").equals("30%"));
        slide(row(control, "Hall Dimmer").findViewById(R.id.seekBar1), 0);
        until(() -> status(control, "Hall Dimmer").equals("Off"));

        tap(control, "Living Room");
        choose(2);
        // Choice 2 on the room is checked through the controller's unit 9, whose status becomes 2,
        // and through the command that was sent.
        until(() -> c.Units.getObject(9).Status == 2);
        assertArrayEquals(new int[] { 14, 2, 9 }, lastCommand());
        tap(control, "Living Room");
        choose(6);
        // Choice 6 opens the room's loads screen instead of sending a command.
        ControlLoadActivity loads = open(control, ControlLoadActivity.class);
        // On the loads screen, choice 2 shows 25%, 4 shows 75%, 5 shows 100% and 0 shows Off.
        tap(loads, "Floor Lamp");
        choose(2);
        until(() -> status(loads, "Floor Lamp").equals("25%"));
        tap(loads, "Floor Lamp");
        choose(4);
        until(() -> status(loads, "Floor Lamp").equals("75%"));
        tap(loads, "Ceiling");
        choose(5);
        until(() -> status(loads, "Ceiling").equals("100%"));
        tap(loads, "Ceiling");
        choose(0);
        until(() -> status(loads, "Ceiling").equals("Off"));
    }

    private static void enterCode(View button, String code)
    {
        button.performClick();
        // The code prompt is the latest alert dialog, and its content view is the code field.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(code);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private AreaDetailsActivity houseDetails()
    {
        AreasListActivity areas = fromMenu("Security", AreasListActivity.class);
        tap(areas, "House");
        return open(areas, AreaDetailsActivity.class);
    }

    @Test
    public void anAreaArmsInEachModeAndDisarmsAfterItsCodeIsValidated() throws Exception
    {
        connect();
        AreaDetailsActivity details = houseDetails();
        assertEquals("Disarmed", text(details, R.id.securityStatus));
        assertEquals("Police", text(details, R.id.btnPolice));

        // A wrong code is refused: the validation answer ends the wait and nothing is armed.
        int before = standIn.commands.size();
        enterCode(details.findViewById(R.id.btnAway), "9999");
        // The dialog shown while the code is checked is the latest one; it closes when the
        // validation answer arrives.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, standIn.commands.size());
        assertEquals("Disarmed", text(details, R.id.securityStatus));

        // Each pair holds a button and the first number of the command it must send; the loop ends
        // on disarm, so the area is left disarmed.
        int[][] buttons = { { R.id.btnAway, 51 }, { R.id.btnVacay, 52 }, { R.id.btnNight, 50 },
                { R.id.btnNightDelay, 54 }, { R.id.btnDay, 49 }, { R.id.btnDayInstant, 53 }, { R.id.btnDisarm, 48 } };
        String[] shown = { "Away", "Vacation", "Night", "Night Delay", "Day", "Day Instant", "Disarmed" };
        for (int i = 0; i < buttons.length; i++)
        {
            enterCode(details.findViewById(buttons[i][0]), "1234");
            String mode = shown[i];
            // mode is copied to an effectively final local so the lambda can read it.
            until(() -> text(details, R.id.securityStatus).equals(mode));
            // The code number the controller returned for 1234 goes with the command.
            assertArrayEquals(new int[] { buttons[i][1], 1, 1 }, lastCommand());
        }

        // A stored code goes with the command at once, without asking.
        c.Code = 2;
        details.findViewById(R.id.btnAway).performClick();
        until(() -> text(details, R.id.securityStatus).equals("Away"));
        assertArrayEquals(new int[] { 51, 2, 1 }, lastCommand());
        // Cleared so any later code entry asks again.
        c.Code = 0;

        // Offline, the code cannot be checked: the wait ends at once and nothing is sent.
        c.disconnect();
        before = standIn.commands.size();
        enterCode(details.findViewById(R.id.btnAway), "1234");
        // Nothing arrives offline, so idling the looper once is enough to see the wait end, with
        // no until.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, standIn.commands.size());
    }

    @Test
    public void zonesAreBypassedRestoredAndAllRestored() throws Exception
    {
        connect();
        AreaDetailsActivity details = houseDetails();
        details.findViewById(R.id.btnZonesAreas).performClick();
        ZoneListActivity zones = open(details, ZoneListActivity.class);
        assertEquals("Secure", status(zones, "Front Door"));
        tap(zones, "Front Door");
        choose(0);
        until(() -> status(zones, "Front Door").equals("Bypassed"));
        tap(zones, "Back Door");
        choose(0);
        until(() -> status(zones, "Back Door").equals("Bypassed"));
        tap(zones, "Front Door");
        choose(1);
        until(() -> status(zones, "Front Door").equals("Secure"));
        // Choice 2 on any zone restores all of them, so the wait is on Back Door, not on the
        // tapped Hall Motion.
        tap(zones, "Hall Motion");
        choose(2);
        until(() -> status(zones, "Back Door").equals("Secure"));
        assertArrayEquals(new int[] { 6, 254, 1 }, lastCommand());
    }

    @Test
    public void aButtonRunsItsMacroAfterConfirmation() throws Exception
    {
        connect();
        ButtonActivity buttons = fromMenu("Buttons", ButtonActivity.class);
        tap(buttons, "Movie Time");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Run Movie Time?", shadowOf(confirm).getMessage().toString());
        // The macro runs only after the confirmation's positive button, so nothing is sent before
        // this click.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> standIn.commands.size() > 0);
        assertArrayEquals(new int[] { 7, 0, 2 }, lastCommand());
        // The toast repeats the button's name.
        assertEquals("Movie Time", ShadowToast.getTextOfLatestToast());
    }

    /** Waits until what the stand-in has sent so far (replies and notifications, in order) has been taken in. */
    private void settled()
    {
        AtomicBoolean answered = new AtomicBoolean();
        c.Connection.Send(new OL2MsgRequestSystemStatus(c.Connection), (message, data) -> answered.set(true));
        until(answered::get);
    }

    /** The setpoint presses are sent a second after the last one. */
    private static void afterTheDelay()
    {
        // Advancing the main looper's clock by 1000 ms fires the pending send; without it the
        // presses would stay unsent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void thermostatSetpointsModeFanHoldAndAnAuxiliaryLowSetpoint() throws Exception
    {
        connect();
        TempsListActivity temps = fromMenu("Temperatures", TempsListActivity.class);
        tap(temps, "Hall");
        TempDetailsActivity hall = open(temps, TempDetailsActivity.class);
        assertEquals("68°", text(hall, R.id.heatSetpoint));
        // Two presses raise 68° to 70°, but both go out in one command after the delay, so the
        // wait looks for the first command of type 66.
        hall.findViewById(R.id.increaseHeat).performClick();
        hall.findViewById(R.id.increaseHeat).performClick();
        afterTheDelay();
        until(() -> lastCommand()[0] == 66);
        assertArrayEquals(new int[] { 66, 122, 1 }, lastCommand());
        // Its status, pushed back with the old cool setpoint, is in before the cool setpoint changes.
        settled();
        hall.findViewById(R.id.decreaseCool).performClick();
        afterTheDelay();
        until(() -> lastCommand()[0] == 67);
        assertArrayEquals(new int[] { 67, 128, 1 }, lastCommand());
        // After both sends the screen shows 70° heat and 75° cool.
        assertEquals("70°", text(hall, R.id.heatSetpoint));
        assertEquals("75°", text(hall, R.id.coolSetpoint));

        hall.findViewById(R.id.btnCool).performClick();
        // The wait covers both the screen text and the controller's mode code, so the next press
        // starts from the updated object.
        until(() -> text(hall, R.id.modeStatus).equals("Mode: Cool") && c.Thermostats.getObject(1).Mode.getCode() == 2);
        hall.findViewById(R.id.btnFan).performClick();
        until(() -> text(hall, R.id.fanStatus).equals("Fan: Fan On"));
        hall.findViewById(R.id.btnHold).performClick();
        until(() -> text(hall, R.id.holdStatus).equals("Hold: Hold On"));
        // While held, the setpoints stay as they are.
        hall.findViewById(R.id.decreaseHeat).performClick();
        assertEquals("Hold Enabled", ShadowToast.getTextOfLatestToast());
        assertEquals("70°", text(hall, R.id.heatSetpoint));

        // Auxiliary sensors: a temperature's low setpoint steps down, a humidity's up.
        tap(temps, "Garage Temp");
        TempDetailsActivity garage = open(temps, TempDetailsActivity.class);
        // Garage Temp opens the same details screen; its 50° drops to 49°, and the command carries
        // 5 as its third number.
        assertEquals("50°", text(garage, R.id.heatSetpoint));
        garage.findViewById(R.id.decreaseHeat).performClick();
        afterTheDelay();
        until(() -> lastCommand()[0] == 66);
        assertArrayEquals(new int[] { 66, 99, 5 }, lastCommand());
        assertEquals("49°", text(garage, R.id.heatSetpoint));
        tap(temps, "Cellar Humidity");
        TempDetailsActivity cellar = open(temps, TempDetailsActivity.class);
        cellar.findViewById(R.id.increaseHeat).performClick();
        afterTheDelay();
        // The wait is on the third number because the first, 66, already matches the garage
        // command.
        until(() -> lastCommand()[2] == 6);
        assertArrayEquals(new int[] { 66, 81, 6 }, lastCommand());
        // The new level appears only after the update comes back, so it is polled.
        until(() -> text(cellar, R.id.heatSetpoint).equals("33%"));
    }

    @Test
    public void anAudioZoneTakesPowerMuteKeysVolumeAndASourceAndShowsItsLines() throws Exception
    {
        // A Nuvo system: its sources report text lines.
        connect("features=5", "features=1", account -> {});
        AudioZoneListActivity zones = fromMenu("Audio", AudioZoneListActivity.class);
        tap(zones, "Kitchen");
        Intent intent = shadowOf(zones).getNextStartedActivity();
        // The controller is kept so the screen can be paused and resumed around the source list.
        ActivityController<AudioZoneActivity> screen = Robolectric.buildActivity(AudioZoneActivity.class, intent).setup();
        AudioZoneActivity kitchen = screen.get();
        // Advancing the main looper 1000 ms runs the screen's delayed work before the text lines
        // are awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        until(() -> text(kitchen, R.id.TextViewMetaData2).equals("Local News"));
        assertEquals("Morning Show", text(kitchen, R.id.TextViewMetaData1));
        assertEquals("Radio", text(kitchen, R.id.TextViewSource));

        kitchen.findViewById(R.id.ButtonPower).performClick();
        // Power toggles: off shows "Off" in the volume text, and on again brings back 40%.
        until(() -> text(kitchen, R.id.TextViewVolume).equals("Off"));
        kitchen.findViewById(R.id.ButtonPower).performClick();
        until(() -> text(kitchen, R.id.TextViewVolume).equals("40%"));
        kitchen.findViewById(R.id.ButtonMute).performClick();
        until(() -> text(kitchen, R.id.TextViewVolume).equals("Muted"));
        // The second mute press restores sound before the slide, so the volume text can show 60%.
        kitchen.findViewById(R.id.ButtonMute).performClick();
        slide(kitchen.findViewById(R.id.seekVolume), 60);
        until(() -> text(kitchen, R.id.TextViewVolume).equals("60%"));

        int sent = standIn.commands.size();
        // Each of the six presses sends one command; their second numbers are compared in press
        // order.
        for (int id : new int[] { R.id.ButtonPrev, R.id.ButtonPlayPause, R.id.AudioPause, R.id.ButtonNext, R.id.AudioPlus, R.id.AudioMinus })
            kitchen.findViewById(id).performClick();
        until(() -> standIn.commands.size() == sent + 6);
        int[] keys = new int[6];
        for (int i = 0; i < 6; i++)
            keys[i] = standIn.commands.get(sent + i)[1];
        assertArrayEquals(new int[] { 9, 6, 8, 10, 3, 4 }, keys);

        kitchen.findViewById(R.id.ButtonSources).performClick();
        // The zone screen is paused before the source list opens, and the source name is read only
        // after resume.
        screen.pause();
        AudioSourceListActivity sources = open(kitchen, AudioSourceListActivity.class);
        tap(sources, "Music Server");
        // Tapping a source sends the choice and closes the list.
        assertTrue(sources.isFinishing());
        until(() -> lastCommand()[0] == 114);
        assertArrayEquals(new int[] { 114, 2, 1 }, lastCommand());
        screen.resume();
        assertEquals("Music Server", text(kitchen, R.id.TextViewSource));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        until(() -> text(kitchen, R.id.TextViewMetaData1).equals("Playlist Jazz"));
        // The new source reports one line, so the second line is cleared rather than left as
        // "Local News".
        assertEquals("", text(kitchen, R.id.TextViewMetaData2));
        screen.pause();
    }

    /**
     * Eight setting lines with types 2 to 8 replace the one Comfort Temp line; Guest Count (1) and
     * Wake Time (2) come from the data that is not replaced.
     */
    private static final String SETTINGS = "setting 3 type=3 value=124 Comfort Temp\n"
            + "setting 4 type=4 value=100 Dry Level\nsetting 5 type=5 value=3097 Holiday\n"
            + "setting 6 type=2 value=130 Delay\nsetting 7 type=7 value=130 Work Days\nsetting 8 type=8 value=50 Dim Level\n"
            + "setting 9 type=6 value=6646 Porch On\nsetting 10 type=6 value=6902 Porch Off";

    private UserSettingsActivity settings() throws Exception
    {
        connect("setting 3 type=3 value=124 Comfort Temp", SETTINGS, account -> {});
        return fromMenu("User Settings", UserSettingsActivity.class);
    }

    private void type(UserSettingsActivity screen, String name, String value)
    {
        tap(screen, name);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText(value);
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The setting's row shows text once the stand-in holds value. */
    private void shows(UserSettingsActivity screen, int number, int value, String name, String text)
    {
        // Waiting on both the stored value and the last command's setting number keeps an earlier
        // setting's command from passing the check.
        until(() -> c.UserSettings.getObject(number).Variable == value && lastCommand()[1] == number);
        assertArrayEquals(new int[] { 104, number, value }, lastCommand());
        assertEquals(text, status(screen, name));
    }

    @Test
    public void userSettingsOfEachKindAreEditedThroughTheirDialogs() throws Exception
    {
        UserSettingsActivity screen = settings();
        // Hour 25 or 26 counts from sunrise or sunset; a minute byte of 246 is 10 minutes before.
        assertEquals("10 minutes before sunrise", status(screen, "Porch On"));
        // 6646 is 25 × 256 + 246 and 6902 is 26 × 256 + 246, so the high byte holds the hour and
        // the low byte the minute.
        assertEquals("10 minutes before sunset", status(screen, "Porch Off"));
        type(screen, "Guest Count", "7");
        shows(screen, 1, 7, "Guest Count", "7");
        type(screen, "Comfort Temp", "75");
        // The value sent is not always the number typed: 75° goes as 128 and 45% as 94, while the
        // count and the dim level go as typed.
        shows(screen, 3, 128, "Comfort Temp", "75°");
        type(screen, "Dry Level", "45");
        shows(screen, 4, 94, "Dry Level", "45%");
        type(screen, "Dim Level", "80");
        shows(screen, 8, 80, "Dim Level", "80%");

        tap(screen, "Wake Time");
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 45);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 7 << 8 | 45 is 1837: hour in the high byte, minute in the low.
        shows(screen, 2, 7 << 8 | 45, "Wake Time", "7:45 AM");

        tap(screen, "Holiday");
        Dialog date = ShadowDialog.getLatestDialog();
        ((picker) date.findViewById(R.id.pickMonth)).decrement();
        date.findViewById(R.id.buttonSet).performClick();
        shows(screen, 5, 11 << 8 | 25, "Holiday", "11/25");

        tap(screen, "Delay");
        Dialog duration = ShadowDialog.getLatestDialog();
        ((picker) duration.findViewById(R.id.pickDuration)).increment();
        duration.findViewById(R.id.buttonMinutes).performClick();
        shows(screen, 6, 131, "Delay", "31 minutes");

        tap(screen, "Work Days");
        Dialog days = ShadowDialog.getLatestDialog();
        ((CheckBox) days.findViewById(R.id.checkFriday)).setChecked(true);
        days.findViewById(R.id.buttonSet).performClick();
        // Checking Friday turns Work Days from 130 into 0xA2, which is 162; the difference of 32
        // is the Friday bit.
        shows(screen, 7, 0xA2, "Work Days", "M---F-Su");
    }

    @Test
    public void durationsAreSentInTheirUnitsRangeAndRefusedOutsideIt() throws Exception
    {
        UserSettingsActivity screen = settings();
        // 19 hours is past the range and sends nothing: the next command sent is the seconds one.
        int[][] cases = { { R.id.buttonHours, 19, -1 }, { R.id.buttonSeconds, 31, 31 }, { R.id.buttonHours, 18, 218 },
                { R.id.buttonMinutes, 99, 199 } };
        // sent counts the commands expected so far; this relies on no command being sent before
        // the first accepted case.
        int sent = 0;
        for (int[] k : cases)
        {
            tap(screen, "Delay");
            Dialog duration = ShadowDialog.getLatestDialog();
            ((picker) duration.findViewById(R.id.pickDuration)).setSelected(k[1] - 1);
            duration.findViewById(k[0]).performClick();
            // A refused duration sends nothing and does not advance sent.
            if (k[2] < 0)
                continue;
            int count = ++sent;
            // Checking the count first makes each pass wait for its own command, not the previous
            // one.
            until(() -> standIn.commands.size() == count && c.UserSettings.getObject(6).Variable == k[2]);
            assertArrayEquals(new int[] { 104, 6, k[2] }, lastCommand());
        }
    }

    @Test
    public void aDoorIsUnlockedAndLocked() throws Exception
    {
        connect();
        AccessReaderActivity access = fromMenu("Access", AccessReaderActivity.class);
        until(() -> status(access, "Front Gate").equals("Locked"));
        tap(access, "Front Gate");
        // Choice 1 unlocks and choice 0 locks; the toast names the action.
        choose(1);
        until(() -> status(access, "Front Gate").equals("Unlocked"));
        assertArrayEquals(new int[] { 106, 5, 1 }, lastCommand());
        assertEquals("Unlock", ShadowToast.getTextOfLatestToast());
        tap(access, "Front Gate");
        choose(0);
        until(() -> status(access, "Front Gate").equals("Locked"));
        assertArrayEquals(new int[] { 105, 0, 1 }, lastCommand());
    }

    static Camera camera(String name, enuCameraType type, String address, String user, String password)
    {
        Camera camera = new Camera();
        camera.Name = name;
        camera.Type = type;
        camera.NetworkAddress = address;
        camera.Username = user;
        camera.Password = password;
        return camera;
    }

    static View content(Activity a)
    {
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void aCameraOfTheAccountStreamsMjpegOrPollsJpeg() throws Exception
    {
        // The MJPEG camera requires "viewer" and "secret", and the snapshot camera is built
        // without credentials; Gate Cam's account entry has an empty user and password.
        CameraStandIn stream = new CameraStandIn("viewer", "secret"), snapshots = new CameraStandIn(null, null);
        try
        {
            connect("", "", account -> {
                account.Cameras.add(camera("Porch Cam", enuCameraType.MJPEG, stream.url("/video.mjpg"), "viewer", "secret"));
                account.Cameras.add(camera("Gate Cam", enuCameraType.JPEG, snapshots.url("/snapshot.jpg"), "", ""));
            });
            CameraListActivity cameras = fromMenu("Cameras", CameraListActivity.class);
            tap(cameras, "Porch Cam");
            ActivityController<CameraViewActivity> screen = Robolectric.buildActivity(CameraViewActivity.class,
                    shadowOf(cameras).getNextStartedActivity()).setup();
            assertEquals("Porch Cam", screen.get().getTitle().toString());
            MjpegView mjpeg = (MjpegView) content(screen.get());
            // The fake surface holder never reports a surface by itself, so the test tells each
            // registered callback it was created before waiting for frames.
            for (SurfaceHolder.Callback callback : shadowOf(mjpeg).getFakeSurfaceHolder().getCallbacks())
                callback.surfaceCreated(mjpeg.getHolder());
            // The stream is served only to the account's user and password.
            until(() -> stream.frames() >= 3);
            screen.pause().stop().destroy();
            // Stopped, the view closes the stream: the camera sends no more frames.
            Thread.sleep(300);
            int sent = stream.frames();
            Thread.sleep(500);
            assertEquals(sent, stream.frames());

            tap(cameras, "Gate Cam");
            screen = Robolectric.buildActivity(CameraViewActivity.class, shadowOf(cameras).getNextStartedActivity()).setup();
            JpegView jpeg = (JpegView) content(screen.get());
            // Two snapshots show the view fetches more than once, and the wait also needs the
            // picture set as the background.
            until(() -> jpeg.getBackground() instanceof BitmapDrawable && snapshots.frames() >= 2);
            assertEquals(160, ((BitmapDrawable) jpeg.getBackground()).getBitmap().getWidth());
            screen.pause().stop().destroy();
        }
        finally
        {
            stream.stop();
            snapshots.stop();
        }
    }

    @Test
    public void aTouchPageOpensInTheTouchPanel() throws Exception
    {
        // The retrieved setup has the pages lights and main.
        connect();
        BitwisePagesListActivity pages = fromMenu("Remote Control", BitwisePagesListActivity.class);
        tap(pages, "main");
        Intent touch = shadowOf(pages).getNextStartedActivity();
        assertEquals(TouchActivity.class.getName(), touch.getComponent().getClassName());
        // Any MediaPlayer the panel creates is given a 100 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ActivityController<TouchActivity> panel = Robolectric.buildActivity(TouchActivity.class, touch).setup();
        WebView web = panel.get().findViewById(com.seldarel.bitwiselib.R.id.webview);
        // The page chosen becomes the file the panel's WebView loads.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/BitWiseTouch/main.htm"));
        panel.pause().stop().destroy();

        // With one page the menu opens it at once.
        c.BitwisePages.remove(0);
        // Removing the first page leaves only "main", so the menu skips the page list and starts
        // the panel with the page name as an extra.
        fromMenuTo("Remote Control");
        touch = shadowOf(menu).getNextStartedActivity();
        assertEquals(TouchActivity.class.getName(), touch.getComponent().getClassName());
        assertEquals("main", touch.getStringExtra("SNAPLINK_GUI_PAGE"));
    }
}
