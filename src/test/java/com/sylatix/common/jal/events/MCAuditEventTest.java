/*
 * Checks that an audit event can't be built without an event type or a message. A message made
 * only of whitespace in the five-argument constructor counts as missing.
 */
package com.sylatix.common.jal.events;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class MCAuditEventTest {

	@Test
	void refusesAMissingTypeOrMessage() {
		EventType type = new EventType("ORDER_VIEW", 1200);
		assertThrows(IllegalArgumentException.class, () -> new MCAuditEvent(null, "order viewed"));
		assertThrows(IllegalArgumentException.class, () -> new MCAuditEvent(type, null));
		assertThrows(IllegalArgumentException.class, () -> new MCAuditEvent(type, "DOC-7", "order/7", "200", "  "));
	}
}
