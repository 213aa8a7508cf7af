/*
 * Rewrites an Axis2 client stub's endpoint address so the call carries the consumer's IP and user
 * id as query parameters. Shorter overloads read missing values from the calling thread's Log4j
 * ThreadContext, so they only see keys set on that thread; all must run before the stub is
 * invoked.
 */
package com.sylatix.common.jal.axis2;

import com.sylatix.common.jal.AuditConstants;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.axis2.client.Stub;
import org.apache.logging.log4j.ThreadContext;

public class IPLoggingUtil implements AuditConstants {

	public static void addConsumerIPAddress(Stub clientStub ){
		addConsumerIPAddress(clientStub, 
					ThreadContext.get( AUDIT_SOURCE_IP ), 
					ThreadContext.get( AUDIT_LOGGED_IN_USER ) );	
	}

	public static void addConsumerIPAddress(Stub clientStub, String consumerIP){
		addConsumerIPAddress(clientStub, consumerIP, ThreadContext.get( AUDIT_LOGGED_IN_USER ) );	
	}

	public static void addConsumerIPAddress(Stub clientStub, String consumerIP, String userId){
		String url = clientStub._getServiceClient().getOptions().getTo().getAddress();
		clientStub._getServiceClient().getOptions().getTo().setAddress(getIPAppendedyUrl(url,consumerIP, userId));
	
	}
	
    /**
     * Cuts any earlier consumer parameters and the separator before them, then appends ?, or &
     * when a query remains: for svc?a=1&MCConsumerIPAddress=x&MCConsumerUserId=y the cut leaves
     * svc?a=1, so & follows. A null or empty url yields an empty string.
     */
    private static String getIPAppendedyUrl(String url, String consumerIP, String userId)
    {
            StringBuffer retVal = new StringBuffer();
            if ( url != null && url.length() > 0 )
            {
                // a reused stub still carries the consumer of its previous call
                int previous = url.indexOf(MC_CONSUMER_IP + QUERY_EQUALS);
                if (previous > 0) url = url.substring(0, previous - 1);
                retVal.append(url);
                if (url.indexOf(QUERY_INITIAL_NEW) < 0) {
                	retVal.append(QUERY_INITIAL_NEW);
                }
                else {
                	retVal.append(QUERY_INITIAL_APPEND);
                }
                retVal.append(MC_CONSUMER_IP).append(QUERY_EQUALS)
                		.append(consumerIP == null ? "" : URLEncoder.encode(consumerIP, StandardCharsets.UTF_8));
                // A blank user id is omitted, whereas a null IP still adds an empty value.
                if (userId != null && userId.trim().length() >0){
            		retVal.append(QUERY_INITIAL_APPEND);
            		retVal.append(MC_CONSUMER_USER).append(QUERY_EQUALS).append(URLEncoder.encode(userId, StandardCharsets.UTF_8));
            	}
            }
            return retVal.toString();
    }

}
