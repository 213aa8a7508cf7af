/*
 * Measures how much an audit appender's log file grows while an action runs. It returns only the
 * text appended during that action, so earlier records in the same file don't disturb the caller's
 * assertions.
 */
package com.sylatix.common.jal;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.function.Executable;

/**
 * Reads what an audit appender of log4j2-test.xml writes while an action runs.
 */
public final class AuditLog {

	private AuditLog() {
	}

	public static String written(String appender, Executable action) throws Throwable {
		Path file = Paths.get("target/test-logs/" + appender + ".log");
		// The file must already exist, or Files.size throws; the byte count taken here marks where
		// the new text starts.
		long from = Files.size(file);
		action.execute();
		byte[] all = Files.readAllBytes(file);
		// Decodes only the bytes after the starting offset, which assumes the appender has written
		// its records by the time the action returns.
		return new String(all, (int) from, all.length - (int) from, StandardCharsets.UTF_8);
	}
}
