/*
 * Compile-time settings for crash reporting: a report address, the log directory used by
 * LogRecord, a signature and tag, extra package names, two reporting flags, and resource ids for
 * the crash dialog, email subject and notification. Resource ids come from the widget's R class,
 * or from android.R for icons, so each referenced string, layout and id must exist there. The
 * fields are constants except LOG_PATH, which is built once when the class loads.
 */
package org.acra;

import android.os.Environment;

import com.elrilia.nextlauncher.widget.gallery.R;

public final class CrashReportConfig {
	public static final String EMAIL_RECEIVER = "reports@mail.example";
	/**
	 * Read from external storage when the class is initialized, so later storage changes are not
	 * seen; the trailing slash lets callers append a file name directly.
	 */
	public static final String LOG_PATH = Environment.getExternalStorageDirectory().getPath() + "/NextGallery/log/";
	public static final String WIDGET_SIGNATURE = "XData";
	public static final String ADDITIONAL_TAG = "GOWidget";

	/****XData相关崩溃信息设置****/
	public static final String[] ADDITIONAL_PACKAGES = {
					"com.gau.go.launcherex.gowidget.taskmanager",
					"com.gau.go.launcherex.gowidget.contactwidget",
					"com.gau.go.launcherex.gowidget.calendarwidget",
					"com.gau.go.launcherex.gowidget.smswidget",
					"com.gau.go.launcherex.gowidget.searchwidget",
					"com.gau.go.launcherex.gowidget.fbwidget",
					"com.gau.go.launcherex.gowidget.twitterwidget",
					"com.gau.go.launcherex.gowidget.switchwidget",
					"com.gau.go.launcherex.gowidget.clockwidget",
					"com.gau.go.launcherex.gowidget.bookmark",
					"com.gau.go.launcherex.gowidget.notewidget",
					"com.gau.go.launcherex.gowidget.weibowidget",
					"com.gau.go.launcherex.gowidget.newswidget",
					"com.gau.go.launcherex.gowidget.qqweibowidget",
					"com.gau.go.launcherex.gowidget.emailwidget"
	};
	/**
	 * Only the signature flag is on; additional info reporting is off.
	 */
	public static final boolean REPORT_ADDITIONAL_SIGNATURE = true;
	public static final boolean REPORT_ADDITIONAL_INFO = false;

	/****弹出对话框相关设置****/
	public static final int RES_DIALOG_ICON = android.R.drawable.ic_dialog_info;
	public static final int RES_DIALOG_TITLE = R.string.crash_dialog_title;
	public static final int RES_DIALOG_TEXT = R.string.crash_dialog_text;
	public static final int RES_DIALOG_LAYOUT = R.layout.report; // 弹出的对话框的布局
	/**
	 * Both button ids belong to the widget's R.id and pair with the report layout above.
	 */
	public static final int RES_DIALOG_NO_BTN_ID = R.id.cancel_report;
	public static final int RES_DIALOG_YES_BTN_ID = R.id.sure_report;

	/****邮件相关设置****/
	public static final int RES_EMAIL_SUBJECT = R.string.crash_subject; // 邮件主题

	/****弹出Notify相关设置****/
	public static final int RES_NOTIF_TICKER_TEXT = R.string.crash_notif_ticker_text;
	public static final int RES_NOTIF_TITLE = R.string.crash_notif_title;
	public static final int RES_NOTIF_TEXT = R.string.crash_notif_text;
	/**
	 * The notification icon uses a platform drawable rather than a widget resource.
	 */
	public static final int RES_NOTIF_ICON = android.R.drawable.stat_notify_error;
	
}
