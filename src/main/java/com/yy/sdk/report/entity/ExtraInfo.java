/*
 * A mutable key/value pair passed as varargs to onEvent and onEventValue. The empty constructor
 * and the setters let it be filled in after creation.
 */
package com.yy.sdk.report.entity;

/**
 * A key and value added to an event. The keys "content" and "contentId" fill the event's
 * content and contentid; any other key becomes an ext entry.
 */
public class ExtraInfo {
	private String key;
	private String value;

	public ExtraInfo() {
	}

	public ExtraInfo(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
