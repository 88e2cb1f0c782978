/*
 * Runs the startup screen. The base splash flow calls the checkStorageAndStart hook, which checks
 * external storage and then routes by the saved user id. Routing checks whether a stored account
 * can be loaded and whether the network allows an online re-login, then posts one of three
 * messages to a SplashHandler. Separate methods request the bookshop class types, the
 * recommendation list and a login. Each signs its parameters with a time or credentials plus a
 * key, and queues a Volley request whose result goes to a listener object holding this activity.
 * Navigation ends in enterNextPage, which opens the guide, the main shelf or the major-selection
 * screen.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.config.AppConstants;
import com.obdera.chinalawedu.ebook.app.config.AppPreference;
import com.obdera.chinalawedu.ebook.app.data.CategoryLoader;
import com.obdera.chinalawedu.ebook.app.data.LocalUserStore;
import com.obdera.chinalawedu.ebook.app.data.StartupTask;
import com.obdera.chinalawedu.ebook.app.entity.ClassInfo;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.entity.RecommendApp;
import com.obdera.chinalawedu.ebook.app.entity.UserAccount;
import com.obdera.chinalawedu.ebook.app.request.ClassTypeRequest;
import com.obdera.chinalawedu.ebook.app.request.LoginRequest;
import com.obdera.chinalawedu.ebook.app.request.RecommendRequest;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.app.util.DeviceStateChecker;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.faq.entity.FaqItem;
import com.obdera.chinalawedu.ebook.faq.service.FaqController;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.shelf.ui.MainActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseSplashActivity;
import com.obdera.frame.app.DialogOperateUtil;
import com.obdera.frame.cache.CacheTimeUtil;
import com.obdera.frame.cwarepackage.download.manager.CwareDownloadController;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.DeviceUtils;
import com.obdera.lib.util.DirUtil;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StorageUtils;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.widget.ToastUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * splash页
 *
 */
public class SplashActivity extends AppBaseSplashActivity {

