/*
 * Lists the controller's named user settings and lets the user edit one in a dialog chosen by the
 * setting's type. Tapping a row stores it in SelectedItem, which every dialog and listener then
 * reads. Each confirmed edit sends a UserSetting command with the setting's number and the encoded
 * value, writes that value into SelectedItem, and calls ObjectReceived to redraw the list on the
 * UI thread. Numeric types use an inline text dialog; time, date, duration and days-of-week use
 * managed dialogs built in onCreateDialog.
 */
package hai.SnapLink.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Enums.enuTempFormat;
import hai.SnapLink.Controller.Enums.enuTimeFormat;
import hai.SnapLink.Controller.Enums.enuUserSetting;
import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Controller.Strings;
import hai.SnapLink.Controller.UserSetting;
import hai.SnapLink.R;
import hai.SnapLink.Utilities;
import hai.SnapLink.dateDialog;
import hai.SnapLink.dowDialog;
import hai.SnapLink.durationDialog;

public class UserSettingsActivity extends ObjectsActivity {

	Intent cIntent;

	static final int DOW_DIALOG_ID = 5;

	/**
	 * Ids for showDialog and onCreateDialog; the number, level, temperature and humidity ids
	 * instead select how LaunchTextInputDialog encodes the typed value.
	 */
	static final int NUMBER_DIALOG_ID = 1;
	static final int LEVEL_DIALOG_ID = 2;
	static final int TEMP_DIALOG_ID = 3;
	static final int HUMID_DIALOG_ID = 4;
	static final int TIME_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID = 6;
	static final int DURATION_DIALOG_ID = 7;

