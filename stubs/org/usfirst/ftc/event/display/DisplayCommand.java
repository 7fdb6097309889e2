// Stand-in for the host's display command.
package org.usfirst.ftc.event.display;

import com.google.gson.Gson;

public class DisplayCommand {

	private final DisplayCommandType type;
	private final Object[] params;
	public final String json;

	public DisplayCommand(DisplayCommandType type, Object[] params) {
		this.type = type;
		this.params = params;
		this.json = new Gson().toJson(this); // json, still null, is left out
	}

}
