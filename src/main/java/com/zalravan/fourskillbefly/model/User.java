/*
 * Mutable holder for one member's record: codes, contact and address text, family names, school
 * data and three Bery counters. Int fields read 0 and String fields read null until set. Each
 * getter returns exactly what its setter last stored, with no checks, conversions or links between
 * fields.
 */
package com.zalravan.fourskillbefly.model;

public class User {
    /**
     * MCode and UserID are separate ints that both read 0 on a fresh object, and nothing here
     * keeps them in step.
     */
    private int MCode = 0;		 //  회원코드
    private int UserID = 0;	 //  사용자ID
    /**
     * cMKind keeps the kind as text while iMKind below keeps an int; each setter writes only its
     * own field, so a caller needing both must set both.
     */
    private String cMKind;		//회원구분
    private int UserLevel = 0; //  회원등급
    private int MTCode = 0;	//  회원구분
    private String EMail;		//  이메일 주소     
    private String Dong;		//  동
    private String MPhone;  //  휴대폰번호
    private int iResult = 0;   // 실행결과
    private int Sex = 0;		//  성별
    private int MCOD = 0;	    //  사교육 서비스 코드
    private int ACode = 0;	    //  업데이트할인 동의 코드
    /**
     * Use_Bery, Current_Bery and Total_Bery are stored independently: no setter recomputes one
     * from another, so setting Use_Bery to 5 leaves Current_Bery and Total_Bery as they were.
     */
    private int Use_Bery = 0;	//  사용된 베리
    private int Current_Bery = 0;	//  현재보유 베리
    private int Total_Bery = 0;
    private String NickName;		//  닉네임
    private String Phone;		//  전화번호
    private String PicturePath;   // 사용자 사진 URL
    private String GuGun;		//  구군
    private String AddrETC;		//  주소추가사항
    private String BirthDay;		//  생일(YYYY-MM-DD)
    private String OnlineDate;		
    private String Jumin;	//  주민번호
    private String School;	//  학교
    private String Sido;		//  시도
    private String ZIP;
    /**
     * A String rather than a boolean, so callers compare its text; it is null until
     * setIs_Beta_Tester is called.
     */
    private String Is_Beta_Tester;  // 개발 베타 테스터
    private String SolarLunar;
    private String Name;	//  이름
	private String SelfIntro;
	private String FatherName;	//  부이름
	private String MotherName;	//  모이름
	/**
	 * SchoolYear has no initializer but, as an int field, still starts at 0 like the others.
	 */
	private int SchoolYear;
	private int iMKind = 0;
	public String getIs_Beta_Tester() {
		return Is_Beta_Tester;
	}
	public void setIs_Beta_Tester(String is_Beta_Tester) {
		Is_Beta_Tester = is_Beta_Tester;
	}
	
	public int getMCode() {
		return MCode;
	}
	public void setMCode(int mCode) {
		MCode = mCode;
	}
	public int getUserID() {
		return UserID;
	}
	public void setUserID(int userID) {
		UserID = userID;
	}

	/**
	 * The accessor names getcMKind, getiResult and getiMKind keep the field's lowercase prefix
	 * right after get or set, so any code that finds these properties by name must use that exact
	 * spelling.
	 */
	public String getcMKind() {
		return cMKind;
	}
	public void setcMKind(String cMKind) {
		this.cMKind = cMKind;
	}
	public int getUserLevel() {
		return UserLevel;
	}
	public void setUserLevel(int userLevel) {
		UserLevel = userLevel;
	}
	public String getDong() {
		return Dong;
	}
	public void setDong(String dong) {
		Dong = dong;
	}
	public String getMPhone() {
		return MPhone;
	}
	public void setMPhone(String mPhone) {
		MPhone = mPhone;
	}
	public String getEMail() {
		return EMail;
	}
	public void setEMail(String eMail) {
		EMail = eMail;
	}
	public int getMTCode() {
		return MTCode;
	}
	public void setMTCode(int mTCode) {
		MTCode = mTCode;
	}
	public String getSolarLunar() {
		return SolarLunar;
	}
	public void setSolarLunar(String solarLunar) {
		SolarLunar = solarLunar;
	}
	public String getOnlineDate() {
		return OnlineDate;
	}
	public void setOnlineDate(String onlineDate) {
		OnlineDate = onlineDate;
	}
	public String getJumin() {
		return Jumin;
	}
	public void setJumin(String jumin) {
		Jumin = jumin;
	}
	public String getSchool() {
		return School;
	}
	public void setSchool(String school) {
		School = school;
	}
	public String getSido() {
		return Sido;
	}
	public void setSido(String sido) {
		Sido = sido;
	}
	public String getZIP() {
		return ZIP;
	}
	public void setZIP(String zIP) {
		ZIP = zIP;
	}
	/**
	 * iResult travels with the record next to the profile data; nothing in this class sets it
	 * except this setter.
	 */
	public int getiResult() {
		return iResult;
	}
	public void setiResult(int iResult) {
		this.iResult = iResult;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public int getSex() {
		return Sex;
	}
	public void setSex(int sex) {
		Sex = sex;
	}
	public String getFatherName() {
		return FatherName;
	}
	public void setFatherName(String fatherName) {
		FatherName = fatherName;
	}
	public String getMotherName() {
		return MotherName;
	}
	public void setMotherName(String motherName) {
		MotherName = motherName;
	}

	public int getMCOD() {
		return MCOD;
	}
	public void setMCOD(int mCOD) {
		MCOD = mCOD;
	}
	public int getACode() {
		return ACode;
	}
	public void setACode(int aCode) {
		ACode = aCode;
	}
	public int getUse_Bery() {
		return Use_Bery;
	}
	public void setUse_Bery(int use_Bery) {
		Use_Bery = use_Bery;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getPhone() {
		return Phone;
	}
	public void setPhone(String phone) {
		Phone = phone;
	}
	public int getCurrent_Bery() {
		return Current_Bery;
	}
	public void setCurrent_Bery(int current_Bery) {
		Current_Bery = current_Bery;
	}

	public String getPicturePath() {
		return PicturePath;
	}

	public void setPicturePath(String picturePath) {
		PicturePath = picturePath;
	}

	public String getGuGun() {
		return GuGun;
	}

	public void setGuGun(String guGun) {
		GuGun = guGun;
	}
	public String getAddrETC() {
		return AddrETC;
	}
	public void setAddrETC(String addrETC) {
		AddrETC = addrETC;
	}
	public String getBirthDay() {
		return BirthDay;
	}
	/**
	 * Stores the string as given; the YYYY-MM-DD shape noted on the field is not checked, so any
	 * text or null is accepted.
	 */
	public void setBirthDay(String birthDay) {
		BirthDay = birthDay;
	}

	public String getSelfIntro() {
		return SelfIntro;
	}

	public void setSelfIntro(String selfIntro) {
		SelfIntro = selfIntro;
	}

	public int getSchoolYear() {
		return SchoolYear;
	}

	public void setSchoolYear(int schoolYear) {
		SchoolYear = schoolYear;
	}
	public int getiMKind() {
		return iMKind;
	}
	public void setiMKind(int iMKind) {
		this.iMKind = iMKind;
	}
	public int getTotal_Bery() {
		return Total_Bery;
	}
	public void setTotal_Bery(int total_Bery) {
		Total_Bery = total_Bery;
	}
}
