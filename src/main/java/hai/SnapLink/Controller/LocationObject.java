/*
 * Serializable pair of an object type and an object number, with no behaviour.
 */
package hai.SnapLink.Controller;

import hai.SnapLink.Controller.Enums.enuObjectType;

import java.io.Serializable;

public class LocationObject implements Serializable {

	private static final long serialVersionUID = 4009531780030156343L;
	public enuObjectType Type;
	public int Number;

}
