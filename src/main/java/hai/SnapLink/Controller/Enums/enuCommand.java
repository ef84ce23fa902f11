/*
 * Gives each controller command a numeric code and resolves codes back to commands; codes run
 * contiguously from 0 to 54, then jump in blocks (64–74, 80–86, 96–108, 112–115, 128–141), so
 * after SecurityNightDelay_Special a constant's ordinal no longer equals its code.
 */
package hai.SnapLink.Controller.Enums;

public enum enuCommand {
	Off (0), On (1),
	AllOff (2), AllOn (3),
	Bypass (4), Restore (5), RestoreAll (6),
	Button (7), Energy (8), Level (9), Dec (10), 
	Inc (11), Set (12), Ramp (13), Compose (14),
	UPBStatus (15),
	Dim (16), Dim1 (17), Dim2 (18), Dim3 (19), Dim4 (20), 
	Dim5 (21), Dim6 (22), Dim7 (23), Dim8 (24), Dim9 (25),
	UPBBlink (26), UPBBlinkOff (27), UPBLinkOff (28),
	UPBLInkOn (29), UPBLinkSet (30), UPBLinkFadeStop (31),
	Bright (32), Bright1 (33), Bright2 (34),
	Bright3 (35), Bright4 (36), Bright5 (37),
	Bright6 (38), Bright7 (39), Bright8 (40),
	Bright9 (41),
	CentraLiteSceneOff (42), CentraLiteSceneOn (43),
	UPBLEDOff (44), UPBLEDOn (45),
	RadioRaPhantomOff (46), RadioRaPhantomOn (47),
	SecurityOff (48), SecurityDay_Home (49), SecurityNight_Sleep (50),
	SecurityAway_Away (51), SecurityVacation_Vacation (52),
	SecurityDayInst_Party (53), SecurityNightDelay_Special (54),
	Eof (64), Eon (65), SetLowSetPt (66), SetHightSetPt (67), Mode (68), Fan(69),
	Hold (70), IncDecLo (71), IncDecHi (72), 
	SetHumidifySetPt (73), SetDeHumidifySetPt(74),
	ShowMsgWithBeep (80), LogMsg (81), ClearMsg (82), 
	SayMsg (83), PhoneMsg (84), SendMsg (85), ShowMsgNoBeep (86),
	SceneOff (96), SceneOn (97), SceneSet (98), Toggle(99),
	ShowVideo (100), TimedLevel (101), ConsoleBeep (102),
	Beep (103), UserSetting (104), Lock (105), Unlock (106),
	LutronHomeWorksButton (107), ClipsalCBusScene (108),
	AudioZone (112), AudioVolume (113), AudioSource (114), AudioKeyPress (115),
	Tripped (128), Trouble (129), RemAccess (130), RemLock (131), AutoBypass (132),
	TroubleReset (133), PCAccess (134), AlarmActive (135), AlarmReset (136), SystemReset (137),
	MsgLogged (138), ZoneSShutdown (139), AccessGranted (140), AccessDenied (141);
	
	/**
	 * Numeric command code returned by getCode; no two constants share one, so the search in
	 * lookup finds at most one match.
	 */
	private int Type;
	
	enuCommand(int _Type) { Type = _Type; }
	
	public int getCode() { return Type; }	
	
	public static enuCommand lookup(int code) {
		for (enuCommand e : values())
			if (e.getCode() == code)
				return e;
		// Falls back to treating the code as an ordinal among 104 constants: lookup(60) returns
		// values()[60], which is Fan (code 69), while an unmatched code of 104 or more, such as
		// 120, throws ArrayIndexOutOfBoundsException.
		return values()[code];
	}	
}
