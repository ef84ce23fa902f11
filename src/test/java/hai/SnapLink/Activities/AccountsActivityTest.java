/*
 * Drives the account screens end to end under Robolectric. The first test adds an account through
 * the editor, edits it, chooses it and removes it, re-creating the application to show what it
 * kept. The second test checks how the editor filters and validates keys and ports. The static
 * helpers hand the editor the intent the accounts screen started for a result, fill its fields and
 * answer the retrieve prompt with "No". The result is then passed back to the accounts screen by
 * hand.
 */
package hai.SnapLink.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import hai.SnapLink.ApplicationClass;
import hai.SnapLink.MainMenuActivity;
import hai.SnapLink.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountsActivityTest
{
    /**
     * AccountsActivity.SelectedAccount is static, so a value left by an earlier test would carry
     * into the next one; each test starts with no account chosen.
     */
    @Before
    public void noSelection()
    {
        AccountsActivity.SelectedAccount = null;
    }

    /** A context-menu choice (0 Edit, 1 Remove) on the given row, as the list hands it over. */
    static MenuItem contextItem(int id, int position)
    {
        // The accounts screen reads the row from the item's menu info, so the item carries an
        // AdapterContextMenuInfo whose position is the row and whose target view is null.
        return new RoboMenuItem(id)
        {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo()
            {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
    }

    static void fill(Activity a, int id, String text)
    {
        EditText field = a.findViewById(id);
        field.setText(text);
    }

    static EditAccountActivity edit(AccountsActivity accounts)
    {
        // The accounts screen opens the editor for a result, so the intent comes from the
        // started-for-result record; the editor is built from that same intent so it sees the same
        // extras.
        Intent intent = shadowOf(accounts).getNextStartedActivityForResult().intent;
        assertEquals(EditAccountActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EditAccountActivity.class, intent).setup().get();
    }

    static void fillAccount(EditAccountActivity e, String name, String port, String key1, String key2)
    {
        fill(e, R.id.EditAccountName, name);
        // Every account points at the local address; only the name, port and keys vary between
        // calls.
        fill(e, R.id.EditNetworkAddress, "127.0.0.1");
        fill(e, R.id.EditNetworkPort, port);
        fill(e, R.id.EditKey1, key1);
        fill(e, R.id.EditKey2, key2);
    }

    /** OK on a new account asks whether to retrieve the setup first; "No" saves it as it is. */
    static void saveWithoutRetrieving(EditAccountActivity e)
    {
        e.findViewById(R.id.btnOk).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work the dialog's button posts, so the save has happened
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addEditChooseAndRemoveAnAccountThatSurvivesARestart()
    {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // With no account chosen, the main menu starts the accounts screen at once.
        assertEquals(AccountsActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        ListView list = accounts.findViewById(R.id.ListViewAccounts);
        accounts.findViewById(R.id.ButtonAddAccount).performClick();
        EditAccountActivity e = edit(accounts);
        fillAccount(e, "Home", "4369", "00112233445566AA", "BBCCDDEEFF778899");
        ((CheckBox) e.findViewById(R.id.RequireCode)).setChecked(true);
        saveWithoutRetrieving(e);
        assertTrue(e.isFinishing());
        // Robolectric does not deliver results by itself; handing RESULT_OK back is what makes the
        // accounts list show one row.
        shadowOf(accounts).receiveResult(e.getIntent(), Activity.RESULT_OK, null);
        assertEquals(1, list.getAdapter().getCount());

        accounts.onContextItemSelected(contextItem(0, 0));
        e = edit(accounts);
        // The key typed in upper case comes back in lower case, so the editor shows what was
        // stored rather than what was typed.
        assertEquals("bbccddeeff778899", ((EditText) e.findViewById(R.id.EditKey2)).getText().toString());
        fill(e, R.id.EditAccountName, "Cabin");
        // Editing an existing account saves on OK without the retrieve prompt, so no dialog is
        // answered here.
        e.findViewById(R.id.btnOk).performClick();
        assertTrue(e.isFinishing());
        shadowOf(accounts).receiveResult(e.getIntent(), Activity.RESULT_OK, null);

        // Clicking a row chooses that account and closes the screen.
        shadowOf(list).performItemClick(0);
        assertTrue(accounts.isFinishing());

        // Restart: the application reads accounts.data and the chosen account again.
        ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
        app.onCreate();
        assertEquals(1, ApplicationClass.ControllerList.size());
        assertEquals("Cabin", ApplicationClass.ControllerList.CC.Name);
        assertTrue(ApplicationClass.ControllerList.CC.RequireCodeOnStart);
        // The key string joins both halves in lower case: "00112233445566AA" and
        // "BBCCDDEEFF778899" give "00112233445566aabbccddeeff778899".
        assertEquals("00112233445566aabbccddeeff778899", ApplicationClass.ControllerList.CC.getKeyString());
        // The screens start at area 1 again, as for a new account.
        assertEquals(1, ApplicationClass.ControllerList.CC.CurrentAreaNumber);

        accounts = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        // Menu item 1 on row 0 removes the only account; re-creating the application then finds
        // none stored.
        accounts.onContextItemSelected(contextItem(1, 0));
        assertEquals(0, ((ListView) accounts.findViewById(R.id.ListViewAccounts)).getAdapter().getCount());
        app.onCreate();
        assertEquals(0, ApplicationClass.ControllerList.size());
    }

    @Test
    public void theAccountFormTakesA32HexDigitKeyAndANumericPort()
    {
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        accounts.findViewById(R.id.ButtonAddAccount).performClick();
        EditAccountActivity e = edit(accounts);
        EditText key1 = e.findViewById(R.id.EditKey1);

        // Typing keeps hex digits only: a chunk with any other character is dropped whole.
        fill(e, R.id.EditKey1, "0123456789abcdeZ");
        assertEquals("", key1.getText().toString());

        // Key2 has 15 digits here, one short of the 16 each half needs, so the save is refused and
        // the editor stays open.
        fillAccount(e, "Home", "4369", "0123456789ABCDEF", "0123456789abcde");
        saveWithoutRetrieving(e);
        assertEquals("Invalid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(e.isFinishing());

        // A port that is not a number is refused the same way.
        fillAccount(e, "Home", "port", "0123456789ABCDEF", "0123456789abcdef");
        saveWithoutRetrieving(e);
        assertEquals("Invalid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(e.isFinishing());

        fillAccount(e, "Home", "4370", "0123456789ABCDEF", "0123456789abcdef");
        saveWithoutRetrieving(e);
        assertTrue(e.isFinishing());
        assertEquals(4370, EditAccountActivity.SelectedController.NetworkPort);
        // Each half "0123456789ABCDEF" becomes eight bytes read two digits at a time: 01, 23, 45,
        // 67, 89, ab, cd, ef.
        assertArrayEquals(new byte[] { 1, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xab, (byte) 0xcd, (byte) 0xef,
                1, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xab, (byte) 0xcd, (byte) 0xef },
                EditAccountActivity.SelectedController.Key);
    }
}
