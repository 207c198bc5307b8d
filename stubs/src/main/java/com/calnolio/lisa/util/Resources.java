// Stand-in for the maker's library com.calnolio.lisa.util: the ids of the row formats (colour and weight of a tree or table row).
package com.calnolio.lisa.util;

public final class Resources {

	public static final int FORMAT_CONTENT_BLACK = 1;
	public static final int FORMAT_CONTENT_BLACK_BOLD = 2;
	public static final int FORMAT_CONTENT_BLUE = 3;
	public static final int FORMAT_CONTENT_RED = 4;
	public static final int FORMAT_CONTENT_GRAY = 5;
	public static final int FORMAT_FOLDER_ROOT = 10;
	public static final int FORMAT_FOLDER_1_BLUE = 11;
	public static final int FORMAT_FOLDER_4_STANDARD = 14;
	public static final int FORMAT_FOLDER_4_STANDARD_BOLD = 15;
	public static final int FORMAT_FOLDER_5_DASHED = 16;
	public static final int FORMAT_MENU_FOLDER = 20;
	public static final int FORMAT_FOLDER_TASK_DEFAULT = 30;
	public static final int FORMAT_FOLDER_TASK_TODAY = 31;
	public static final int FORMAT_FOLDER_TASK_OVERDUE = 32;

	private Resources() {
	}
}
