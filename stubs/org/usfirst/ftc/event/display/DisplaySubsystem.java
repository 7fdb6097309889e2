// Stand-in for the host's display subsystem.
package org.usfirst.ftc.event.display;

import static org.usfirst.ftc.event.display.DisplayCommandType.*;

public class DisplaySubsystem {

	private DisplayCommand lastCommand;

	public synchronized DisplayCommand getLastCommand() {
		return lastCommand;
	}

	public synchronized void issueDisplayCommand(DisplayCommand command) {
		lastCommand = command;
		notifyAll();
	}

	public synchronized DisplayCommand waitForDisplayCommand(long timeout) throws InterruptedException {
		DisplayCommand before = lastCommand;
		wait(timeout);
		return lastCommand == before ? null : lastCommand;
	}

	private void issue(DisplayCommandType type, Object... params) {
		issueDisplayCommand(new DisplayCommand(type, params));
	}

	public void showAllianceSelection(Object state) {
		issue(SHOW_ALLIANCE_SELECTION, state);
	}

	public void showBracket() {
		issue(SHOW_BRACKET);
	}

	public void showTimeout() {
		issue(SHOW_TIMEOUT);
	}

	public void showPreview(Object match) {
		issue(SHOW_PREVIEW, match);
	}

	public void postResults(Object match) {
		issue(POST_RESULTS, match);
	}

}
