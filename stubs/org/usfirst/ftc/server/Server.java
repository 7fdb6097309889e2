// Stand-in for the host's server: loads the event files named in args.
package org.usfirst.ftc.server;

import com.google.gson.Gson;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.usfirst.ftc.event.Event;
import org.usfirst.ftc.event.EventsManager;

public class Server {

	public static void main(String[] args) {
		for (String file : args) {
			try {
				Event event = new Gson().fromJson(Files.readString(Path.of(file)), Event.class);
				EventsManager.activeEvents.put(event.getData().getCode(), event);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

}
