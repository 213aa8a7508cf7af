/*
 * Shared string constants: keys for per-request audit fields, plus the query-parameter names and
 * separators used to put a consumer's IP and user on a service URL.
 */
package com.sylatix.common.jal;

public interface AuditConstants {
	
	
	static final String AUDIT_LOGGED_IN_USER = "AUDIT_LOGGED_IN_USER"; 
	static final String AUDIT_DEST_IP = "AUDIT_DEST_IP"; 
	static final String AUDIT_DEST_PORT = "AUDIT_DEST_PORT"; 
	static final String AUDIT_SOURCE_PORT = "AUDIT_SOURCE_PORT"; 
	static final String AUDIT_SOURCE_IP = "AUDIT_SOURCE_IP"; 
	static final String AUDIT_ORIGN_APP = "AUDIT_ORIGN_APP"; 
	static final String AUDIT_REQUEST_DT_TM = "AUDIT_REQUEST_DT_TM"; 
	static final String AUDIT_RESPONSE_CD = "AUDIT_RESPONSE_CD"; 

	/**
	 * The web-service audit filter reads these back as request parameters.
	 */
	static final String MC_CONSUMER_IP = "MCConsumerIPAddress";
	static final String MC_CONSUMER_USER = "MCConsumerUserId";

	static final String QUERY_INITIAL_NEW = "?";
	static final String QUERY_INITIAL_APPEND = "&";
	static final String QUERY_EQUALS = "=";
	


}
