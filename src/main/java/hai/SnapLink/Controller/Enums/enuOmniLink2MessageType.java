/*
 * Maps message type numbers to constants, so a received type code can be resolved and an outgoing
 * one read through getCode; most request types sit on the code just below their reply, as 22 and
 * 23 or 34 and 35.
 */
package hai.SnapLink.Controller.Enums;

public enum enuOmniLink2MessageType {
	Invalid (0), ACK (1), NAK (2), EOD (3),
	DownloadSetup (4), UploadSetup (5), SetupData (6),
	ClearPrograms (7), DownloadProgram (8),
	UploadProgram (9), ProgramData (10),
	ClearNames (11), DownloadNames (12), UploadNames (13), NameData (14),
	ClearVoices (15), DownloadVoices (16), UploadVoices (17), VoiceData (18),
	SetTime (19), Command (20), EnableNotifications (21),
	RequestSystemInformation (22), SystemInformation (23),
	RequestSystemStatus (24), SystemStatus (25),
	RequestSystemTroubles (26), SystemTroubles (27),
	RequestSystemFeatures (28), SystemFeatures (29),
	RequestCapacities (30), Capacities (31),
	RequestProperties (32), Properties (33),
	RequestStatus (34), Status (35),
	RequestEventLogItem (36), EventLogItem (37), RequestValidateCode (38), ValidateCode (39), 
	RequestSystemFormats (40), SystemFormats (41), Login (42), Logout (43),
	ActivateKeypadEmg (44), RequestExtSecurityStatus (45), ExtSecurityStatus (46),
	CmdExtSecurity (47), RequestAudioSourceStatus (48), AudioSourceStatus (49),
	EraseFirmware (50), RequestFirmwareEraseStatus (51), FirmwareEraseStatus (52),
	DownloadFirmwareData (53), ControllerRestart (54), SystemEvents (55), RequestZoneReady (56),
	ZoneReadyStatus (57), RequestExtendedStatus (58), ExtendedStatus (59), AcknowledgeAlerts (60),
	/**
	 * Codes 61 through 67 have no constant, so lookup turns them into Invalid.
	 */
	ReadSSData (68), SSData (69);
		
	private int Type;
	
	enuOmniLink2MessageType(int _Type) { Type = _Type; }
	
	public int getCode() { return Type; }	
	
	/**
	 * Searches every constant for a matching code; unlike most of these enums it never indexes
	 * values() with the argument, so any int, negatives included, yields a constant.
	 */
	public static enuOmniLink2MessageType lookup(int code) {
		for (enuOmniLink2MessageType e : values())
			if (e.getCode() == code)
				return e;
		// Shares its result with lookup(0), so a caller cannot tell the code of Invalid from an
		// unknown code.
		return Invalid;
	}	 
}
