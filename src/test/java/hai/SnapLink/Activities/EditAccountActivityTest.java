/*
 * Drives the account editor through Robolectric against an AlarmControllerStandIn from
 * StandIn.start. newAccount opens the editor the way the accounts list's Add button does.
 * fillAccount enters a name, the server's port and StandIn.KEY split into two 16-character halves,
 * and Retrieve connects and loads the setup. One test expects a wrong second half to leave the
 * connection Offline with the key alert. The other checks the retrieved names, then adds, edits
 * and deletes a camera through EditCameraActivity before saving.
 */
package hai.SnapLink.Activities;

import static hai.SnapLink.Activities.AccountsActivityTest.contextItem;
import static hai.SnapLink.Activities.AccountsActivityTest.fill;
import static hai.SnapLink.Activities.AccountsActivityTest.fillAccount;
import static hai.SnapLink.StandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import hai.SnapLink.Camera;
import hai.SnapLink.MainMenuActivity;
import hai.SnapLink.R;
import hai.SnapLink.StandIn;
import hai.SnapLink.Controller.Controller;
import hai.SnapLink.Controller.Enums.enuOmniLink2ConnectionStatus;
import hai.SnapLink.Enums.enuCameraType;

import host.AlarmControllerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditAccountActivityTest
{
    /**
     * Asserts that the editor's next started activity is the camera editor and builds it from that
     * same intent, so the camera screen gets the extras the editor put in; getNextStartedActivity
     * takes the intent off the queue, so each click that opens the camera editor needs its own
     * call.
     */
    private static EditCameraActivity camera(EditAccountActivity account)
    {
        Intent intent = shadowOf(account).getNextStartedActivity();
        assertEquals(EditCameraActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EditCameraActivity.class, intent).setup().get();
    }

    /** From the main menu: the accounts list's Add opens the editor of a new account. */
    private static ActivityController<EditAccountActivity> newAccount()
    {
        // SelectedAccount is static, so a value left by an earlier test would otherwise carry over
        // into this one.
        AccountsActivity.SelectedAccount = null;
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        accounts.findViewById(R.id.ButtonAddAccount).performClick();
        // The editor is built from the intent the Add click started for a result, so it receives
        // whatever extras AccountsActivity put in.
        return Robolectric.buildActivity(EditAccountActivity.class,
                shadowOf(accounts).getNextStartedActivityForResult().intent).setup();
    }

    @Test
    public void aRetrieveWithAWrongKeyShowsTheKeyMessageAlone() throws Exception
    {
        AlarmControllerStandIn standIn = StandIn.start("", "");
        EditAccountActivity e = newAccount().get();
        // Only the first half of the key is right; the second half is replaced by a wrong value,
        // so the connection should fail on the key rather than on the address or port.
        fillAccount(e, "Home", "" + standIn.getPort(), StandIn.KEY.substring(0, 16), "ffffffffffffffff");
        e.findViewById(R.id.ButtonRetrieve).performClick();
        // Waits on the static SelectedController's status; idling the main looper afterwards runs
        // the tasks queued meanwhile, such as showing the alert, before the latest dialog is read.
        until(() -> EditAccountActivity.SelectedController.Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Offline);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Incorrect encryption key", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        standIn.close();
    }

    @Test
    public void retrievesTheSetupAndEditsTheAccountsCameras() throws Exception
    {
        AlarmControllerStandIn standIn = StandIn.start("", "");
        ActivityController<EditAccountActivity> editing = newAccount();
        EditAccountActivity e = editing.get();
        // The full key, split at 16 characters into the two fields fillAccount fills.
        fillAccount(e, "Home", "" + standIn.getPort(), StandIn.KEY.substring(0, 16), StandIn.KEY.substring(16));

        e.findViewById(R.id.ButtonRetrieve).performClick();
        // Polls until the latest dialog reads "Retrieve successful"; the null check covers the
        // first polls, before any dialog exists.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Retrieve successful"
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // getObject takes an object's number, so these lines check specific numbered records from
        // the server's setup, such as area 2 and zone 3.
        Controller c = EditAccountActivity.SelectedController;
        assertEquals("Garage", c.Areas.getObject(2).getName());
        assertEquals("Hall Motion", c.Zones.getObject(3).getName());
        assertEquals("Hall Dimmer", c.Units.getObject(2).getName());
        assertEquals(150, c.Units.getObject(2).Status);
        assertEquals("Movie Time", c.Buttons.getObject(2).getName());
        assertEquals("Guest", c.Codes.getObject(2).getName());
        assertEquals("Upstairs", c.Thermostats.getObject(2).getName());
        assertEquals("Cellar Humidity", c.Auxiliaries.getObject(6).getName());
        assertEquals("Garage Open", c.Messages.getObject(2).getName());
        assertEquals("Music Server", c.AudioSources.getObject(2).getName());
        assertEquals("Patio", c.AudioZones.getObject(2).getName());
        assertEquals("Wake Time", c.UserSettings.getObject(2).getName());
        assertEquals("Side Door", c.AccessReaders.getObject(2).getName());
        assertEquals("Entry", c.Locations.get(1).Name);

        e.findViewById(R.id.ButtonAddCamera).performClick();
        EditCameraActivity cam = camera(e);
        fill(cam, R.id.EditCameraName, "Drive");
        fill(cam, R.id.EditNetworkAddress, "127.0.0.1:8080");
        ((Spinner) cam.findViewById(R.id.SpinnerCameraType)).setSelection(4);
        ((Spinner) cam.findViewById(R.id.SpinnerCameraNumber)).setSelection(2);
        cam.findViewById(R.id.btnOk).performClick();
        // Six cameras after a single add means five came with the setup, and the new one is last,
        // at index 5.
        assertEquals(6, c.Cameras.size());
        Camera drive = c.Cameras.get(5);
        assertEquals(enuCameraType.JPEG, drive.Type);
        assertEquals(3, drive.CameraNumber);

        // The editor is cycled through pause and resume before its camera list is read, and the
        // list then shows all six.
        editing.pause().resume();
        ListView cameras = e.findViewById(R.id.ListViewCameras);
        assertEquals(6, cameras.getAdapter().getCount());
        // Item 0 on row 5 reopens the camera editor for the new camera, with the type spinner
        // still at position 4.
        e.onContextItemSelected(contextItem(0, 5));
        cam = camera(e);
        assertEquals(4, ((Spinner) cam.findViewById(R.id.SpinnerCameraType)).getSelectedItemPosition());
        fill(cam, R.id.EditCameraName, "Gate");
        cam.findViewById(R.id.btnOk).performClick();
        // Editing updates the same Camera object in place instead of putting a new one in the
        // list.
        assertSame(drive, c.Cameras.get(5));
        assertEquals("Gate", drive.Name);

        // Item 1 on row 5 removes that camera, and both the controller's list and the shown
        // adapter drop to five without another pause and resume.
        e.onContextItemSelected(contextItem(1, 5));
        assertEquals(5, c.Cameras.size());
        assertEquals(5, cameras.getAdapter().getCount());

        // Retrieved, the new account is saved at once.
        e.findViewById(R.id.btnOk).performClick();
        assertTrue(e.isFinishing());
        standIn.close();
    }
}
