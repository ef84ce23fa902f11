/*
 * Stand-in for the app that hosts the UI toolkit (the toolkit is a library; no Activity in the
 * tree implements its IApplication): an Activity that creates the UIToolkit in onCreate, gives it
 * the screen size long side first, follows orientation changes and shuts it down on destroy.
 * Application actions are kept; the rest of IApplication is logged or ignored. design() zips a
 * design folder (layout/, drivers/) into a temporary archive, writing "@CAMERA@" as the given
 * camera host; assets() gives the Activity the assets of a folder (EmbeddedJpegView reads them).
 */
package host;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;

import com.brivelio.hai.androidlib.sip.PortSIP;
import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.actions.HAction;
import com.brivelio.hai.uitoolkit.actions.IActionOwner;
import com.brivelio.hai.uitoolkit.api.Driver;
import com.brivelio.hai.uitoolkit.api.EngineNotificationInt;
import com.brivelio.hai.uitoolkit.api.EnuDriverLoadingState;
import com.brivelio.hai.uitoolkit.api.NotificationList;
import com.brivelio.hai.uitoolkit.interfaces.IApplication;
import com.brivelio.hai.uitoolkit.properties.HSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ToolkitHost extends Activity implements IApplication
{
    public UIToolkit toolkit;
    public final List<String> appActions = new ArrayList<>();
    private AssetManager assets;

    @Override
    protected void onCreate(Bundle saved)
    {
        super.onCreate(saved);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        toolkit = new UIToolkit(this);
    }

    @Override
    public void onConfigurationChanged(Configuration c)
    {
        super.onConfigurationChanged(c);
        toolkit.orientationChange();
    }

    @Override
    protected void onDestroy()
    {
        toolkit.shutdown();
        super.onDestroy();
    }

    public PortSIP getPortSIP() { return null; }
    public Activity getActivity() { return this; }
    public android.content.Context getContext() { return this; }
    public void touchEvent() { }
    public void reboot() { Log.i("ToolkitHost", "reboot"); }

    public void setSystemTime(int year, int month, int day, int hour, int min)
    {
        Log.i("ToolkitHost", "time " + year + "-" + month + "-" + day + " " + hour + ":" + min);
    }

    public void handleAppActions(IActionOwner owner, HAction action)
    {
        appActions.add(action.getCommand() + " " + action.getTarget());
    }

    public HSize getScreenSize()
    {
        DisplayMetrics m = getResources().getDisplayMetrics();
        return new HSize(Math.max(m.widthPixels, m.heightPixels), Math.min(m.widthPixels, m.heightPixels));
    }

    public void driverLoadingNotification(Driver d, EnuDriverLoadingState s) { Log.i("ToolkitHost", d.getTypeId() + " " + s); }
    public void notifyApp(EngineNotificationInt n) { }
    public void notifyApp(NotificationList l) { }

    @Override
    public AssetManager getAssets()
    {
        return assets != null ? assets : super.getAssets();
    }

    /** Serves the files of dir as this Activity's assets (an archive with assets/ is added as an asset path). */
    public void assets(File dir) throws Exception
    {
        File apk = File.createTempFile("assets", ".zip");
        apk.deleteOnExit();
        zip(dir.toPath(), "assets/", apk, null);
        AssetManager a = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(a, apk.getPath());
        assets = a;
    }

    public static ZipFile design(File dir, String camera) throws IOException
    {
        File out = File.createTempFile("design", ".zip");
        out.deleteOnExit();
        zip(dir.toPath(), "", out, camera);
        return new ZipFile(out);
    }

    private static void zip(Path dir, String prefix, File out, String camera) throws IOException
    {
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(out)); Stream<Path> files = Files.walk(dir))
        {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator)
            {
                byte[] data = Files.readAllBytes(f);
                if (camera != null && f.toString().endsWith(".xml"))
                    data = new String(data, StandardCharsets.UTF_8).replace("@CAMERA@", camera).getBytes(StandardCharsets.UTF_8);
                z.putNextEntry(new ZipEntry(prefix + dir.relativize(f).toString().replace(File.separatorChar, '/')));
                z.write(data);
                z.closeEntry();
            }
        }
    }
}
