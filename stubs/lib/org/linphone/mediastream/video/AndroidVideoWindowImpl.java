/*
 * Stand-in for liblinphone's Android video window (org.linphone.mediastream.video), outside code no
 * registry serves here: it tells its listener when the rendering and preview surfaces come and go.
 */
package org.linphone.mediastream.video;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class AndroidVideoWindowImpl
{
    public interface VideoWindowListener
    {
        void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw);

        void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw);
    }

    /**
     * Unlike liblinphone's window, which video is drawn into, this one draws nothing on either
     * surface; it only passes each surface's creation and destruction on to the listener.
     */
    public AndroidVideoWindowImpl(final SurfaceView rendering, final SurfaceView preview, final VideoWindowListener l)
    {
        rendering.getHolder().addCallback(new Callback()
        {
            public void surfaceCreated(SurfaceHolder h) { l.onVideoRenderingSurfaceReady(AndroidVideoWindowImpl.this, rendering); }
            public void surfaceDestroyed(SurfaceHolder h) { l.onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl.this); }
        });
        preview.getHolder().addCallback(new Callback()
        {
            public void surfaceCreated(SurfaceHolder h) { l.onVideoPreviewSurfaceReady(AndroidVideoWindowImpl.this, preview); }
            public void surfaceDestroyed(SurfaceHolder h) { l.onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl.this); }
        });
    }

    private abstract static class Callback implements SurfaceHolder.Callback
    {
        public void surfaceChanged(SurfaceHolder h, int format, int width, int height)
        {
        }
    }
}
