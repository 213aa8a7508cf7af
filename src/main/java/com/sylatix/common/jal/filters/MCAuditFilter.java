package com.sylatix.common.jal.filters;

import com.sylatix.common.jal.MCAuditUtil;
import com.sylatix.common.jal.PopulatableField;

import java.io.IOException;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An abstract class that provides the generic features which any of the extensible classes need to implement.
 */
public abstract class MCAuditFilter implements Filter {

	private static final Logger logger = LogManager.getLogger(MCAuditFilter.class);

	private FilterConfig filterConfig;

	public FilterConfig getFilterConfig() {
		return filterConfig;
	}

	public void setFilterConfig(FilterConfig filterConfig) {
		this.filterConfig = filterConfig;
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
	}
	
	public void doFilter(ServletRequest preq, ServletResponse pres,FilterChain chain) throws IOException,ServletException {
		try {
			logger.debug("enter: MCAuditFilter.doFilter");
			HttpServletRequest req = (HttpServletRequest)preq;
			populateMDC(req);			
		} catch(Exception err ) {
			logger.error("Error while setting the request's log properties" + err);
		}
		
		try {
			process(preq, pres, chain);
			
			chain.doFilter(preq, pres);
		} finally {
			clearMDC();
		}
		logger.debug("exit: MCAuditFilter.doFilter");
	}
	
	/*
	 * Hook for subclasses to process the request after the MDC
	 * has been populated and before the request is sent to the
	 * next filter in the chain. Does nothing by default.
	 * PLEASE NOTE THAT CLASSES EXTENDING THIS CLASS
	 * SHOULD NOT TAKE RESPONSIBILITY OF SENDING OUT 
	 * THE REQUEST TO NEXT FILTER IN THE CHAIN; doFilter
	 * DOES THAT AFTER THIS METHOD RETURNS.
	 *    
	 * @param preq(HttpServletRequest)
	 * @param pres(HttpServletResponse)
	 * @param chain
	 */	
	protected void process(ServletRequest preq, ServletResponse pres,FilterChain chain) throws IOException,ServletException {
	}
	
	public abstract String getUserName(HttpServletRequest req);
	
	/**
	 * removes the context information parameters from the MDC
	 */
	protected void clearMDC() {
		MCAuditUtil.removeUserName();
		MCAuditUtil.removeSourceMachine();
		MCAuditUtil.removeDestMachine();
	}
	
	/**
	 * Population of the MDC as per the requests
	 * @param req
	 */
	protected void populateMDC(HttpServletRequest req) {
		logger.debug("enter: MCAuditFilter.populateMDC");
		String userName = getUserName(req);
		if(userName!=null && userName.trim().length()>0)	
			MCAuditUtil.setUserName(userName);
		else {
			logger.warn("Unable to set the USER_NAME parameter for Audit Messages");
		}
		
		Date reqDtTm = new Date();
		MCAuditUtil.setDateField(PopulatableField.REQUEST_DATE_TIME, reqDtTm);	
		
		MCAuditUtil.setField(PopulatableField.ORIGN_APP, parseContextPath(req.getContextPath()));
		if(logger.isDebugEnabled()) {
			logger.debug("path:"+req.getContextPath()+" ctxPth:"+parseContextPath(req.getContextPath()));
		}
		
		MCAuditUtil.setSourceMachine(formatField(req.getRemoteAddr()),Integer.toString(req.getRemotePort()));
		MCAuditUtil.setDestMachine(formatField(req.getServerName()),Integer.toString(req.getServerPort()));
	
		logger.debug("exit: MCAuditFilter.populateMDC");
	}

	
	public void destroy() {
	}

	/*parses the context path for module-name */
	private String parseContextPath(String path) {
		if(path==null) return "-";
		String[] ctx = path.split("/",2);
		if(ctx!=null && ctx.length>1) {
			return ctx[1];
		}
	  return "-" ;
	}
	
	protected Object formatField(Object field){
		if(field==null) return "-";
		return field;	     
		
	}
}
