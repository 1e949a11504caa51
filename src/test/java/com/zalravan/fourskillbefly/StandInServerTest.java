package com.zalravan.fourskillbefly;

import org.junit.After;
import org.junit.Before;

import schoolserver.SchoolServer;

/**
 * Base of the tests that run against the stand-in school server: it starts before each test on a
 * free port (the JVM's HTTP proxy points the app at it) and stops after; a test may stop and start
 * it again through this field.
 */
public abstract class StandInServerTest {
	protected SchoolServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 takes any free port.
		server = SchoolServer.start(0);
	}

	@After
	public void stopServer() {
		// This also runs after a test that stopped the server itself.
		server.stop();
	}
}
