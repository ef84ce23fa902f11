/*
 * Builds a themed dialog with seven day-of-week checkboxes and optional Set and Cancel buttons.
 * The caller puts a bitmask in Builder.Value before create(), which ticks each box whose bit is
 * set, from Monday 0x2 up to Sunday 0x80. Pressing Set rebuilds the mask from the boxes into the
 * static dowDialog.Value and then calls the positive listener. Cancel leaves dowDialog.Value as it
 * was. The setters only store values, so they must run before create().
 */
package hai.SnapLink;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

public class dowDialog extends Dialog {
	/**
	 * Result of the most recent Set press. Because it is static, any later dowDialog overwrites
	 * it, and it keeps its old contents if Set never fires.
	 */
	public static int Value;
	
	public static class Builder {
		private Context context;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		/**
		 * Input mask that create() reads. Inside Builder this field hides the outer static Value,
		 * so the input and the result live in separate fields.
		 */
		public int Value;
		OnClickListener positiveButtonClickListener;
		OnClickListener negativeButtonClickListener;

		/**
		 * The context provides string resources, the layout inflater and the dialog itself.
		 */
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
			// If the listener is null, the button still shows this text, but create() attaches no
			// click handler to it.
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
		 * Create and return the day-of-week dialog
		 * 
		 * @return
		 */
		public dowDialog create() {
			// create() is the only place the title, texts and listeners are read, so setter calls
			// made after it do not affect the returned dialog.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// instantiate the Dialog with the dialog theme
			final dowDialog dialog = new dowDialog(context,
					android.R.style.Theme_Dialog);
			dialog.setTitle(title);
			// The inflated layout supplies the seven checkboxes and the buttonSet and buttonCancel
			// buttons looked up below.
			View layout = inflater.inflate(R.layout.dowdialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Each bit selects one box, from Sunday 0x80 down to Monday 0x2, and bit 0x1 matches
			// no box. For example, 0x22 ticks only Monday and Friday, and every other box is
			// cleared explicitly.
			if ((Value & 0x80) == 0x80) 
				((CheckBox)layout.findViewById(R.id.checkSunday)).setChecked(true);
			else
				((CheckBox)layout.findViewById(R.id.checkSunday)).setChecked(false);

			if ((Value & 0x40) == 0x40)
				((CheckBox)layout.findViewById(R.id.checkSaturday)).setChecked(true);
			else
				((CheckBox)layout.findViewById(R.id.checkSaturday)).setChecked(false);
			
			if ((Value & 0x20) == 0x20)
				((CheckBox)layout.findViewById(R.id.checkFriday)).setChecked(true);
			else
				((CheckBox)layout.findViewById(R.id.checkFriday)).setChecked(false);
			
			if ((Value & 0x10) == 0x10)
				((CheckBox)layout.findViewById(R.id.checkThursday)).setChecked(true);
			else
				((CheckBox)layout.findViewById(R.id.checkThursday)).setChecked(false);
			
			if ((Value & 0x8) == 0x8)
				((CheckBox)layout.findViewById(R.id.checkWednesday)).setChecked(true);
			else
				((CheckBox)layout.findViewById(R.id.checkWednesday)).setChecked(false);
			
			if ((Value & 0x4) == 0x4)
				((CheckBox)layout.findViewById(R.id.checkTuesday)).setChecked(true);
			else
				((CheckBox)layout.findViewById(R.id.checkTuesday)).setChecked(false);
			
			if ((Value & 0x2) == 0x2)
				((CheckBox)layout.findViewById(R.id.checkMonday)).setChecked(true);
			else
				((CheckBox)layout.findViewById(R.id.checkMonday)).setChecked(false);

			// set the positive button
			if (positiveButtonText != null) {
				((Button) layout.findViewById(R.id.buttonSet))
						.setText(positiveButtonText);
				if (positiveButtonClickListener != null) {
					((Button) layout.findViewById(R.id.buttonSet))
							.setOnClickListener(new View.OnClickListener() {
								// A click does not dismiss the dialog; only this handler and the
								// caller's listener run.
								public void onClick(View v) {
									// the selected days are published through the dialog's static Value
									dowDialog.Value=0;
									// The boxes are found through the clicked button's root view.
									// Starting from 0, each ticked box sets its own distinct bit,
									// so XOR acts like OR: Monday plus Friday gives 0x2 ^ 0x20 =
									// 0x22, and bit 0x1 always ends up cleared.
									if (((CheckBox) v.getRootView().findViewById(R.id.checkMonday))
												.isChecked()) dowDialog.Value^=0x2;
									if (((CheckBox) v.getRootView().findViewById(R.id.checkTuesday))
											.isChecked()) dowDialog.Value^=0x4;
									if (((CheckBox) v.getRootView().findViewById(R.id.checkWednesday))
											.isChecked()) dowDialog.Value^=0x8;
									if (((CheckBox) v.getRootView().findViewById(R.id.checkThursday))
											.isChecked()) dowDialog.Value^=0x10;
									if (((CheckBox) v.getRootView().findViewById(R.id.checkFriday))
											.isChecked()) dowDialog.Value^=0x20;
									if (((CheckBox) v.getRootView().findViewById(R.id.checkSaturday))
											.isChecked()) dowDialog.Value^=0x40;
									if (((CheckBox) v.getRootView().findViewById(R.id.checkSunday))
											.isChecked()) dowDialog.Value^=0x80;

									// The mask is complete before this call, so the listener can
									// read dowDialog.Value.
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
				// Cancel reports BUTTON_NEGATIVE and never changes dowDialog.Value.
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

   /**
    * create() uses this constructor with the platform dialog theme.
    */
   public dowDialog(Context context, int theme) {
        super(context, theme);
   }

   public dowDialog(Context context) {
        super(context);
   }
  
}
