/*
 * Holds a widget's action lists, parsed from XML, and runs each list whose trigger matches a fired
 * event name. An "OnDown" event also arms a timer on an Android Handler: after the hold list's
 * initialHoldTime it runs the "OnHold" list and sets held, then reposts itself every repeatTime
 * until that is zero. Any other event except "OnHold" cancels the pending hold run, so a release
 * before the delay means the hold list never runs.
 */
package com.brivelio.hai.uitoolkit.actions;

import android.os.Handler;

import com.brivelio.hai.uitoolkit.interfaces.IActionHandler;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseObject;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HBehaviors extends Vector<HActionList> {

	private static final long serialVersionUID = -5790100494803421612L;
	private IActionHandler handler = null;
	private IActionOwner ownerObject = null;
	private HActionList holdList = null;
	/**
	 * Whether the hold list ran since the last OnDown, so the owner can skip its press.
	 */
	public boolean held = false;
	private Handler holdHandler;

	// Runs the hold action list and reschedules itself while a repeat time is set
	private Runnable mHoldTask = new Runnable() {
		public void run() {
			if (holdList != null) {
				held = true;
				holdList.Run();
				if (holdList.repeatTime != 0) {
					holdHandler.postDelayed(mHoldTask, holdList.repeatTime);
				}
			}
		}
	};

	public HBehaviors(IActionOwner _Object, IActionHandler _Handler) {
		this.handler = _Handler;
		this.ownerObject = _Object;
	}

	/**
	 * Event names match case-insensitively. The hold checks sit inside the per-list loop, so with
	 * no lists nothing starts or stops. The result is always Invalid.
	 */
	public EnuAnimationType Run(String trigger) {
		for (int i = 0; i < this.size(); i++) {
			HActionList l = this.get(i);
			if (trigger.equalsIgnoreCase(l.getTrigger()))
				l.Run();
			if (trigger.equalsIgnoreCase("OnDown")) {
				// The OnHold list is found once and then kept, so lists added later are not
				// searched.
				if (holdList == null) {
					for (int j = 0; j < this.size(); j++) {
						HActionList hl = this.get(j);
						if ("OnHold".equalsIgnoreCase(hl.getTrigger())) {
							holdList = hl;
							break;
						}
					}
				}
				if (holdList != null) {
					startHoldHandler(holdList);
				}
			} else if (trigger.equalsIgnoreCase("OnHold")) {

			} else {
				stopHoldHandler();
			}
		}
		return EnuAnimationType.Invalid;
	}

	private void startHoldHandler(HActionList hl) {
		if (holdHandler == null) {
			// The no-argument Handler binds to the calling thread's Looper, so mHoldTask runs on
			// the thread that first sent OnDown.
			holdHandler = new Handler();
		}
		if (holdHandler != null) {
			holdList = hl;
			held = false;
			// Removing before posting means repeated OnDown calls leave only one pending hold run.
			holdHandler.removeCallbacks(mHoldTask);
			holdHandler.postDelayed(mHoldTask, holdList.initialHoldTime);
		}
	}

	private void stopHoldHandler() {
		if (holdHandler != null) {
			holdHandler.removeCallbacks(mHoldTask);
		}
	}

	public void formatValues(String type, String value) {
		for (int i = 0; i < size(); i++) {
			HActionList l = this.get(i);
			l.formatValue(type, value);
		}
	}

	/**
	 * Hold state is not copied; the copy finds its OnHold list on its first OnDown.
	 */
	public HBehaviors clone(IBaseObject _Object) {
		HBehaviors b = new HBehaviors(_Object, handler);
		for (int i = 0; i < size(); i++) {
			HActionList l = this.get(i);
			b.add(l.clone(_Object));
		}
		return b;
	}

	/**
	 * Reads from the parser's current event and hands each "actionlist" element to a new
	 * HActionList to parse. It returns at the closing "behaviors" tag; a parse or I/O error is
	 * printed and ends reading, keeping the lists already added.
	 */
	public void FromXML(XmlPullParser P) {
		int EventType;
		try {
			for (EventType = P.getEventType(); EventType != XmlPullParser.END_DOCUMENT; EventType = P
					.next()) {
				switch (EventType) {
				case XmlPullParser.START_TAG:
					String xx = P.getName();
					if (xx != null) {
						if (xx.equalsIgnoreCase("actionlist")) {
							HActionList l = new HActionList(ownerObject,
									this.handler);
							l.FromXML(P);
							this.add(l);
						}
					}
					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					xx = P.getName();
					if (xx.equalsIgnoreCase("behaviors")) {
						return;
					}
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return;
	}

}
