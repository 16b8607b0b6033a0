/*
 * Checks a server for a newer app version, offers an update dialog, downloads the package to
 * external storage on a worker thread and starts the installer after confirming the package name
 * and signing certificates match the running app. checkUpdate runs ServiceCode, which fetches the
 * version JSON into an UpdateModel; its onPostExecute compares versions and shows the notice
 * dialog. showDownloadDialog starts the download thread, which posts progress and finish messages
 * to a static handler that updates the progress bar and calls installApk. The context, activity,
 * progress, dialog and save path are static and shared by these pieces, so the constructor must
 * run before showDownloadDialog, and cancelUpdate stops the download loop.
 */
package com.me.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.dialog.DownloadDialog;
import com.dialog.UpdateManagerDialog;
import com.sunny.R;
import com.utils.DialogUtil;
import com.utils.NetConnect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONObject;

public class UpdateManager {

	/**
	 * Created in the static initializer with the no-argument Handler constructor, which binds to
	 * the looper of the thread that first loads this class, so that must be a looper thread such
	 * as the main thread.
	 */
	private static Handler mHandler;
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	
	/**
	 * Reset to false by checkUpdate; the download loop checks it after each buffer it writes.
	 */
	public static boolean cancelUpdate = false;
	private static Context mContext;
	static Activity mActivity;
	/**
	 * Percentage from 0 to 100, written by the download thread and read when the handler processes
	 * a DOWNLOAD message.
	 */
	private static float progress;
	private static DownloadDialog downloadDialog;
	private static String mSavePath;

	private Locale locale;
	private String locale_language;
	private String language;
	
	/**
	 * The context must be an Activity or the cast throws; both are stored in static fields, so the
	 * most recently constructed instance supplies them.
	 */
	public UpdateManager(Context context) {
		this.mContext = context;
		this.mActivity = (Activity) mContext;
		
		netConnect = new NetConnect(context);
	}

	private SharedPreferences sharedPreferences = null;

