/*
 * Signs a user in with the mobile and password fields posted to the LOGIN API, or through the
 * WeChat, QQ and Weibo entries shown in a grid. The local login posts asynchronously, and its JSON
 * comes back through the static MyHandler, whose message 0 calls loginComplete. On success the
 * user fields are saved to the "user" preferences and a local "LOGIN" broadcast is sent. The
 * screen then either closes or moves on to gender or icon and nick setup. The QQ listener and the
 * Weibo SSO handler are kept in fields because onActivityResult must pass results back to them.
 */
package com.galvabex.work.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.activity.MyApplication;
import com.galvabex.work.activity.user.GenderActivity;
import com.galvabex.work.activity.user.IconNickActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Created along with the activity so login() can give it as the reply target; MyHandler
     * decides what happens when a reply arrives after the activity is gone.
     */
    private MyHandler mHandler = new MyHandler(this);
    private Tencent mTencent;
    private IUiListener mQQLoginListener;

    // 微博认证授权对象
    private SsoHandler mSsoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // One listener serves all three buttons and branches on the view id.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.regButton://注册按钮
                        Intent registerIntent = new Intent(LoginActivity.this,RegActivity.class);
                        startActivity(registerIntent);
                        break;
                    case R.id.activity_login_loginbutton://登陆按钮
                        LoginActivity.this.login();
                        break;
                    case R.id.activity_login_resetpass://忘记密码按钮
                        Intent resetIntent = new Intent(LoginActivity.this,PassResetActivity.class);
                        startActivity(resetIntent);
                        break;
                }
            }
        };

        Button regButton = (Button) findViewById(R.id.regButton);
        regButton.setOnClickListener(clickListener);

        Button login = (Button) findViewById(R.id.activity_login_loginbutton);
        login.setOnClickListener(clickListener);

        Button resetpass = (Button) findViewById(R.id.activity_login_resetpass);
        resetpass.setOnClickListener(clickListener);

        // 初始化第三方登陆列表
        this.initLoginNavList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
    * 本地登陆
     */
    private void login(){
        EditText mobile = (EditText)findViewById(R.id.activity_login_mobile);
        EditText pass = (EditText)findViewById(R.id.activity_login_pass);
        Map<String, String> map = new HashMap<>();
        map.put("em",mobile.getText().toString());
        map.put("pass",pass.getText().toString());
        // Message what 0 routes the response to loginComplete through MyHandler.
        ActivityApiRequest.getInstance(LoginActivity.this).addPostRequestQueue(ApiConf.api(ApiConf.LOGIN, ""), 0, mHandler,map);

    }

    // 登陆请求返回
    private void loginComplete(String string){
        String loginError = this.getString(R.string.login_error);
        try{
            JSONObject jsonObject = new JSONObject(string);
            // A ret of 0 means failure, and any other value is treated as success. A missing key
            // or a malformed body throws JSONException, which is caught at the end, so no message
            // is shown.
            int ret = jsonObject.getInt("ret");
            if(ret==0){//登陆失败
                Toast.makeText(this, loginError, Toast.LENGTH_SHORT).show();
            }else{
                //登陆成功
                String uid = jsonObject.getString("uid");
                String user_token = jsonObject.getString("user_token");
                JSONObject userObject = jsonObject.getJSONObject("userInfo");
                // uid, user_token, userInfo and rank are all read before any preference is
                // written, so a response missing one of them leaves the stored values untouched.
                int rank = jsonObject.getInt("rank");

                SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this, "user");
                sharePreferenceUtil.setUid(uid);
                sharePreferenceUtil.setUserToken(user_token);
                sharePreferenceUtil.setNick(userObject.getString("nick"));
                sharePreferenceUtil.setGender(userObject.getString("gender"));
                sharePreferenceUtil.setIcon(userObject.getString("icon"));
                sharePreferenceUtil.setIconurl(userObject.getString("iconurl"));
                sharePreferenceUtil.setIntro(userObject.getString("intro"));
                sharePreferenceUtil.setName(userObject.getString("name"));
                sharePreferenceUtil.setType(userObject.getString("type"));
                sharePreferenceUtil.setAccgold(userObject.getInt("accgold"));
                sharePreferenceUtil.setNowgold(userObject.getInt("nowgold"));
                sharePreferenceUtil.setRank(rank);

                // The LOGIN broadcast reaches receivers in this app only. It is sent before
                // routing, so they learn of the login whichever screen comes next.
                Intent intent = new Intent();
                intent.setAction("LOGIN");
                LocalBroadcastManager broadcastManager= LocalBroadcastManager.getInstance(this);
                broadcastManager.sendBroadcast(intent);

                // Routing takes the first match. A gender of "0" opens GenderActivity. Otherwise,
                // an icon of "0" or a nick equal to the uid opens IconNickActivity. Otherwise the
                // screen just closes. Both setup screens get option=login, and this activity
                // finishes in every branch.
                if (!TextUtils.isEmpty(userObject.getString("gender")) && userObject.getString("gender").equals("0")) {//user had not choose sex
                    Intent it=new Intent(this, GenderActivity.class);
                    it.putExtra("option","login");
                    startActivity(it);
                    finish();
                }else if(userObject.getString("icon").equals("0") || userObject.getString("nick").equals(jsonObject.getString("uid"))){//user had not choose nick and icon
                    Intent it=new Intent(this, IconNickActivity.class);
                    it.putExtra("option","login");
                    startActivity(it);
                    finish();
                }else{
                    finish();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*********************  social network sign in *******************/
    // 微信，QQ，微博网络登陆数据
    private void initLoginNavList(){
        // The three arrays are parallel, and their order fixes the click mapping below: position 0
        // is WeChat, 1 is QQ and 2 is Weibo. sns_login must hold at least three labels.
        int[] loginNavIconList={R.string.ico_weixin,R.string.ico_qq,R.string.ico_weibo};
        int[] loginNavImageColorList={R.color.green_login,R.color.blue_login,R.color.red_login};
        String[] loginNavTextList = getResources().getStringArray(R.array.sns_login);

        GridView gridView = (GridView) findViewById(R.id.gv_activity_login_nav);
        LoginNavListAdapter loginGridViewAdapter = new LoginNavListAdapter(R.layout.item_login_nav, loginNavIconList, loginNavImageColorList, loginNavTextList, this);
        gridView.setAdapter(loginGridViewAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i){
                    case 0:
                        LoginActivity.this.weixinLogin(); break;
                    case 1:
                        LoginActivity.this.QQLogin();break;
                    case 2:
                        LoginActivity.this.weiboLogin(); break;
                }
            }
        });
    }

    /**
     * A new Tencent instance is created on each tap. With no valid session it starts login; with a
     * valid one the tap logs out instead, and nothing else happens.
     */
    private void QQLogin(){
        //通过appid创建Tencent的实例，appid在创建工程后腾讯官方分配
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        //通过验证isSessionValid判断用户是否登录
        if (!mTencent.isSessionValid()) {

            // Kept in a field because onActivityResult hands the QQ result back to this same
            // listener.
            mQQLoginListener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    Log.e("%%%%%%%%%%","##onComplete");
                    //解析JSONObject
                    LoginActivity.this.doComplete((JSONObject) o);
                }
                @Override
                public void onError(UiError uiError) {
                    Log.e("%%%%%%%%%%", "##onError " + uiError.errorMessage);
                }

                @Override
                public void onCancel() {}
            };

            //mTencent.login()中onComplete方法的参数中有腾讯服务器返回的openid, access_token和expires_in
            mTencent.login(LoginActivity.this, "all", mQQLoginListener);
        }else{
            //已经登录则调用mTencent.logout(this)注销
            mTencent.logout(this);

        }
    }

    private void doComplete(JSONObject values){
        // The token must be set on mTencent before getQQUserInfo runs, because that call builds
        // its request from mTencent.getQQToken().
        initOpenidAndToken(values);
        getQQUserInfo();
    }
    // 初始化openid, access_token和expires_in
    private void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            // Token and openid are stored only when all three values are non-empty. A missing key
            // throws, and the exception is only printed, leaving mTencent without them.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                //用于其他的一些接口调用需要openid和access_token
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getQQUserInfo(){
        QQToken qqToken = mTencent.getQQToken();
        UserInfo info = new UserInfo(getApplicationContext(), qqToken);
        // The profile reply is only logged; nothing is stored or shown.
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Log.e("########","##onComplete" + o);

            }
            @Override
            public void onError(UiError uiError) {}
            @Override
            public void onCancel() {}
        });

    }

    private void weixinLogin(){
        IWXAPI api = MyApplication.getWXApi();
        boolean isInstall = api.isWXAppInstalled();
        if (!isInstall) {
            Toast.makeText(this, this.getString(R.string.weixin_not_install), Toast.LENGTH_SHORT).show();
        }else{
            // The request asks for scope snsapi_userinfo with state weixin_login. sendReq only
            // dispatches it through the shared IWXAPI from MyApplication, and nothing in this
            // class reads the reply.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "weixin_login";
            api.sendReq(req);
        }
    }

    private void weiboLogin(){
        // 创建微博授权实例
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");
        // Stored so onActivityResult can pass SSO results to authorizeCallBack; until the first
        // Weibo tap it is null and that step is skipped.
        mSsoHandler = new SsoHandler(LoginActivity.this, authInfo);
        mSsoHandler.authorize(new AuthListener());
    }

    /**
     * Receives the Weibo authorization outcome. Each callback only logs; a parsed token is checked
     * for validity but not kept.
     */
    class AuthListener implements WeiboAuthListener{

        @Override
        public void onComplete(Bundle bundle) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
            if (accessToken != null && accessToken.isSessionValid()) {
                Log.e(">>>>>>1", "session valid");
            }
            Log.e(">>>>>>2", "complete");
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Log.e(">>>>>>3", "error");
            e.printStackTrace();
        }

        @Override
        public void onCancel() {
            Log.e(">>>>>>4", "cancel");
        }
    }

    // 处理QQ在线登陆的回调, 微博sso使用
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //在调用Login的Activity或者Fragment中重写onActivityResult方法
        if(requestCode == 11101  || requestCode == 10102)
        {
            // Results with either of these two request codes go to Tencent together with
            // mQQLoginListener, which is still null if no QQ login has started in this instance.
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQLoginListener);
        }

        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Static with a weak reference, so queued replies do not keep a closed activity alive; once
     * the activity is collected, messages are dropped. Only what 0 is handled, and its obj must be
     * the response String.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<LoginActivity> mActivity;

        public MyHandler(LoginActivity activity) {
            mActivity = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if(mActivity.get() == null){
                return;
            }
            switch (msg.what){
                case 0:
                    mActivity.get().loginComplete((String)msg.obj);
                    break;
            }
        }
    }
}
