/*
 * Builds a system status request, made only from its message type, with no payload fields set
 * here.
 */
package hai.SnapLink.Controller.Messages;

import hai.SnapLink.Controller.Connection.Connection;
import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Enums.enuOmniLink2MessageType;

public class OL2MsgRequestSystemStatus extends OmniLink2Message
{
	public OL2MsgRequestSystemStatus(Connection Conn)
	{
		super(enuOmniLink2MessageType.RequestSystemStatus, (byte)1);
	}
}