	// Handler处理消息
	static {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWNLOAD:
					// The float percentage is truncated, so 49.9 is shown as 49.
					updateProgress((int) progress);
					break;
				case DOWNLOAD_FINISH:
					installApk();
					break;
				default:
					break;
				}
			};
		};

	}

	/**
	 * 调用该方法
	 */
	public void checkUpdate() {
		cancelUpdate = false;
		// The request runs only when the network is both open and available; either failing shows
		// the no-network dialog instead.
		if (netConnect.isNetOpen()) {
			if (netConnect.isNetAvailable()) {
				new ServiceCode().execute();
			} else {
				DialogUtil.NoNetDaiog(mContext);
			}
		} else {
			DialogUtil.NoNetDaiog(mContext);
		}
	}

	UpdateModel updateModel;
	private NetConnect netConnect;

	/**
	 * doInBackground always returns null; its only output is the updateModel field, which
	 * onPostExecute reads.
	 */
	class ServiceCode extends AsyncTask<String, String, String> {
		String result = "";

		@Override
		protected String doInBackground(String... params) {
			result = netConnect.sendHttp("version.php?name=sunny", null);
			if (result != null) {
				try {
					// A new model is created only when a reply arrived, so with no reply
					// updateModel keeps its earlier value.
					updateModel = new UpdateModel();
					JSONObject jo = new JSONObject(result);
					if (jo.has("date")) {
						String date = jo.getString("date");
						updateModel.setDate(date);
					} 
					if (jo.has("version")) {
						String version = jo.getString("version");
						updateModel.setVersionName(version);
					}
					if (jo.has("update")) {
						String update = jo.getString("update");
						updateModel.setUpdate(update);
					}
					if (jo.has("file")) {
						String file = jo.getString("file");
						updateModel.setFile(file);
					}

				} catch (Exception ex) {

				}
			}
			
			return null;
		}

		protected void onPostExecute(String result) {
			if (updateModel != null
					&& !updateModel.equals("")
					&& !updateModel.equals("null")) {
				if (updateModel.getVersionName() != null
						&& !updateModel.getVersionName().equals("")
						&& !updateModel.getVersionName().equals("null")) {
					// getVersionName returns an empty string if the package is not found, which
					// compares as 0.0.0.
					String currentVersionCode = getVersionName(mContext);

					if (compareVserion(updateModel.getVersionName(),
							currentVersionCode)) {// 当前版本码小于最新版本码
						sharedPreferences = mContext.getSharedPreferences(
								"language_setting", 0);
						language = sharedPreferences.getString("language",
								"default");
						locale = Locale.getDefault();
						locale_language = locale.getLanguage();
						// A stored "zh" setting uses the server's update text as the dialog title;
						// "default" does the same only when the system language ends in "zh";
						// every other case uses the fixed soft_update_info2 string. The content is
						// always soft_update_info followed by the new version name.
						if (language.equals("zh")) {
							showNoticeDialog(updateModel.getUpdate(), mContext
									.getResources().getString(
											R.string.soft_update_info)
									+ updateModel.getVersionName());
						} else if (language.equals("default")) {
							if (locale_language.endsWith("zh")) {
								showNoticeDialog(
										updateModel.getUpdate(),
										mContext.getResources()
												.getString(
														R.string.soft_update_info)
												+ updateModel.getVersionName());
							} else {
								showNoticeDialog(mContext
										.getResources().getString(
												R.string.soft_update_info2),
										mContext.getResources()
												.getString(
														R.string.soft_update_info)
												+ updateModel.getVersionName());
							}
						}else{
							showNoticeDialog(mContext
									.getResources().getString(
											R.string.soft_update_info2),
									mContext.getResources()
											.getString(
													R.string.soft_update_info)
											+ updateModel.getVersionName());
						}
					}//不用管否则不需要更新
				}
				super.onPostExecute(result);
			}
		};
	}

	/**
	 * 比较versionName的大小
	 */
	public boolean compareVserion(String versionName, String currentVersion) {
		// Returns true only when versionName is greater on the first three dot-separated numeric
		// parts. For example, "1.2.10" against "1.2.9" gives true because the parts compare as
		// numbers. Equal versions give false. Missing parts count as 0 ("1.1" is 1.1.0, "" is
		// 0.0.0). A part that is not a number throws NumberFormatException.
		String[] stringVersionName = ("0" + versionName + ".0.0").split("\\.");
		// The leading "0" and trailing ".0.0" mean every string yields at least three numeric
		// parts; for example "3" becomes "03.0.0", split into 3, 0 and 0.
		String[] stringCurrentVersion = ("0" + currentVersion + ".0.0").split("\\.");
		if (Integer.valueOf(stringVersionName[0]) > Integer
				.valueOf(stringCurrentVersion[0])) {// 当前版本码小于最新版本码
			return true;
		} else if (Integer.valueOf(stringVersionName[0]).equals(Integer
				.valueOf(stringCurrentVersion[0]))) {// 如果第一位版本信息相等,则比较第二位
			if (Integer.valueOf(stringVersionName[1]) > Integer
					.valueOf(stringCurrentVersion[1])) {
				return true;
			} else if (Integer.valueOf(stringVersionName[1]).equals(Integer
					.valueOf(stringCurrentVersion[1]))) {// 如果前两位版本信息相等，则比较第三位
				if (Integer.valueOf(stringVersionName[2]) > Integer
						.valueOf(stringCurrentVersion[2])) {
					return true;
				} else {// 否则不需要更新
					return false;
				}

			} else {
				return false;
			}

		} else {
			return false;// 否则不需要更新
		}
	}

	/**
	 * 获取软件版本号
	 */
	private String getVersionName(Context context) {
		String versionCode = "";
		try {
			// 获取软件版本名，对应AndroidManifest.xml下android:versionName
			versionCode = context.getPackageManager().getPackageInfo(
					"com.sunny", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	// 显示软件更新对话框
	private void showNoticeDialog(String title, String content) {

		UpdateManagerDialog updateManagerDialog = new UpdateManagerDialog(
				mContext, R.style.Transparent, R.layout.custom_updatemanager_dialog,
				title, content);
		// The dialog cannot be dismissed by touching outside it.
		updateManagerDialog.setCanceledOnTouchOutside(false);
		updateManagerDialog.show();
	}

	// 显示下载对话框
	public static void showDownloadDialog(Context context) {
		// The given context is used only for the dialog; the download and install still use the
		// static context set by the constructor.
		downloadDialog = new DownloadDialog(context,
				R.style.updateManagerDailogStyle,
				R.layout.custom_download_dialog);
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.show();
		// The download starts as soon as the dialog is shown, on a new thread.
		downloadApk();
	}

	// 下载apk
	private static void downloadApk() {
		new downloadApkThread().start();
	}

	// 下载apk的线程
	private static class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// 判断SD卡是否存在，并且可以读写
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得SD卡路径
					String sdPath = Environment.getExternalStorageDirectory()
							+ "/";
					String mDownLoadUrl = "https://update.vendor.example/interface/version.php?download=sunny.apk";
					
					// installApk rebuilds the file from this same directory and the app_name
					// string, so both must stay in step.
					mSavePath = sdPath + "download";
					URL url = new URL(mDownLoadUrl);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					InputStream is = null;
					FileOutputStream fos = null;
					try {
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					is = conn.getInputStream();
					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						// Only the last directory level is created; parent directories must
						// already exist.
						file.mkdir();
					}
					File apkFile = new File(mSavePath,
							mContext.getResources().getString(R.string.app_name));
					fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						// read returns -1 at end of stream, which is what ends the loop with a
						// finish message.
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						progress = (float) count / length * 100;
						// 更新进度
						mHandler.sendEmptyMessage(DOWNLOAD);
						// The finish message, and so the install, happens only at end of stream; a
						// cancel leaves the loop through the while test without it.
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					} finally {
						// The nested finally blocks close the file, then the input stream, then
						// disconnect, each running even if an earlier close throws.
						try {
							if (fos != null) {
								fos.close();
							}
						} finally {
							try {
								if (is != null) {
									is.close();
								}
							} finally {
								conn.disconnect();
							}
						}
					}
				}
			} catch (MalformedURLException e) {
				// Errors are only logged; the dialog is still dismissed after the catch blocks.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// 取消下载对话框显示
			downloadDialog.dismiss();
		}
	};

	// 安装apk
	private static void installApk() {
		// Built from the same directory and file name that the download thread wrote.
		File apkfile = new File(mSavePath,mContext.getResources().getString(R.string.app_name));

		if (!apkfile.exists()) {
			return;
		}
		// A package whose name or signatures do not match is deleted and no install is attempted.
		if (!isSignedAsInstalledApp(mContext, apkfile)) {
			apkfile.delete();
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The installer is given a file URI for the downloaded package.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
		// The app kills its own process right after starting the installer activity.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// 校验APK的包名和签名与当前应用一致
	private static boolean isSignedAsInstalledApp(Context context, File apkFile) {
		// Returns true only when the archive can be read, has signatures, has the same package
		// name as this app, and its set of certificates equals the installed app's set; order does
		// not matter, and an extra or missing certificate on either side gives false.
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(
				apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			Signature[] installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			if (installed == null || installed.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	static private void updateProgress(final int pro) {
		// The progress bar is updated on the activity's UI thread through DownloadDialog's static
		// mProgress, which must exist by the time a DOWNLOAD message is handled.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DownloadDialog.mProgress.setProgress(pro);
			}
		});

	}
}
