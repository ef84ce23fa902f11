/*
 * Acts as the process-wide Application: on creation it loads the saved controller list, picks the
 * current controller and exposes itself, the list and a few captured values through static fields.
 * The current controller is the one whose Name equals the DefaultAccount preference, else the
 * first in the list, and it is also copied into Strings.C so both refer to the same object.
 */
package hai.SnapLink;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;

import hai.SnapLink.Controller.Enums.enuOmniLink2ConnectionStatus;
import hai.SnapLink.Controller.Strings;

public class ApplicationClass  extends Application {

    private static ApplicationClass _this;

    public void onCreate() {
        super.onCreate();

        ControllerList = new Controllers();
        ControllerList.Open(this);
        SharedPreferences settings = this.getSharedPreferences("settings", Context.MODE_PRIVATE);
        flags = 2;
        String DefaultAccount = settings.getString("DefaultAccount", "");

        pid = android.os.Process.myPid();

        if (!DefaultAccount.equals("")) {
            // The loop does not break, so if several controllers share the saved name the last
            // match becomes current.
            for (int i = 0; i < ControllerList.size(); i++) {
                if (ControllerList.get(i).Name.equals(DefaultAccount)) {
                    ControllerList.CC = ControllerList.get(i);
                }
            }
        }
        // Also covers a saved name that no longer matches any controller.
        if (ControllerList.CC == null && ControllerList.size() > 0) {
            ControllerList.CC = ControllerList.get(0);
        }

        if (ControllerList.CC != null) {
            Strings.C = ControllerList.CC;
        }

        Info = getApplicationInfo().flags;


        // Assigned last, so until onCreate finishes the static accessors below see no instance.
        _this = this;
    }

    public boolean IsDebug() {

        return Debug.isDebuggerConnected();
    }

    public static Context Context() {
        return _this;
    }

    public static ContentResolver ContentResolver() {
        return _this.getContentResolver();
    }

    public void onClose() {

        if (ControllerList.CC != null && ControllerList.CC.Connection.getConnectionStatus() != enuOmniLink2ConnectionStatus.Offline)
            ControllerList.CC.disconnect();
    }

    public static int Info;
    public static Controllers ControllerList;
    public static int flags;

    public static int pid;
}
