/*
 * The one replacement server (stubs/) of a test run or of the start: every stand-in host is routed on
 * it, and Configs' host setting (system property "ralnenix.server") points at it. Configs reads the
 * setting once, so this must run before the app's classes load.
 */
package com.ralnenix.stubs;

public final class Stubs {

	private static ReplacementServer server;

	public static synchronized ReplacementServer server() {
		if (server == null) {
			try {
				server = new ReplacementServer().start();
				AppServer app = new AppServer().serve(server);
				new Catalog(app);
				new UserActions(app);
				new MediaServer().serve(server);
				CommandServer command = new CommandServer().serve(server);
				new SpaceCmds(command, app, server);
				new FriendsCmds(command);
				new LbsServer().serve(server);
				new ShopServer(app, server);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("ralnenix.server", server.base());
		}
		return server;
	}

	private Stubs() {
	}
}
