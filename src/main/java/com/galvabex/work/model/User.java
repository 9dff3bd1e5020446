/*
 * Holds a user profile as a serializable bean: most values are strings, the two gold amounts are
 * ints and the online state is a boolean. Fields are set one by one through setters or, for five
 * of them, read from a JSONObject by parse. getKey joins four fields with no separator, and
 * toString prints part of the fields.
 */
package com.galvabex.work.model;

import java.io.Serializable;

import org.json.JSONObject;

public class User implements IKey, Serializable {

    private String uid;

    private String email;

    private String usercode;

    private String mobile;

    private String nick;

    private String gender;

    private String birthday;

    private String icon;

    private String type;

    private String pwdmd5;

    private String ctime;

    private String mtime;

    private String intro;

    private String invitenum;

    private String invitenum2;

    private String cashed;

    /**
     * icon and iconurl are filled separately by parse from two different JSON keys, and nothing
     * here builds one from the other.
     */
    private String iconurl;

    /**
     * accgold and nowgold are ints, unlike the string accgold in Rank, so they read 0 until set
     * and parse never assigns them.
     */
    private int accgold;

    /**
     * currentplace, hometown and wishplace each have a matching str field; each pair is set
     * separately and neither value is derived from the other here.
     */
    private String currentplace;

    private String hometown;

    private String note;

    private int nowgold;

    public String getCurrentplace() {
        return currentplace;
    }

    public void setCurrentplace(String currentplace) {
        this.currentplace = currentplace;
    }

    public String getWishplace() {
        return wishplace;
    }

    public void setWishplace(String wishplace) {
        this.wishplace = wishplace;
    }

    private String wishplace;

    public String getJobstate() {
        return jobstate;
    }

    public void setJobstate(String jobstate) {
        this.jobstate = jobstate;
    }

    private String jobstate;

    public String getWishplacestr() {
        return wishplacestr;
    }

    public void setWishplacestr(String wishplacestr) {
        this.wishplacestr = wishplacestr;
    }

    public String getCurrentplacestr() {
        return currentplacestr;
    }

    public void setCurrentplacestr(String currentplacestr) {
        this.currentplacestr = currentplacestr;
    }

    public String getHometownstr() {
        return hometownstr;
    }

    public void setHometownstr(String hometownstr) {
        this.hometownstr = hometownstr;
    }

    private String hometownstr;
    private String wishplacestr;
    private String currentplacestr;


    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }


    private String photonew;

    public String getPhotonew() {
        return photonew;
    }

    public void setPhotonew(String photonew) {
        this.photonew = photonew;
    }

    /**
     * name and nick are distinct fields; parse fills nick but never name.
     */
    private String name;

    /**
     * genderstr, jobstatestr and degreestr are stored apart from gender, jobstate and degree, so
     * setting the code leaves the text as it was.
     */
    private String genderstr;

    private String jobstatestr;

    public String getDegreestr() {
        return degreestr;
    }

    public void setDegreestr(String degreestr) {
        this.degreestr = degreestr;
    }

    private String degreestr;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getGenderstr() {
        return genderstr;
    }

    public void setGenderstr(String genderstr) {
        this.genderstr = genderstr;
    }

    public String getJobstatestr() {
        return jobstatestr;
    }

    public void setJobstatestr(String jobstatestr) {
        this.jobstatestr = jobstatestr;
    }

    private String degree;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Defaults to false, is not touched by parse, and is part of getKey, so toggling it changes
     * the key.
     */
    private boolean online;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPwdmd5() {
        return pwdmd5;
    }

    public void setPwdmd5(String pwdmd5) {
        this.pwdmd5 = pwdmd5;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getMtime() {
        return mtime;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getInvitenum2() {
        return invitenum2;
    }

    public void setInvitenum2(String invitenum2) {
        this.invitenum2 = invitenum2;
    }

    public String getInvitenum() {
        return invitenum;
    }

    public void setInvitenum(String invitenum) {
        this.invitenum = invitenum;
    }

    public String getCashed() {
        return cashed;
    }

    public void setCashed(String cashed) {
        this.cashed = cashed;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public int getAccgold() {
        return accgold;
    }

    public void setAccgold(int accgold) {
        this.accgold = accgold;
    }

    public int getNowgold() {
        return nowgold;
    }

    public void setNowgold(int nowgold) {
        this.nowgold = nowgold;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }


    /**
     * Reads five keys in order: uid, nick, intro, icon, iconurl. With org.json, getString throws
     * when a key is absent, so assignments stop at the first missing key. If icon is absent, uid,
     * nick and intro take the new values while icon and iconurl keep their old ones. A null json
     * throws at the first line and leaves every field unchanged. No other field is touched.
     */
    public void parse(JSONObject json) {
        try {
            this.uid = json.getString("uid");
            this.nick = json.getString("nick");
            this.intro = json.getString("intro");
            this.icon = json.getString("icon");
            this.iconurl = json.getString("iconurl");
        } catch (Exception e) {
            // The failure is swallowed here after printing, so the caller gets no signal that
            // parsing stopped early.
            e.printStackTrace();
        }
    }

    /**
     * The four parts are appended with no separator and a null becomes the text null: uid "7",
     * note null, online false and icon "a.png" give "7nullfalsea.png".
     */
    @Override
    public String getKey() {
        return uid+note+online+icon;
    }

    @Override
    public String toString() {
        // Only the fields from uid through iconurl appear; online, both gold amounts, note and the
        // profile and place fields are left out, so a logged User does not show them.
        return "User{" +
                "uid=" + uid +
                ", email='" + email + '\'' +
                ", usercode='" + usercode + '\'' +
                ", mobile='" + mobile + '\'' +
                ", nick='" + nick + '\'' +
                ", gender='" + gender + '\'' +
                ", birthday='" + birthday + '\'' +
                ", icon='" + icon + '\'' +
                ", type=" + type +
                ", pwdmd5='" + pwdmd5 + '\'' +
                ", ctime='" + ctime + '\'' +
                ", mtime='" + mtime + '\'' +
                ", intro='" + intro + '\'' +
                ", invitenum=" + invitenum +
                ", invitenum2=" + invitenum2 +
                ", cashed='" + cashed + '\'' +
                ", iconurl='" + iconurl + '\'' +
                '}';
    }
}
