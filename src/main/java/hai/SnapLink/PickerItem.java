package hai.SnapLink;

/**
 * One entry of a picker: the text it shows and the id getSelected returns for it.
 */
public class PickerItem {
	private final String name;
	private final int id;

	public PickerItem(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getid() {
		return id;
	}
}
