package com.sylatix.common.jal.events;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>The MCAuditEvent is an immutable object. It allows the applications to 
 * log an AuditEvent. The AuditEvent itself is identified by the specified
 * {@link EventType}.</p>
 * <p>For details on usage please refer to the Javadoc comments of each of the constructors.</p> 
 */
public final class MCAuditEvent implements Serializable {
	/* The type of event */
	private EventType eventType;
	
	/* The message that needs to be logged */
	private transient Object message;
	
	/*The DateTime of the event*/
	private Date logDateTime;
	
	/* Aligned with mcirs - this strictly follows the MCIRS guidelines - see MCAuditUtil class to understand more of this */
	private String docId;
	
	/* Aligned with mcirs - this strictly follows the MCIRS guidelines - see MCAuditUtil class to understand more of this */
	private String responseCode;
	
	/* Aligned with mcirs - this strictly follows the MCIRS guidelines - see MCAuditUtil class to understand more of this */
	private String resourceId;
		
	private static final long serialVersionUID = -3400195252335490515L;
	
	private void validateFields(EventType eventType,Object message) throws IllegalArgumentException {
		if (eventType == null) {
			throw new IllegalArgumentException("Event-type cannot be null");
		}
		if (message == null) {
			throw new IllegalArgumentException("message cannot be null");
		}
		if ( (message instanceof String ) && (((String)message).trim().length() == 0) ) {
			throw new IllegalArgumentException("Message should not be a empty string");
		}
	}
	
	/**
	 * Complete-Ctor - the preferred way to be parsed as per the MCIRS guidelines.
	 * @param eventType the {@link EventType} to identify the the cause of the audit
	 * @param docId (optional) 
	 * @param resourceId
	 * @param responseCode
	 * @param message
	 */
	public MCAuditEvent(EventType eventType,String docId,String resourceId,String responseCode,Object message) {
		validateFields(eventType, message);
		this.eventType = eventType;
		this.logDateTime = new Date();
		this.docId = docId;
		this.resourceId = resourceId;
		this.responseCode = responseCode;
		this.message = message;
	}
	
	/**
	 * Light weight event constructor - minimum required message attributes as per the MCIRS guidelines.
	 * @param eventType the {@link EventType} to identify the the cause of the audit
	 * @param docId
	 * @param resourceId
	 * @param message
	 */
	public MCAuditEvent(EventType eventType,String docId,String resourceId,Object message) {
		this(eventType, docId,resourceId, null,message);
	}
	
	/**
	 * Light weight event constructor - minimum required message attributes as per the MCIRS guidelines.
	 * @param eventType the {@link EventType} to identify the the cause of the audit
	 * @param docId
	 * @param message
	 */
	public MCAuditEvent(EventType eventType,String docId,Object message) {
		this(eventType, docId,null, null,message);
	}
	
	/**
	 * Simple Audit event ctor.
	 * @param eventType the {@link EventType} to identify the the cause of the audit
	 * @param message the message to be logged along with the event
	 */
	public MCAuditEvent(EventType eventType,Object message) {
		this(eventType, null,null, null, message);
	}
	
	public EventType getEventType() {
		return eventType;
	}
	
	public String getDocId() {
		return  docId ;
	}
	
	public Date getLogDateTime() {
		return logDateTime;
	}
	
	public Object getMessage() {
		return message;
	}

	public String getResourceId () {
		return resourceId;
	}

	public String getResponseCode() {
		return responseCode;
	}
}
