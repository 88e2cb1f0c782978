/*
 * Plain holder for one recommended app's name, package name, download URL, icon URL and
 * description. RecommendRequest fills it from JSON, RecommendStore saves and reloads it, and
 * RecommendAdapter shows the name and description.
 */
package com.obdera.chinalawedu.ebook.app.entity;

/**
 * 推荐应用
 */
public class RecommendApp {

	private String name;
	private String packageName;
	private String downloadUrl;
	private String iconUrl;
	private String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
