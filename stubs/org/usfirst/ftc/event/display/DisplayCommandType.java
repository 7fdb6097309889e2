// Stand-in for the host's display command types.
package org.usfirst.ftc.event.display;

public enum DisplayCommandType { SHOW_ALLIANCE_SELECTION, SHOW_BRACKET, SHOW_TIMEOUT, SHOW_SPONSORS, SHOW_PREVIEW, POST_RESULTS }
