/*
 * Keeps a long-polling link to the IM server for the user who is logged into the app. It turns the
 * server's replies into stored notice counts, sounds and local broadcasts. The constructor and a
 * repeating check call login while a uid is stored and mIsLogin is false. The login reply reaches
 * loginComplete through MyHandler, which saves the session values and starts the request chain.
 * Each connect runs one HTTP GET on a new thread and passes the body to longPolling, which picks
 * the next URL and calls connect again. mIsLogin gates every connect, so clearing it on error,
 * logout or destroy ends the chain.
 */
package com.galvabex.work.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.galvabex.work.R;
import com.galvabex.work.conf.ApiConf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMManager {

	private Context mContext;

	/**
	 * Interval of the re-login check in milliseconds, here 10 s.
	 */
	private int DELAY = 10 * 1000;
	/**
	 * Created with no Looper argument, so it binds to the thread that builds IMManager, and that
	 * thread must have a Looper.
	 */
	private Handler monitorHandler = new Handler();
	/**
	 * Runs on the main looper every DELAY ms. The repost is inside the try, so an exception
	 * thrown before it stops all further checks.
	 */
	Runnable monitorRunnable = new Runnable() { 
		public void run() {
			try {
				if (!isUserImLogin() && isUserAppLogin()){
					login();
				}
				monitorHandler.postDelayed(this, DELAY); 
			} catch (Exception e) {
				e.printStackTrace();
			}
	    } 
	};

	/**
	 * Chosen once per instance in the range 0..999998 and placed in every poll URL, e.g.
	 * ".../g/4821/77/ctx" for uid "77".
	 */
	private int mRandom;

	/**
	 * Holds only the newest request thread, because each connect replaces it, so logout and
	 * destroy can interrupt just that one.
	 */
	private Thread mThread;

	private boolean mIsLogin = false;
	private String mUid;
	private String mUserToken;
	/**
	 * These four fields and mCookieManager are static, so every IMManager in the process shares
	 * the same session values and sequence number.
	 */
	private static String mWeb;
	private static String mPresence;
	private static String mCookie;
	/**
	 * Sequence number at the end of each "/k/" poll URL; a "ctx" reply sets it and each "inform"
	 * raises it by one.
	 */
	private static int mSeq;

	private static CookieManager mCookieManager = new CookieManager();

	private MyHandler mHandler = new MyHandler(this);

	/**
	 * Holds the manager weakly so a queued reply does not keep it alive; once the manager is
	 * collected, messages are dropped. Only what 0 is handled, and msg.obj is taken as the login
	 * reply text.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<IMManager> mManager;

		public MyHandler(IMManager manager) {
			mManager = new WeakReference<>(manager);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mManager.get() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
                mManager.get().loginComplete ((String) msg.obj);
				break;
			}
		}
	};

	/**
	 * Checks login at once rather than after the first 10 s, then starts the periodic monitor.
	 */
	public IMManager(Context context) {
		mContext = context;
		mRandom = new Random().nextInt(999999);
		if (!isUserImLogin() && isUserAppLogin()){
			login();
		}
		monitorHandler.postDelayed(monitorRunnable, DELAY); 
	}

	/**
	 * Returns without a request unless mIsLogin is set, which is how logout, destroy and errors
	 * stop the chain.
	 */
	private void connect(final String url) {
		if (isUserImLogin()) {
			mThread = new Thread() {
				public void run() {
					try {
						Log.e(".....",url);
						URL baseUrl = new URL(url);
						HttpURLConnection conn = (HttpURLConnection) baseUrl.openConnection();
						conn.setConnectTimeout(60*1000);
						conn.setReadTimeout(60*1000);
						conn.setRequestProperty("Connection", "Keep-Alive");
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						// This is a static setting, so it turns off redirect following for every
						// HttpURLConnection created afterwards in the process, not only this one.
						HttpURLConnection.setFollowRedirects(false);

						URI baseUri = new URI(url);
						String urlCookie = "web=" + mWeb + ";presence=" + mPresence;
						// Stores the web/presence string in the shared cookie store; the same
						// string is the Cookie header.
						storeCookie(baseUri, urlCookie);
						mCookie = urlCookie;
						conn.setRequestProperty("Cookie", mCookie);
						conn.connect();

						// Reads the whole body in 1 KB chunks; the read blocks until the server
						// answers or the 60 s read timeout throws.
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						byte[] data = new byte[1024];
						int len = 0;
						InputStream is = conn.getInputStream();
						while(true) {
							len = is.read(data);
							if (len == -1) {
								break;
							}
							os.write(data, 0, len);
						}
						is.close();
						// Decoded with the platform default charset.
						String ret = new String(os.toByteArray());
						Log.e(">>>>>>",ret);
						conn.disconnect();
						// Runs on this worker thread, so the next connect starts from here and
						// each request gets a fresh thread.
						longPolling(ret);
					} catch (Exception e) {
						e.printStackTrace();
						// Any network or parse failure lands here; with the flag cleared, the
						// monitor logs in again on its next tick if a uid is stored.
						mIsLogin = false;
					}
				}
			};
			mThread.start();
		}
	}

	/**
	 * Chooses the next request from the reply. An empty body restarts with a "/g/" context fetch,
	 * and each recognised type continues with a "/k/" poll. An unknown "t" value stops polling
	 * without clearing mIsLogin; a JSON error clears it, so the monitor logs in again.
	 */
	private void longPolling(String ret) {
		if (ret.equals("")) {
			connect(ApiConf.IM_DOMAIN () + "/g/" + mRandom + "/" + mUid + "/ctx");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(ret);
				String t = jsonObject.getString("t");
				switch (t) {
				case "ctx":
					JSONObject ctx = jsonObject.getJSONObject("ctx");
					sendNotice(ctx);
					// seq is read after sendNotice, so a reply with no "seq" throws only after the
					// counts are saved.
					mSeq = jsonObject.getInt("seq");
					connect(ApiConf.IM_DOMAIN () + "/k/" + mRandom + "/" + mUid + "/" + mSeq);
					break;
				case "refresh":
					connect(ApiConf.IM_DOMAIN () + "/k/" + mRandom + "/" + mUid + "/" + mSeq);
					break;
				case "inform":
					JSONArray infos = jsonObject.getJSONArray("infos");
					// Only the first entry of "infos" is read, but seq still advances by one, e.g.
					// seq 5 polls "/k/.../6" next.
					String category = infos.getJSONObject(0).getString("c");
					if (category.equals(".ctx")) {
						JSONObject o = infos.getJSONObject(0).getJSONObject("o");
						sendNotice(o);
					} else if (category.equals("message")) {
						JSONObject o = infos.getJSONObject(0).getJSONObject("o");
						sendMessage(o);
					}
					mSeq++;
					connect(ApiConf.IM_DOMAIN () + "/k/" + mRandom + "/" + mUid + "/" + mSeq);
					break;
				case "error":
					// Asks for a new login; mIsLogin stays true until loginComplete runs, so the
					// monitor adds no second login meanwhile.
					login();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mIsLogin = false;
			}
    	}
	}

	/**
	 * True when the "user" preferences hold a non-empty uid.
	 */
	public boolean isUserAppLogin () {
		final String uid = SharePreferenceUtil.getInstance(mContext, "user").getUid();
		return !TextUtils.isEmpty(uid);
	}

	public boolean isUserImLogin() {
		return mIsLogin;
	}

	/**
	 * Tagged 0, the what value that MyHandler routes to loginComplete.
	 */
	public void login() {
		String url = ApiConf.api (ApiConf.IM_LOGIN, "");
		ServiceApiRequest.getInstance(mContext).addGetRequestQueue(url, 0, mHandler);
	}

    public void delayLogin () {
    }

	/**
	 * On ret 1, stores "web" and uses the "cookie" value as presence, loads the uid and token,
	 * then opens the "/g/.../ctx" request. The flag must be set before connect, which returns at
	 * once while it is false.
	 */
	private void loginComplete (String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
			int ret = jsonObject.getInt("ret");
			if (ret == 1) {
				mWeb = jsonObject.getString("web");
				mPresence = jsonObject.getString("cookie");
				mUid = SharePreferenceUtil.getInstance(mContext, "user").getUid();
				mUserToken = SharePreferenceUtil.getInstance(mContext, "user").getUserToken();
				mIsLogin = true;
				connect(ApiConf.IM_DOMAIN () + "/g/" + mRandom + "/" + mUid + "/ctx");
		    } else {
		    	mIsLogin = false;
		    }
        } catch (Exception e) {
        	e.printStackTrace();
        	mIsLogin = false;
        }
    }

	public void logout() {
		// Built before the fields are cleared so the request carries the current uid and token;
		// MyHandler has no case for tag 1, so this reply is ignored.
		String url = ApiConf.api(ApiConf.IM_LOGOUT, "uid=" + mUid + "&user_token=" + mUserToken);
		ServiceApiRequest.getInstance(mContext).addGetRequestQueue(url, 1, mHandler);
		if (mThread != null) {
			mThread.interrupt();
		}
		mUid = "";
		mUserToken = "";
		// A reply still in flight finds the flag cleared and starts no further request. The
		// monitor keeps running, so if a uid is still stored it logs in again within 10 s.
		mIsLogin = false;
	}

	/**
	 * Copies each count present in the object into the preferences and broadcasts NOTICE_UPDATE.
	 * num is the total before this update, so the plain sound plays only when that total was 0 and
	 * some new count is above 0; e.g. a stored total of 0 with sysnotice 3 plays it, and a stored
	 * total of 2 does not. The agent sound plays instead when type is "2" and jobnotice rises,
	 * e.g. from 1 to 2, whatever num was.
	 */
	private void sendNotice(JSONObject object) {
		try {
			SharePreferenceUtil sharePreferenceUtil= SharePreferenceUtil.getInstance(mContext, "user");
			int num = sharePreferenceUtil.getNoticeNum() + sharePreferenceUtil.getFriendRequestNum();
			boolean jobSoundFlag = false;
			boolean soundFlag = false;
			if (object.has("sysnotice")){
				sharePreferenceUtil.setSystemNoticeNum(object.getInt("sysnotice"));
				if (object.getInt("sysnotice") >0) {
					soundFlag = true;
				}
			}
			if (object.has("forumnotice")){
				sharePreferenceUtil.setForumNoticeNum(object.getInt("forumnotice"));
				if (object.getInt("forumnotice") >0) {
					soundFlag = true;
				}
			}
			if (object.has("jobnotice")){
				// Read before setJobNoticeNum overwrites it, which is what lets a rise be
				// detected.
				int oldjobnotice = sharePreferenceUtil.getJobNoticeNum();
				if (TextUtils.equals(sharePreferenceUtil.getType(), "2") &&
						object.getInt("jobnotice") > oldjobnotice) {
					jobSoundFlag = true;
				}
				sharePreferenceUtil.setJobNoticeNum(object.getInt("jobnotice"));
				if (object.getInt("jobnotice") >0) {
					soundFlag = true;
				}
			}
			if (object.has("message")){
				sharePreferenceUtil.setMessageNoticeNum(object.getInt("message"));
				if (object.getInt("message") >0) {
					soundFlag = true;
				}
			}
			if (object.has("friendrequest")){
				sharePreferenceUtil.setFriendRequestNum(object.getInt("friendrequest"));
				if (object.getInt("friendrequest") >0) {
					soundFlag = true;
				}
			}
			Intent intent = new Intent();
			intent.setAction("NOTICE_UPDATE");
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			if (jobSoundFlag) {
				notifyNotice(R.raw.agent);
			} else if (num == 0 && soundFlag) {
				notifyNotice(R.raw.notice);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void notifyNotice(int resource) {
		// The player releases itself when playback ends.
		MediaPlayer mp = MediaPlayer.create(mContext, resource);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
		Vibrator vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
		final long[] pattern = {100, 400, 100, 400};   // 停止 开启 停止 开启
		// With -1 the pattern plays once and does not repeat.
		vibrator.vibrate(pattern, -1);
	}

	/**
	 * Receivers get the raw message object as a JSON string in the "info" extra.
	 */
	private void sendMessage(JSONObject object) {
		Intent intent = new Intent();
		intent.setAction("MESSAGE_RECEIVE");
		intent.putExtra("info", object.toString());
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * On every call it installs the shared manager as the process-wide default CookieHandler and
	 * sets it to accept all cookies. It then adds the string under the cookie name "Cookie:" for
	 * the URI.
	 */
	public static void storeCookie(URI uri, String cookieStr) {  
		mCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);  
		CookieHandler.setDefault(mCookieManager);  
		HttpCookie cookie = new HttpCookie("Cookie:", cookieStr);  
		mCookieManager.getCookieStore().add(uri, cookie);
    }  
  
	/**
	 * Walks every stored URI and keeps the last cookie seen, so it returns one cookie, or null
	 * when the store is empty.
	 */
	public static HttpCookie getCookies() {
		HttpCookie res = null;
		CookieStore store = mCookieManager.getCookieStore();  
		List<URI> uris = store.getURIs();  
        for (URI uri : uris) {  
        	List<HttpCookie> cookies = store.get(uri);  
            for (HttpCookie cookie : cookies) { 
                res = cookie;
            }  
        }
        return res;        
	}

	/**
	 * Stops the monitor and clears the flag so the current request, when it ends, starts no other;
	 * the interrupt reaches only the newest thread.
	 */
	public void destroy() {
		monitorHandler.removeCallbacks(monitorRunnable);
		mIsLogin = false;
		if (mThread != null) {
			mThread.interrupt();
		}
	}
  
}
