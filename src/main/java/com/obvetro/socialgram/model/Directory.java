/*
 * Plain holder that pairs a directory path with the MediaInfo entries under it; toString prints
 * both.
 */
package com.obvetro.socialgram.model;

import java.util.ArrayList;

/**
 * 用来表示某个目录及其下媒体文件的实体类
 */
public class Directory {
	public String directoryPath;
	public ArrayList<MediaInfo> medias;
	@Override
	public String toString() {
		return "Directory [directoryPath=" + directoryPath + ", medias="
				+ medias + "]";
	}
	
}
