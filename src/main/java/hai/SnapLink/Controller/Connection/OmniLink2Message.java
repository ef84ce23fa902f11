/*
 * Lays out a message inside a packet's data as start byte, length, message type and payload,
 * followed by a two-byte CRC. Built messages start zeroed with start byte 0x21, while received
 * ones are parsed by the packet constructor. Connection calls calculateCRC before encrypting and
 * reads the length to size incoming messages.
 */
package hai.SnapLink.Controller.Connection;

import hai.SnapLink.Controller.Enums.enuOmniLink2MessageType;

public class OmniLink2Message extends OmniLink2Packet
{
    /**
     * XORed into the CRC after each shift that drops a 1 bit.
     */
    private int Poly = 0xA001;
    private short _CRC;

    public OmniLink2Message(enuOmniLink2MessageType _T, byte _L)
    {
        super(enuOmniLink2PacketType.OmniLink2Message);

        // The length counts type and payload. The four extra bytes hold start, length and the two
        // CRC bytes.
        Data = new byte[_L + 4];
        
        for (int i = 0; i < Data.length; i++)
            Data[i] = 0;

        setMessageType(_T);
        setMessageLength(_L);
        setStart((byte)0x21);

        Data[Data.length - 1] = 0;
        Data[Data.length - 2] = 0;
    }
    
    public OmniLink2Message(byte[] Buffer)
    {
        super(Buffer);
    }

    public void setStart(byte _C)
    {
        Data[0] = _C;
    }

    public byte getStart()
    {
        return Data[0];
    }

    public void setMessageLength(byte _C)
    {
        Data[1] = _C;
    }

    public int getMessageLength()
    {
        return Integer.valueOf(Data[1] & 0xFF);
    }

    public void setMessageType(enuOmniLink2MessageType _T)
    {
        Data[2] = (byte)_T.getCode();
    }

    public enuOmniLink2MessageType getMessageType()
    {
    	int i = Data[2] & 0xFF;
    	return enuOmniLink2MessageType.lookup(i);
    }
    

    
    /**
     * Processes one byte low bit first. Masking with 0xFFFF before the shift stops the short's
     * sign bit from filling in.
     */
    private void addCRCByte(byte b)
    {
        int i;
        Boolean Retval;

        _CRC = (short)(_CRC ^ (b & 0xFF));

        for (i = 0; i < 8; i++)
        {
            Retval = ((_CRC & 1) == 1);
            _CRC = (short)((_CRC & 0xFFFF) >> 1);

            if (Retval)
                _CRC = (short)(_CRC ^ Poly);
        }       
    }
    /**
     * CRC-16 over length, type and payload, stored low byte first after the payload.
     */
    void calculateCRC()
    {
        _CRC = 0;
        
        // The start byte at Data[0] is excluded. For length 3, bytes 1 through 4 are fed.
        for (int i = 1; i < getMessageLength() + 2; i++) 
            addCRCByte(Data[i]);        
        Data[getMessageLength() + 2] = (byte)_CRC;
        Data[getMessageLength() + 3] = (byte)(_CRC >> 8);
    }
    
    /**
     * Gives the same bytes as OmniLink2Packet.toByteArray when Data is set.
     */
    @Override
	public byte[] toByteArray()
    {
        byte[] buffer = new byte[Data.length + 4];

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
}
