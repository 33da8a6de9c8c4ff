/*
 * Clears the Parse SDK's process-wide state between tests. reset destroys any earlier
 * initialisation and cuts the initial retry delay to 10. Given a server URL, it initialises Parse
 * against that server with placeholder keys. initialized reports the current state.
 */
package com.parse;

import android.content.Context;

/** Test helper: Parse keeps its state across tests, and retries slowly when a server is down. */
public final class ParseTestSupport {

	/**
	 * Forgets the last initialize and makes retries quick. With a server URL, Parse is initialised
	 * against it first, which Aviso's own initialize then keeps.
	 */
	public static void reset(Context ctx, String server) {
		if (Parse.isInitialized()) Parse.destroy();
		ParseRequest.setDefaultInitialRetryDelay(10);
		if (server != null) {
			Parse.initialize(new Parse.Configuration.Builder(ctx).applicationId("YOUR_PARSE_APPLICATION_ID")
					.clientKey("YOUR_PARSE_CLIENT_KEY").server(server).build());
		}
	}

	public static boolean initialized() {
		return Parse.isInitialized();
	}
}
