/*
 * Callback with no arguments, invoked to signal a retrieval event.
 */
package hai.SnapLink.Controller;

public interface RetrievalListener {
	public void RetrievalEvent();
}
