/*
 * Holds one name and one value as two mutable strings; both start null, and toString prints them
 * as NAME and VALUE, null included.
 */
package com.fentalix.java_beans;

public class AddRecord {
	
	private String recName;
	private String recValue;
	public String getRecName() {
		return recName;
	}
	public String getRecValue() {
		return recValue;
	}
	public void setRecName(String recName) {
		this.recName = recName;
	}
	public void setRecValue(String recValue) {
		this.recValue = recValue;
	}
	@Override
	public String toString() {
		return "AddRecord [NAME=" + recName + ", VALUE="
				+ recValue + "]";
	}
	
	

}
