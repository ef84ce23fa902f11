/*
 * Callback receiving an OmniLink2Message together with its raw byte payload.
 */
package hai.SnapLink.Controller;

import hai.SnapLink.Controller.Connection.OmniLink2Message;

public interface MessageListener {
	public void MessageReceived(OmniLink2Message msg, byte[] data);
}
