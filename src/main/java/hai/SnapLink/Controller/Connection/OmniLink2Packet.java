/*
 * Holds one wire packet as a sequence number, a packet type and a data block. It converts to and
 * from a byte form whose 4-byte header is the sequence high byte, the sequence low byte, the type,
 * and a zero. Connection builds handshake packets from a type and parses received bytes through
 * the array constructor.
 */
package hai.SnapLink.Controller.Connection;

public class OmniLink2Packet 
{
	public int SequenceNumber;
	public int PacketType;
	public byte[] Data;


	/**
	 * Needs at least 4 bytes. Everything after the header becomes Data, so a whole 1024-byte
	 * receive buffer yields 1020 bytes of Data.
	 */
	public OmniLink2Packet(byte[] buffer)
	{
	    Data = null;
		Data = new byte[buffer.length - 4];
		
		SequenceNumber = ((buffer[0] & 0xFF) << 8) + ( buffer[1] & 0xFF );
		PacketType = buffer[2] & 0xFF;
		
		System.arraycopy(buffer, 4, Data, 0, Data.length);
	}
	
	public OmniLink2Packet(enuOmniLink2PacketType _TT)
	{
	    Data = null;
	    setPacketType(_TT);
	}
	
	public void copyTo(byte[] buffer)
	{
	    Data = new byte[buffer.length];
		System.arraycopy(buffer,0,Data,0,Data.length);

	}

	/**
	 * Null Data yields a header-only 4-byte packet.
	 */
	public byte[] toByteArray()
	{		
	    int DataLength = 0;
	    
	    if (Data != null)
	        DataLength = Data.length;
	    
	    byte[] buffer = new byte[DataLength + 4];

	    buffer[0] = (byte)(SequenceNumber >> 8);
	    buffer[1] = (byte)(SequenceNumber & 0xFF);
	    buffer[2] = (byte)PacketType;
	    buffer[3] = 0;

	    if (Data != null)
        {
	    	for (int i = 0; i < Data.length; i++)
	    		buffer[i + 4] = Data[i];        	
        }

	    return buffer;
	}
	
    public void setPacketType(enuOmniLink2PacketType _T)
    {
        PacketType = (byte)_T.getCode();
    }

    public enuOmniLink2PacketType getPacketType()
    {
        return enuOmniLink2PacketType.lookup(PacketType);
    }

}
