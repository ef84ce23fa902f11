/*
 * Lists the zip files under the app's update/guis directory as tappable rows and lets the user
 * pick one. It returns the picked name, without its .zip ending, to the calling activity. Each row
 * is tagged with its position when added. A tap resets every row's background by tag, highlights
 * the tapped row, records its name and reveals the Done button.
 */
package com.seldarel.bitwiselib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseActivity extends Activity{

	LinearLayout lytGUIs;
	Button btnDone;
	ScrollView scrlGUIs;
	String selectedGUI = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.choosegui);
			btnDone = (Button)findViewById(R.id.btnUseGroup);
			btnDone.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("ComingFrom", "GUI");
					intent.putExtra("SelectedGUI", selectedGUI);
					// The result extras carry ComingFrom as GUI and SelectedGUI as the chosen
					// name, which is empty if no row was tapped.
					setResult(RESULT_OK, intent); 
					finish();
				}

			});
			scrlGUIs = (ScrollView)findViewById(R.id.scrlGUIs);
			lytGUIs = (LinearLayout)findViewById(R.id.lytGUIs);

			List<String> gzips = new ArrayList<String>();

			String dir = getFilesDir().getAbsolutePath();
			String guidir = dir + "/update/guis";
			File d = new File(guidir);
			if (d.isDirectory())
			{
				for (File file : d.listFiles())
				{
					String fname = file.getName();
					if (fname.endsWith(".zip"))
					{
						fname = fname.substring(0, fname.length() - 4); //remove .zip
						gzips.add(fname);
						addGUIItem(fname, Color.WHITE);
					}
				}
			}
			// When groups are listed, Done stays hidden until a row is tapped. When there are
			// none, it is shown at once and returns an empty selection.
			if (gzips.size() > 0)
			{
				btnDone.setVisibility(View.INVISIBLE);
			}
			else
			{
				btnDone.setVisibility(View.VISIBLE);
			}


		}
		catch(Exception e)
		{}
	}

	public synchronized void addGUIItem(final String text, int color)
	{
		final TextView nt = new MyTextView(this);
		nt.setBackgroundColor(Color.DKGRAY);
		nt.setTextSize(20);
		nt.setGravity(Gravity.CENTER);
		// The tag is the child count before adding, so rows get 0, 1, 2 and so on, and the click
		// handler finds rows by these tags. clearGUIs empties the list, so tags start again at 0.
		nt.setTag(lytGUIs.getChildCount());
		nt.setText(text);
		nt.setTextColor(color);
		nt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				int c = lytGUIs.getChildCount();
				for (int i = 0; i < c; i++)
				{
					TextView btn = (TextView)lytGUIs.findViewWithTag(i);
					btn.setBackgroundColor(Color.DKGRAY);
				}
				nt.setBackgroundColor(Color.GRAY);
				selectedGUI = text;
				btnDone.setVisibility(View.VISIBLE);
			}

		});
		lytGUIs.addView(nt);
		// Scrolling is posted so it runs after the new row is laid out, which keeps the latest row
		// in view.
		scrlGUIs.post(new Runnable() {
			@Override
			public void run() {
				scrlGUIs.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}
	public void clearGUIs()
	{
		lytGUIs.removeViews(0, lytGUIs.getChildCount());
	}
	public class MyTextView extends TextView
	{

		public MyTextView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public MyTextView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public MyTextView(Context context) {
			super(context);
		}


		/**
		 * Draws a 3-pixel gray outline around the visible part of the row, on top of the normal
		 * text drawing.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Rect rect = new Rect();
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GRAY);
			paint.setStrokeWidth(3);
			
			this.getLocalVisibleRect(rect);
			canvas.drawRect(rect, paint);
		}
		
	}
}
