package com.sylatix.common.jal;

import java.util.Date;
import java.util.Map;

import org.apache.logging.log4j.ThreadContext;

/**
 * Puts the audit context of the current thread into the Log4j ThreadContext
 * and reads it back, from the ThreadContext or from a log event's context map.
 */
public final class MCAuditUtil {

	private MCAuditUtil() {
	}

	public static void setField(PopulatableField field, Object value) {
		ThreadContext.put(field.getKey(), value == null ? null : value.toString());
	}

	public static String getField(PopulatableField field) {
		return ThreadContext.get(field.getKey());
	}

	public static String getField(PopulatableField field, Map<String, String> context) {
		return context.get(field.getKey());
	}

	/* dates are kept as milliseconds since the epoch, so they read back to the same instant */
	public static void setDateField(PopulatableField field, Date value) {
		setField(field, value == null ? null : Long.toString(value.getTime()));
	}

	public static Date getDateField(PopulatableField field) {
		return toDate(getField(field));
	}

	public static Date getDateField(PopulatableField field, Map<String, String> context) {
		return toDate(getField(field, context));
	}

	private static Date toDate(String value) {
		return value == null ? null : new Date(Long.parseLong(value));
	}

	public static void setUserName(String userName) {
		setField(PopulatableField.USER_NAME, userName);
	}

	public static void removeUserName() {
		ThreadContext.remove(PopulatableField.USER_NAME.getKey());
	}

	public static void setSourceMachine(Object ip, String port) {
		setField(PopulatableField.SOURCE_IP, ip);
		setField(PopulatableField.SOURCE_PORT, port);
	}

	public static void removeSourceMachine() {
		ThreadContext.remove(PopulatableField.SOURCE_IP.getKey());
		ThreadContext.remove(PopulatableField.SOURCE_PORT.getKey());
	}

	public static void setDestMachine(Object ip, String port) {
		setField(PopulatableField.DEST_IP, ip);
		setField(PopulatableField.DEST_PORT, port);
	}

	public static void removeDestMachine() {
		ThreadContext.remove(PopulatableField.DEST_IP.getKey());
		ThreadContext.remove(PopulatableField.DEST_PORT.getKey());
	}
}
