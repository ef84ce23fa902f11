/*
 * Builds an outgoing properties request by writing an object type, a 16-bit index, a direction
 * byte and three filter bytes into fixed slots of the inherited Data array, from Data[3] to
 * Data[9].
 */
package hai.SnapLink.Controller.Messages;

import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Enums.enuOmniLink2MessageType;

public class OL2MsgRequestProperties extends OmniLink2Message
{
	public OL2MsgRequestProperties()
	{
		super(enuOmniLink2MessageType.RequestProperties, (byte)8);
	}
	
	public enuObjectType getObjectType()
	{
		return enuObjectType.lookup(Data[3]);
	}
	
	public void setObjectType(enuObjectType value)
	{
		Data[3] = (byte)value.getCode();
	}
	
	public int getIndex()
	{
		return ((Data[4] & 0xFF) << 8) + (Data[5] & 0xFF);
	}
	
	public void setIndex(int value)
	{
		// The index is stored high byte first, and bits above 16 are dropped; setIndex(300) writes
		// 0x01 then 0x2C, and getIndex masks both bytes so it reads back 256 + 44 = 300.
		Data[4] = (byte)((value & 0xFF00) >> 8);
		Data[5] = (byte)(value & 0xFF);
	}
	
	public byte getDirection()
	{
		return Data[6];
	}
	
	public void setDirection(byte value)
	{
		Data[6] = value;
	}
	
	public byte getFilter1()
	{
		return Data[7];
	}
	
	public void setFilter1(byte value)
	{
		Data[7] = value;
	}
	
	public byte getFilter2()
	{
		return Data[8];
	}
	
	public void setFilter2(byte value)
	{
		Data[8] = value;
	}
	
	public byte getFilter3()
	{
		return Data[9];
	}
	
	public void setFilter3(byte value)
	{
		Data[9] = value;
	}
}
