/*
 * Serves requests through embedded Jetty with a probe filter outside the audit filters. The probe
 * records the ThreadContext that is left once the audit filter has returned. The servlet logs an
 * audit event, then echoes the origin application and request time that the filter placed in the
 * context. The assertions check the audit line, those echoed values, and that the filter clears
 * the consumer fields even when the servlet throws.
 */
package com.sylatix.common.jal.filters;

import static com.sylatix.common.jal.AuditLog.written;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylatix.common.jal.AuditConstants;
import com.sylatix.common.jal.MCAuditUtil;
import com.sylatix.common.jal.PopulatableField;
import com.sylatix.common.jal.events.EventType;
import com.sylatix.common.jal.events.MCAuditEvent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.ThreadContext;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the filters in embedded Jetty: MCWebServiceAuditFilter on /orders/ws/*, MOLMCAuditFilter on
 * /orders/web/*, in front of a servlet that logs an audit event.
 */
class AuditFiltersTest {

	/** The ThreadContext that the serving thread keeps once the audit filter is done. */
	private static final AtomicReference<Map<String, String>> contextAfter = new AtomicReference<>();
	/**
	 * Shared by all tests: started once in start and stopped once in stop.
	 */
	private static Server server;
	private static int port;

	public static class OrderServlet extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// A fail parameter makes the servlet throw before anything is logged, to exercise
			// cleanup on the error path.
			if (req.getParameter("fail") != null)
				throw new IOException("order store unavailable");
			LogManager.getLogger("audit").info("viewed", new MCAuditEvent(new EventType("ORDER_VIEW", 1200),
					req.getParameter("doc"), "order", "200", "order viewed"));
			// The response body has the form origin|millis. This exposes the values visible during
			// the request, which the probe can't see because they are taken after the filter has
			// finished.
			resp.getWriter().print(MCAuditUtil.getField(PopulatableField.ORIGN_APP) + "|"
					+ MCAuditUtil.getDateField(PopulatableField.REQUEST_DATE_TIME).getTime());
		}
	}

	@BeforeAll
	static void start() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/orders");
		// Added before the audit filters, so the probe wraps them. Its finally block runs after
		// the audit filter has returned, whether or not the chain threw.
		Filter probe = (req, res, chain) -> {
			try {
				chain.doFilter(req, res);
			} finally {
				contextAfter.set(ThreadContext.getContext());
			}
		};
		context.addFilter(new FilterHolder(probe), "/*", EnumSet.of(DispatcherType.REQUEST));
		// The two audit filters sit on separate paths, so each request passes through exactly one
		// of them.
		context.addFilter(MCWebServiceAuditFilter.class, "/ws/*", EnumSet.of(DispatcherType.REQUEST));
		context.addFilter(MOLMCAuditFilter.class, "/web/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(OrderServlet.class, "/*");
		server.setHandler(context);
		server.start();
		port = connector.getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/**
	 * The cookie header is sent only when one is given. getInputStream throws IOException on an
	 * error status, which the failure test relies on.
	 */
	private static String get(String path, String cookie) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/orders" + path)
				.openConnection();
		if (cookie != null)
			con.setRequestProperty("Cookie", cookie);
		try (InputStream in = con.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void webServiceFilterTakesTheConsumerFromTheRequest() throws Throwable {
		long before = System.currentTimeMillis();
		String[] body = new String[1];
		String line = written("audit", () -> body[0] = get("/ws/view?doc=DOC-7&MCConsumerIPAddress=127.0.0.5"
				+ "&MCConsumerUserId=alice", null));

		// The fields follow the code 1200 plus 1 for INFO: application, user and system, then
		// source IP (from the query), destination IP (the server's address), source port,
		// destination port, document, logger name, resource, message and status.
		assertTrue(line.matches("(?s).*\\|01201\\|orders\\|alice\\|sys01\\|127\\.0\\.0\\.5\\|127\\.0\\.0\\.1\\|\\d+\\|"
				+ port + "\\|DOC-7\\|audit\\|order\\|order viewed\\|200\\R"), line);
		String[] during = body[0].split("\\|");
		assertEquals("orders", during[0]);
		long requestTime = Long.parseLong(during[1]);
		// The request time stored by the filter must fall between the moment just before the call
		// and the moment just after it.
		assertTrue(requestTime >= before && requestTime <= System.currentTimeMillis(), body[0]);
		assertContextCleared();

		// Without consumer parameters the user prints as a dash and the source IP becomes the
		// connecting address.
		assertTrue(written("audit", () -> get("/ws/view?doc=DOC-8", null))
				.contains("|orders|-|sys01|127.0.0.1|127.0.0.1|"));
	}

	@Test
	void contextIsClearedWhenTheRequestFails() {
		// The servlet's IOException reaches the client as an error status, which makes get throw.
		assertThrows(IOException.class, () -> get("/ws/view?fail=1&MCConsumerUserId=alice", null));
		assertContextCleared();
	}

	/**
	 * Only the user and the source and destination fields are checked; the origin application and
	 * request time are not.
	 */
	private static void assertContextCleared() {
		for (String key : new String[] { AuditConstants.AUDIT_LOGGED_IN_USER, AuditConstants.AUDIT_SOURCE_IP,
				AuditConstants.AUDIT_SOURCE_PORT, AuditConstants.AUDIT_DEST_IP, AuditConstants.AUDIT_DEST_PORT })
			assertNull(contextAfter.get().get(key), key);
	}

	@Test
	void webAppFilterTakesTheUserFromItsCookie() throws Throwable {
		// The web filter takes the user from the MOLUserID cookie; any other cookie leaves the
		// user as a dash.
		assertTrue(written("audit", () -> get("/web/view?doc=DOC-7", "MOLUserID=bob"))
				.contains("|orders|bob|sys01|127.0.0.1|"));
		assertTrue(written("audit", () -> get("/web/view?doc=DOC-7", "other=x"))
				.contains("|orders|-|sys01|127.0.0.1|"));
	}
}