    /**
     * Same object as this, set in initData; other methods use it as the Context for network
     * checks, tips and the exit animation.
     */
    SplashActivity activity;
    private ModelApplication app;
    private CategoryLoader dataManager;
    private LocalUserStore userDao;
    private ShelfBookChecker shelfModel;
    @SuppressWarnings("unused")
    private FaqController faqModel;
    /**
     * Account read by loadLocalUser with its password already decrypted; requestLogin reads it, so
     * it must be loaded first.
     */
    UserAccount user;
    /**
     * Receives the routing messages from routeByLogin; created in initHandler and emptied in
     * onDestroy.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Written to the static field ahead of super.onCreate, so anything the base onCreate reads
        // from it already sees 500.
        BaseSplashActivity.splashDelay = 500;
        super.onCreate(savedInstanceState);
    }

    // 根据保存的用户ID决定跳转页面
    private void routeByLogin() {
        String userId = PageExtra.getSavedUserId();
        boolean login = false;
        if (StringUtil.isNotNull(userId)) {
            if (loadLocalUser(userId)) {
                login = true;
                // Online re-login is chosen only when the network is available and
                // DeviceStateChecker does not report it as restricted; otherwise the locally
                // loaded account is used as it is.
                boolean onlineReLogin = false;
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    if (!DeviceStateChecker.isNetworkRestricted(activity)) {
                        onlineReLogin = true;
                    }
                }
                // Message 110 is sent for the online case and 111 for the offline or restricted
                // case; the handler decides what each one does.
                if (onlineReLogin) {
                    handler.sendEmptyMessage(110);
                } else {
                    handler.sendEmptyMessage(111);
                }

            }
        }
        // Reached when there is no saved id, no stored account for it, or a password that failed
        // to decrypt; message 112 covers all of these.
        if (!login) {
            handler.sendEmptyMessage(112);
        }
    }

    // 加载启动数据，必要时请求书城分类和推荐列表
    final void loadStartData() {

        // Three cases: an expired cache entry for the class-type API refetches both class types
        // and recommendations; a fresh entry with no stored class types fetches only class types;
        // otherwise nothing is fetched and navigation happens at once.
        if (CacheTimeUtil.isExpired(7, "/newApi/bookshop/getClassType.shtm")) {
            requestClassType();
            requestRecommend();
        } else if (!dataManager.hasClassType()) {
            requestClassType();
        } else {// 不请求数据直接进入下一个页面
            enterNextPage();
        }

    }

    // 读取本地用户并解密密码
    private boolean loadLocalUser(String userId) {
        // Any exception from decryption is caught and the method returns false, so a stored
        // password that cannot be decrypted counts the same as having no stored user.
        user = userDao.findAccount(userId);
        if (user != null) {
            try {
                String password = CryptoUtils.decrypt(AppConstants.PASSWORD_KEY, user.getPassword());
                // The in-memory account now holds the plain password, which requestLogin sends and
                // signs.
                user.setPassword(password);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    // 进入下一个界面
    final void enterNextPage() {
        logDisplayMetrics();
        // 应用程序信息包管理器，可以通过此类得到在AndroidManifest.xml里面配置的信息
        PackageManager manager;
        PackageInfo info = null;
        // Stays 1 if the package lookup throws, and that value then drives the guide check below.
        int versionCode = 1;
        try {
            manager = this.getPackageManager();
            // 得到版本信息
            info = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        // A stored code that differs from the installed one is saved and the guide is shown; e.g.
        // stored 3 with installed 4 opens GuideActivity and stores 4, and the next launch with 4
        // goes on to the shelf check.
        if (AppPreference.getInstance().getVersionCode() != versionCode) {
            AppPreference.getInstance().setVersionCode(versionCode);
            intent.setClass(this, GuideActivity.class);
        } else {
            // 首先看本地书架是否有书，有就直接进入主页面
            if (hasShelfData()) {
                intent.setClass(this, MainActivity.class);
            } else {
                // 进入选择专业页面
                intent.setClass(this, LeadMajorActivity.class);
            }
        }
        startActivity(intent);
        finish();
        // Applied after finish so the right-to-left transition covers leaving the splash.
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private boolean hasShelfData() {
        // Uses PageExtra.getUserId, not the saved id that routeByLogin reads.
        String userId = PageExtra.getUserId();
        return shelfModel.hasOrderedBooks(userId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and then kills this app's own process, so the app exits
        // outright instead of continuing startup.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.finish();
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 打印手机分辨率和屏幕密度
    private void logDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        String resolution = displayMetrics.widthPixels + "* " + displayMetrics.heightPixels;
        float density = displayMetrics.density;
        System.out.println("手机屏幕分辨率为::" + resolution);
        System.out.println("屏幕密度：：" + density);
    }

    // 请求书城分类列表
    private void requestClassType() {
        // With no network or a restricted one it shows a tip and moves straight on, so startup
        // never waits for a request that was not sent.
        if (NetworkUtils.isNetworkAvailable(activity)) {// 网络可用时连接服务器
            if (DeviceStateChecker.isNetworkRestricted(activity)) {
                TipHelper.showTip(activity, R.drawable.tips_warning, R.string.please_online_fault);
                enterNextPage();
                return;
            }
            String time = DateUtils.formatDate(new Date());
            // The signature covers the formatted current time plus the class-type key, and the
            // same time string is sent next to it.
            String pkey = SignUtils.sign(time + AppConfig.getClassTypeKey());
            Map<String, String> params = new HashMap<String, String>();
            params.put("pkey", pkey);
            params.put("time", time);
            String fullURL = StringUtil.buildUrl(AppConfig.getApiUrl()
                    + "/newApi/bookshop/getClassType.shtm", params);
            ClassTypeRequest request = new ClassTypeRequest(fullURL,
                    classTypeListener, classTypeErrorListener);
            // The reply reaches classTypeListener or classTypeErrorListener, which hold this
            // activity; moving on after a sent request is left to them.
            BaseApplication.getInstance().getRequestQueue().add(request);
        } else {
            TipHelper.showTip(activity, R.drawable.tips_warning, R.string.please_online_fault);
            enterNextPage();
        }
    }

    Response.Listener<List<ClassInfo>> classTypeListener = new ClassTypeListener(this);

    Response.ErrorListener classTypeErrorListener = new ClassTypeErrorListener(this);

    /**
     * Reads user's name and password with no null check, so loadLocalUser must have succeeded
     * first; offline or restricted it only shows a tip and sends nothing.
     */
    final void requestLogin() {
        if (NetworkUtils.isNetworkAvailable(this)) {// 网络可用时连接服务器
            if (DeviceStateChecker.isNetworkRestricted(this)) {
                TipHelper.showTip(this, R.drawable.tips_warning, R.string.please_online_fault);
                return;
            }
            String userName = user.getUsername();
            String password = user.getPassword();
            String memberlevel = AppConfig.getMemberLevel();
            // The signed text is name, domain, plain password, member level and personal key
            // joined in that order; changing the order changes the signature.
            String pkey = SignUtils.sign(userName + AppConfig.getDomain() + password + memberlevel
                    + AppConfig.getPersonalKey());

            Map<String, String> params = new HashMap<String, String>();
            params.put("mid", DeviceUtils.getDeviceId(this));
            params.put("username", userName);
            params.put("passwd", password);
            params.put("pkey", pkey);
            params.put("domain", AppConfig.getDomain());
            params.put("memberlevel", memberlevel);
            params.put("memberkey", AppConfig.getMemberKey());
            String fullURL = StringUtil.buildUrl(AppConfig.getMemberApi() + "/interface/login.php",
                    params);
            LoginRequest request = new LoginRequest(fullURL, loginListener,
                    loginErrorListener);
            BaseApplication.getInstance().getRequestQueue().add(request);
        } else {
            TipHelper.showTip(this, R.drawable.tips_warning, R.string.please_online_fault);
        }

    }

