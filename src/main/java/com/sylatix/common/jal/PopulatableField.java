package com.sylatix.common.jal;

/**
 * The audit context fields that the filters populate and the layouts read,
 * each with its Log4j ThreadContext key.
 */
public enum PopulatableField {
	USER_NAME(AuditConstants.AUDIT_LOGGED_IN_USER),
	REQUEST_DATE_TIME(AuditConstants.AUDIT_REQUEST_DT_TM),
	ORIGN_APP(AuditConstants.AUDIT_ORIGN_APP),
	SOURCE_IP(AuditConstants.AUDIT_SOURCE_IP),
	SOURCE_PORT(AuditConstants.AUDIT_SOURCE_PORT),
	DEST_IP(AuditConstants.AUDIT_DEST_IP),
	DEST_PORT(AuditConstants.AUDIT_DEST_PORT);

	private final String key;

	private PopulatableField(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
