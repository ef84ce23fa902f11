/*
 * Mirrors one audio zone's volume, mute, power and selected source, filled from either a
 * properties message or an extended-status entry. Both paths then rebuild StatusText from the
 * whole object.
 */
package hai.SnapLink.Controller;

import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Messages.OL2MsgExtStatus;
import hai.SnapLink.Controller.Messages.OL2MsgProperties;

import java.io.Serializable;

public class AudioZone extends HAIObject implements Serializable {
	private static final long serialVersionUID = 8384117576468800184L;

	/**
	 * These readings are transient, so a deserialised zone holds zeros for them until the next
	 * message arrives.
	 */
	public transient byte Volume = 0;
	public transient byte Mute;
	public transient byte Power;
	public transient byte Source;

	public AudioZone() {
		this.ObjectType = enuObjectType.AudioZone;
	}

	public AudioZone(int ndx) {
		super(ndx);
		this.ObjectType = enuObjectType.AudioZone;
	}

	public HAIObject CopyProperties(OL2MsgProperties MSG) {
		super.CopyProperties(MSG);

		Volume = MSG.getAudioVolume();
		Mute = MSG.getAudioMute();
		Power = MSG.getAudioPower();
		Source = MSG.getAudioSource();
		setStatusText();

		return this;
	}

	public void CopyStatus(OL2MsgExtStatus MSG, int index) {
		Volume = MSG.getAudioVolume(index);
		Mute = MSG.getAudioMute(index);
		Power = MSG.getAudioPower(index);
		Source = MSG.getAudioSource(index);
		setStatusText();
	}

	private void setStatusText() {
		StatusText = Strings.getAudioStatusText(this);
	}
}
