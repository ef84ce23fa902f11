/*
 * Example of the UI toolkit (com.brivelio.hai.uitoolkit) as a host app uses it:
 *     mvn -B -Pexamples test -Dtest=UIToolkitExample
 * The host Activity (stubs/host/host/ToolkitHost.java, implementing IApplication) creates the
 * UIToolkit; one small Driver (stubs/host/host/DemoDriver.java, type "Demo") is added; the design
 * zip is built from design/ beside this file, its camera URLs pointed at the camera stand-in on
 * 127.0.0.1; the toolkit imports it and starts. The example presses "On", prints the texts the
 * home page shows and saves target/uitoolkit-home.png, then target/uitoolkit-cameras.png.
 */
package uitoolkit;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import host.CameraStandIn;
import host.DemoDriver;
import host.ToolkitHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * The screen is 800x480, landscape and mdpi, so one dp is one pixel. Native graphics make drawing
 * the window into a Bitmap produce real pixels for the saved PNGs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UIToolkitExample
{
    @Test
    public void example() throws Exception
    {
        // The camera server starts first because its listening port is written into the design's
        // camera URLs below.
        CameraStandIn camera = new CameraStandIn(null, null);
        ActivityController<ToolkitHost> controller = Robolectric.buildActivity(ToolkitHost.class).setup();
        ToolkitHost host = controller.get();
        host.assets(new File("examples/uitoolkit/assets"));
        UIToolkit toolkit = host.toolkit;
        DemoDriver demo = new DemoDriver();
        toolkit.addDriver(demo);
        toolkit.importConfiguration(ToolkitHost.design(new File("examples/uitoolkit/design"), "127.0.0.1:" + camera.getListeningPort()));
        toolkit.start(null);
        // Gives the toolkit half a second of real and simulated time to build and lay out its
        // first page.
        run(500);

        View on = find(toolkit.MainView, "on");
        long t = SystemClock.uptimeMillis();
        // A down and an up at (5,5) in the view's own coordinates, 100 ms apart, make a tap on the
        // "on" control.
        on.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        on.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, 5, 0));
        run(500);
        System.out.println("Driver received: " + demo.received);
        print(toolkit.MainView.getCurrentView());
        save(host, "target/uitoolkit-home.png");

        toolkit.Jump("cameras", null, false);
        // Two seconds let the camera viewers on that page fetch frames from the camera server
        // before the frame count is read.
        run(2000);
        System.out.println("Camera frames served: " + camera.frames());
        save(host, "target/uitoolkit-cameras.png");
        controller.pause().stop().destroy();
        camera.stop();
    }

    /**
     * Each turn advances the main looper by 50 ms of simulated time, then sleeps 50 ms of real
     * time. Background threads make progress and what they post to the main thread runs; 500 ms
     * gives about ten turns.
     */
    static void run(long ms) throws InterruptedException
    {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Searches depth first and returns the first view that is an IBaseObject with this name, or
     * null if there is none. For a view that is not a ViewGroup the loop runs zero times.
     */
    static View find(View v, String name)
    {
        if (v instanceof IBaseObject && name.equals(((IBaseObject) v).getName())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
        {
            View f = find(((ViewGroup) v).getChildAt(i), name);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Prints the name and laid-out text of each TextView in the tree, taking each one to be an
     * IBaseObject. TextViews not yet laid out have no Layout and are skipped.
     */
    static void print(View v)
    {
        if (v instanceof TextView && ((TextView) v).getLayout() != null)
            System.out.println(((IBaseObject) v).getName() + ": " + ((TextView) v).getLayout().getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            print(((ViewGroup) v).getChildAt(i));
    }

    /**
     * Draws the window's decor view into a bitmap of its size and writes it as a PNG. Quality 100
     * has no effect on lossless PNG, and the target folder must already exist.
     */
    static void save(ToolkitHost host, String path) throws Exception
    {
        View root = host.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(path))
        {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + path);
    }
}
