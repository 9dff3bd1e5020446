/*
 * Reads and writes one user's profile fields, notice counters, gold totals, location and unsent
 * text in one private SharedPreferences file through a shared instance. Each setter puts one key
 * on the single Editor and calls commit, which writes on the calling thread before returning; its
 * result is not checked. Getters return the stored value or a default: "" for most strings, 0 for
 * ints, and fixed defaults for the city name and position. getNoticeNum derives its total from
 * four stored counters, and the gold methods update totals by reading, adding and writing back.
 */
package com.galvabex.work.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvabex.work.R;

import java.util.HashMap;
import java.util.Map;

public class SharePreferenceUtil {
	/**
	 * Process-wide instance that keeps the Context from the first call for its whole life.
	 */
	private static SharePreferenceUtil mInstance;
	
	private Context mContext;
	
	private SharedPreferences mPreferences;  
   	/**
   	 * One Editor shared by all setters, so a put left uncommitted by one call is written by the
   	 * next commit.
   	 */
   	private SharedPreferences.Editor mEditor;
   
	
	/**
	 * Public, so a caller can open a file directly; getInstance is the shared path.
	 */
	public SharePreferenceUtil(Context context, String name) {
		mContext = context;
		mPreferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    	mEditor = mPreferences.edit();
	}
	
	/**
	 * The name counts only on the first call: later calls return the same instance whatever they
	 * pass, so a call with "other" after one with "user" still reads "user". Being synchronized,
	 * two first calls cannot build two instances.
	 */
	public static synchronized SharePreferenceUtil getInstance (Context context, String name) {
		if (mInstance == null) {
			mInstance = new SharePreferenceUtil (context, name);
		}
		return mInstance;	
	}
	
	public void setUid(String uid){
		mEditor.putString("uid", uid);  
        mEditor.commit();
	}
	
	/**
	 * Empty when no uid is stored, which IMManager takes as not logged into the app.
	 */
	public String getUid(){
		return mPreferences.getString("uid", "");
	}
	
	public void setUserToken(String user_token){
		mEditor.putString("user_token", user_token);  
        mEditor.commit();
	}
	
	public String getUserToken(){
		return mPreferences.getString("user_token", "");
	}
	
	public void setNick(String nick){
		mEditor.putString("nick", nick);  
        mEditor.commit();
	}
	
	public String getNick(){
		return mPreferences.getString("nick", "");
	}
	
	public void setGender(String gender){
		mEditor.putString("gender", gender);  
        mEditor.commit();
	}
	
	public String getGender(){
		return mPreferences.getString("gender", "");
	}
	
	public void setGenderstr(String genderstr){
		mEditor.putString("genderstr", genderstr);  
        mEditor.commit();
	}
	
	public String getGenderstr(){
		return mPreferences.getString("genderstr", "");
	}
	
	public void setBirthday(String birthday){
		mEditor.putString("birthday", birthday);
        mEditor.commit();
	}
	
	public String getBirthday(){
		return mPreferences.getString("birthday", "");
	}
	
	public void setIconurl(String iconurl){
		mEditor.putString("iconurl", iconurl);  
        mEditor.commit();
	}
	
	public String getIconurl(){
		return mPreferences.getString("iconurl", "");
	}
	
	public void setIcon(String icon){
		mEditor.putString("icon", icon);  
        mEditor.commit();
	}
	
	public String getIcon(){
		return mPreferences.getString("icon", "");
	}
	
	public void setIntro(String intro){
		mEditor.putString("intro", intro);  
        mEditor.commit();
	}
	
	public String getIntro(){
		return mPreferences.getString("intro", "");
	}
	
	public void setMobile(String mobile){
		mEditor.putString("mobile", mobile);  
        mEditor.commit();
	}
	
	public String getMobile(){
		return mPreferences.getString("mobile", "");
	}
	
	public void setName(String name){
		mEditor.putString("name", name);  
        mEditor.commit();
	}
	
