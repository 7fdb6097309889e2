// Stand-in for the host's match.
package org.usfirst.ftc.event;

public class Match {

	private String shortName;
	private boolean committed;
	private Alliance red;
	private Alliance blue;
	private int redTotal;
	private int blueTotal;

	public String getShortName() {
		return shortName;
	}

	public boolean isCommitted() {
		return committed;
	}

	public int getRedTotal() {
		return redTotal;
	}

	public int getBlueTotal() {
		return blueTotal;
	}

	public Alliance getAlliance(Alliance.AllianceColor color) {
		return color == Alliance.AllianceColor.RED ? red : blue;
	}

	public Alliance getWinner() {
		return redTotal > blueTotal ? red : (blueTotal > redTotal ? blue : null);
	}

}
