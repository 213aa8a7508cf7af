/*
 * Shared base of the audit layouts, turning Log4j2 events into audit lines. toSerializable scans
 * the message parameters for MCAuditEvent objects. For each one it builds an AuditFields from the
 * event and this layout's origin values, derives a five-digit event type from the event code and
 * log level, and lets the subclass's populateFields add user, address and port values. It then
 * appends a syslog-style priority, a host header and the pipe-separated fields. Events without an
 * MCAuditEvent still produce a line marked with a usage warning.
 */
package com.sylatix.common.jal.layouts;

import com.sylatix.common.jal.events.MCAuditEvent;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.layout.AbstractStringLayout;
import org.apache.logging.log4j.core.net.Facility;
import org.apache.logging.log4j.core.net.Priority;
import org.apache.logging.log4j.core.util.NetUtils;
import org.apache.logging.log4j.status.StatusLogger;

/**
 * 
 * This class extends Log4j2 AbstractStringLayout. This layout implementation
 * must implement the toSerializable(LogEvent) method
 * 
 * 
 */

public abstract class MCLayout extends AbstractStringLayout {

	private static final StatusLogger statusLogger = StatusLogger.getLogger();
	/**
	 * Used both for the syslog priority number and as text in the header; setFacility can change
	 * it after construction.
	 */
	Facility facility = Facility.LOCAL0;
	private final String localHostname = NetUtils.getLocalHostname();

	private String orignSystem;
	private String orignApp;

	/**
	 * Holds the platform line separator: \n on Unix-like systems, \r\n on Windows.
	 */
	protected static final String CRLF = System.getProperty("line.separator");
	protected static final String DIVIDER = "|";
	/**
	 * This formatter is static, so every layout instance shares it, and each constructor sets its
	 * zone to GMT. SimpleDateFormat is not thread-safe, so every use holds its lock.
	 */
	protected static final SimpleDateFormat dtFrmter = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss z");

	protected MCLayout(String orignSystem, String orignApp, Charset charset) {
		super(charset);
		this.orignApp = orignApp;
		// A blank or missing origin system is replaced by this host's canonical name; if the
		// lookup fails the field stays null and later prints as a dash.
		if (orignSystem == null || orignSystem.trim().length() == 0) {
			try {
				this.orignSystem = InetAddress.getLocalHost().getCanonicalHostName();
			} catch (UnknownHostException e) {
				StatusLogger.getLogger().error("MCAuditLayout is unable to determine the CanonicalHostName");
			}
		} else
			this.orignSystem = orignSystem;


		// Sets the shared formatter's zone under its lock, so building any layout affects the
		// output of every other layout too; all audit dates print in GMT.
		synchronized (dtFrmter) {
			dtFrmter.setTimeZone(TimeZone.getTimeZone("GMT"));
		}
		InetAddress localhost = null;
		// Repeats the host lookup for a blank origin system, logging through the class's status
		// logger; on success the result overwrites the value from the first lookup.
		if (orignSystem == null || orignSystem.trim().length() == 0) {
			try {
				localhost = InetAddress.getLocalHost();
			} catch (UnknownHostException e) {
				statusLogger.error("unknown localhost...");
			}
			if (localhost != null) {
				this.orignSystem = localhost.getCanonicalHostName();
			}
		} 
	}

	@Override
	public String toSerializable(LogEvent event) {
		final StringBuilder outputLine = new StringBuilder();

		boolean foundMCAuditEvent = false;
		Object[] messageParameters = event.getMessage().getParameters();

		if (messageParameters != null) {
			// Each MCAuditEvent parameter appends its own complete line, so a message with two
			// such parameters yields two lines in one string.
			for (Object messageParameter : messageParameters) {
				if (messageParameter instanceof MCAuditEvent) {
					foundMCAuditEvent = true;
					
					MCAuditEvent mcAuditEvent = (MCAuditEvent) messageParameter;
					
					AuditFields fields = populateCommonFields(mcAuditEvent);
					// The code is offset by log level and zero-padded: code 1000 at WARN gives
					// 1002, printed 01002, and at FATAL 1009. At a level not listed, such as
					// TRACE, it stays 01000. A code of 0 always prints 00000.
					final int iEventType = mcAuditEvent.getEventType().getEventTypeCode();
					DecimalFormat df = new DecimalFormat("00000");
					String eventType;
					if (iEventType == 0) {
						eventType = "00000";
					} else {
						int level = event.getLevel().intLevel();
						if (Level.INFO.intLevel() == level) {
							eventType = df.format(iEventType + 1);
						} else if (Level.WARN.intLevel() == level) {
							eventType = df.format(iEventType + 2);
						} else if (Level.ERROR.intLevel() == level) {
							eventType = df.format(iEventType + 3);
						} else if (Level.DEBUG.intLevel() == level) {
							eventType = df.format(iEventType + 4);
						} else if (Level.FATAL.intLevel() == level) {
							eventType = df.format(iEventType +9);
						} else {
							eventType = df.format(iEventType);
						}
					}
					// Overwrites the event type name set by populateCommonFields with the numeric
					// code.
					fields.setEventType(eventType);
					fields = populateFields(fields, event.getContextMap());
					fields.setSysCompId(event.getLoggerName());
					addPriority(outputLine,event);
					addHeaderInfo(outputLine, event);
					addFieldInfo(outputLine, fields);
				}
			}
		}

		// Non-audit messages still produce one line: header, bracketed GMT time, logger name and
		// level, a usage warning, then the formatted message.
		if (!foundMCAuditEvent) {
			addHeaderInfo(outputLine, event);
			outputLine.append("[");
			synchronized (dtFrmter) {
				outputLine.append(dtFrmter.format(new Date(event.getTimeMillis())));
			}
			outputLine.append("] [");
			outputLine.append(event.getLoggerName());
			outputLine.append("] [");
			outputLine.append(event.getLevel());
			outputLine.append("] [");
			outputLine.append("WARNING: Incorrect usage; please use MCAuditEvent to log audit events");
			outputLine.append("] ");
			outputLine.append(event.getMessage().getFormattedMessage());
			outputLine.append(CRLF);
		}
		
		
		return outputLine.toString();
	}

	
	private void addPriority(StringBuilder outputLine, LogEvent event) {
		outputLine.append('<');
		// Log4j computes the syslog value as facility code times 8 plus severity, so LOCAL0 (16)
		// at INFO (6) gives <134>.
		outputLine.append(Priority.getPriority(facility, event.getLevel()));
		outputLine.append("> ");
		
	}

