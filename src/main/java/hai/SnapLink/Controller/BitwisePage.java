/*
 * Reads one page record: a skipped leading byte, a length-prefixed name and a skipped flag byte.
 * All three are consumed so the cursor stays aligned for the next record.
 */
package hai.SnapLink.Controller;

import java.io.Serializable;

public class BitwisePage implements Serializable {
  private static final long serialVersionUID = -2922083494172601448L;

  public String Name;

  public static BitwisePage ReadFromBuffer(BinaryArray buffer) {
    BitwisePage page = new BitwisePage();

    buffer.ReadByte();
    page.Name = buffer.ReadString();
    buffer.readBool();

    return page;
  }

}
