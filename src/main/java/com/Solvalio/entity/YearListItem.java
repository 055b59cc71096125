/*
 * Id and name pair whose toString returns the name, so adapters that render items with toString,
 * such as ArrayAdapter, show it.
 */
package com.Solvalio.entity;

public class YearListItem {

	public int id;
	public String name;
	
	public YearListItem(int Id,String Name){
		super();
		this.id = Id;
		this.name = Name;
	}
	public YearListItem(){
		super();
	}
	
	
	@Override
	public String toString() {
		return this.name;
	}
	
}
