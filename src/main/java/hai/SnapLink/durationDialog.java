package hai.SnapLink;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Picks a count from 1 to 99 and offers up to three unit buttons. Which unit was pressed reaches
 * the listener only through the which argument.
 */
public class durationDialog extends Dialog {
	public static int Value;
	
	public static class Builder {
		private Context context;
		private String title;
		private String hoursButtonText;
		private String minutesButtonText;
		private String secondsButtonText;
		public int Value;
		private OnClickListener hoursButtonClickListener;
		private OnClickListener minutesButtonClickListener;
		private OnClickListener secondsButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			return this;
		}

		/**
		 * Set the hours button resource and it's listener
		 * 
		 * @param hoursButtonText
		 * @param listener
		 * @return
		 */
		public Builder setHoursButton(int hoursButtonText,
				OnClickListener listener) {
			this.hoursButtonText = (String) context
					.getText(hoursButtonText);
			this.hoursButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the minutes button resource and it's listener
		 * 
		 * @param minutesButtonText
		 * @param listener
		 * @return
		 */
		public Builder setMinutesButton(int minutesButtonText,
				                OnClickListener listener) {
			this.minutesButtonText = (String) context.getText(minutesButtonText);
			this.minutesButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the seconds button resource and it's listener
		 * 
		 * @param secondsButtonText
		 * @param listener
		 * @return
		 */
		public Builder setSecondsButton(int secondsButtonText,
				OnClickListener listener) {
			this.secondsButtonText = (String) context
					.getText(secondsButtonText);
			this.secondsButtonClickListener = listener;
			return this;
		}


	    /**
	     * Ids run 1..99 and duration is 1-based. A value above 99 clamps to 99, and 0 or less
	     * leaves the picker blank.
	     */
	    private void populateDuration(View layout,int selected) {
	        picker duration = (picker) layout.findViewById(R.id.pickDuration);
	        for (int i=1;i<=99;i++)
	          duration.addItem(Integer.toString(i), i);
	        duration.setSelected(selected-1);
	    }
		
		/**
		 * Create and return the duration dialog
		 * 
		 * @return
		 */
		public durationDialog create(int duration) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// instantiate the Dialog with the dialog theme
			final durationDialog dialog = new durationDialog(context,
					android.R.style.Theme_Dialog);
			dialog.setTitle(title);
			View layout = inflater.inflate(R.layout.durationdialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			populateDuration(layout, duration);
						
			// set the hours button
		if (hoursButtonText != null) {
				((Button) layout.findViewById(R.id.buttonHours))
						.setText(hoursButtonText);
				if (hoursButtonClickListener != null) {
					((Button) layout.findViewById(R.id.buttonHours))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Hours report BUTTON_POSITIVE, minutes BUTTON_NEGATIVE and
									// seconds BUTTON3, which has the same value as BUTTON_NEUTRAL.
									// The listener maps these codes back to units, so the three
									// must stay distinct.
									hoursButtonClickListener.onClick(dialog,
															 DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no hours button just set the visibility to GONE
				layout.findViewById(R.id.buttonHours).setVisibility(View.GONE);
			}
		// set the minutes button
		if (minutesButtonText != null) {
				((Button) layout.findViewById(R.id.buttonMinutes))
						.setText(minutesButtonText);
				if (minutesButtonClickListener != null) {
					((Button) layout.findViewById(R.id.buttonMinutes))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									minutesButtonClickListener.onClick(dialog,
															 DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no minutes button just set the visibility to GONE
				layout.findViewById(R.id.buttonMinutes).setVisibility(View.GONE);
			}
		// set the seconds button
		if (secondsButtonText != null) {
				((Button) layout.findViewById(R.id.buttonSeconds))
						.setText(secondsButtonText);
				if (secondsButtonClickListener != null) {
					((Button) layout.findViewById(R.id.buttonSeconds))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									secondsButtonClickListener.onClick(dialog,
															 DialogInterface.BUTTON3);
								}
							});
				}
			} else {
				// if no seconds button just set the visibility to GONE
				layout.findViewById(R.id.buttonSeconds).setVisibility(View.GONE);
			}
		dialog.setContentView(layout);
		return dialog;
		}
	}

   public durationDialog(Context context, int theme) {
        super(context, theme);
   }

   public durationDialog(Context context) {
        super(context);
   }

   /**
    * Returns the chosen count (the item id), or -1 when the picker is blank.
    */
   public int getDuration() {
       picker p = (picker) this.findViewById(R.id.pickDuration);
       return p.getSelected();
   }
 
}
