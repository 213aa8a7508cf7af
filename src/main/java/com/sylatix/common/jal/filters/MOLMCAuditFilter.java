package com.sylatix.common.jal.filters;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The customized implementation of the MCAuditFilter class
 * to overwrite the getUserName method implementation.
 *
 */
public class MOLMCAuditFilter extends MCAuditFilter {
	
	private static final Logger logger = LogManager.getLogger(MOLMCAuditFilter.class);

	//reads the user name from the MOLUserID cookie
	@Override
	public String getUserName(HttpServletRequest req) {
		Cookie[] cookies = req.getCookies();
		if(cookies!=null) {
			for(int i=0;i<cookies.length;i++) {
				logger.debug("COOKIE name:" + cookies[i].getName());
					if(cookies[i].getName().equals("MOLUserID")) {
						logger.debug("user-name set using cookie MOLUserId="+cookies[i].getValue());
						return cookies[i].getValue();
					}
			}
		}
		return null; 
	}
	
}
