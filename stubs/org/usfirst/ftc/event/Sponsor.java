// Stand-in for the host's sponsor.
package org.usfirst.ftc.event;

import java.util.List;

public class Sponsor {

	public static final List<Sponsor> GLOBAL_SPONSORS = List.of(new Sponsor("Host sponsor"));

	private String name;

	Sponsor(String name) {
		this.name = name;
	}

}
