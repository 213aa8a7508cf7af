package com.sylatix.common.jal.filters;

import com.sylatix.common.jal.AuditConstants;
import com.sylatix.common.jal.MCAuditUtil;
import com.sylatix.common.jal.PopulatableField;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The default implementation of the MCAuditFilter class that
 * extracts  the context information (for logging - i.e. the 
 * user name , source machine information and the destination
 * machine information) while they enter the logging framework.
 */
public class MCWebServiceAuditFilter extends MCAuditFilter {
	
	private static final Logger logger = LogManager.getLogger(MCWebServiceAuditFilter.class);
	
	//sets the source IP from the consumer IP request parameter,
	//falling back to the remote address
	@Override
	protected void process(ServletRequest preq, ServletResponse pres, FilterChain chain) throws IOException,ServletException {
		try {
			logger.debug("enter: MCWebServiceAuditFilter.process");
			HttpServletRequest req = (HttpServletRequest)preq;
			String ipaddress = req.getParameter(AuditConstants.MC_CONSUMER_IP);
			if(ipaddress==null || "".equals(ipaddress)) ipaddress = req.getRemoteAddr();
			MCAuditUtil.setField(PopulatableField.SOURCE_IP, formatField(ipaddress));
		} catch(Exception err ) {
			logger.error("Error while setting the request's log properties" + err);
		}
		logger.debug("exit: MCWebServiceAuditFilter.process");
	}

	/*
	 * (non-Javadoc)
	 * @see com.sylatix.common.jal.filters.MCAuditFilter#getUserName(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public String getUserName(HttpServletRequest req) {
		return req.getParameter(AuditConstants.MC_CONSUMER_USER);
	}
}
