/*
 * Represents a controller code object: both constructors tag the instance with the Code object
 * type, and loading properties relies only on the base copy of number and name.
 */
package hai.SnapLink.Controller;

import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Messages.OL2MsgProperties;

import java.io.Serializable;

public class Code extends HAIObject implements Serializable {
	
	private static final long serialVersionUID = -5464318210581114660L;
	
	public Code()
	{
		super();
		ObjectType = enuObjectType.Code;
	}

    public Code(int ndx)
    {
    	super(ndx);
		ObjectType = enuObjectType.Code;
    }
	
    @Override
    public HAIObject CopyProperties(OL2MsgProperties MSG)   
    {
     
        super.CopyProperties(MSG);

        return this;
    }


    
}
