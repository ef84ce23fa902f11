/*
 * Carries the Area an alarm concerns, with the object that raised it as the event source.
 */
package hai.SnapLink.Controller;

import java.util.EventObject;

public class AlarmEvent extends EventObject {
	private Area _Area;

	public AlarmEvent(Object source, Area A) {
		super(source);
		_Area = A;
	}

	public Area area() {
		return _Area;
	}
}