	public String getName(){
		return mPreferences.getString("name", "");
	}
	
	public void setDegree(String degree){
		mEditor.putString("degree", degree);  
        mEditor.commit();
	}
	
	public String getDegree(){
		return mPreferences.getString("degree", "");
	}
	
	public void setDegreestr(String degreestr){
		mEditor.putString("degreestr", degreestr);  
        mEditor.commit();
	}
	
	public String getDegreestr(){
		return mPreferences.getString("degreestr", "");
	}
	
	public void setHometown(String hometown){
		mEditor.putString("hometown", hometown);  
        mEditor.commit();
	}
	
	public String getHometown(){
		return mPreferences.getString("hometown", "");
	}
	
	public void setHometownstr(String hometownstr){
		mEditor.putString("hometownstr", hometownstr);  
        mEditor.commit();
	}
	
	public String getHometownstr(){
		return mPreferences.getString("hometownstr", "");
	}
	
	public void setJobstate(String jobstate){
		mEditor.putString("jobstate", jobstate);  
        mEditor.commit();
	}
	
	public String getJobstate(){
		return mPreferences.getString("jobstate", "");
	}
	
	public void setJobstatestr(String jobstatestr){
		mEditor.putString("jobstatestr", jobstatestr);  
        mEditor.commit();
	}
	
	public String getJobstatestr(){
		return mPreferences.getString("jobstatestr", "");
	}
	
	public void setCurrentplace(String currentplace){
		mEditor.putString("currentplace", currentplace);  
        mEditor.commit();
	}
	
	public String getCurrentplace(){
		return mPreferences.getString("currentplace", "");
	}
	
	public void setCurrentplacestr(String currentplacestr){
		mEditor.putString("currentplacestr", currentplacestr);  
        mEditor.commit();
	}
	
	public String getCurrentplacestr(){
		return mPreferences.getString("currentplacestr", "");
	}

	public void setWishplace(String wishplace){
		mEditor.putString("wishplace", wishplace);  
        mEditor.commit();
	}
	
	public String getWishplace(){
		return mPreferences.getString("wishplace", "");
	}
	
	public void setWishplacestr(String wishplacestr){
		mEditor.putString("wishplacestr", wishplacestr);  
        mEditor.commit();
	}
	
	public String getWishplacestr(){
		return mPreferences.getString("wishplacestr", "");
	}

	public void setType(String type){
		mEditor.putString("type", type);
        mEditor.commit();
	}

	/**
	 * "" when unset; IMManager compares it with "2" to choose the agent sound.
	 */
	public String getType(){
		return mPreferences.getString("type", "");
	}

	/**
	 * Writes the "noticeNum" key, which getNoticeNum does not read.
	 */
	public void setNoticeNum(int noticeNum){
		mEditor.putInt("noticeNum", noticeNum);
		mEditor.commit();
	}
	
	/**
	 * Sum of the system, job, forum and message counts, e.g. 1+0+2+3 gives 6; friend requests are
	 * kept outside it.
	 */
	public int getNoticeNum(){
		return getSystemNoticeNum() + getJobNoticeNum() + getForumNoticeNum()+ getMessageNoticeNum();
	}

	public void setSystemNoticeNum(int systemNoticeNum){
		mEditor.putInt("systemNoticeNum", systemNoticeNum);
		mEditor.commit();
	}

	public int getSystemNoticeNum(){
		return mPreferences.getInt("systemNoticeNum", 0);
	}

	public void setJobNoticeNum(int jobNoticeNum){
		mEditor.putInt("jobNoticeNum", jobNoticeNum);
		mEditor.commit();
	}

	public int getJobNoticeNum(){
		return mPreferences.getInt("jobNoticeNum", 0);
	}

	public void setForumNoticeNum(int forumNoticeNum){
		mEditor.putInt("forumNoticeNum", forumNoticeNum);
		mEditor.commit();
	}

	public int getForumNoticeNum(){
		return mPreferences.getInt("forumNoticeNum", 0);
	}

