/*
 * Log4j2 layout plugin for request-driven audit logging: createLayout builds it from the origin
 * attributes, and MCLayout.toSerializable calls populateFields with the event's context map to
 * fill the user, request time, addresses and ports from MCAuditUtil. Unlike the batch layout it
 * has no configured fallbacks, so any value the lookup does not find stays null and prints as a
 * dash.
 */
package com.sylatix.common.jal.layouts;

import com.sylatix.common.jal.MCAuditUtil;
import com.sylatix.common.jal.PopulatableField;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;

/**
 * Audit layout that takes its fields from the audit utility lookups and the
 * event context.
 */

@Plugin(name = "MCAuditLayout", category = "Core", elementType = "layout", printObject = true)
public class MCAuditLayout extends MCLayout {

	private MCAuditLayout(String orignSystem, String orignApp) {
		super(orignSystem, orignApp, StandardCharsets.UTF_8);
	}

	@PluginFactory
	public static MCAuditLayout createLayout(
			@PluginAttribute("orignSystem") String orignSystem,
			@PluginAttribute("orignApp") String orignApp) {

		return new MCAuditLayout(orignSystem, orignApp);
	}

	@Override
	protected AuditFields populateFields(AuditFields fields) {
		fields.setUserId(MCAuditUtil.getField(PopulatableField.USER_NAME));
		fields.setReqDtTm(MCAuditUtil.getDateField(PopulatableField.REQUEST_DATE_TIME));
		fields.setSourceIp(MCAuditUtil.getField(PopulatableField.SOURCE_IP));
		fields.setDestIp(MCAuditUtil.getField(PopulatableField.DEST_IP));
		fields.setSourcePort(MCAuditUtil.getField(PopulatableField.SOURCE_PORT));
		fields.setDestPort(MCAuditUtil.getField(PopulatableField.DEST_PORT));
		return fields;
	}

	@Override
	protected AuditFields populateFields(AuditFields fields, Map<String, String> eventContext) {
		fields.setUserId(MCAuditUtil.getField(PopulatableField.USER_NAME, eventContext));
		// The request time is a Date, so it comes from the date lookup rather than the string one.
		fields.setReqDtTm(MCAuditUtil.getDateField(PopulatableField.REQUEST_DATE_TIME, eventContext));
		fields.setSourceIp(MCAuditUtil.getField(PopulatableField.SOURCE_IP, eventContext));
		fields.setDestIp(MCAuditUtil.getField(PopulatableField.DEST_IP, eventContext));
		fields.setSourcePort(MCAuditUtil.getField(PopulatableField.SOURCE_PORT, eventContext));
		fields.setDestPort(MCAuditUtil.getField(PopulatableField.DEST_PORT, eventContext));
		return fields;
	}

}
