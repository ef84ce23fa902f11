package hai.SnapLink;

import android.graphics.Bitmap;

import hai.SnapLink.Controller.Strings;

/** One row of the main menu: its label and the drawable shown beside it. */
public class MainMenuItem {
	private String Name;
	private int DrawableId;

	public MainMenuItem(String name, int drawableId) {
		Name = name;
		DrawableId = drawableId;
	}

	public String getName() {
		return Name;
	}

	/** Null when the drawable cannot be decoded. */
	public Bitmap getImage() {
		return Strings.getB(DrawableId);
	}
}