	public void setMessageNoticeNum(int messageNoticeNum){
		mEditor.putInt("messageNoticeNum", messageNoticeNum);
		mEditor.commit();
	}

	public int getMessageNoticeNum(){
		return mPreferences.getInt("messageNoticeNum", 0);
	}

	public void setFriendRequestNum(int friendRequestNum){
		mEditor.putInt("friendRequestNum", friendRequestNum);
		mEditor.commit();
	}
	
	public int getFriendRequestNum(){
		return mPreferences.getInt("friendRequestNum", 0);
	}

	public void setAccgold(int accgold){
		mEditor.putInt("accgold", accgold);
		mEditor.commit();
	}
	
	public int getAccgold(){
		return mPreferences.getInt("accgold", 0);
	}

	public void setNowgold(int nowgold){
		mEditor.putInt("nowgold", nowgold);
		mEditor.commit();
	}

	public int getNowgold(){
		return mPreferences.getInt("nowgold", 0);
	}

	/**
	 * Adds to both the spendable and the accumulated total in two separate commits, e.g. 10 and 50
	 * with 5 earned become 15 and 55.
	 */
	public void earnGold(int num){
		setNowgold(getNowgold()+num);
		setAccgold(getAccgold()+num);
	}

	/**
	 * Only the spendable total drops, with no lower bound: a cost of 20 on 12 stores -8.
	 */
	public void costGold(int num){
		setNowgold(getNowgold()-num);
	}

	public void setRank(int rank){
		mEditor.putInt("rank", rank);
		mEditor.commit();
	}

	public int getRank(){
		return mPreferences.getInt("rank", 0);
	}

	public void setCityName(String cityName){
		mEditor.putString("cityName", cityName);
        mEditor.commit();	
	}
	
	public String getCityName(){
		// With nothing stored, the default is a string resource read through the held Context.
		return mPreferences.getString("cityName", mContext.getString(R.string.default_city_name));
	}

	public void setPosition(String position){
		mEditor.putString("position", position);
		mEditor.commit();
	}

	public String getPosition(){
		// With nothing stored, it falls back to a fixed comma-separated string.
		return mPreferences.getString("position", "120.9605,31.3552");
	}

	public void setCityid(String cityid){
		mEditor.putString("cityid", cityid);
        mEditor.commit();
	}
	
	public String getCityid(){
		return mPreferences.getString("cityid", "");
	}

	/**
	 * Writes each map key as its own int entry, so these keys share the file with fixed ones such
	 * as "uid" and can overwrite them. A null value throws while unboxing, before the commit.
	 */
	public void setJobTag(HashMap<String, Integer> map){
		for (Map.Entry<String, Integer> entry : map.entrySet()) {
			String key = entry.getKey();
			int value = entry.getValue();
			mEditor.putInt(key, value);
		}
		mEditor.commit();
	}

	/**
	 * Returns 0 for a key never written.
	 */
	public int getJobTag(String key){
		return mPreferences.getInt(key, 0);
	}

	/**
	 * One slot only, so each call replaces the earlier draft.
	 */
	public void setPostContent(String content){
		mEditor.putString("postContent", content);
		mEditor.commit();
	}

	public String getPostContent(){
		return mPreferences.getString("postContent", "");
	}

	/**
	 * Builds the key by appending, e.g. key "42" gives "postComment42"; an empty key uses
	 * "postComment" itself.
	 */
	public void setPostComment(String key, String comment){
		mEditor.putString("postComment" + key, comment);
		mEditor.commit();
	}

	public String getPostComment(String key){
		return mPreferences.getString("postComment" + key, "");
	}

	/**
	 * Same scheme with the "dialogueContent" prefix.
	 */
	public void setDialogueContent(String key, String content){
		mEditor.putString("dialogueContent"+key, content);
		mEditor.commit();
	}

	public String getDialogueContent(String key){
		return mPreferences.getString("dialogueContent"+key, "");
	}
}
