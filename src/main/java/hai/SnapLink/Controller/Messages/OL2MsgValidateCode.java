/*
 * Reads a validation reply: the code number from Data[3] and the authority level from Data[4],
 * both as signed bytes.
 */
package hai.SnapLink.Controller.Messages;

import hai.SnapLink.Controller.Connection.Connection;
import hai.SnapLink.Controller.Connection.OmniLink2Message;

public class OL2MsgValidateCode extends OmniLink2Message
{

public OL2MsgValidateCode(Connection Conn, byte[] msg)
{
    super(msg);
}

public byte getCodeNumber()
{
    return Data[3];
}

public byte getAuthorityLevel()
{
    return Data[4];
}

}
