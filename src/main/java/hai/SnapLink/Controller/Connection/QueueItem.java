/*
 * Pairs a queued request with the listeners to call on its reply. Sent stops the head from being
 * written twice.
 */
package hai.SnapLink.Controller.Connection;

import hai.SnapLink.Controller.MessageListener;
import hai.SnapLink.Controller.ObjectListener;

class QueueItem
{
	public OmniLink2Message Message;
	public MessageListener Listener;
	public ObjectListener ObjectListener;
	public Boolean Sent;
	
	public QueueItem()
	{
		Sent = false;
		Message = null;
		Listener = null;
		ObjectListener = null;
	}
	
}
