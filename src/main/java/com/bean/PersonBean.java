/*
 * Carries the signed-in user's profile. Every field except one is a String, and one decoded Bitmap
 * sits beside the photo field. The class has no behaviour of its own: values are set field by
 * field and read back through getters. Only some fields have getters: birthday, email, gender,
 * height, image, nickname, photo, uid, username, weight and the bitmap. The others can be written
 * but not read through this class. Unlike HistoryItemEntity and MatchBean, it does not implement
 * Serializable.
 */
package com.bean;

import android.graphics.Bitmap;

/**
 * The signed-in user's profile as the server and the "local_login" preferences hold it. Unset fields are null.
 */
public class PersonBean {

	private String birthday;
	private String calories;
	private String city;
	private String count;
	private String country;
	private String cover;
	private String disease;
	private String distance;
	private String email;
	private String gender;
	/**
	 * Height and weight are text, so any arithmetic on them must parse them first and deal with
	 * null.
	 */
	private String height;
	private String image;
	private String interest;
	private String level;
	private String nickname;
	private String password;
	/**
	 * Text form of the photo, kept apart from photo_bitmap; setting one does not change the other.
	 */
	private String photo;
	private String province;
	private String regdate;
	private String runtime;
	private String settings;
	private String signature;
	private String state;
	private String summary;
	private String times;
	private String timestamp;
	/**
	 * The id is text here, while HistoryItemEntity keeps uid as an int, so moving it between the
	 * two needs a conversion.
	 */
	private String uid;
	private String username;
	private String weight;
	/**
	 * An in-memory image; a Bitmap is not Serializable, which matches this class not implementing
	 * Serializable.
	 */
	private Bitmap photo_bitmap;

	/**
	 * Returned exactly as it was set; no format is checked or applied.
	 */
	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCalories(String calories) {
		this.calories = calories;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setDisease(String disease) {
		this.disease = disease;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	public void setRuntime(String runtime) {
		this.runtime = runtime;
	}

	public void setSettings(String settings) {
		this.settings = settings;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public Bitmap getPhoto_bitmap() {
		return photo_bitmap;
	}

	public void setPhoto_bitmap(Bitmap photo_bitmap) {
		this.photo_bitmap = photo_bitmap;
	}
}
