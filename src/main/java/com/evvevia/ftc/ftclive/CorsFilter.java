/*
 * Adds CORS headers to every Spark response through a before-filter, allowing any origin, GET,
 * POST and OPTIONS, and Content-Type.
 */
package com.evvevia.ftc.ftclive;

import spark.Spark;

public class CorsFilter {

	// A before-filter: the API's answers halt, which skips after-filters.
	public static void apply() {
		Spark.before((req, resp) -> {
			resp.header("Access-Control-Allow-Origin", "*");
			resp.header("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
			resp.header("Access-Control-Allow-Headers", "Content-Type");
		});
	}

}
