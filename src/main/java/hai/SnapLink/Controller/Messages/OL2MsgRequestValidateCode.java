/*
 * Builds a code validation request that holds an area number in Data[3] and four code digits in
 * Data[4] through Data[7], one byte each.
 */
package hai.SnapLink.Controller.Messages;

import hai.SnapLink.Controller.Connection.Connection;
import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Enums.enuOmniLink2MessageType;

public class OL2MsgRequestValidateCode extends OmniLink2Message
{
	public OL2MsgRequestValidateCode(Connection Conn)
	{
		super(enuOmniLink2MessageType.RequestValidateCode, (byte)6);
	}
	
	public byte getArea() { return Data[3]; }
	/**
	 * Each setter keeps only the low 8 bits of the int, so setDigit1(300) stores 44, and each
	 * getter returns a signed byte, so a stored 200 reads back as -56.
	 */
	public void setArea(int value) { Data[3] = (byte)value; }
	public byte getDigit1() { return Data[4]; }
	public void setDigit1(int value) { Data[4] = (byte)value; }
	public byte getDigit2() { return Data[5]; }
	public void setDigit2(int value) { Data[5] = (byte)value; }
	public byte getDigit3() { return Data[6]; }
	public void setDigit3(int value) { Data[6] = (byte)value; }
	public byte getDigit4() { return Data[7]; }
	public void setDigit4(int value) { Data[7] = (byte)value; }
}
