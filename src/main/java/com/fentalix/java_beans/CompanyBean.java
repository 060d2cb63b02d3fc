/*
 * Holds one company's display setup as mutable fields: company and application names, a logo, user
 * and project identity, and menu settings such as menu image URL, menu column, sub-menu, image on
 * menu page and grid background colour. All fields are strings except the int id. Setters fill it
 * one field at a time, and getters return the stored values unchanged. Being Serializable, it can
 * travel through Java serialization as one object.
 */
package com.fentalix.java_beans;

import java.io.Serializable;

public class CompanyBean implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps existing serialized instances readable after compatible field
	 * changes; changing this value makes them fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -1555511314068644091L;
	
	/**
	 * id defaults to 0 and each String field to null until its setter runs.
	 */
	private int id;
	private String companyName;
	private String applicationName;
	private String logo;
	private String userName;
	private String projectId;
	private String projectName;
	private String menuImageUrl;
	private String menuColumn;
	private String subMenu;
	private String imageOnMenuPage;
	private String gridBackgroundColor;
	
	
	public String getApplicationName() {
		return applicationName;
	}
	public String getCompanyName() {
		return companyName;
	}
	public String getGridBackgroundColor() {
		return gridBackgroundColor;
	}
	public int getId() {
		return id;
	}
	public String getImageOnMenuPage() {
		return imageOnMenuPage;
	}
	public String getLogo() {
		return logo;
	}
	public String getMenuColumn() {
		return menuColumn;
	}
	public String getMenuImageUrl() {
		return menuImageUrl;
	}
	public String getProjectId() {
		return projectId;
	}
	public String getProjectName() {
		return projectName;
	}
	public String getSubMenu() {
		return subMenu;
	}
	public String getUserName() {
		return userName;
	}
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public void setGridBackgroundColor(String gridBackgroundColor) {
		this.gridBackgroundColor = gridBackgroundColor;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setImageOnMenuPage(String imageOnMenuPage) {
		this.imageOnMenuPage = imageOnMenuPage;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public void setMenuColumn(String menuColumn) {
		this.menuColumn = menuColumn;
	}
	public void setMenuImageUrl(String menuImageUrl) {
		this.menuImageUrl = menuImageUrl;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public void setSubMenu(String subMenu) {
		this.subMenu = subMenu;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * Prints id plus the six name, logo, user and project fields; the five menu and colour fields
	 * are not included.
	 */
	@Override
	public String toString() {
		return "CompanyBean [id=" + id + ", companyName=" + companyName
				+ ", applicationName=" + applicationName + ", logo=" + logo
				+ ", userName=" + userName + ", projectId=" + projectId
				+ ", projectName=" + projectName + "]";
	}



}