	private void addHeaderInfo(final StringBuilder buf, final LogEvent event) {
		buf.append(localHostname);
		buf.append(' ');
		buf.append(facility); 
		buf.append(": ");
	}

	@Override
	public Map<String, String> getContentFormat() {
		return new HashMap<>();
	}

	/**
	 * Fills the values that come from the audit event itself and from this layout's origin
	 * settings; user, address and port values are left for the subclass.
	 */
	private AuditFields populateCommonFields(MCAuditEvent event) {
		AuditFields fields = new AuditFields();
		fields.setEventType(event.getEventType().toString());
		fields.setLogDtTm(event.getLogDateTime());
		fields.setOriginSystem(orignSystem);
		fields.setOriginApp(orignApp);
		fields.setDocId(event.getDocId());
		fields.setResponseCode(event.getResponseCode());
		fields.setResourceId(event.getResourceId());
		fields.setMessage(event.getMessage());

		return fields;
	}

	/**
	 * Use the specified information in the log event (and its associated MDC
	 * values) to populate the layouts fields
	 * 
	 * @param fields
	 * @return
	 */
	protected abstract AuditFields populateFields(AuditFields fields);

	/**
	 * Called by toSerializable with the event's context map; implementations must return the
	 * instance to print, since the result replaces the caller's reference.
	 */
	protected abstract AuditFields populateFields(AuditFields fields, Map<String, String> eventContext);

	/**
	 * Returns the user friendly field value. If the value is null
	 * then a dash (-) is used
	 * 
	 * @param data
	 */
	protected String formatField(Object data) {
		if (data == null)
			return "-";
		else if (data instanceof Date) {
			synchronized (dtFrmter) {
				return dtFrmter.format((Date) data);
			}
		} else
			return data.toString();
	}

	/**
	 * Add the fields from AuditFields to output_Line with DIVIDER as the delimiter
	 *
	 * @param opLine - the line to be logged
	 * @param fields - the object holding the values to populate the line with.
	 */
	protected void addFieldInfo(final StringBuilder opLine, AuditFields fields) {
		// Column order is the record format: log time, event type, origin app, user, origin
		// system, source IP, dest IP, source port, dest port, doc id, component id, resource id,
		// message, response code. Reordering shifts every later column.
		opLine.append(formatField(fields.getLogDtTm()));
		opLine.append(DIVIDER);
		opLine.append(formatField(fields.getEventType()));
		opLine.append(DIVIDER);
		opLine.append(formatField(fields.getOriginApp()));
		opLine.append(DIVIDER);
		opLine.append(formatField(fields.getUserId()));
		opLine.append(DIVIDER);
		opLine.append(formatField(fields.getOriginSystem()));
		opLine.append(DIVIDER);
		opLine.append(formatField(fields.getSourceIp()));
		opLine.append(DIVIDER);
		opLine.append(formatField(fields.getDestIp()));
		opLine.append(DIVIDER);
		opLine.append(formatField(fields.getSourcePort()));
		opLine.append(DIVIDER);
		opLine.append(formatField(fields.getDestPort()));
		opLine.append(DIVIDER);
		opLine.append(formatField(fields.getDocId()));
		opLine.append(DIVIDER);
		opLine.append(formatField(fields.getSysCompId()));
		opLine.append(DIVIDER);
		opLine.append(formatField(fields.getResourceId()));
		opLine.append(DIVIDER);
		opLine.append(formatField(fields.getMessage()));
		opLine.append(DIVIDER);
		opLine.append(formatField(fields.getResponseCode()));
		opLine.append(CRLF);
	}

	public void setFacility(Facility facility) {
		this.facility = facility;
	}
	
}
