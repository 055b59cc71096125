package com.Solvalio.service;

import java.io.Serializable;

/**
 * One name/value pair: a form field parsed by dynaValidService and posted by SyncHttp. It is
 * Serializable so a list of them can travel in an Intent extra.
 */
public class Parameter implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
