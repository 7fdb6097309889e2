// Stand-in for the host's event.
package org.usfirst.ftc.event;

import java.util.List;
import org.usfirst.ftc.event.display.DisplaySubsystem;

public class Event {

	public static class Data {
		private String code;

		public String getCode() {
			return code;
		}
	}

	public static class Management {
		private List<Alliance> selectionState;
		private List<Sponsor> sponsors;

		public List<Alliance> getSelectionState() {
			return selectionState;
		}

		public List<Sponsor> getSponsors() {
			return sponsors;
		}
	}

	public class MatchSystem {
		public Match getMatchByShortName(String name) {
			return elims.stream().filter(match -> match.getShortName().equals(name)).findFirst().orElse(null);
		}
	}

	private Data data;
	private List<Match> elims;
	public Management management;
	public transient DisplaySubsystem display = new DisplaySubsystem();
	public transient MatchSystem matchSystem = new MatchSystem();

	public Data getData() {
		return data;
	}

	public List<Match> getElimsList() {
		return elims;
	}

}
