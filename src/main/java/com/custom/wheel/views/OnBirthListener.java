package com.custom.wheel.views;

/**
 * Receives the birthday picked with the wheels.
 */
public interface OnBirthListener {
	void onClick(String year, String month, String day);
}
