/*
 * Checks how IPLoggingUtil appends the consumer's IP address and user id to an Axis2 stub's target
 * address. The consumer is given either as explicit arguments or as values read from the audit
 * fields in the Log4j ThreadContext.
 */
package com.sylatix.common.jal.axis2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sylatix.common.jal.MCAuditUtil;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.logging.log4j.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class IPLoggingUtilTest {

	private static final String SERVICE = "http://localhost:8080/axis2/services/OrderService";

	/**
	 * ThreadContext is per thread and JUnit reuses the thread, so fields set by one test would
	 * otherwise leak into the next.
	 */
	@AfterEach
	void clearContext() {
		ThreadContext.clearMap();
	}

	/**
	 * Builds a bare stub whose service client has an empty configuration context and whose only
	 * option is the target endpoint, which is enough to read the address back.
	 */
	private static Stub stub(String address) throws AxisFault {
		Stub stub = new Stub() {
		};
		stub._setServiceClient(new ServiceClient(ConfigurationContextFactory.createEmptyConfigurationContext(), null));
		stub._getServiceClient().getOptions().setTo(new EndpointReference(address));
		return stub;
	}

	private static String address(Stub stub) {
		return stub._getServiceClient().getOptions().getTo().getAddress();
	}

	@Test
	void appendsTheConsumerToTheAddress() throws AxisFault {
		Stub stub = stub(SERVICE);
		IPLoggingUtil.addConsumerIPAddress(stub, "127.0.0.5", "alice");
		// The second call on the same stub expects the earlier consumer parameters to be replaced,
		// not added to. A null IP gives an empty value, and the user id is form-encoded, so a
		// space becomes + and & becomes %26.
		assertEquals(SERVICE + "?MCConsumerIPAddress=127.0.0.5&MCConsumerUserId=alice", address(stub));
		IPLoggingUtil.addConsumerIPAddress(stub, null, "ann lee&co");
		assertEquals(SERVICE + "?MCConsumerIPAddress=&MCConsumerUserId=ann+lee%26co", address(stub));

		stub = stub(SERVICE + "?wsdl");
		IPLoggingUtil.addConsumerIPAddress(stub, "127.0.0.5", " ");
		// An existing query such as ?wsdl is extended with &. A blank user id leaves out the
		// MCConsumerUserId parameter altogether.
		assertEquals(SERVICE + "?wsdl&MCConsumerIPAddress=127.0.0.5", address(stub));
	}

	@Test
	void takesTheConsumerFromTheRequestContext() throws AxisFault {
		MCAuditUtil.setUserName("alice");
		MCAuditUtil.setSourceMachine("127.0.0.5", "5050");

		Stub stub = stub(SERVICE);
		// With no consumer arguments, the IP comes from the SOURCE_IP field and the user from
		// USER_NAME. The source port set above does not appear in the address.
		IPLoggingUtil.addConsumerIPAddress(stub);
		assertEquals(SERVICE + "?MCConsumerIPAddress=127.0.0.5&MCConsumerUserId=alice", address(stub));

		stub = stub(SERVICE);
		// An explicit IP overrides the context's source IP, while the user id is still taken from
		// the context.
		IPLoggingUtil.addConsumerIPAddress(stub, "127.0.0.7");
		assertEquals(SERVICE + "?MCConsumerIPAddress=127.0.0.7&MCConsumerUserId=alice", address(stub));
	}
}
