/*
 * Represents a controller message object: constructors tag it with the Message object type, and
 * loading properties relies only on the base copy of number and name.
 */
package hai.SnapLink.Controller;

import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Messages.OL2MsgProperties;

import java.io.Serializable;

public class Message extends HAIObject implements Serializable {

	private static final long serialVersionUID = 1034092523787746727L;

	public Message()
	{
		super();
		ObjectType = enuObjectType.Message;
	}

    public Message(int ndx)
    {
		super(ndx);
		ObjectType = enuObjectType.Message;
    }

	@Override
	public HAIObject CopyProperties(OL2MsgProperties MSG)
	{

		super.CopyProperties(MSG);

		return this;
	}

}
