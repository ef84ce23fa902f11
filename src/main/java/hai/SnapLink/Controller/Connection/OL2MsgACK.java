/*
 * Builds an ACK message whose length field is 1, making Data five bytes.
 */
package hai.SnapLink.Controller.Connection;

import hai.SnapLink.Controller.Enums.enuOmniLink2MessageType;

class OL2MsgACK extends OmniLink2Message
{
	public OL2MsgACK(Connection _C) {
		super(enuOmniLink2MessageType.ACK, (byte)1);
	}	
}
