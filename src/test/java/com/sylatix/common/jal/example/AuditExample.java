/*
 * Runs the audit filter in an embedded Jetty server and sends two requests to it. One request
 * names its consumer in the query and the other does not, so the console shows both cases.
 */
package com.sylatix.common.jal.example;

import com.sylatix.common.jal.axis2.IPLoggingUtil;
import com.sylatix.common.jal.events.EventType;
import com.sylatix.common.jal.events.MCAuditEvent;
import com.sylatix.common.jal.filters.MCWebServiceAuditFilter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.logging.log4j.LogManager;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * A web service at /orders behind MCWebServiceAuditFilter: each request logs an audit event to the
 * console and passes its consumer on to a downstream Axis2 service, whose address is only printed.
 */
public class AuditExample {

	private static final EventType ORDER_VIEW = new EventType("ORDER_VIEW", 1200);

	public static class OrderService extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// The doc query parameter becomes the event's document field; both requests in main
			// supply it.
			LogManager.getLogger(OrderService.class).info("order viewed",
					new MCAuditEvent(ORDER_VIEW, req.getParameter("doc"), req.getRequestURI(), "200", "order viewed"));

			Stub downstream = new Stub() {
			};
			downstream._setServiceClient(
					new ServiceClient(ConfigurationContextFactory.createEmptyConfigurationContext(), null));
			downstream._getServiceClient().getOptions()
					.setTo(new EndpointReference("http://localhost:8080/axis2/services/StockService"));
			// No consumer is passed here, so it is read from the ThreadContext that
			// MCWebServiceAuditFilter filled for this request.
			IPLoggingUtil.addConsumerIPAddress(downstream);
			System.out.println("downstream: " + downstream._getServiceClient().getOptions().getTo().getAddress());
		}
	}

	public static void main(String[] args) throws Exception {
		// Set before any logger is requested, so Log4j picks up this configuration when it first
		// starts.
		System.setProperty("log4j2.configurationFile", "audit-example-log4j2.xml");
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		// No port is set, so Jetty binds a free port; it is read back with getLocalPort after
		// start.
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/orders");
		// The filter applies only to REQUEST dispatches, so a forward or include does not run the
		// audit setup a second time.
		context.addFilter(MCWebServiceAuditFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(OrderService.class, "/view");
		server.setHandler(context);
		server.start();
		try {
			// The second request carries no consumer parameters, so its record shows what the
			// filter falls back to.
			String view = "http://127.0.0.1:" + connector.getLocalPort() + "/orders/view?doc=";
			get(view + "DOC-7&MCConsumerIPAddress=127.0.0.5&MCConsumerUserId=alice");
			get(view + "DOC-8");
		} finally {
			// Stopping in finally releases the port even if a request throws.
			server.stop();
		}
	}

	private static void get(String url) throws IOException {
		// The response is read to the end so each request has finished before the next one starts.
		try (InputStream in = new URL(url).openStream()) {
			in.readAllBytes();
		}
	}
}
