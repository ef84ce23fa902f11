/*
 * Lists connection states with codes 0 through 5, each equal to its ordinal.
 */
package hai.SnapLink.Controller.Enums;

public enum enuOmniLink2ConnectionStatus {
	Offline (0), Connecting (1), Connected (2),
	ControllerRefused (3), UnknownHost (4),
	UnknownError (5);

	private int Type;
	
	enuOmniLink2ConnectionStatus(int _Type) { Type = _Type; }
	
	public int getCode() { return Type; }
	
	public static enuOmniLink2ConnectionStatus lookup(int code) {
		// Indexes by ordinal without searching, which resolves by code only because the two
		// coincide; an out-of-range code throws.
		return values()[code];
	}
}
