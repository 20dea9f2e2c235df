/*
 * The one replacement server (stubs/) of a test run or of the start: every stand-in host is routed on
 * it, and Configs' host setting (system property "ralnenix.server") points at it. Configs reads the
 * setting once, so this must run before the app's classes load.
 */
package com.ralnenix.stubs;

public final class Stubs {

	private static ReplacementServer server;
	private static CommandServer command;
	private static AppServer app;

	public static synchronized ReplacementServer server() {
		if (server == null) {
			try {
				server = new ReplacementServer().start();
				app = new AppServer().serve(server);
				new Catalog(app);
				new UserActions(app);
				new Billing(app);
				new MediaServer().serve(server);
				command = new CommandServer().serve(server);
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

	/** The space's command server of the run (its users and follows). */
	public static CommandServer command() {
		server();
		return command;
	}

	/** The app's own server of the run, whose state (accounts, coins, purchases) tests read. */
	public static AppServer app() {
		server();
		return app;
	}

	private Stubs() {
	}
}
