/*
 * Checks the range rules of dateDialog and durationDialog on a Robolectric activity: values past
 * the top clamp to the last item, and zero leaves the picker blank as -1.
 */
package hai.SnapLink;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogRulesTest {
	private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void pickersClampAndBlank() {
		// A month past 12 clamps to the last item; day 0 leaves the picker blank (-1)
		dateDialog d = new dateDialog.Builder(a).create(14, 0);
		assertEquals(12, d.getMonth());
		assertEquals(-1, d.getDay());
		((picker) d.findViewById(R.id.pickDay)).increment();
		assertEquals(1, d.getDay());
		((picker) d.findViewById(R.id.pickMonth)).increment();
		// The month stays at 12 rather than wrapping round to 1.
		assertEquals(12, d.getMonth());
		// 150 clamps to 99, and 0 gives -1, as with the date pickers.
		assertEquals(99, new durationDialog.Builder(a).create(150).getDuration());
		assertEquals(-1, new durationDialog.Builder(a).create(0).getDuration());
	}
}
