/*
 * Id and name pair whose toString returns the name, so adapters that render items with toString,
 * such as ArrayAdapter, show it.
 */
package com.Solvalio.entity;

public class RuleType {

	public int id;
	public String name;
	
	public RuleType(int Id,String Name){
		super();
		this.id = Id;
		this.name = Name;
	}
	public RuleType(){
		super();
	}
	
	
	@Override
	public String toString() {
		return this.name;
	}
	
}
