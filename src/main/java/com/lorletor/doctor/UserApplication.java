/*
 * Holds app-wide IM and upload endpoints as mutable static fields, lets onCreate pick environment
 * values for them, and then hands them to the IM kit. It also offers static helpers that classify
 * session names and build upload URLs. onCreate runs in a fixed order: it stores the instance,
 * rewrites the endpoint fields, sets up image loading and analytics, chooses a cache directory,
 * and only then copies the fields into IMUtil through initSdks. Helpers that go through
 * getInstance need onCreate to have run first.
 */
package com.lorletor.doctor;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.lorletor.core.CoreInitializer;
import com.lorletor.doctor.common.config.AppConfig;
import com.lorletor.doctor.common.util.ActionStatsReporter;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.AppInitializer;
import com.lorletor.doctor.common.util.AppUtils;

import com.lorletor.doctor.synergy.IMService;
import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.util.IMUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.litepal.LitePalApplication;

public class UserApplication extends IMKitApplication {

    //ws和http
    public static String imHttpUrl = "http://im-http-1.example";

	/**
	 * These are defaults that applyEnvironmentConfig may replace. configureIm passes their current
	 * string values to IMUtil, so assigning these fields after onCreate does not change what
	 * IMUtil already saved.
	 */
	public static String imWsUrl = "ws://im-ws-1.example";

	public static String appName = "ALL";
	public static String uploadPathSuffix = "/launchr/api/upload";
	public static String apiPath = "/launchr";

	/** 工作任务的appName和系统推送消息@SYS */
	public static String workTaskAppName = "WorkTask@APP";
	/**
	 * isPushSysName compares against this name case-insensitively.
	 */
	public static String pushSysName = "PUSH@SYS";

	/**
	 * Evaluated once at class load, so a later change to ApiConfig.BASE_URL is not picked up unless
	 * setUploadBaseUrl or applyEnvironmentConfig overwrites this field.
	 */
	private static String uploadBaseUrl = ApiConfig.BASE_URL + "/upload/";

	/**
	 * Stays 0 until setThemeId is called; getThemeId turns 0 or any unknown id into theme_large.
	 */
	private static int themeId;

    public static void setThemeId(int id) {
		themeId = id;
	}

	/**
	 * Set once in onCreate and always ends with a path separator, so callers can append a file
	 * name directly; it is null before onCreate.
	 */
	public static String cacheDirPath;

	private static UserApplication instance;

	/**
	 * configureIm runs last here, so the IM kit receives the endpoint fields after
	 * applyEnvironmentConfig has set them.
	 */
	private void initSdks(Application application) {
		CoreInitializer.getInstance().init(application, false, 1);

		AppConfig.init(application);

		AppUtils.setAppContext(application);

		configureIm();
	}

    /**
     * Accepts only values starting with "http", which covers both http and https. Null or any
     * other value is silently ignored and the previous base URL is kept.
     */
    public static void setUploadBaseUrl(String uploadBaseUrl) {
        if (uploadBaseUrl != null && uploadBaseUrl.startsWith("http")) {
            UserApplication.uploadBaseUrl = uploadBaseUrl;
        }
    }

    public static boolean isWorkTaskItem(SessionItem item) {
		return item != null ? isWorkTaskName(item.getOppositeName()) : false;
	}
    //sessios == workTaskAppName "WorkTask@APP"
	public static boolean isWorkTaskName(String name) {
		// The match ignores case, so "worktask@app" matches "WorkTask@APP"; null gives false.
		return name != null ? name.toLowerCase().equalsIgnoreCase(workTaskAppName) : false;
	}

	public static boolean isPushSysName(String name) {
		return name != null ? name.toLowerCase().equalsIgnoreCase(pushSysName) : false;
	}

	public static boolean isSuperGroupItem(SessionItem item) {
		// Null items and items with no opposite name are reported as not super groups.
		return item != null && item.getOppositeName() != null ? isSuperGroupName(item.getOppositeName()) : false;
	}

	public static boolean isSuperGroupName(String name) {
		// The check is a case-sensitive substring test: "123@SuperGroup" matches, "123@supergroup"
		// does not.
		return name != null ? name.contains("@SuperGroup") : false;
	}

	public static boolean isRelationItem(SessionItem item) {
		return item != null && item.getOppositeName() != null ? isRelationName(item.getOppositeName()) : false;
	}

    //session == "Relation@SYS"
	public static boolean isRelationName(String name) {
		// Unlike the work-task and push checks, this needs an exact, case-sensitive match.
		return name != null ? name.equals("Relation@SYS") : false;
	}

