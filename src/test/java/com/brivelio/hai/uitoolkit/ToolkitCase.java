package com.brivelio.hai.uitoolkit;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseObject;
import com.brivelio.hai.uitoolkit.uicomponents.pages.HPage;

import java.io.File;
import java.time.Duration;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import host.CameraStandIn;
import host.DemoDriver;
import host.ToolkitHost;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The toolkit as a host uses it: the example's host, driver and design (examples/uitoolkit). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ToolkitCase
{
    static final File EXAMPLE = new File("examples/uitoolkit");
    CameraStandIn camera;
    ActivityController<ToolkitHost> controller;
    ToolkitHost host;
    UIToolkit tk;
    DemoDriver demo = new DemoDriver();

    @Before
    public void load() throws Exception
    {
        camera = new CameraStandIn(null, null);
        controller = Robolectric.buildActivity(ToolkitHost.class).setup();
        host = controller.get();
        host.assets(new File(EXAMPLE, "assets"));
        tk = host.toolkit;
        tk.addDriver(demo);
        tk.importConfiguration(design());
        tk.start(null);
        // Key clicks are heard in the button test only (a click still queued at the end would
        // find the archive closed).
        tk.setEnableKeyClick(false);
        idle(0);
    }

    @After
    public void close()
    {
        controller.pause().stop().destroy();
        camera.stop();
    }

    ZipFile design() throws Exception
    {
        return ToolkitHost.design(new File(EXAMPLE, "design"), "127.0.0.1:" + camera.getListeningPort());
    }

    void idle(long ms)
    {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    String page()
    {
        View shown = tk.MainView.getCurrentView();
        for (HPage p : tk.Pages)
            if (p.getLandscape() == shown || p.getPortrait() == shown) return p.getGuid();
        return null;
    }

    /** The first view of the shown page named name, searched depth first. */
    @SuppressWarnings("unchecked")
    <T extends View> T find(String name)
    {
        return (T) find(tk.MainView.getCurrentView(), name);
    }

    static View find(View v, String name)
    {
        if (v instanceof IBaseObject && name.equals(((IBaseObject) v).getName())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                View f = find(((ViewGroup) v).getChildAt(i), name);
                if (f != null) return f;
            }
        return null;
    }

    /** The text a label draws (HLabel.getText gives its string key). */
    static String shown(TextView t)
    {
        return t.getLayout() != null ? t.getLayout().getText().toString() : String.valueOf(t.getText());
    }

    static int colour(Drawable d)
    {
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
    }

    static void touch(View v, int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    void tap(String name)
    {
        View v = find(name);
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
        idle(0);
    }
}
