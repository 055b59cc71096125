/*
 * Mutable record of one exam site: ids and names, address text, and latitude and longitude as
 * doubles.
 */
package com.Solvalio.entity;

public class kaodian {
	public int myexam_id;
	public String examname;
	public String province;
	public String city;
	public String address;
	public double latitude;
	public double longitude;
}
