/*
 * Shows a live picture from the camera picked on the camera list screen, which this screen reads
 * from the static `CameraListActivity.SelectedCamera`. A camera of any type other than JPEG is
 * shown by an `MjpegView`, which streams from a URL that `getCameraURL` builds from the camera
 * type. A JPEG camera instead gets a `JpegView`, which is handed the camera and this activity.
 * `onDestroy` stops whichever of the two views was created.
 */
package hai.SnapLink.Activities;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import hai.SnapLink.Camera;
import hai.SnapLink.Cameras.JpegView;
import hai.SnapLink.Cameras.MjpegView;
import hai.SnapLink.EActivity;
import hai.SnapLink.Enums.enuCameraType;
import hai.SnapLink.R;

public class CameraViewActivity extends EActivity {
	private Camera SelectedCamera;
	private MjpegView cameraView;
	private JpegView jpegView;



	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cameraview);
        
        // The list screen must set this static before opening this screen, since its fields are
        // read straight away.
        SelectedCamera = CameraListActivity.SelectedCamera;
        
    	setTitle(SelectedCamera.Name);
    	
    	String URL = getCameraURL(SelectedCamera);
    	
    	// MJPEG, Panasonic, Axis and HAICameraServer cameras all take this streaming branch.
    	if (SelectedCamera.Type != enuCameraType.JPEG) {
	        // force the window out of full screen mode
	        Window window = getWindow();
	        window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 

	        
	        cameraView = new MjpegView(this);
	        setContentView(cameraView);
	        cameraView.setURL(URL);
	        // The camera's credentials go to the stream view along with the URL.
	        cameraView.setUsername(SelectedCamera.Username);
	        cameraView.setPassword(SelectedCamera.Password);
	        cameraView.setDisplayMode(4);
	        cameraView.start();
    	} else {
    		jpegView = new JpegView(this);
    		setContentView(jpegView);
    		// The JPEG view gets the camera object itself rather than a URL, so `URL` goes unused
    		// in this branch.
    		jpegView.SelectedCamera = SelectedCamera;
    		jpegView.activity = this;
    		jpegView.start();
    	}


    }
	
	// The stream and polling threads run until stopped, so they end with the screen.
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cameraView != null) cameraView.stopPlayback();
		if (jpegView != null) jpegView.stop();
	}

	
	private String getCameraURL(Camera camera) {
		String retval;
		
		retval = camera.NetworkAddress;
		
		if (camera.Type == enuCameraType.MJPEG) {
			retval = camera.NetworkAddress;
		} else if (camera.Type == enuCameraType.Panasonic) {
			retval += "/nphMotionJpeg?Resolution=320x240&Quality=Motion";
		} else if (camera.Type == enuCameraType.Axis) {
			retval += "/axis-cgi/mjpg/video.cgi?resolution=320x240";
		} else if (camera.Type == enuCameraType.HAICameraServer) {
			retval += "/axis-cgi/mjpg/video.cgi?resolution=320x240&camera=";
			// For camera number 2, this appends "&camera=2" to the path.
			retval += Integer.toString(SelectedCamera.CameraNumber);
		}
		
		if (!retval.startsWith("http://") && !retval.startsWith("https://"))
			retval = "http://".concat(retval);
		
		return retval;
	}


}
