/*
 * Builds a system information request, made only from its message type, with no payload fields set
 * here.
 */
package hai.SnapLink.Controller.Messages;

import hai.SnapLink.Controller.Connection.Connection;
import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Enums.enuOmniLink2MessageType;

public class OL2MsgRequestSystemInfo extends OmniLink2Message
{
	public OL2MsgRequestSystemInfo(Connection Conn)
	{
		super(enuOmniLink2MessageType.RequestSystemInformation, (byte)1);
	}
}
