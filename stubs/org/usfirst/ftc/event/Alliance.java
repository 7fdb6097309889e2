// Stand-in for the host's alliance.
package org.usfirst.ftc.event;

public class Alliance {

	public enum AllianceColor { RED, BLUE }

	public static class Team {
		private int number;

		public int getTeamNumber() {
			return number;
		}
	}

	public int seed;
	public Team team1;
	public Team team2;
	public Team team3;

}
