package com.zalmetec.sunny.module.main.entity;

/**
 * A city of the city list, with its pinyin (used for sorting and the letter index).
 */
public class City {

	private String name;
	private String pinyi;

	public City(String name, String pinyi) {
		this.name = name;
		this.pinyi = pinyi;
	}

	public String getName() {
		return name;
	}

	public String getPinyi() {
		return pinyi;
	}
}
