/*
 * Carries the values of one audit line between the layouts in this package. MCLayout fills the
 * event-derived and origin fields, and a subclass's populateFields fills the user, address and
 * port fields from lookups. addFieldInfo then reads them back in a fixed order to build the
 * pipe-separated record. Every field starts null and prints as a dash unless set, so callers may
 * leave any of them empty.
 */
package com.sylatix.common.jal.layouts;

import java.io.Serializable;
import java.util.Date;

/**
 * entity for fields to be added to the log messages
 * 
 * 
 *         This class is not thread-safe. Since it is used only within the
 *         thread of execution for a given log message, and then gone out of
 *         scope, that not a problem.
 * 
 */
final class AuditFields implements Serializable {
	private String userId;
	private String eventType;
	/**
	 * Dates are kept and returned by reference, so changing a Date after setting it changes what
	 * is printed. They are formatted only when the line is written, using the shared GMT
	 * formatter.
	 */
	private Date reqDtTm;
	private Date logDtTm;
	private String responseCode;
	private String originSystem;
	private String originApp;
	private String sourceIp;
	private String destIp;
	private String sourcePort;
	private String destPort;
	private String docId;
	private String sysCompId;
	private String resourceId;
	/**
	 * Transient, so Java serialization drops the message and it reads back as null, which the
	 * layout prints as a dash.
	 */
	private transient Object message;

	/**
	 * Keeps serialized forms compatible across builds; change it only when the serialized fields
	 * change incompatibly.
	 */
	private static final long serialVersionUID = 5469111469146864439L;

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getDestIp() {
		return destIp;
	}

	public void setDestIp(String destIp) {
		this.destIp = destIp;
	}

	public String getDestPort() {
		return destPort;
	}

	public void setDestPort(String destPort) {
		this.destPort = destPort;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public Date getLogDtTm() {
		return logDtTm;
	}

	public void setLogDtTm(Date logDtTm) {
		this.logDtTm = logDtTm;
	}

	public Object getMessage() {
		return message;
	}

	public void setMessage(Object message) {
		this.message = message;
	}

	public String getOriginSystem() {
		return originSystem;
	}

	public void setOriginSystem(String originSystem) {
		this.originSystem = originSystem;
	}

	public String getOriginApp() {
		return originApp;
	}

	public void setOriginApp(String originApp) {
		this.originApp = originApp;
	}

	public Date getReqDtTm() {
		return reqDtTm;
	}

	public void setReqDtTm(Date reqDtTm) {
		this.reqDtTm = reqDtTm;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getSourceIp() {
		return sourceIp;
	}

	public void setSourceIp(String sourceIp) {
		this.sourceIp = sourceIp;
	}

	public String getSourcePort() {
		return sourcePort;
	}

	public void setSourcePort(String sourcePort) {
		this.sourcePort = sourcePort;
	}

	public String getSysCompId() {
		return sysCompId;
	}

	public void setSysCompId(String sysCompId) {
		this.sysCompId = sysCompId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
