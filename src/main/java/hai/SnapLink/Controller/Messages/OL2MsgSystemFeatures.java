/*
 * Exposes the entries of a received features message, one byte each from Data[3] on, as
 * enuAudioTypes values.
 */
package hai.SnapLink.Controller.Messages;

import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Enums.enuAudioTypes;

public class OL2MsgSystemFeatures extends OmniLink2Message
{
	public OL2MsgSystemFeatures(byte[] msg)
	{
		super(msg);
	}
	public int numOfFeatures() { return getMessageLength() - 1; }
	public enuAudioTypes getFeatures(int ndx)
	{
		// With a message length of 4 there are 3 entries, in Data[3..5]; an ndx of 3 or more gives
		// Invalid, and ndx must not be negative.
		return ((ndx < (getMessageLength() - 1)) ? enuAudioTypes.lookup(Data[ndx + 3]) : enuAudioTypes.Invalid);
	}
}
