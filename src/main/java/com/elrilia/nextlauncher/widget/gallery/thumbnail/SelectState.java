package com.elrilia.nextlauncher.widget.gallery.thumbnail;

/**
 * <br>
 * 多选时，每个相册的选中状态对应的枚举类
 */
public enum SelectState {
	
	/**
	 * 选中
	 */
	SELECT,
	
	/**
	 * 未选中
	 */
	UNSELECT,
	
	/**
	 * 半选中
	 */
	HALFSELECT;
	
}
