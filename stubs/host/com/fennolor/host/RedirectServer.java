/*
 * STAND-IN for the maker's redirect server (not reachable here): serves, on this machine, the
 * settings XML that CentralWebRedirect reads, with the links of each app, and the pages they point to.
 * While it runs, the setting com.fennolor.ossrv.webredirect.url points CentralWebRedirect at it.
 */
package com.fennolor.host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class RedirectServer {
	public static final String URL_SETTING = "com.fennolor.ossrv.webredirect.url";

	private final HttpServer m_server;
	public final String base;

	public RedirectServer() throws IOException {
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		base = "http://127.0.0.1:" + m_server.getAddress().getPort();
		m_server.createContext("/central/settings.xml", exchange -> reply(exchange, "text/xml", settings()));
		m_server.createContext("/pages/", exchange -> reply(exchange, "text/html",
				"<html><body><h1>" + exchange.getRequestURI().getPath() + "</h1>"
				+ "<a href=\"http://www.youtube.com/embed/VoiceFXdemo\">VoiceFX demo</a></body></html>"));
		m_server.start();
		System.setProperty(URL_SETTING, base + "/central/settings.xml");
	}

	/** The links of VoiceFX, and of another app that VoiceFX must not take. */
	private String settings() {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<central>\n"
				+ "  <links name=\"Other\">\n    <link name=\"Resources\">" + base + "/pages/other</link>\n  </links>\n"
				+ "  <links name=\"VoiceFX\">\n"
				+ "    <link name=\"Resources\">" + base + "/pages/resources</link>\n"
				+ "    <link name=\"Videos\">" + base + "/pages/videos</link>\n"
				+ "    <link name=\"FAQ\">" + base + "/pages/faq?app=voicefx&amp;topic=speaker</link>\n"
				+ "    <link name=\"MicLocation\">" + base + "/pages/mic</link>\n"
				+ "    <link name=\"CommandBlockList\">" + base + "/pages/blocklist</link>\n"
				+ "  </links>\n</central>\n";
	}

	private static void reply(com.sun.net.httpserver.HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public void stop() {
		m_server.stop(0);
	}
}
