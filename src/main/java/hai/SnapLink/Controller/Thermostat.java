/*
 * Models a thermostat object: CopyProperties fills type, temperature, setpoints, humidity targets,
 * fan, mode, hold and communicating flag from a properties message. CopyStatus refreshes the same
 * live readings, except type and communicating flag, from one entry of an extended-status message.
 * Both finish by rebuilding StatusText as temperature text, a dash and mode text, so the text
 * tracks the latest values.
 */
package hai.SnapLink.Controller;

import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Enums.enuThermostatFan;
import hai.SnapLink.Controller.Enums.enuThermostatHold;
import hai.SnapLink.Controller.Enums.enuThermostatMode;
import hai.SnapLink.Controller.Enums.enuThermostatType;
import hai.SnapLink.Controller.Messages.OL2MsgExtStatus;
import hai.SnapLink.Controller.Messages.OL2MsgProperties;

import java.io.Serializable;

public class Thermostat extends HAIObject implements Serializable {
	
	private static final long serialVersionUID = -8859496624425697771L;
	public enuThermostatType Type;
	/**
	 * Live readings are transient, so a deserialized thermostat keeps only number, name, type and
	 * object type until properties or status are copied again.
	 */
	public transient short CurrentTemp;
	public transient short CoolSetpoint;
	public transient short HeatSetpoint;
	public transient short Humidity;
	public transient short Humidify;
	public transient short Dehumidify;
	public transient enuThermostatFan FanMode;
	public transient enuThermostatMode Mode;
	public transient enuThermostatHold Hold;
	public transient byte Status;
	public transient Boolean Communicating;
	
	public Thermostat()
	{
		super();
		ObjectType = enuObjectType.Thermostat;
	}
	
	public Thermostat(int ndx)
	{
		super(ndx);
		ObjectType = enuObjectType.Thermostat;
	}
	
	@Override
    public HAIObject CopyProperties(OL2MsgProperties MSG)   
    {
     
        super.CopyProperties(MSG);
        
        CurrentTemp = MSG.getThermostatTemp();
        CoolSetpoint = MSG.getThermostatCool();
        HeatSetpoint = MSG.getThermostatHeat();
        Humidity = MSG.getThermostatHumidity();
        Humidify = MSG.getThermostatHumidify();
        Dehumidify = MSG.getThermostatDeHumidify();
        FanMode = MSG.getThermostatFan();
        Mode = MSG.getThermostatMode();
        Type = MSG.getThermostatType();
        Hold = MSG.getThermostatHold();
        Communicating = MSG.getThermostatCommunicating();
        
        // Must run after CurrentTemp and Mode are assigned, or the text would describe the
        // previous reading.
        setStatusText();
        
        return this;
    }
	
	@Override
	public void CopyStatus(OL2MsgExtStatus MSG, int index)
    {
		// The index selects this thermostat's entry within the extended-status message.
		CurrentTemp = MSG.getThermostatTemp(index);
        CoolSetpoint = MSG.getThermostatCool(index);
        HeatSetpoint = MSG.getThermostatHeat(index);
        Humidity = MSG.getThermostatHumidity(index);
        Humidify = MSG.getThermostatHumidify(index);
        Dehumidify = MSG.getThermostatDeHumidify(index);
        FanMode = MSG.getThermostatFan(index);
        Mode = MSG.getThermostatMode(index);
        Hold = MSG.getThermostatHold(index);
        
        setStatusText();
    }
	
	public void setStatusText()
	{
		StatusText = Strings.getTemp(CurrentTemp)+" - "+Strings.getThermostatModeText(Mode);
	}

}
