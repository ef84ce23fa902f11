/*
 * Callback for notifications, passed the OmniLink2Message and its raw bytes.
 */
package hai.SnapLink.Controller;

import hai.SnapLink.Controller.Connection.OmniLink2Message;

public interface NotificationListener {
	public void NotificationReceived(OmniLink2Message msg, byte[] data);
}
