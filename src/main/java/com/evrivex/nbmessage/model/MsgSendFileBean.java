/*
 * Describes a file to send: size and format as strings, the file name, and two path fields, all
 * reached through getters and setters.
 */
package com.evrivex.nbmessage.model;

import java.io.Serializable;

/**
 * 类名称：MsgSendFileBean
 * 类描述：文件发送
 */
public class MsgSendFileBean implements Serializable {

	// 文件大小
	private String fileSize;

	// 对应文件后缀名
	private String fileFormat;

	// 文件名
	private String fileName;

	// 桌面路径
	private String deskPath;

	// 路径
	private String path;

	public MsgSendFileBean() {

    }

	/**
	 * Sets size, format and name only; deskPath and path stay null.
	 */
	public MsgSendFileBean(String fSize, String fFormat, String fileName) {
        this.fileSize = fSize;
        this.fileFormat = fFormat;
        this.fileName = fileName;
    }

    /**
     * Adds deskPath; path is set by no constructor and is filled only through setPath.
     */
    public MsgSendFileBean(String fSize, String fFormat, String fileName, String deskPath) {
        this.fileSize = fSize;
        this.fileFormat = fFormat;
        this.fileName = fileName;
        this.deskPath = deskPath;
    }

	/**
	 * Size is kept as a String, so callers must parse it before comparing or adding sizes.
	 */
	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

    public String getDeskPath() {
        return deskPath;
    }

    public void setDeskPath(String deskPath) {
        this.deskPath = deskPath;
    }

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
