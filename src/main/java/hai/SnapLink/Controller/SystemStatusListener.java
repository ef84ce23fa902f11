package hai.SnapLink.Controller;

import hai.SnapLink.Controller.Messages.OL2MsgSystemStatus;

/**
 * Callback receiving a decoded OL2MsgSystemStatus system-status message.
 */
public interface SystemStatusListener {
	public void SystemStatusReceived(OL2MsgSystemStatus status);
}
