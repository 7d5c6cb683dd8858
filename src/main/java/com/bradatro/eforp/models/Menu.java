/*
 * Mutable bean for one bottom-menu item: its icons for the normal and selected states, its target
 * URL, its kind and optional nested items.
 */
package com.bradatro.eforp.models;

import java.util.List;

/** 底部菜单项 */
public class Menu {

	private String menuId;
	private String title;
	private String imageURL;
	/**
	 * Icon shown while the item is selected, next to imageURL for the normal state.
	 */
	private String selectedImageURL;
	private String url;
	/** "app" 原生动态界面, "url" 网页 */
	private String type;
	/**
	 * Child items of the same type, so menus form a tree; this is null until set, because there is
	 * no default.
	 */
	private List<Menu> subMenu;

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getSelectedImageURL() {
		return selectedImageURL;
	}

	public void setSelectedImageURL(String selectedImageURL) {
		this.selectedImageURL = selectedImageURL;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<Menu> getSubMenu() {
		return subMenu;
	}

	public void setSubMenu(List<Menu> subMenu) {
		this.subMenu = subMenu;
	}
}
