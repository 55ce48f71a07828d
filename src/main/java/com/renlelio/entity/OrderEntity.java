/*
 * Mutable holder for one order open to be taken: description, deadline, address, reward, contact,
 * distance and the picture list. Reward and distance are kept as text as received. image is a
 * separate flag, stored independently of whether picList has entries.
 */
package com.renlelio.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 可抢的订单
 */
public class OrderEntity {
	private int id;
	private int type_id;
	private String title;
	private String des;
	private String finish_time;
	private String address;
	private String reward;
	private String linkman;
	private String tel;
	private String add_time;
	private String distance;
	private boolean image;
	/**
	 * Stays null until setPicList is called.
	 */
	private ArrayList<String> picList;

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

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getFinish_time() {
		return finish_time;
	}

	public void setFinish_time(String finish_time) {
		this.finish_time = finish_time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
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

	public boolean isImage() {
		return image;
	}

	public void setImage(boolean image) {
		this.image = image;
	}

	/**
	 * Returns the internal list itself, so a caller that edits it changes this entity.
	 */
	public ArrayList<String> getPicList() {
		return picList;
	}

	/**
	 * Copies the given list, so later edits to the caller's list do not reach this entity. A null
	 * argument throws NullPointerException from the ArrayList constructor.
	 */
	public void setPicList(List<String> picList) {
		this.picList = new ArrayList<String>(picList);
	}
}
