/*
 * A stepper view made of a minus button, a read-only text field and a plus button; in vertical
 * orientation the order is plus, text, minus. It holds a list of name/id items and the index of
 * the current item, where -1 means nothing is selected. The buttons move that index between 0 and
 * the last index and show the item's name.
 */
package hai.SnapLink;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Vector;

public class picker extends LinearLayout {

	EditText editText;
	Button   incButton;
	Button   decButton;
	/**
	 * The initial 0 is replaced with -1 during construction.
	 */
	int      selected = 0;
    /**
     * Kept equal to items.size()-1 by addItem and reset to -1 by clear, so with no items both
     * buttons do nothing.
     */
    int		 max = -1;
	int		 min = 0;
	Vector<PickerItem> items;
	private final int ELEMENT_HEIGHT = 100;
	private final int ELEMENT_WIDTH = 100;
 

	public picker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(param);

		LinearLayout.LayoutParams layoutB = new LinearLayout.LayoutParams(
				this.ELEMENT_HEIGHT, this.ELEMENT_WIDTH);
		
		// items is still null at this point, so the text field starts out empty.
		this.initDecrementButton(context, attrs);
		this.initValueEditText(context, attrs);
		this.initIncrementButton(context, attrs);

		if (this.getOrientation() == LinearLayout.VERTICAL) {
			this.addView(this.incButton, layoutB);
			this.addView(this.editText, layoutB);
			this.addView(this.decButton, layoutB);
		} else {
			this.addView(this.decButton, layoutB);
			this.addView(this.editText, layoutB);
			this.addView(this.incButton, layoutB);
		}
		
		this.items = new Vector<PickerItem>();

	}

	private void initIncrementButton(Context context, AttributeSet attrs) {
		this.incButton = new Button(context, attrs);
		this.incButton.setTextSize(30);
		this.incButton.setText("+");
		this.incButton.setGravity(Gravity.CENTER);
		
		incButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					picker.this.increment();
			}
		});
	}

	private void initDecrementButton(Context context, AttributeSet attrs) {
		this.decButton = new Button(context, attrs);
		decButton.setTextSize(30);
		decButton.setText("-");
		decButton.setGravity(Gravity.CENTER);
		decButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

					picker.this.decrement();
				}
		});
	}

	private void initValueEditText(Context context, AttributeSet attrs) {
		this.selected=new Integer(-1);
		this.editText = new EditText(context, attrs);
		this.editText.setFocusable(false);
		this.editText.setSingleLine(true);
		this.editText.setClickable(false);
		this.editText.setCursorVisible(false);
		this.editText.setInputType(0);
		this.editText.setHapticFeedbackEnabled(false);
		this.editText.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Treating every long press as handled keeps the field display-only.
				return true;
			}
		});
		this.editText.setGravity(Gravity.CENTER);
		if (items != null && items.size() > 0) {
        this.editText.setText(items.get(this.selected).getName());
		}
	}

	/**
	 * With 12 items and selected at 11 (= max), nothing changes; from -1, one press selects index
	 * 0.
	 */
	public void increment() {
		if(this.selected<max)
		  this.editText.setText(items.get(++this.selected).getName());
	}

	/**
	 * Stops at index 0, so the buttons never return to the -1 state.
	 */
	public void decrement() {
		if(this.selected>min)
		  this.editText.setText(items.get(--this.selected).getName());
	}

	public int getValue() {
		return this.selected;
	}

	/**
	 * Values above max are clamped to the last index (20 becomes 11 with 12 items). A negative
	 * value, or any value while the list is empty, clears the selection.
	 */
	public void setSelected(int value) {
        if(value>max) value=max;
        if(value>=0) {
        	this.selected = value;
        	this.editText.setText(items.get(this.selected).getName());
        } else {
        	this.selected = -1;
        	this.editText.setText("");
        }
	}

	/**
	 * Returns the item's id, not its index: after addItem("1", 1), index 0 yields 1.
	 */
	public int getSelected() {
		return (this.selected >= 0) ? items.get(this.selected).getid() : -1;
	}

	public void addItem(String name,int id) {
		PickerItem item = new PickerItem(name,id);
		items.add(item);
	    this.max=items.size()-1;
	}

	public void clear() {
		this.items.clear();
		this.max = -1;
		this.selected = -1;
		this.editText.setText("");
	}
}
