/*
 * Holds an auxiliary sensor's current reading, low and high limits, output and type, and formats
 * the reading as either humidity or temperature.
 */
package hai.SnapLink.Controller;

import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Enums.enuZoneType;
import hai.SnapLink.Controller.Messages.OL2MsgExtStatus;
import hai.SnapLink.Controller.Messages.OL2MsgProperties;

import java.io.Serializable;

public class Auxiliary extends HAIObject implements Serializable {
  private static final long serialVersionUID = 8288675237732334459L;

  public transient short CurrentTemp;
  public transient short High;
  public transient short Low;
  public transient byte Output;
  /**
   * Unlike the readings, Type is saved with the object. It is set only from properties, so status
   * updates keep formatting with the last known type.
   */
  public enuZoneType Type;

  public Auxiliary() {
    this.ObjectType = enuObjectType.Auxiliary;
  }

  public Auxiliary(int ndx) {
    super(ndx);
    this.ObjectType = enuObjectType.Auxiliary;
  }

  public HAIObject CopyProperties(OL2MsgProperties MSG) {
    super.CopyProperties(MSG);

    CurrentTemp = MSG.getAuxiliaryTemp();
    Low = MSG.getAuxiliaryLow();
    High = MSG.getAuxiliaryHigh();
    Type = enuZoneType.lookup(MSG.getAuxiliaryType());
    Output = MSG.getAuxiliaryOutput();
    setStatusText();

    return this;
  }

  /**
   * Status entries refresh the reading and the limits, but not Output or Type.
   */
  public void CopyStatus(OL2MsgExtStatus MSG, int index) {
    CurrentTemp = (MSG.getAuxiliaryTemp(index));
    High = MSG.getAuxiliaryHigh(index);
    Low = MSG.getAuxiliaryLow(index);
    setStatusText();
  }

  public void setStatusText() {
    // Any type other than Humidity, including a null Type before properties arrive, is shown as a
    // temperature.
    if ( Type == enuZoneType.Humidity ) {
      StatusText = hai.SnapLink.Controller.Strings.getHumidity(CurrentTemp);
    } else {
      StatusText = hai.SnapLink.Controller.Strings.getTemp(CurrentTemp);
    }
  }
}
