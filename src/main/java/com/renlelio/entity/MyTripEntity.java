/*
 * Mutable holder for one trip: id, from and to places, their two times, the time it was added, and
 * four optional waypoint strings. Every value except id is kept as a String exactly as set, with
 * no parsing or checks.
 */
package com.renlelio.entity;

/**
 * 类描述: 我的行程
 */
public class MyTripEntity {
	private int id;
	private String from;
	private String to;
	private String from_time;
	private String to_time;
	private String add_time;
	/**
	 * The four waypoints are separate fields rather than a list, so a trip holds at most four, and
	 * each may be left null.
	 */
	private String wayA;
	private String wayB;
	private String wayC;
	private String wayD;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFrom_time() {
		return from_time;
	}

	public void setFrom_time(String from_time) {
		this.from_time = from_time;
	}

	public String getTo_time() {
		return to_time;
	}

	public void setTo_time(String to_time) {
		this.to_time = to_time;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getWayA() {
		return wayA;
	}

	public void setWayA(String wayA) {
		this.wayA = wayA;
	}

	public String getWayB() {
		return wayB;
	}

	public void setWayB(String wayB) {
		this.wayB = wayB;
	}

	public String getWayC() {
		return wayC;
	}

	public void setWayC(String wayC) {
		this.wayC = wayC;
	}

	public String getWayD() {
		return wayD;
	}

	public void setWayD(String wayD) {
		this.wayD = wayD;
	}
}
