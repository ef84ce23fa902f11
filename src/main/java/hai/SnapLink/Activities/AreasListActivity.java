/*
 * Shows the security areas (or the single mode entry) in a list and sends arming or mode commands
 * for the chosen area. A command is picked from a dialog and parked in AreaCommand. It is then
 * sent at once when no code is needed or one is already stored. Otherwise the user is asked for a
 * four-digit code, which goes to the controller for validation, and MessageReceived sends the
 * parked command once a reply with non-zero authority arrives. Incoming object updates are pushed
 * onto the UI thread before the list adapter is touched.
 */
package hai.SnapLink.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import hai.SnapLink.Controller.Area;
import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Enums.enuOmniLink2ConnectionStatus;
import hai.SnapLink.Controller.Enums.enuOmniLink2MessageType;
import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Controller.MessageListener;
import hai.SnapLink.Controller.Messages.OL2MsgRequestValidateCode;
import hai.SnapLink.Controller.Messages.OL2MsgValidateCode;
import hai.SnapLink.Controller.Strings;
import hai.SnapLink.R;

public class AreasListActivity extends ObjectsActivity implements MessageListener {

	/**
	 * Named like the framework class, so ShowProgressDialog has to call
	 * android.app.ProgressDialog.show by its full name; null means no dialog is showing.
	 */
	private ProgressDialog ProgressDialog = null;
	/**
	 * Text typed into the code prompt; ValidateCode reads its first four characters.
	 */
	private String Code = null;
	Intent cIntent;
	Intent zoneIntent;
	private String sToast;
	public static HAIObject SelectedItem;
	/**
	 * The order of these labels is the order of the dialog choices, and the non-Lumina switch in
	 * ShowAreaDialog maps each index to a command, so reordering one without the other sends the
	 * wrong mode.
	 */
	public final static CharSequence[] areaitems = { Strings.getS(R.string.SecOff),
			Strings.getS(R.string.SecDay),
			Strings.getS(R.string.SecNight),
			Strings.getS(R.string.SecAway),
			Strings.getS(R.string.SecDayInst),
			Strings.getS(R.string.SecNightDelay),
			Strings.getS(R.string.SecVacation),
			Strings.getS(R.string.Zones)
			};
	/**
	 * Lumina choices, also mapped by position in ShowAreaDialog; index 1 here is Away, while in
	 * areaitems index 1 is Day.
	 */
	public final static CharSequence[] modeitems = {
			Strings.getS(R.string.LumHome),
			Strings.getS(R.string.SecAway),
			Strings.getS(R.string.LumParty),
			Strings.getS(R.string.SecVacation),
			Strings.getS(R.string.LumSleep),
			Strings.getS(R.string.LumSpecial)
			};

	/**
	 * AllOff doubles as "no command pending": ShowAreaDialog sends only when the value differs
	 * from it, and CommandArea puts it back after each send.
	 */
	private enuCommand AreaCommand = enuCommand.AllOff;
	/**
	 * Target area for the next command and for code validation; set from the selected list item,
	 * or forced to 1 on Lumina.
	 */
	private int Area = 0;

