/*
 * Packet types carried in the third header byte, each with its wire code.
 */
package hai.SnapLink.Controller.Connection;

enum enuOmniLink2PacketType  {
	NoMessage(0x00),
	ClientRequestNewSession(0x01),
	ControllerAckNewSession(0x02),
	ClientRequestSecureSession(0x03),
	ControllerAckSecureSession(0x04),
	ClientSessionTerminated(0x05),
	ControllerSessionTerminated(0x06),
	ControllerCannotStartNewSession(0x07),
	OmniLinkMessage(0x10),
	OmniLinkUnencryptedMessage(0x11),
	OmniLink2Message(0x20),
	OmniLink2UnencryptedMessage(0x21);
	
	private int Type;

	 private enuOmniLink2PacketType(int _Type)
	{
		Type = _Type;
	}

	public int getCode()
	{
		return Type;
	}
	
	/**
	 * A linear search. An unknown code yields null, which the receive loop treats as a non-message
	 * packet, discarding the rest of that read.
	 */
	public static enuOmniLink2PacketType lookup(int i)
	{
	   for(enuOmniLink2PacketType e : enuOmniLink2PacketType.values())
	   {
	      if (e.getCode() == i)
	         return e;
	   }

	   return null;
	}
};
