/*
 * Starts the stock event server and then adds a JSON API under /_il_api/ on top of it. One
 * before-filter answers every API path and ends each request with Spark.halt, so those paths never
 * reach ordinary routes. It reads the last or next display command, lists elimination matches,
 * changes the display, and restarts the public tunnel. The static tunnel field is shared by every
 * run of tunnelTask, which runs first at startup and again on each reset request.
 */
package com.evvevia.ftc.ftclive;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvevia.localtunnel.DefaultLocalTunnelFactory;
import com.evvevia.localtunnel.LocalTunnel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.usfirst.ftc.event.Alliance;
import org.usfirst.ftc.event.EventsManager;
import org.usfirst.ftc.event.Match;
import org.usfirst.ftc.event.Sponsor;
import org.usfirst.ftc.event.display.DisplayCommand;
import org.usfirst.ftc.event.display.DisplayCommandType;
import org.usfirst.ftc.event.display.DisplaySubsystem;

import spark.Spark;

public class Server extends org.usfirst.ftc.server.Server {

	/**
	 * Each run of tunnelTask stops the tunnel held here before it creates and stores a new one.
	 */
	private static LocalTunnel tunnel;
	private static Runnable tunnelTask = () -> {
		if(tunnel != null)
			tunnel.stop();
		int port = Spark.port();
		// The subdomain comes from the alphabetically first active event code, so the same set of
		// events always gives the same name; for codes "USCAQ2" and "USAZ1" it picks "USAZ1".
		String domain = EventsManager.activeEvents.values().stream()
				.map(activeEvent -> activeEvent.getData().getCode())
				.sorted()
				.findFirst()
				.orElse("");
		// Lowercases the code and turns every character other than a-z or 0-9 into a hyphen, so
		// "US_AZ 1" becomes "us-az-1".
		domain = domain.toLowerCase().replaceAll("[^a-z0-9]", "-");
		tunnel = new DefaultLocalTunnelFactory().create(port, "http://tunnel.relay.example", domain);
		// A failed start is only printed, and the field keeps the new tunnel object for the next
		// run to stop.
		try {
			tunnel.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	};

    /**
     * Gson serializes this by field name into one element of the elim_matches array; winString
     * stays null until the match is committed.
     */
    public static class FullApiV1ElimsMatch {
        protected String match;
        protected ApiV1ElimsAlliance red;
        protected ApiV1ElimsAlliance blue;
        protected String winString;

        public FullApiV1ElimsMatch(String match, ApiV1ElimsAlliance red, ApiV1ElimsAlliance blue, String winString) {
            this.match = match;
            this.red = red;
            this.blue = blue;
            this.winString = winString;
        }
    }

    /**
     * Holds the alliance seed and up to three team numbers, with -1 for an empty team slot.
     */
    public static class ApiV1ElimsAlliance {

        protected int seed;
        protected int captain;
        protected int pick1;
        protected int pick2;

        ApiV1ElimsAlliance(int seed, int captain, int pick1, int pick2) {
            this.seed = seed;
            this.captain = captain;
            this.pick1 = pick1;
            this.pick2 = pick2;
        }
    }

    /**
     * Returns a JSON array with one entry per elimination match in list order, "[]" when there are
     * none, and "{}" when the event is null.
     */
    public static String elimMatches(org.usfirst.ftc.event.Event event) {
        if(event != null) {
            ArrayList<FullApiV1ElimsMatch> matchList = new ArrayList<>();
            List<Match> elims = event.getElimsList();

            for (Match match : elims) {
                boolean finished = match.isCommitted();
                Alliance redAlliance = match.getAlliance(Alliance.AllianceColor.RED);
                Alliance blueAlliance = match.getAlliance(Alliance.AllianceColor.BLUE);
                String winString = null;
                if(finished){
                    // The winner is compared by identity with each alliance, and T is used when it
                    // is neither; for example red 120, blue 85, red winning gives "120-85 R".
                    boolean redWon = match.getWinner() == redAlliance;
                    boolean blueWon = match.getWinner() == blueAlliance;
                    winString = String.valueOf(match.getRedTotal()) + '-' + match.getBlueTotal() + ' ' + (redWon ? 'R' : (blueWon ? 'B' : 'T'));
                }

                matchList.add(new FullApiV1ElimsMatch(
                        match.getShortName(),
                        new ApiV1ElimsAlliance(
                                redAlliance.seed,
                                redAlliance.team1 == null ? -1 : redAlliance.team1.getTeamNumber(),
                                redAlliance.team2 == null ? -1 : redAlliance.team2.getTeamNumber(),
                                redAlliance.team3 == null ? -1 : redAlliance.team3.getTeamNumber()),
                        new ApiV1ElimsAlliance(
                                blueAlliance.seed,
                                blueAlliance.team1 == null ? -1 : blueAlliance.team1.getTeamNumber(),
                                blueAlliance.team2 == null ? -1 : blueAlliance.team2.getTeamNumber(),
                                blueAlliance.team3 == null ? -1 : blueAlliance.team3.getTeamNumber()),
                        winString));
            }

            return (new Gson()).toJson(matchList);
        }

        return "{}";
    }

    /**
	 * Main entrypoint for the server.
	 * @param args Optional arguments for the server to use.
	 */
	public static void main(String[] args) {
		// The base server starts first, then the CORS setup, the API filter, the OPTIONS route and
		// the tunnel.
		org.usfirst.ftc.server.Server.main(args);

		CorsFilter.apply();

		try{
			// The checks below run in order, and the first one that matches halts the request, so
			// later patterns are never tried for it.
			Spark.before("/_il_api/*", (req, resp) -> {
				// Any host without the tunnel suffix counts as local, and only local callers can
				// reset the tunnel or set the display; other callers fall through.
				boolean local = !req.host().toLowerCase().contains(".tunnel.relay.example");
				// group(1) captures the event code between the prefix and the command suffix.
				Pattern last_cmd = Pattern.compile("/_il_api/(.*)/last_disp_cmd/");
				Matcher last_cmd_match = last_cmd.matcher(req.pathInfo());
				if (last_cmd_match.find()) {
					DisplayCommand res = EventsManager.getActiveEvent(last_cmd_match.group(1)).display.getLastCommand();
					resp.header("Content-Type", "application/json");
					if (res == null)
						Spark.halt(200, "{}");
					else
						Spark.halt(200, res.json);
				}

				Pattern next_cmd = Pattern.compile("/_il_api/(.*)/next_disp_cmd/");
				Matcher next_cmd_match = next_cmd.matcher(req.pathInfo());
				if (next_cmd_match.find()) {
					// Answers in the same shape as last_disp_cmd: "{}" when no command is
					// returned, otherwise the command's json.
					DisplayCommand res = EventsManager.getActiveEvent(next_cmd_match.group(1)).display.waitForDisplayCommand(0L);
					resp.header("Content-Type", "application/json");
					if (res == null)
						Spark.halt(200, "{}");
					else
						Spark.halt(200, res.json);
				}

				Pattern tunnel_cmd = Pattern.compile("/_il_api/reset_tunnel/");
				Matcher tunnel_cmd_match = tunnel_cmd.matcher(req.pathInfo());
				if (tunnel_cmd_match.find() && local) {
					// The reset runs on its own thread, so the "{}" reply does not wait for the
					// tunnel to restart.
					new Thread(tunnelTask).start();
					Spark.halt(200, "{}");
				}

                Pattern elim_cmd = Pattern.compile("/_il_api/(.*)/elim_matches/");
                Matcher elim_cmd_match = elim_cmd.matcher(req.pathInfo());
                if (elim_cmd_match.find()) {
                    resp.header("Content-Type", "application/json");
                    Spark.halt(200, elimMatches(EventsManager.getActiveEvent(elim_cmd_match.group(1))));
                }

				Pattern set_cmd = Pattern.compile("/_il_api/(.*)/set_display/");
				Matcher set_cmd_match = set_cmd.matcher(req.pathInfo());
				if (set_cmd_match.find() && req.requestMethod().equals("POST") && local) {
					org.usfirst.ftc.event.Event evt = EventsManager.getActiveEvent(set_cmd_match.group(1));
					DisplaySubsystem disp = EventsManager.getActiveEvent(set_cmd_match.group(1)).display;
					// The POST body is read as a flat string map: "screen" picks the view, and
					// "match" gives the short name used by prematch and results.
					Map<String, String> cmd = (new Gson()).fromJson(req.body(), new TypeToken<Map<String, String>>() {
					}.getType());
					List<Sponsor> sponsors;
					// A screen value not listed here issues nothing, but the caller still gets
					// "{}".
					switch (cmd.get("screen")) {
						case "alliance":
							disp.showAllianceSelection(evt.management.getSelectionState());
							break;
						case "elimination":
							disp.showBracket();
							break;
						case "announcement":
							disp.showTimeout();
							break;
						case "sponsor":
							// Global sponsors come first, then the event's own, and the whole list
							// goes to the display as one JSON string argument.
							sponsors = new ArrayList<>(Sponsor.GLOBAL_SPONSORS);
							sponsors.addAll(evt.management.getSponsors());
							DisplayCommand d = new DisplayCommand(DisplayCommandType.SHOW_SPONSORS, new Object[]{(new Gson()).toJson(sponsors.toArray())});
							disp.issueDisplayCommand(d);
							break;
						case "prematch":
							disp.showPreview(evt.matchSystem.getMatchByShortName(cmd.get("match")));
							break;
						case "results":
							disp.postResults(evt.matchSystem.getMatchByShortName(cmd.get("match")));
							break;
					}
					resp.header("Content-Type", "application/json");
					Spark.halt(200, "{}");
				}
			});
		} catch(Throwable t) {
			/* failures while registering the filter are ignored */
		}

		// Any OPTIONS request, such as a browser preflight, gets a "{}" body.
		Spark.options("*", (request, response) -> "{}");

		// The first tunnel opens in the background once the routes are registered.
		new Thread(tunnelTask).start();
	}

}