	@Override
    public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        cIntent = new Intent(this, AreaDetailsActivity.class);
        zoneIntent = new Intent(this, ZoneListActivity.class);
        // With only one area in use, area 1 alone is listed and renamed Security or Mode;
        // otherwise every named area from index 1 up to size() inclusive is listed, so indexing
        // here is 1-based.
        if (C.getAreasUsed() == 1) {
                Area a = (Area)C.Areas.getObject(1);
                if (!C.IsLumina) {
                	a.setName(Strings.getS(R.string.Security));
                }
                else a.setName(Strings.getS(R.string.Mode));
                Adapter.add(a);
        }
        else {
                for (int i = 1; i <= C.Areas.size(); i++) {
                        if (C.Areas.getObject(i).IsNamed) Adapter.add(C.Areas.getObject(i));
                }
        }
        // Registers this activity so validation replies reach MessageReceived.
        C.setListener(this);
	}

	/**
	 * Returns true only when a code is already stored, so the caller can send at once. Otherwise
	 * it shows the numeric prompt and returns false before the user answers; the command then
	 * waits in AreaCommand until OK triggers ValidateCode and the reply arrives.
	 */
	private Boolean getCode() {
		if (C.Code > 0) {
			return true;
		} else {
			final AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(Strings.getS(R.string.EnterCode));
			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			alert.setView(input);

			alert.setPositiveButton(Strings.getS(R.string.Ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Code = input.getText().toString();
					ValidateCode();
				}
			});

			alert.setNegativeButton(Strings.getS(R.string.Cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Cancelling drops the typed code and the "Sending" progress dialog, but
					// AreaCommand stays as chosen.
					Code = null;
					HideProgressDialog();
				}
			});
			alert.show();
			return false;
		}
	}

	/**
	 * Precondition: Code has at least four characters. Each of the first four is converted with
	 * base 16, so "1234" gives digits 1, 2, 3, 4. The request is sent only while the connection
	 * reports Connected, with this activity as the listener for the reply.
	 */
	private void ValidateCode() {
        OL2MsgRequestValidateCode msg = new OL2MsgRequestValidateCode(C.Connection);
        msg.setArea(Area);
        msg.setDigit1((byte)Character.digit(Code.charAt(0), 16));
        msg.setDigit2((byte)Character.digit(Code.charAt(1), 16));
        msg.setDigit3((byte)Character.digit(Code.charAt(2), 16));
        msg.setDigit4((byte)Character.digit(Code.charAt(3), 16));
        if (C.Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Connected) C.Connection.Send(msg, this);
	}

	private void ShowProgressDialog(String title, String message) {
		ProgressDialog = android.app.ProgressDialog.show(this, title, message, true);
	}

	private void HideProgressDialog() {
		if (ProgressDialog != null) {
			ProgressDialog.dismiss();
			ProgressDialog = null;
		}
	}

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
            // The intent carries no extras; the selection is left in the static SelectedItem and
            // in Area.
            SelectedItem = (HAIObject) l.getItemAtPosition(position);
            Area = ((Area)SelectedItem).Number;
            startActivity(cIntent);
    }

    /**
     * The same SelectedIndex means a different command depending on IsLumina, because the two
     * label arrays differ in length and order.
     */
    private void ShowAreaDialog() {
            CharSequence[] items;
            if (C.IsLumina) items = modeitems;
            else items = areaitems;
            AlertDialog Alert = CreateDialog(SelectedItem.getName(), items, 0, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        if (C.IsLumina) {
                                                switch (SelectedIndex) {
                                                        case 0:
                                                                AreaCommand = enuCommand.SecurityDay_Home;
                                                                break;
                                                        case 1:
                                                                AreaCommand = enuCommand.SecurityAway_Away;
                                                                break;
                                                        case 2:
                                                                AreaCommand = enuCommand.SecurityDayInst_Party;
                                                                break;
                                                        case 3:
                                                                AreaCommand = enuCommand.SecurityVacation_Vacation;
                                                                break;
                                                        case 4:
                                                                AreaCommand = enuCommand.SecurityNight_Sleep;
                                                                break;
                                                        case 5:
                                                                AreaCommand = enuCommand.SecurityNightDelay_Special;
                                                                break;
                                                        case 6:
                                                                startActivity(cIntent);
                                                                break;
                                                        }
                                                }
                                                else {
                                                        switch (SelectedIndex) {
                                                        case 0:
                                                                AreaCommand = enuCommand.SecurityOff;
                                                                break;
                                                        case 1:
                                                                AreaCommand = enuCommand.SecurityDay_Home;
                                                                break;
                                                        case 2:
                                                                AreaCommand = enuCommand.SecurityNight_Sleep;
                                                                break;
                                                        case 3:
                                                                AreaCommand = enuCommand.SecurityAway_Away;
                                                                break;
                                                        case 4:
                                                                AreaCommand = enuCommand.SecurityDayInst_Party;
                                                                break;
                                                        case 5:
                                                                AreaCommand = enuCommand.SecurityNightDelay_Special;
                                                                break;
                                                        case 6:
                                                                AreaCommand = enuCommand.SecurityVacation_Vacation;
                                                                break;
                                                        // The final security entry issues no command
                                                        // (AreaCommand stays AllOff); it records the area
                                                        // and opens the details screen.
                                                        case 7:
                                                                C.CurrentAreaNumber = Area;
                                                                startActivity(cIntent);
                                                                break;
                                                        }
                                                }
                                        if (AreaCommand != enuCommand.AllOff) {
                                                sToast = areaitems[SelectedIndex].toString();

                                                // Lumina commands go straight to area 1 with 254 as
                                                // the code byte and skip the prompt; security
                                                // commands show progress first and may need a code.
                                                if (C.IsLumina) {
                                                        Area = 1;
                                                        CommandArea(254);
                                                }
                                                else {
                                                ShowProgressDialog(Strings.getS(R.string.PleaseWait), Strings.getS(R.string.Sending));

                                                Area = (byte)SelectedItem.Number;
                                                C.CurrentAreaNumber = Area;
                                                if (getCode() == true) CommandArea(C.Code);
                                                }
                                        }
                                }
                        });
            Alert.show();
    }

	/**
	 * Both code and area are narrowed to a byte before sending. Resetting AreaCommand afterwards
	 * stops a later dialog choice or validation reply from resending the same command.
	 */
	private void CommandArea(int Code) {
		C.Connection.Command(this, AreaCommand, (byte)Code, (byte)Area);
		AreaCommand = enuCommand.AllOff;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void ObjectReceived(HAIObject object, int Index, Boolean Update) {
		runOnUiThread(new UpdateList(object, Update));
	}
	
	/**
	 * Only ValidateCode replies are handled. An authority level of 0 sends nothing and leaves the
	 * pending command in place; otherwise the command goes out with the code number from the
	 * reply.
	 */
	public void MessageReceived(OmniLink2Message Message, byte[] Data) {
		if (Message.getMessageType() == enuOmniLink2MessageType.ValidateCode) {
			HideProgressDialog();
			OL2MsgValidateCode msg = new OL2MsgValidateCode(C.Connection, Data);
			if (msg.getAuthorityLevel() != 0) {
				CommandArea(msg.getCodeNumber());
			}
		}
	}	

	/**
	 * A new object (Update false) is appended only if it is an Area; an update to an existing one
	 * just redraws the list.
	 */
	private class UpdateList implements Runnable {
		private HAIObject Object;
		private Boolean Update;

		public UpdateList(HAIObject object, Boolean update) {
			Object = object;
			Update = update;
		}

		public void run() {
			if (!Update) {
				if (Object.ObjectType == enuObjectType.Area) {
					Adapter.add(Object);
					Adapter.notifyDataSetChanged();
				}
			}
			else Adapter.notifyDataSetChanged();
		}
	}
	
}
