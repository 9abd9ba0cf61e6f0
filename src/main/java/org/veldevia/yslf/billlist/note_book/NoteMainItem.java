/*
 * Plain mutable holder for one note-list row with no logic; all three fields stay at 0 or null
 * until their setters are called.
 */
package org.veldevia.yslf.billlist.note_book;

/**
 * 记事列表的一项. type: 0文件夹, 1记事; name为文件名, text为显示内容
 */
public class NoteMainItem {
	
	private int type;
	private String name;
	private String text;
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
}
