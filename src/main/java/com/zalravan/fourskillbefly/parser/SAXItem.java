/*
 * Parcelable bundle of strings: login settings, one order item's book details and a second user
 * id, password and class name. It lets Android pass the bundle between components. writeToParcel
 * and readFromParcel must handle the fields in the same order, because Parcel strings are read
 * back by position. CREATOR rebuilds instances through the private constructor.
 */
package com.zalravan.fourskillbefly.parser;

import android.os.Parcel;
import android.os.Parcelable;

public class SAXItem implements Parcelable {
	
	/**
	 * With the public constructor every field starts as an empty string; after readFromParcel, a
	 * field that was written as null comes back null.
	 */
	String saveId = "";
	String userId = "";
	String savePassword = "";
	String userPassword = "";
	String logout = "";

	String url = "";
	String order_no = "";
	String order_seq = "";
	String barcode = "";
	String class_code = "";
	String title = "";
	String author = "";
	String publisher = "";
	String page = "";
	String cover_url = "";
	
	
	/**
	 * These three are written and read after the item fields, with logout following them.
	 */
	String user_id = "";
	String passwd = "";
	String class_name = "";
	
	
	public SAXItem(){
		
	}
	
	
	/**
	 * Used only by CREATOR; it fills every field from the parcel in write order.
	 */
	private SAXItem(Parcel aSource) {
		readFromParcel(aSource);
	}

	
	
	/**
	 * flags is unused; the output is the same for every flag value.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		
		parcel.writeString(saveId);
		parcel.writeString(userId);
		parcel.writeString(savePassword);
		parcel.writeString(userPassword);
		 
		parcel.writeString(url);
		parcel.writeString(order_no);
		parcel.writeString(order_seq);
		parcel.writeString(barcode);
		parcel.writeString(class_code);
		parcel.writeString(title);
		parcel.writeString(author);
		parcel.writeString(publisher);
		parcel.writeString(page);
		parcel.writeString(cover_url);
		
		
		parcel.writeString(user_id);
		parcel.writeString(passwd);
		parcel.writeString(class_name); 
		// logout is written last, and readFromParcel reads it last, although it is declared with
		// the login fields. Moving it in only one of the two methods would shift every field read
		// after that point.
		parcel.writeString(logout); 

	}

	public void readFromParcel(Parcel parcel) {
		
		saveId = parcel.readString();
		userId = parcel.readString();
		savePassword = parcel.readString();
		userPassword = parcel.readString();
		 
		url = parcel.readString();
		order_no = parcel.readString();
		order_seq = parcel.readString();
		barcode = parcel.readString();
		class_code = parcel.readString();
		title = parcel.readString();
		author = parcel.readString();
		publisher = parcel.readString();
		page = parcel.readString();
		cover_url = parcel.readString();
		
		
		user_id = parcel.readString();
		passwd = parcel.readString();
		class_name = parcel.readString(); 
		logout = parcel.readString();
	}
	
	
	public String getLogout() {

		return logout;
	}

	public void setLogout(String logout) {
		this.logout = logout;
	}
	

	public String getSaveId() {
		return saveId;
	}

	public void setSaveId(String saveId) {
		this.saveId = saveId;
	}

	/**
	 * getLoginId and setLoginId map to userId, and getLoginPw and setLoginPw map to userPassword.
	 * getUser_Id and getPasswd reach the separate user_id and passwd fields.
	 */
	public String getLoginId() {
		return userId;
	}

	public void setLoginId(String userId) {
		this.userId = userId;
	}

	public String getSavePw() {
		return savePassword;
	}

	public void setSavePw(String savePassword) {
		this.savePassword = savePassword;
	}

	public String getLoginPw() {
		return userPassword;
	}

	public void setLoginPw(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getOrderNo() {
		return order_no;
	}

	public void setOrderNo(String order_no) {
		this.order_no = order_no;
	}
	
	public String getOrderSeq() {
		return order_seq;
	}

	public void setOrderSeq(String order_seq) {
		this.order_seq = order_seq;
	}
	
	public String getBarCode() {
		return barcode;
	}

	public void setBarCode(String barcode) {
		this.barcode = barcode;
	}

	public String getClassCode() {
		return class_code;
	}

	public void setClassCode(String class_code) {
		this.class_code = class_code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getCoverUrl() {
		return cover_url;
	}

	public void setCoverUrl(String cover_url) {
		this.cover_url = cover_url;
	}
	
	
	public String getUser_Id() {
		return user_id;
	}

	public void setUser_Id(String user_id) {
		this.user_id = user_id;
	}
	
	
	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	
	
	public String getClassName() {
		return class_name;
	}

	public void setClassName(String class_name) {
		this.class_name = class_name;
	}

	/**
	 * Returning 0 declares that the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Raw Creator type; createFromParcel reads in writeToParcel's order, and newArray returns an
	 * array whose slots are all null.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public SAXItem createFromParcel(Parcel in) {
			return new SAXItem(in);
		}

		public SAXItem[] newArray(int size) {
			return new SAXItem[size];
		}
	};
}
