/*
 * Keeps the text lines an audio source reports, grouped by sequence number, so that a new sequence
 * replaces the old lines.
 */
package hai.SnapLink.Controller;

import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Messages.OL2MsgProperties;

import java.io.Serializable;
import java.util.Vector;

public class AudioSource extends HAIObject implements Serializable {
  private static final long serialVersionUID = -2868526289138442038L;

  public int SeqNum;
  public int Position;
  public String Line;
  public Vector <String> Lines = new Vector <String>();

  public AudioSource() {
    this.ObjectType = enuObjectType.AudioSource;
  }

  public AudioSource(int ndx) {
    super(ndx);
    this.ObjectType = enuObjectType.AudioSource;
  }

  public HAIObject CopyProperties(OL2MsgProperties MSG) {
    return super.CopyProperties(MSG);
  }

  /**
   * Returns whether the line was stored. Example: with SeqNum 5 and two lines held, (5, 2, x) is
   * rejected and (5, 3, x) is appended; pos is only compared with the count, never used as an
   * index. A different sequence number clears the list and starts again with this line.
   */
  public Boolean addLine(int sNum, int pos, String Line) {
    Boolean b = false;

    if (sNum == SeqNum) {
      if (pos <= Lines.size()) {
        // The supplied position is <= the # of existing lines... Duplicate!
        b = false;
      } else {
        Lines.add(Line);
        b = true;
      }
    } else {
      if (Lines == null) Lines = new Vector <String>();
      Lines.clear();
      Lines.add(Line);
      SeqNum = sNum;
      b = true;
    }

    return b;
  }
}
