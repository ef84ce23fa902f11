package hai.SnapLink;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Dialog for choosing a month and a day. Read the result with getMonth and getDay while the
 * dialog's views still exist.
 */
public class dateDialog extends Dialog {
	public static int Value;
	
	public static class Builder {
		private Context context;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		public int Value;
		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;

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
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the positive button text and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

    /**
     * Month ids run 1..12, and the 1-based month becomes a 0-based picker index. A value above 12
     * clamps to the last item. A value of 0 or less leaves the picker blank, and getMonth then
     * returns -1.
     */
    private void populateMonth(View layout,int selected) {
        picker month = (picker) layout.findViewById(R.id.pickMonth);
        month.addItem("1", 1);
        month.addItem("2", 2);
        month.addItem("3", 3);
        month.addItem("4", 4);
        month.addItem("5", 5);
        month.addItem("6", 6);
        month.addItem("7", 7);
        month.addItem("8", 8);
        month.addItem("9", 9);
        month.addItem("10", 10);
        month.addItem("11", 11);
        month.addItem("12", 12);
        month.setSelected(selected-1);
    }
    
    /**
     * The list always has 31 days, whatever month is chosen. The day is 1-based like the month.
     */
    private void populateDay(View layout,int selected) {
        picker day = (picker) layout.findViewById(R.id.pickDay);
        for (int i=1;i<=31;i++)
          day.addItem(Integer.toString(i), i);
        day.setSelected(selected-1);
    }
	
		/**
		 * Create and return the date dialog
		 * 
		 * @return
		 */

		public dateDialog create(int month,int day) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// instantiate the Dialog with the dialog theme
			final dateDialog dialog = new dateDialog(context,
					android.R.style.Theme_Dialog);
			dialog.setTitle(title);
			View layout = inflater.inflate(R.layout.datedialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// The pickers are looked up in the inflated layout, so they can only be filled after
			// inflation.
			populateMonth(layout, month);
			populateDay(layout, day);
						
			// set the positive button
		if (positiveButtonText != null) {
				((Button) layout.findViewById(R.id.buttonSet))
						.setText(positiveButtonText);
				if (positiveButtonClickListener != null) {
					((Button) layout.findViewById(R.id.buttonSet))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveButtonClickListener.onClick(dialog,
															 DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.buttonSet).setVisibility(View.GONE);
			}
		// set the negative button
		if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.buttonCancel))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((Button) layout.findViewById(R.id.buttonCancel))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,
															 DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(R.id.buttonCancel).setVisibility(View.GONE);
			}
		dialog.setContentView(layout);
		return dialog;
		}
	}

   public dateDialog(Context context, int theme) {
        super(context, theme);
   }

   public dateDialog(Context context) {
        super(context);
   }
   
   /**
    * Returns the item id (1..12), not the picker index, or -1 when nothing is selected.
    */
   public int getMonth() {
       picker p = (picker) this.findViewById(R.id.pickMonth);
       return p.getSelected();
   }
   
   /**
    * Returns the day id (1..31), or -1 when the picker is blank.
    */
   public int getDay() {
       picker p = (picker) this.findViewById(R.id.pickDay);
       return p.getSelected();
   }
}
