/*
 * Plain holder for one channel row: whether it is checked, its name, id, position and onoff value,
 * all set once by the constructor.
 */
package ru.teldezo.tvlist;

/**
 * One row of the change_clist channel list.
 */
public class CanalItem {
	boolean checked;
	String name;
	String cid;
	Integer pos;
	Integer onoff;

	CanalItem(boolean checked, String name, String cid, Integer pos, Integer onoff) {
		this.checked = checked;
		this.name = name;
		this.cid = cid;
		this.pos = pos;
		this.onoff = onoff;
	}
}
