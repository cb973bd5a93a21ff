package com.obbenor.woodstock.profile.ie.resource.template;

/**
 * The template that a TemplateResource exports: its name and type.
 */
public class TemplateIndex {

	private final String templateName;
	private final int templateType;

	public TemplateIndex(String templateName, int templateType) {
		this.templateName = templateName;
		this.templateType = templateType;
	}

	public String getTemplateName() {
		return templateName;
	}

	public int getTemplateType() {
		return templateType;
	}
}
