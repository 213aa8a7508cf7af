/*
 * Log4j2 layout plugin for batch jobs, where no request sets the user or address for each call: it
 * takes a fixed user name and source IP from its configuration. Log4j builds it through
 * createLayout, and MCLayout.toSerializable later calls populateFields with the event's context
 * map. Each field goes through getFieldValue, which asks MCAuditUtil first and falls back to the
 * configured value or a dash only when the lookup returns null.
 */
package com.sylatix.common.jal.layouts;

import com.sylatix.common.jal.MCAuditUtil;
import com.sylatix.common.jal.PopulatableField;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.status.StatusLogger;

/**
 * This Class will be used for the the Batch processes will have static sourceIP
 * and Username
 */
@Plugin(name = "MCAuditBatchLayout", category = "Core", elementType = "layout", printObject = true)
public class MCAuditBatchLayout extends MCLayout {
	private String userName;

	private String sourceIP;

	private MCAuditBatchLayout(String orignSystem, String orignApp, String userName, String sourceIP) {
		super(orignSystem, orignApp, StandardCharsets.UTF_8);
		this.userName = userName;
		// A blank or missing sourceIP attribute is replaced by this host's IP address; if that
		// lookup fails the field stays null, so the fallback yields null and the line shows a
		// dash.
		if (sourceIP == null || sourceIP.trim().length() == 0) {
			try {
				this.sourceIP = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				StatusLogger.getLogger().error("MCAuditLayout is unable to determine the CanonicalHostName");
			}
		} else
			this.sourceIP = sourceIP;
	}

	@PluginFactory
	public static MCAuditBatchLayout createLayout(
			@PluginAttribute("orignSystem") String orignSystem,
			@PluginAttribute("orignApp") String orignApp,
			@PluginAttribute("userName") String userName,
			@PluginAttribute("sourceIP") String sourceIP) {

		return new MCAuditBatchLayout(orignSystem, orignApp, userName, sourceIP);
	}

	@Override
	protected AuditFields populateFields(AuditFields fields) {
		fields.setUserId(getFieldValue(PopulatableField.USER_NAME));
		fields.setSourceIp(getFieldValue(PopulatableField.SOURCE_IP));
		fields.setSourcePort(getFieldValue(PopulatableField.SOURCE_PORT));
		fields.setDestIp(getFieldValue(PopulatableField.DEST_IP));
		fields.setDestPort(getFieldValue(PopulatableField.DEST_PORT));
		return fields;
	}

	@Override
	protected AuditFields populateFields(AuditFields fields,
			Map<String, String> alternateContext) {
		fields.setUserId(getFieldValue(PopulatableField.USER_NAME,
				alternateContext));
		fields.setSourceIp(getFieldValue(PopulatableField.SOURCE_IP,
				alternateContext));
		fields.setSourcePort(getFieldValue(PopulatableField.SOURCE_PORT,
				alternateContext));
		fields.setDestIp(getFieldValue(PopulatableField.DEST_IP,
				alternateContext));
		fields.setDestPort(getFieldValue(PopulatableField.DEST_PORT,
				alternateContext));
		return fields;
	}

	/**
	 * The lookup wins over configuration: if MCAuditUtil has no USER_NAME value, the configured
	 * userName is used, while a missing port or destination IP becomes "-" right here rather than
	 * later in formatField.
	 */
	private String getFieldValue(PopulatableField field) {
		String value;

		if (field.equals(PopulatableField.USER_NAME)) {
			return ((value = MCAuditUtil.getField(field)) == null) ?  userName : value;
		} else if (field.equals(PopulatableField.SOURCE_IP)) {
			return ((value = MCAuditUtil.getField(field)) == null) ?  sourceIP : value;
		}

		return ((value = MCAuditUtil.getField(field) )== null) ? "-": value;
	}

	/**
	 * Same precedence as the one-argument version, but the lookup is also given the event's
	 * context map, which is what toSerializable passes in.
	 */
	private String getFieldValue(PopulatableField field,
			Map<String, String> alternateContext) {
		String value;
		if (field.equals(PopulatableField.USER_NAME)) {
			return ( ( value = MCAuditUtil.getField(field, alternateContext)) == null) ? userName
					: value;
		} else if (field.equals(PopulatableField.SOURCE_IP)) {
			return ((value = MCAuditUtil.getField(field, alternateContext)) == null) ? sourceIP
					: value;
		}

		return ( (value = MCAuditUtil.getField(field, alternateContext)) == null ) ? "-" :  value;
	}
}
