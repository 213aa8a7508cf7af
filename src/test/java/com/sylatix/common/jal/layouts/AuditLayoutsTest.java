/*
 * Drives the audit and batch layouts through their appenders and, in some tests, by calling a
 * layout's toSerializable directly. The record header, the event code derived from the level, one
 * record per event argument and dashes for empty fields are checked. Also checked: reading fields
 * from the event's own context data, the batch layout's fallback values, and the warning format
 * for messages without an audit event. The last two tests cover thread safety of the date and a
 * change of syslog facility on the shared layout.
 */
package com.sylatix.common.jal.layouts;

import static com.sylatix.common.jal.AuditLog.written;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylatix.common.jal.MCAuditUtil;
import com.sylatix.common.jal.PopulatableField;
import com.sylatix.common.jal.events.EventType;
import com.sylatix.common.jal.events.MCAuditEvent;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.stream.IntStream;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.impl.JdkMapAdapterStringMap;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.core.net.Facility;
import org.apache.logging.log4j.core.util.NetUtils;
import org.apache.logging.log4j.message.ParameterizedMessage;
import org.apache.logging.log4j.message.SimpleMessage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AuditLayoutsTest {

	private static final Logger audit = LogManager.getLogger("audit");
	private static final Logger batch = LogManager.getLogger("batch");
	private static final EventType ORDER_VIEW = new EventType("ORDER_VIEW", 1200);
	/**
	 * The record date has a three-letter month, a two-digit day, a four-digit year, a 24-hour time
	 * and the GMT zone.
	 */
	private static final String DATE = "\\w{3} \\d{2}, \\d{4} \\d{2}:\\d{2}:\\d{2} GMT";

	@AfterEach
	void clearContext() {
		ThreadContext.clearMap();
	}

	private static MCAuditEvent event(EventType type) {
		return new MCAuditEvent(type, "DOC-7", "order/7", "200", "order viewed");
	}

	/**
	 * Fetches the layout that the running configuration attached to the named appender, so tests
	 * can call it directly or change its facility.
	 */
	private static MCLayout layout(String appender) {
		return (MCLayout) LoggerContext.getContext(false).getConfiguration().getAppender(appender).getLayout();
	}

	@Test
	void auditLayoutWritesTheContextOfTheRequest() throws Throwable {
		MCAuditUtil.setUserName("alice");
		MCAuditUtil.setSourceMachine("127.0.0.5", "5050");
		MCAuditUtil.setDestMachine("127.0.0.6", "8080");

		String line = written("audit", () -> audit.info("viewed", event(ORDER_VIEW)));

		// <134> is the syslog priority: facility LOCAL0 (16) × 8 plus INFO severity 6.
		assertTrue(line.matches("<134> " + NetUtils.getLocalHostname() + " LOCAL0: " + DATE
				+ "\\|01201\\|orders\\|alice\\|sys01\\|127\\.0\\.0\\.5\\|127\\.0\\.0\\.6\\|5050\\|8080"
				+ "\\|DOC-7\\|audit\\|order/7\\|order viewed\\|200\\R"), line);
	}

	@Test
	void eventCodeFollowsTheLevel() throws Throwable {
		Level[] levels = { Level.INFO, Level.WARN, Level.ERROR, Level.DEBUG, Level.FATAL, Level.TRACE };
		// The code is the type code plus a level offset, padded to five digits: 1200 at WARN gives
		// 01202, and at TRACE it gives 01200.
		String[] codes = { "01201", "01202", "01203", "01204", "01209", "01200" };
		for (int i = 0; i < levels.length; i++) {
			Level level = levels[i];
			String line = written("audit", () -> audit.log(level, "viewed", event(ORDER_VIEW)));
			assertTrue(line.contains("|" + codes[i] + "|orders|"), line);
		}
		// A zero type code prints as 00000 even at WARN. A code wider than five digits is not cut:
		// 123456 at INFO gives 123457.
		assertTrue(written("audit", () -> audit.warn("x", event(new EventType("NONE", 0)))).contains("|00000|"));
		assertTrue(written("audit", () -> audit.info("x", event(new EventType("BIG", 123456)))).contains("|123457|"));
	}

	@Test
	void eachEventOfOneCallIsARecordAndMissingFieldsPrintDash() throws Throwable {
		// One call with two MCAuditEvent arguments yields two complete records. With an empty
		// context, user, IPs and ports print as dashes.
		String lines = written("audit", () -> audit.info("{} {}", event(ORDER_VIEW), event(ORDER_VIEW)));

		String[] records = lines.split("\\R");
		assertEquals(2, records.length, lines);
		assertTrue(records[1].startsWith("<134> "), lines);
		assertTrue(records[1].contains("|01201|orders|-|sys01|-|-|-|-|DOC-7|"), lines);
	}

	@Test
	void fieldsComeFromTheEventContextNotTheCurrentThread() {
		MCAuditUtil.setUserName("dave");
		// The event carries its own context data with a different user from the thread's. The
		// layout must print the event's user, as it does when an event is written on another
		// thread.
		Log4jLogEvent logEvent = Log4jLogEvent.newBuilder().setLoggerName("audit").setLevel(Level.INFO)
				.setMessage(new ParameterizedMessage("viewed", event(ORDER_VIEW)))
				.setContextData(new JdkMapAdapterStringMap(Map.of(
						PopulatableField.USER_NAME.getKey(), "carol"), true))
				.build();

		assertTrue(layout("audit").toSerializable(logEvent).contains("|orders|carol|"));
	}

	@Test
	void batchLayoutFallsBackToItsConfiguredUserAndSourceIP() throws Throwable {
		// With an empty context, the batch layout prints its own fixed application, user and
		// source IP.
		assertTrue(written("batch", () -> batch.info("run", event(ORDER_VIEW)))
				.contains("|01201|nightly|batchuser|sys01|127.0.0.9|-|-|-|DOC-7|batch|"));

		String localIP = InetAddress.getLocalHost().getHostAddress();
		// When the source IP of the batchBlankIP appender is blank, the layout falls back to this
		// host's address.
		assertTrue(written("batchBlankIP", () -> LogManager.getLogger("batchBlankIP").info("run", event(ORDER_VIEW)))
				.contains("|batchuser|sys01|" + localIP + "|"));

		MCAuditUtil.setUserName("alice");
		MCAuditUtil.setSourceMachine("127.0.0.5", "5050");
		// Values in the ThreadContext take precedence over the batch layout's fixed ones.
		assertTrue(written("batch", () -> batch.info("run", event(ORDER_VIEW)))
				.contains("|nightly|alice|sys01|127.0.0.5|-|5050|-|"));
	}

	@Test
	void aMessageWithoutAuditEventIsFlagged() throws Throwable {
		for (String appender : new String[] { "audit", "batch" }) {
			String line = written(appender, () -> LogManager.getLogger(appender).warn("plain {}", 5));
			// Records without an audit event are flagged: host, facility, then date, logger, level
			// and a warning in brackets, followed by the formatted message.
			assertTrue(line.startsWith(NetUtils.getLocalHostname() + " LOCAL0: ["), line);
			assertTrue(line.contains("] [" + appender + "] [WARN] [WARNING: Incorrect usage; please use "
					+ "MCAuditEvent to log audit events] plain 5"), line);
		}
	}

	@Test
	void concurrentRecordsKeepTheirOwnDate() {
		MCLayout layout = layout("audit");
		SimpleDateFormat gmt = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss z");
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Formats 20000 records in parallel, each with a different time, and returns any record
		// whose date isn't its own. A shared, unsynchronized formatter in the layout would show up
		// as mixed dates.
		String wrong = IntStream.range(0, 20000).parallel().mapToObj(i -> {
			// Each step adds 3,600,007 ms, so neighbouring records differ in hour and second; for
			// example i = 2 is the base plus 7,200,014.
			long time = 1_700_000_000_000L + i * 3_600_007L;
			String line = layout.toSerializable(Log4jLogEvent.newBuilder().setLoggerName("audit")
					.setLevel(Level.WARN).setTimeMillis(time).setMessage(new SimpleMessage("plain")).build());
			// The reference SimpleDateFormat isn't thread-safe, so calls to it are serialized.
			synchronized (gmt) {
				return line.contains("[" + gmt.format(new Date(time)) + "]") ? null : line;
			}
		}).filter(Objects::nonNull).findAny().orElse(null);
		assertNull(wrong, wrong);
	}

	@Test
	void facilityChangesPriorityAndHeader() throws Throwable {
		MCLayout layout = layout("audit");
		// The layout is shared with every other test, so the finally block restores LOCAL0. AUTH
		// is facility 4, so INFO gives 4 × 8 + 6 = 38.
		layout.setFacility(Facility.AUTH);
		try {
			String line = written("audit", () -> audit.info("viewed", event(ORDER_VIEW)));
			assertTrue(line.startsWith("<38> " + NetUtils.getLocalHostname() + " AUTH: "), line);
		} finally {
			layout.setFacility(Facility.LOCAL0);
		}
	}
}
