/*
 * Holds the saved controllers with the current one and persists the list to the private app file
 * accounts.data through Java object serialization. Save writes the whole Vector in one writeObject
 * call, so each Controller in it must be serializable for the write to succeed. Open replaces the
 * in-memory Vector with a Vector read back from that file. setCurrent keeps CC and Strings.C
 * pointing at the same controller.
 */
package hai.SnapLink;

import android.content.Context;

import hai.SnapLink.Controller.Controller;
import hai.SnapLink.Controller.Strings;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.Vector;

public class Controllers {
    public Controller CC;

    public void setCurrent(Controller C) {
        // Listeners are removed from the outgoing controller before CC is replaced; with no
        // current controller there is nothing to detach.
        if (CC != null) {
            CC.Connection.RemoveConnectionListener(null);
            CC.Connection.RemoveNotificationListener(null);
        }
        CC = C;
        Strings.C = C;
    }

    public void add(Controller A) {
        Controllers.add(A);
    }

    public void remove(Controller A) {
        Controllers.remove(A);
    }

    public int size() {
        return Controllers.size();
    }

    public Controller get(int ndx) {
        return Controllers.get(ndx);
    }

    /**
     * Each failure is printed and the save abandoned; MODE_PRIVATE replaces any earlier file
     * rather than appending to it.
     */
    public void Save(Context cx) {
        FileOutputStream f_out;

        try {
            f_out = cx.openFileOutput("accounts.data", Context.MODE_PRIVATE);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return;
        }

        ObjectOutputStream obj_out = null;
        if (f_out != null) {
            try {
                obj_out = new ObjectOutputStream(f_out);
            } catch (IOException e1) {
                e1.printStackTrace();
                // No object stream exists yet to close the file stream, so it is closed directly
                // here.
                try {
                    f_out.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                return;
            }
        }

        if (obj_out != null) {
            try {
                obj_out.writeObject(Controllers);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The object stream is closed before the underlying file stream it wraps.
        if (obj_out != null) {
            try {
                obj_out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (f_out != null) {
            try {
                f_out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If the file is missing, unreadable or undecodable, each later step is skipped and the
     * current Vector is kept, which after construction is empty.
     */
    public void Open(Context cx) {
        FileInputStream f_in = null;


        try {
            f_in = cx.openFileInput("accounts.data");
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        }

        ObjectInputStream obj_in = null;

        if (f_in != null) {
            try {
                obj_in = new ObjectInputStream(f_in);
            } catch (StreamCorruptedException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        Object obj = null;

        if (obj_in != null) {
            try {
                obj = obj_in.readObject();
            } catch (OptionalDataException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Only a Vector replaces the list; any other object read from the file is ignored.
        if (obj != null && obj instanceof Vector) {
            Controllers = (Vector<Controller>) obj;
        }


        if (f_in != null) {
            try {
                f_in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Never null: the constructor creates it and Open only swaps in a non-null Vector.
     */
    private Vector<Controller> Controllers;

    public Controllers() {
        Controllers = new Vector<Controller>();
    }

}
