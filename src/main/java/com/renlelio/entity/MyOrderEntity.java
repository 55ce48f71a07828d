/*
 * Mutable holder for one order the user has taken, with a type id, title, two time strings, a
 * distance kept as text, and both a numeric state and a display name for it.
 */
package com.renlelio.entity;

/**
 * 类描述: 我接的订单
 */
public class MyOrderEntity {
	private int id;
	private int type_id;
	private String title;
	private String finish_time;
	private String add_time;
	private String distance;
	/**
	 * state and stateName are set separately; nothing in this class keeps them consistent with
	 * each other.
	 */
	private int state;
	private String stateName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType_id() {
		return type_id;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFinish_time() {
		return finish_time;
	}

	public void setFinish_time(String finish_time) {
		this.finish_time = finish_time;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
}
