/*
 * Runs a slideshow: one full-screen panel per gallery image inside the view animator, advanced
 * automatically by a timer and by hand through horizontal flings. The constructor builds the
 * panels, ObjectAdded starts a fixed-rate timer whose background thread posts ShowNextPanel to the
 * UI thread every _Duration seconds, and objectRemoved cancels it. Touches reach onTouchEvent and
 * the inherited gesture scanner, whose fling handler goes forward on a right-to-left swipe and
 * back on a left-to-right one.
 */
package com.brivelio.hai.uitoolkit.uicomponents;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.properties.HImage;
import com.brivelio.hai.uitoolkit.properties.HImageList;
import com.brivelio.hai.uitoolkit.properties.HSize;
import com.brivelio.hai.uitoolkit.styles.HStyleSheet;

import java.util.Timer;
import java.util.TimerTask;

public class HPictureFrame extends HViewAnimator {

	/**
	 * Transition used for timed advances; flings pass their own slide direction instead.
	 */
	public EnuTransitionAnimationType _AnimationType;
	
	public int getDuration() {
		return _Duration;
	}

	/**
	 * Seconds between slides, read only when ObjectAdded schedules the timer, so a change needs
	 * another ObjectAdded. It must be at least 1, because Timer rejects a zero period.
	 */
	public void setDuration(int value) {
		_Duration = value;
	}

	private int _Duration;
	private UIToolkit _HAIML;
	public HImageList PictureGallery;
	private HViewAnimator _ViewAnimator;
	@Override
	public boolean isEnabled()
	{
		// Enabled only while the gallery holds at least one image.
		return PictureGallery.size() > 0;
	}

	public HPictureFrame(Context _Context, HStyleSheet SS, UIToolkit HAIML, HImageList _PictureGallery) {
		super(_Context, SS, HAIML);
		
		_HAIML = HAIML;
		_Duration = 5;
		_ViewAnimator = this;
		PictureGallery = _PictureGallery;

		setSize(_HAIML.getScreenSize());

		// Every gallery entry yields a panel even when its image is null, so the slide count
		// equals the gallery size and null entries give empty slides.
		for (int i = 0; i < PictureGallery.size(); i++) {
			HImage Image = PictureGallery.get(i);

			HPanel P = new HPanel(_Context, _ViewAnimator, _HAIML);
			
			final HSize paneSize = new HSize(0, 0);
			paneSize.fillHeigth = true;
			paneSize.fillWidth = true;
			P.setSize(paneSize);

			_ViewAnimator.AddView(P, P);

			if (Image != null) {
				HImageView I = new HImageView(_Context, P, _HAIML);
				
				final HSize iSize = new HSize(0, 0);
				iSize.fillHeigth = true;
				iSize.fillWidth = true;
				
				I.setSize(iSize);
				// CENTER_INSIDE keeps the image's aspect ratio and only scales it down to fit.
				I.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

				I.Image = Image;
				P.AddView(I, I);
			}
		}

		frameTimer = new Timer();

		OnTouchListener L = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event to onTouchEvent and the gesture scanner.
				return false;
			}
		};

		this.setOnTouchListener(L);
	}

	private Timer frameTimer;

	public void frameMethod() {
		// Timer callbacks run on a background thread, so the view change is posted to the UI
		// thread.
		this.post(new Runnable() {
			@Override
			public void run() {
				_ViewAnimator.ShowNextPanel(_AnimationType);
			}
		});
	}

	@Override
	public void ObjectAdded() {
		// Stop any previous timer so its thread does not leak
		if (frameTimer != null) {
			// Cancelling first keeps repeated ObjectAdded calls from running several timers at
			// once.
			frameTimer.cancel();
		}
		frameTimer = new Timer();
		// The first advance comes after one period and then once per period: with the default of 5
		// that is at 5000 ms, 10000 ms and so on.
		frameTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				frameMethod();
			}
		}, _Duration * 1000, _Duration * 1000);

		super.ObjectAdded();

		// Shows a panel at once instead of waiting for the first tick.
		_ViewAnimator.ShowNextPanel(_AnimationType);
	}

	@Override
	public void objectRemoved() {
		// Stops further ticks before the children release their resources.
		if (frameTimer != null) {
			frameTimer.cancel();
			frameTimer.purge();
			frameTimer = null;
		}

		super.objectRemoved();
	}

	// -------------------------------------------------------------
	// Gesture Detection

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureScanner.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Claiming the down event keeps the detector receiving the rest of the gesture, which
		// onFling needs.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int SWIPE_MIN_DISTANCE = 120;
		int SWIPE_MAX_OFF_PATH = 250;
		int SWIPE_THRESHOLD_VELOCITY = 200;

		// A vertical drift above 250 px counts as a vertical gesture and never changes slides.
		// Otherwise the fling needs more than 200 px/s horizontally and 120 px of travel, so going
		// from x 500 to 300 shows the next panel.
		if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
			if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH
					|| Math.abs(velocityY) < SWIPE_THRESHOLD_VELOCITY)
				return false;
			if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {
				// Bottom to Top
			} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE) {
				// Top to Bottom
			}
		} else {

			if (Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY)
				return false;

			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
				// Right to Left
				ShowNextPanel(EnuTransitionAnimationType.SlideRightToLeft);
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
				// Left to Right
				ShowPrevPanel(EnuTransitionAnimationType.SlideLeftToRight);
			}
		}

		// True for any fling that reaches here, even one too short to change slides.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
