/*
 * Image block of a chapter: its path relative to the chapter file, whether a local copy exists,
 * and where that copy is.
 */
package com.obdera.chinalawedu.ebook.read.element;

/**
 * 图片。src相对章节文件，形如"../img/a.png"
 */
public class ImageElement extends ContentBlock {

	public String src;

	/**
	 * 图片文件已在本地
	 */
	public boolean downloaded;

	/**
	 * 图书在服务器上的地址，下载地址为serverUrl + src去掉"../"
	 */
	public String serverUrl;

	/**
	 * 本地文件的绝对路径
	 */
	public String localPath;

	public ImageElement(String src) {
		super(TYPE_IMAGE);
		this.src = src;
	}
}