	/**
	 * Set on each row tap and read by every dialog callback, so a dialog acts on the most recently
	 * tapped setting.
	 */
	public static UserSetting SelectedItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cIntent = new Intent(this, ControlLoadActivity.class);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the rows from objects the controller already holds before asking it for fresh
		// status.
		populate();
		// A sweep runs from the first object each time the screen asks for it
		C.resetLastRetrieved();
		C.getUserSettingStatus();
	}

	private void populate() {
		Adapter.clear();
		// Object indices run from 1 to the count inclusive, and unnamed settings are skipped.
		for (int i = 1; i <= C.baseObjectCount(enuObjectType.UserSetting); i++) {
			UserSetting U = (UserSetting) C.baseObjectAtIndex(enuObjectType.UserSetting, i);
			if (U.IsNamed)
				Adapter.add(U);
		}
		Adapter.notifyDataSetChanged();

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		SelectedItem = (UserSetting) l.getItemAtPosition(position);
		// Only these eight types open an editor; a tap on any other type does nothing.
		switch (SelectedItem.Type) {
		case Number:
			LaunchTextInputDialog(NUMBER_DIALOG_ID);
			break;
		case Duration:
			LaunchDurationDialog();
			break;
		case Temperature:
			LaunchTextInputDialog(TEMP_DIALOG_ID);
			break;
		case Humidity:
			LaunchTextInputDialog(HUMID_DIALOG_ID);
			break;
		case Date:
			LaunchDateDialog();
			break;
		case Time:
			LaunchTimeDialog();
			break;
		case DaysOfWeek:
			LaunchDOWDialog();
			break;
		case Level:
			LaunchTextInputDialog(LEVEL_DIALOG_ID);
			break;
		}
	}

	private void LaunchDurationDialog() {
		showDialog(DURATION_DIALOG_ID);
	}

	private void LaunchDateDialog() {
		showDialog(DATE_DIALOG_ID);
	}

	private void LaunchDOWDialog() {
		showDialog(DOW_DIALOG_ID);
	}

	private void LaunchTextInputDialog(int typeid) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// Accepts digits plus a sign and a decimal point, and the length filter below caps the
		// text at four characters, e.g. "-9.5".
		DigitsKeyListener MyDigitKeyListener = new DigitsKeyListener(true, true);
		final EditText input = new EditText(this);
		input.setKeyListener(MyDigitKeyListener);
		final int id = typeid;
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(4);
		input.setFilters(FilterArray);

		alert.setView(input);
		alert.setPositiveButton(Strings.getS(R.string.Ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String Value = input.getText().toString();
				// Empty input sends nothing.
				if (Value.contentEquals("") == false) {
					// -1 means "no value": it remains when parsing fails, so nothing is sent, and
					// a result that parses or encodes to -1 is withheld the same way.
					int tmpValue = -1;
					try {
					switch (id) {
					case NUMBER_DIALOG_ID:
					case LEVEL_DIALOG_ID:
						tmpValue = Integer.parseInt(Value.trim());
						break;
					case TEMP_DIALOG_ID:
						float e = Float.parseFloat(Value.trim());
						// The typed number is read in the controller's configured scale, so "72"
						// is encoded as Fahrenheit or Celsius depending on C.TempFormat.
						if (C.TempFormat == enuTempFormat.F)
							tmpValue = Utilities.EncodeToOmniTemp(enuTempFormat.F, e);
						else
							tmpValue = Utilities.EncodeToOmniTemp(enuTempFormat.C, e);
						break;
					case HUMID_DIALOG_ID:
						// Humidity goes through the Fahrenheit temperature encoding after the
						// parsed integer is narrowed to a short.
						tmpValue = Utilities.EncodeToOmniTemp(enuTempFormat.F, (short) Integer.parseInt(Value.trim()));
						break;
					}
					} catch (NumberFormatException ex) {
						// Unparsable input leaves tmpValue at -1 so nothing is sent.
					}
					if (tmpValue != -1) {
						// The command is sent first, then the local copy is updated and the list
						// redrawn without waiting for a reply.
						C.Connection.Command(null, enuCommand.UserSetting, SelectedItem.Number, tmpValue);
						SelectedItem.setVariable(tmpValue);
						ObjectReceived(SelectedItem, SelectedItem.Number, true);
					}
				}
			}
		});

		alert.setNegativeButton(Strings.getS(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});
		alert.show();
	}

	private void LaunchTimeDialog() {
		showDialog(TIME_DIALOG_ID);
	}

	/**
	 * showDialog calls this once per id and caches the result, so the date, duration and
	 * days-of-week buttons call removeDialog to make the next open rebuild from the current
	 * SelectedItem.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		int hour;
		int min;

		int month;
		int day;
		switch (id) {
		case TIME_DIALOG_ID:
			Boolean is24 = false;
			// Time is packed as hour in the high byte, minute in the low byte
			hour = SelectedItem.Variable >> 8;
			// Example: a stored 3614 (0x0E1E) gives hour 14 and minute 30.
			min = SelectedItem.Variable & 0xFF;
			if (C.TimeFormat == enuTimeFormat.TF24)
				is24 = true;
			dialog = new TimePickerDialog(this, mTimeSetListener, hour, min, is24);
			break;
		case DATE_DIALOG_ID:
			dateDialog.Builder dateBuilder = new dateDialog.Builder(this);

			// Date is packed as month in the high byte, day in the low byte
			month = SelectedItem.Variable >> 8;
			day = SelectedItem.Variable & 0xFF;
			dateBuilder.setTitle(SelectedItem.getName());
			dateBuilder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DATE_DIALOG_ID);
				}

			}).setPositiveButton(R.string.Set, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int which) {

					final int month = ((dateDialog) dialog).getMonth();
					final int day = ((dateDialog) dialog).getDay();
					// Example: March 5 packs to (3 << 8) + 5 = 773.
					final int tmpValue = (month << 8) + day;
					C.Connection.Command(null, enuCommand.UserSetting, SelectedItem.Number, tmpValue);
					SelectedItem.setVariable(tmpValue);
					removeDialog(DATE_DIALOG_ID);
					ObjectReceived(SelectedItem, SelectedItem.Number, true);
				}
			});
			dialog = dateBuilder.create(month, day);
			break;
		case DURATION_DIALOG_ID:
			durationDialog.Builder durBuilder = new durationDialog.Builder(this);

			// Stored durations: below 100 seconds, 100-199 minutes, 200 and up hours
			int value = SelectedItem.Variable & 0xFF;
			if (value >= 100)
				if (value < 200)
					value = value - 100;
				else if (value < 300)
					value = value - 200;

			durBuilder.setTitle(SelectedItem.getName());
			durBuilder.setHoursButton(R.string.HOURS, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int which) {
					int duration = ((durationDialog) dialog).getDuration();
					// Hours below 19 are stored as 200 plus the count, e.g. 3 hours becomes 203;
					// the dialog is removed below whether or not the value was accepted.
					if (duration < 19) {
						duration += 200;
						C.Connection.Command(null, enuCommand.UserSetting, SelectedItem.Number, duration);
						SelectedItem.setVariable(duration);
						removeDialog(DURATION_DIALOG_ID);
						ObjectReceived(SelectedItem, SelectedItem.Number, true);
					}
					removeDialog(DURATION_DIALOG_ID);
				}
			}).setMinutesButton(R.string.MINUTES, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int which) {
					int duration = ((durationDialog) dialog).getDuration();
					// Minutes below 100 are stored as 100 plus the count, e.g. 45 minutes becomes
					// 145.
					if (duration < 100) {
						duration += 100;
						C.Connection.Command(null, enuCommand.UserSetting, SelectedItem.Number, duration);
						SelectedItem.setVariable(duration);
						removeDialog(DURATION_DIALOG_ID);
						ObjectReceived(SelectedItem, SelectedItem.Number, true);
					}
				}
			}).setSecondsButton(R.string.SECONDS, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int which) {
					int duration = ((durationDialog) dialog).getDuration();
					// Seconds below 100 are stored unchanged.
					if (duration < 100) {
						C.Connection.Command(null, enuCommand.UserSetting, SelectedItem.Number, duration);
						SelectedItem.setVariable(duration);
						removeDialog(DURATION_DIALOG_ID);
						ObjectReceived(SelectedItem, SelectedItem.Number, true);
					}
				}
			});
			dialog = durBuilder.create(value);
			break;
		case DOW_DIALOG_ID:
			dowDialog.Builder dowBuilder = new dowDialog.Builder(this);

			// Only the low byte of the stored value is handed to the builder.
			dowBuilder.Value = SelectedItem.Variable & 0xFF;
			dowBuilder.setTitle(SelectedItem.getName());
			dowBuilder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DOW_DIALOG_ID);
				}

			}).setPositiveButton(R.string.Set, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int which) {
					// The value sent and stored is read from the static dowDialog.Value, not from
					// the builder's field.
					C.Connection.Command(null, enuCommand.UserSetting, SelectedItem.Number, dowDialog.Value);
					SelectedItem.setVariable(dowDialog.Value);
					removeDialog(DOW_DIALOG_ID);
					ObjectReceived(SelectedItem, SelectedItem.Number, true);
				}
			});
			dialog = dowBuilder.create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The time dialog is reused from the cache when it has not been removed, so its picker is
		// reset here to the current item's hour and minute on each open.
		if (id == TIME_DIALOG_ID)
			((TimePickerDialog) dialog).updateTime(SelectedItem.Variable >> 8, SelectedItem.Variable & 0xFF);
	}

	@Override
	public void ObjectReceived(HAIObject O, int Number, Boolean Update) {
		// Adapter changes must happen on the UI thread, so the update is posted with
		// runOnUiThread.
		runOnUiThread(new UpdateList(O, Update) {

		});
	}

	private class UpdateList implements Runnable {
		private HAIObject Object;
		private Boolean Update;

		public UpdateList(HAIObject O, Boolean U) {
			Object = O;
			Update = U;
		}

		@Override
		public void run() {
			// Update false marks a newly received object, which is appended only if it is a user
			// setting; the list is redrawn in every case.
			if (Update == false) {
				if (Object.ObjectType == enuObjectType.UserSetting) {
					Adapter.add(Object);
					Adapter.notifyDataSetChanged();
				}
			}
			Adapter.notifyDataSetChanged();
		}
	}

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Example: 14:30 packs to (14 << 8) + 30 = 3614.
			int tmpValue = (hourOfDay << 8) + minute;
			C.Connection.Command(null, enuCommand.UserSetting, SelectedItem.Number, tmpValue);
			SelectedItem.setVariable(tmpValue);
			ObjectReceived(SelectedItem, SelectedItem.Number, true);
			removeDialog(TIME_DIALOG_ID);
		}
	};

}