    Response.Listener<ContentValues> loginListener = new LoginListener(this);

    Response.ErrorListener loginErrorListener = new SplashLoginErrorListener(this);

    @Override
    protected void checkStorageAndStart() {
        // checkSdCard returns true when storage is unusable, so this branch runs only when storage
        // is fine; it starts routing and enables course downloads, while the other branch shows a
        // dialog and does not route.
        if (!checkSdCard()) {
            routeByLogin();
            CwareDownloadController.getInstance().setDownloadEnabled(true);
        } else {
            DialogOperateUtil.showDialog(activity);
        }

    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onPreInit() {
    }

    @Override
    protected void initData() {
        // These are set before super.initData and before any routing method runs, since those
        // methods read activity, the stores and the handler.
        activity = this;
        app = (ModelApplication) getApplicationContext();
        dataManager = new CategoryLoader(activity);
        userDao = new LocalUserStore(activity);
        shelfModel = new ShelfBookChecker(activity);
        faqModel = new FaqController(activity);
        // The session is marked logged in before routing decides anything.
        PageExtra.setLoggedIn(true);
        initHandler();
        super.initData();

        // Runs after super.initData, using the context field of the base class.
        setStartupTask(new StartupTask(context));
    }

    @Override
    protected void onAfterInit() {
    }

    @Override
    protected void onBindListener() {
    }

    private void initHandler() {
        // 开始检查数据
        new ShelfBookChecker(
                context).checkData();
        handler = new SplashHandler(this);
    }

    private void requestRecommend() {
        // On no network or a restricted one it only shows a tip and returns without navigating;
        // loadStartData always pairs it with requestClassType, which already moves on in those
        // cases.
        if (NetworkUtils.isNetworkAvailable(activity)) {// 网络可用时连接服务器
            if (DeviceStateChecker.isNetworkRestricted(activity)) {
                TipHelper.showTip(activity, R.drawable.tips_warning, R.string.please_online_fault);
                return;
            }
            String appKey = DeviceUtils.getAppKey(activity);
            // The previously stored time goes out as preTime together with the current time.
            String preTime = AppPreference.getInstance().getPreTime();
            String time = DateUtils.formatDate(new Date());
            String pkey = SignUtils.sign(time + appKey + AppConfig.getPersonalKey());

            Map<String, String> params = new HashMap<String, String>();
            params.put("pkey", pkey);
            params.put("time", time);
            params.put("appKey", appKey);
            params.put("preTime", preTime);
            String fullURL = StringUtil.buildUrl("http://manage.mobile.example/analysisApi/getReccommendList.shtm",
                    params);
            RecommendRequest request = new RecommendRequest(fullURL, recommendListener,
                    recommendErrorListener);
            BaseApplication.getInstance().getRequestQueue().add(request);
        } else {
            TipHelper.showTip(activity, R.drawable.tips_warning, R.string.please_online_fault);
        }
    }

    Response.Listener<List<RecommendApp>> recommendListener = new RecommendListener(this);

    Response.ErrorListener recommendErrorListener = new SplashRecommendErrorListener(this);

    Response.Listener<List<FaqItem>> faqListener = new FaqListener(this);

    private void checkVisibleFrame() {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
    }

    @Override
    protected void onPause() {
        checkVisibleFrame();
        super.onPause();
    }

    // 检查SD卡是否可用及空间是否足够，不满足时返回true
    private boolean checkSdCard() {
        // Starts as unusable; only a mounted card with enough free space at the storage root
        // clears it, and each failure shows its own toast.
        boolean unusable = true;
        if (StorageUtils.isSdCardMounted()) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            String classPath = AppConfig.getAppDir();
            // Below Jelly Bean the app directory under the external storage root is set up here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                DirUtil.setupDir(app, root + File.separator + classPath);
            }

            if (StorageUtils.hasEnoughSpace(20, root)) {
                unusable = false;
            } else {
                ToastUtils.show(context, "SD卡空间不足！");
            }
        } else {
            ToastUtils.show(context, "请插入SD卡后再使用!");
        }
        return unusable;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清除handle 里面的消息
        handler.removeCallbacksAndMessages(null);
    }
}