	public String getUploadUrl() {
        return uploadBaseUrl;
    }

    public static int getThemeId() {
        // Only the two known theme styles are passed through. Anything else, including the unset
        // 0, falls back to theme_large.
        if (themeId == R.style.theme_large || themeId == R.style.theme_small) {
            return themeId;
        } else {
            return R.style.theme_large;
        }
    }

    public static UserApplication getInstance() {
        return instance;
    }

	public static String buildUrl(String fileName) {
		if (fileName == null || TextUtils.isEmpty(fileName)) {
			return null;
		}
		// Null or empty names give null. Otherwise the name is appended to the current upload
		// base, e.g. base ".../upload/" and "a.jpg" give ".../upload/a.jpg". This needs onCreate
		// to have set the instance.
		return new StringBuilder(getInstance().getUploadUrl()).append(fileName).toString();
	}

	public static void clearImageCache() {
		// Glide requires clearMemory on the main thread and clearDiskCache off it, so the disk
		// clear runs on a new background thread.
		Glide.get(getContext())
				.clearMemory();

		new Thread(new Runnable() {
			public void run() {
				Glide.get(LitePalApplication.getContext()).clearDiskCache();
			}
		}).start();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed here, before onCreate, so classes in secondary dex files can be loaded during
		// application startup.
		MultiDex.install(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so anything onCreate calls that uses getInstance already sees this object.
		instance = this;
		// Must run before initSdks, because configureIm reads the fields this rewrites.
		applyEnvironmentConfig();
		// 初始化图片加载
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(new BaseImageDownloader(this))
				.build();
		ImageLoader.getInstance().init(config);
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);// UMENG统计
		MobclickAgent.openActivityDurationTrack(false);
		AppInitializer.getInstance().init(instance);
		// Prefers the external cache directory and falls back to the internal one when external
		// storage is unavailable and getExternalCacheDir returns null.
		if (getExternalCacheDir() != null) {
			cacheDirPath = getExternalCacheDir().getAbsolutePath() + File.separator;
		} else {
			cacheDirPath = getCacheDir().getAbsolutePath() + File.separator;
		}
		initSdks(instance);

		ActionStatsReporter.startActionStatsCollection(getApplicationContext());
	}

	private void applyEnvironmentConfig() {
		if (AppConfig.flavorId == 2) {
			switch (1) {
			case 3:
			case 0:
				appName = "test";

				imWsUrl = "ws://im-ws-2.example:10016";
				imHttpUrl = "http://im-http-2.example:10017";

				uploadPathSuffix = "/launchr/api/upload";
				apiPath = "/launchr";
				workTaskAppName = "workappidtest" + "@APP";
				uploadBaseUrl = "http://203.0.113.10:9998/upload/";
				break;

			case 1:
				String server = getString(R.string.server_address);
				imHttpUrl = "https://" + server;
				imWsUrl = "wss://" + server.substring(0, server.lastIndexOf(':') + 1) + (Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)) + 1);

				appName = "ALL";
				uploadPathSuffix = "/launchr/api/upload";
				apiPath = "/launchr";
				workTaskAppName = "WorkTask@APP";
				uploadBaseUrl = imHttpUrl + "/uniqueComservice2/files/";
				break;

			case 2:
                imHttpUrl = "http://im-http-4.example";
                imWsUrl = "ws://im-ws-4.example";

				appName = "ALL";
				uploadPathSuffix = "/launchr/api/upload";
				apiPath = "/launchr";
				workTaskAppName = "WorkTask@APP";
				uploadBaseUrl = ApiConfig.BASE_URL + "/upload/";
				break;
			}
		}
	}

    /** 初始化即时通讯 */
    private void configureIm() {
		// 保存各种参数
		IMUtil imUtil = IMUtil.getInstance();
		String wsIp = UserApplication.imWsUrl;
		String httpIp = UserApplication.imHttpUrl;
		String uploadPath = httpIp + UserApplication.uploadPathSuffix;
		String downloadPath = httpIp + UserApplication.apiPath;
		String appName = UserApplication.appName;
		imUtil.saveIMWSIP(wsIp);
		imUtil.saveIMHTTPIP(httpIp);
		imUtil.saveAppName(appName);
		imUtil.setRxJavaEnable(true);
		imUtil.saveUploadPath(uploadPath);
		imUtil.saveDownLoadPath(downloadPath);
		// 注册服务
		imUtil.registService(IMService.class);
		imUtil.setNotifyConfig(AppConfig.displayName, R.mipmap.ic_launcher, R.mipmap.jy_logo);
	}
}
