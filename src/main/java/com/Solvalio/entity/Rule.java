/*
 * Mutable record with an int Id and string fields, its type kept as both an id string and name
 * text.
 */
package com.Solvalio.entity;

public class Rule {
	public int Id;
	public String RuleTypeId;
	public String RuleTypeName;
	public String Tit;
	public String RuleNum;
	public String RuleFrom;
	public String RuleDate;
	public String RuleFile;
}
