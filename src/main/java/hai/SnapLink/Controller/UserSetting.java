/*
 * Models a user setting whose Type and Variable together determine StatusText; setVariable,
 * CopyProperties and CopyStatus each store a new variable and rebuild the text. CopyProperties
 * assigns Type before building text, while CopyStatus keeps whatever Type is already held.
 */
package hai.SnapLink.Controller;

import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Enums.enuUserSetting;
import hai.SnapLink.Controller.Messages.OL2MsgExtStatus;
import hai.SnapLink.Controller.Messages.OL2MsgProperties;

import java.io.Serializable;

public class UserSetting  extends HAIObject implements Serializable { 
	
	private static final long serialVersionUID = -2990407198200061037L;
	public enuUserSetting Type;
	
	/**
	 * Transient, so the current value is not serialized and reads 0 after deserialization.
	 */
	public transient int Variable;
	
	public UserSetting()
	{
		super();
		ObjectType = enuObjectType.UserSetting;
	}
	
	public UserSetting(int ndx)
	{
		super(ndx);
		ObjectType = enuObjectType.UserSetting;
	}
	
	public void setVariable(int V)
	{
		Variable = V;
		StatusText = Strings.getUserSettingsStatusText(Type, Variable);
	}

	@Override
    public HAIObject CopyProperties(OL2MsgProperties MSG)   
    {
     
        super.CopyProperties(MSG);
        
        Variable = MSG.getUserSettingVariable();
        Type = MSG.getUserSettingType();
        StatusText = Strings.getUserSettingsStatusText(Type, Variable);
        
        return this;
    }

	@Override
	public void CopyStatus(OL2MsgExtStatus MSG, int index)
    {
		Variable = MSG.getUserSettingVariable(index);
		
		StatusText = Strings.getUserSettingsStatusText(Type, Variable);
	}
}
