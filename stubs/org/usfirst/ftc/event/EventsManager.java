// Stand-in for the host's events manager.
package org.usfirst.ftc.event;

import java.util.HashMap;
import java.util.Map;

public class EventsManager {

	public static final Map<String, Event> activeEvents = new HashMap<>();

	public static Event getActiveEvent(String code) {
		return activeEvents.get(code);
	}

}
