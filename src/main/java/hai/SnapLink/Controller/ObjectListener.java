/*
 * Callback receiving a HAIObject, an integer and a Boolean named property.
 */
package hai.SnapLink.Controller;

public interface ObjectListener {
	public void ObjectReceived(HAIObject obj, int i, Boolean property);
}
