/*
 * Names the kinds of version resource, each with a string value; jar's value is "lib".
 */
package com.quavora.manager.service.version;

public enum VersionResourceType {
	file("file"), script("script"), tableModel("tableModel"), menu("menu"),jar("lib");

	private final String value;

	VersionResourceType(String v) {
		value = v;
	}

	public String Value() {
		return value;
	}
}
