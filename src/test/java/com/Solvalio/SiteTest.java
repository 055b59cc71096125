package com.Solvalio;

import com.Solvalio.stub.StubServer;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Tests that run the app against the site's stand-in server, set as this JVM's HTTP proxy. */
public abstract class SiteTest {
	/** The stand-in's data is dated as of this year (stubs/data/site, Site.table). */
	protected static final int Y = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.startAsProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A port nothing listens on: set as the proxy's port, every request of the app fails. */
	protected static int closedPort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		s.close();
		return s.getLocalPort();
	}
}
