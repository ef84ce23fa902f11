/*
 * Callback for objects that want to be told when an alarm for an area is raised.
 */
package hai.SnapLink.Controller;

public interface AlarmListener {
	public void alarmReceived(AlarmEvent evt);
}
