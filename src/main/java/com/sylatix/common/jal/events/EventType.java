package com.sylatix.common.jal.events;

import java.io.Serializable;

/**
 * The type of an {@link MCAuditEvent}: a name and the numeric code that the
 * audit layouts print. Each application defines its own event types.
 */
public final class EventType implements Serializable {
	private final String name;

	private final int eventTypeCode;

	private static final long serialVersionUID = 4021760133489826519L;

	public EventType(String name, int eventTypeCode) {
		this.name = name;
		this.eventTypeCode = eventTypeCode;
	}

	public int getEventTypeCode() {
		return eventTypeCode;
	}

	@Override
	public String toString() {
		return name;
	}
}
