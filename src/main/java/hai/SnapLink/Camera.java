/*
 * Decodes one camera record from a BinaryArray into a serializable Camera holding its type, name,
 * network address, number and credentials. The record begins with a length field, and after the
 * fields are read the buffer is repositioned by that length so the next read starts at the
 * following record.
 */
package hai.SnapLink;

import hai.SnapLink.Controller.BinaryArray;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Enums.enuCameraType;

import java.io.Serializable;

public class Camera extends HAIObject implements Serializable {


    /**
     * Same decoding as ReadFromBuffer_2, with the result typed as HAIObject.
     */
    public static HAIObject ReadFromBuffer(BinaryArray buffer) {
        return ReadFromBuffer_2(buffer);
    }

    public Camera() {
        ObjectType = enuObjectType.Camera;
    }

    public static Camera ReadFromBuffer_2(BinaryArray buffer) {

        Camera C = new Camera();

        int DL = buffer.readUInt16();
        // S is taken after DL is read, so DL counts the bytes that follow the length field.
        int S = buffer.GetPosition();
        int B = buffer.ReadByte();
        // Codes 0, 3 and 6 all map to MJPEG; any code outside 0 to 6 leaves Type null.
        if (B == 0)
            C.Type = enuCameraType.MJPEG;
        else if (B == 1)
            C.Type = enuCameraType.Axis;
        else if (B == 2)
            C.Type = enuCameraType.Panasonic;
        else if (B == 3)
            C.Type = enuCameraType.MJPEG;
        else if (B == 4)
            C.Type = enuCameraType.JPEG;
        else if (B == 5)
            C.Type = enuCameraType.HAICameraServer;
        else if (B == 6)
            C.Type = enuCameraType.MJPEG;
        C.Name = buffer.ReadString();
        C.NetworkAddress = buffer.ReadString();
        C.CameraNumber = buffer.ReadByte();
        C.Username = buffer.ReadString();
        C.Password = buffer.ReadString();


        // Seeking by the declared length keeps the buffer aligned even if the record holds more
        // bytes than the fields read; e.g. DL = 40 with S = 10 moves the cursor to 50.
        buffer.Seek(S + DL);
        return C;
    }

    public enuCameraType Type;

    public String Name;
    public String NetworkAddress;
    public int CameraNumber;
    public String Username;
    public String Password;

    private static final long serialVersionUID = 3691125332348051156L;
}
