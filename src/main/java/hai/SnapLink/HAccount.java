/*
 * Serializable account record holding connection settings, a key, a start-up code flag, a
 * Controller and its cameras, with the key set from a hex string and read back through
 * getKeyString.
 */
package hai.SnapLink;

import hai.SnapLink.Controller.Controller;

import java.io.Serializable;
import java.util.Vector;

public class HAccount implements Serializable {

    public void setKey(String K) {
        // Replaces Key with the bytes parsed from K, so the key length follows the input rather
        // than staying 16 bytes.
        Key = Utilities.HexStringToByteArray(K);
    }

    public String getKeyString() {
        return Utilities.ByteArrayToString(Key, 0, Key.length);
    }

    public String Name = "Home";
    public String NetworkAddress = "controller.example";
    public int NetworkPort = 4369;
    public byte[] Key = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public boolean RequireCodeOnStart = false;
    public Controller Controller = new Controller();
    public Vector<Camera> Cameras = new Vector<Camera>();

    private static final long serialVersionUID = -4887151100758292745L;
}
