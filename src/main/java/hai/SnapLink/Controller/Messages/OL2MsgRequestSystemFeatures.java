/*
 * Builds a system features request, made only from its message type, with no payload fields set by
 * this class.
 */
package hai.SnapLink.Controller.Messages;

import hai.SnapLink.Controller.Connection.Connection;
import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Enums.enuOmniLink2MessageType;

public class OL2MsgRequestSystemFeatures extends OmniLink2Message
{
	public OL2MsgRequestSystemFeatures(Connection Conn)
	{
		super(enuOmniLink2MessageType.RequestSystemFeatures, (byte)1);
	}
}
