package hai.SnapLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogRulesTest {
	private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Integer> pressed = new ArrayList<>();
	private final DialogInterface.OnClickListener record = (d, which) -> pressed.add(which);

	@Test
	public void datePickersSeedClampAndBlank() {
		dateDialog d = new dateDialog.Builder(a).setPositiveButton("Set", record).create(12, 25);
		assertEquals(12, d.getMonth());
		assertEquals(25, d.getDay());
		d.findViewById(R.id.buttonSet).performClick();
		assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), pressed);
		// A month past 12 clamps to the last item; day 0 leaves the picker blank (-1)
		d = new dateDialog.Builder(a).create(14, 0);
		assertEquals(12, d.getMonth());
		assertEquals(-1, d.getDay());
		((picker) d.findViewById(R.id.pickDay)).increment();
		assertEquals(1, d.getDay());
		((picker) d.findViewById(R.id.pickMonth)).increment();
		assertEquals(12, d.getMonth());
	}

	@Test
	public void durationButtonsReportTheirUnit() {
		durationDialog d = new durationDialog.Builder(a).setHoursButton(R.string.HOURS, record)
				.setMinutesButton(R.string.MINUTES, record).setSecondsButton(R.string.SECONDS, record).create(5);
		assertEquals(5, d.getDuration());
		((picker) d.findViewById(R.id.pickDuration)).decrement();
		assertEquals(4, d.getDuration());
		d.findViewById(R.id.buttonHours).performClick();
		d.findViewById(R.id.buttonMinutes).performClick();
		d.findViewById(R.id.buttonSeconds).performClick();
		assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON3), pressed);
		assertEquals(99, new durationDialog.Builder(a).create(150).getDuration());
		assertEquals(-1, new durationDialog.Builder(a).create(0).getDuration());
	}

	@Test
	public void daysOfWeekMaskInAndOut() {
		dowDialog.Builder b = new dowDialog.Builder(a).setPositiveButton("Set", record);
		b.Value = 0x82;
		dowDialog d = b.create();
		assertTrue(((CheckBox) d.findViewById(R.id.checkMonday)).isChecked());
		assertTrue(((CheckBox) d.findViewById(R.id.checkSunday)).isChecked());
		assertFalse(((CheckBox) d.findViewById(R.id.checkTuesday)).isChecked());
		((CheckBox) d.findViewById(R.id.checkSunday)).setChecked(false);
		((CheckBox) d.findViewById(R.id.checkFriday)).setChecked(true);
		d.findViewById(R.id.buttonSet).performClick();
		assertEquals(0x22, dowDialog.Value);
	}
}
