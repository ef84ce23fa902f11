/*
 * Exposes the entries of a received troubles message, one byte each from Data[3] on, as
 * enuTroubles values.
 */
package hai.SnapLink.Controller.Messages;

import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Enums.enuTroubles;

public class OL2MsgSystemTroubles extends OmniLink2Message
{
	public OL2MsgSystemTroubles(byte[] msg)
	{
		super(msg);
	}
	public int numOfTroubles() { return getMessageLength() - 1; }
	
	public enuTroubles getTrouble(int ndx)
	{
		// An ndx at or past the message length minus one gives Invalid, and ndx must be zero or
		// more.
		return ((ndx < (getMessageLength() - 1)) ? enuTroubles.lookup(Data[ndx + 3]) : enuTroubles.Invalid);
	}
}
