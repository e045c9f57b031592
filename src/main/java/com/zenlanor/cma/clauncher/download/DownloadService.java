/*
 * Downloads one file over HTTP in a background service, splitting it into byte ranges that
 * DownloadRunnable tasks write into a preallocated temp file, with each range's progress saved in
 * a config file so a later resume continues from there. onStartCommand maps intent actions to
 * start, resume, pause or cancel. The runnables poll the shared volatile mState and stop reading
 * once it leaves STATE_DOWNLOADING. When every runnable has exited, onComplete renames the temp
 * file to the destination, checks its MD5, records state in shared preferences and reports timing
 * events. Progress goes to a Handler set through LocalBinder and to a notification that keeps the
 * service in the foreground while downloading.
 */
package com.zenlanor.cma.clauncher.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.zenlanor.cma.clauncher.common.Util;
import com.zenlanor.cma.clauncher.theme.R;
import com.zenlanor.cma.clauncher.theme.ThemePreviewActivity;
import com.zenlanor.mobile.statistics.CyouAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A download service to download the big resource file on background.
 */
public class DownloadService extends Service {

	/**
	 * A default type.
	 */
	public static final int ACTION_DEFAULT_TASK = 0;

	/**
	 * Start new download task.
	 */
	public static final int ACTION_NEW_TASK = 1;

	/**
	 * Start/resume new download task.
	 */
	public static final int ACTION_RESUME_TASK = 2;

	/**
	 * Pause a download task.
	 */
	public static final int ACTION_PAUSE_TASK = 3;

	/**
	 * Cancel a task.
	 */
	public static final int ACTION_CANCEL_TASK = 4;

	public static final String EVENT_DOWNLOAD_START = "download_start";
	
	public static final String EVENT_DOWNLOAD_COMPLETE = "download_complete";
	
	public static final String EVENT_DOWNLOAD_PAUSE = "download_pause";
	
	public static final String EVENT_SPACE_INSUFFICIENT = "space_insufficient";

	private static final int STATE_PENDING = 0;

	public static final int STATE_DOWNLOADING = 1;

	public static final int STATE_PAUSED = 2;

	private static final int STATE_CANCEL = 3;

	private static final int STATE_FINISHED = 4;

	public static final int STATE_ERROR = 5;

	private static final int STATE_SUCCESS = 6;

	private static final String STATUS = "status";

	private static final String TMP_FILE = "tmp_file";

	private static final String CFG_FILE = "cfg_file";

	private static final String DST_FILE = "dst_file";

	/** Use this Binder to set handler. */
	public class LocalBinder extends Binder {
		
		/**
		 * Set the handler.
		 * 
		 * @param handler the handler of uiThread.
		 */
		public void setHandler(Handler handler) {
			// sHandler is static, so the handler set here is shared by every instance; onUnbind
			// clears it, and after that all handler messages are dropped.
			sHandler = handler;
		}
	}

	private final IBinder mBinder = new LocalBinder();

    private volatile int mCompleteNum;

    /**
     * Volatile because worker threads read it in their copy loop while intents change it on
     * another thread.
     */
    private volatile int mState;

    /**
     * Shared by all runnables, so the one-second throttle on config writes and UI updates applies
     * to the whole download, not to each range.
     */
    private volatile long mUpdateTime;

    private int mThreadNum;

    /**
     * An int, so sizes, offsets and byte counts are limited to Integer.MAX_VALUE bytes.
     */
    private int mFileSize;

    private String mFileMd5;

    private File mDstFile;

    private File mTmpFile;

    private File mCfgFile;

    private int mTaskId;

    private ExecutorService mPoolExecutor;

    private NotificationManager mNotificationManager;

    private NotificationCompat.Builder mBuilder;

    private SharedPreferences mPref;

    private String mDownloadUrl;

    private static Handler sHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		// mTaskId is used both as the notification id and as the Message what for every handler
		// message.
		mTaskId = 30808;
		// mThreadNum sets the number of byte ranges, config records and runnables; with 1, the
		// single range has end 0, which means open-ended.
		mThreadNum = 1;// download threads
		mPoolExecutor = Executors.newSingleThreadExecutor();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Every state's notification needs the small icon, not only the pending one.
		mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher_home);
		mPref = getSharedPreferences("download_record", Context.MODE_PRIVATE);
		mObjectId = Util.getObjectId(this);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		sHandler = null;
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// An intent without an "action" extra falls to ACTION_DEFAULT_TASK, which only resends
			// the current state and progress.
			int action = intent.getIntExtra("action", ACTION_DEFAULT_TASK);
			switch (action) {
			case ACTION_DEFAULT_TASK:
				onUpdateUI();
				break;
			case ACTION_NEW_TASK:
				mDownloadUrl = intent.getStringExtra("url");
				mFileSize = intent.getIntExtra("size", 0);
				mFileMd5 = intent.getStringExtra("md5");
				
				// mBeginTime marks the task's first start for the full-time metric, mStartTime
				// marks the current session, and mTime accumulates the length of earlier sessions.
				mBeginTime = System.currentTimeMillis();
				mStartTime = System.currentTimeMillis();
				startDownload();
				break;
			case ACTION_RESUME_TASK:
				// A resume while downloading starts no new session, so its start time stays.
				if (mState != STATE_DOWNLOADING) {
					mStartTime = System.currentTimeMillis();
				}
				resumeDownload();
				break;
			case ACTION_PAUSE_TASK:
				pauseDownload();
				// Example: a session started at 10,000 ms, paused at 25,000 ms, with mTime at
				// 5,000 leaves mTime at 20,000; zeroing mStartTime makes a second pause add
				// nothing.
				if (0 != mStartTime) {
					mTime = System.currentTimeMillis() - mStartTime + mTime;
				}
				mStartTime = 0;
				break;
			case ACTION_CANCEL_TASK:
				cancelDownload();
				mBeginTime = 0;
				mStartTime = 0;
				mTime = 0;
				break;
			default:
				break;
			}
		}
		// START_NOT_STICKY means the system does not restart the service after its process is
		// killed; downloading continues only when a new resume intent arrives.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mPoolExecutor != null) {
			// shutdown does not interrupt a running runnable, which keeps reading until mState
			// changes or the stream ends.
			mPoolExecutor.shutdown();
		}
		super.onDestroy();
	}

	private int getDownloadProgress() {
		int progress = 0;
		if (mFileSize != 0) {
			int compSize = 0;
			List<Integer> compLenList = getCompLenList();
			for (Integer compLen : compLenList) {
				compSize += compLen;
			}
			// The product is taken as a long because compSize * 100 overflows an int above about
			// 21 MB; 5,000,000 of 20,000,000 bytes gives 25.
			progress = (int) ((compSize * 100L) / mFileSize);
		}
		return progress;
	}
	
	/**
	 * Same sum as getDownloadProgress without the percentage; pause, error and cancel events use
	 * it to compute speed.
	 */
	private int getDownloadSize() {
		int compSize = 0;
		List<Integer> compLenList = getCompLenList();
		for (Integer compLen : compLenList) {
			compSize += compLen;
		}
		return compSize;
	}

	private synchronized void setDownloadState(int state) {
		mState = state;
	}

	/**
	 * Fetches bytes start+compLen through end (inclusive, or to the end of the file when end is 0)
	 * and writes them at the same offset in the temp file, saving compLen to its config record
	 * about once per second.
	 */
	private class DownloadRunnable implements Runnable {

		private final int index;
		private final int start;
		private final int end;
		private int compLen;

		public DownloadRunnable(int index, int start, int end, int compLen) {
			this.index = index;
			this.start = start;
			this.end = end;
			this.compLen = compLen;
		}

		@Override
		public void run() {
			HttpURLConnection connection = null;
			RandomAccessFile randomAccessTmp = null;
			RandomAccessFile randomAccessCfg = null;
			InputStream ins = null;
			try {
				URL url = new URL(mDownloadUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(30 * 1000);// 30s
				connection.setReadTimeout(30 * 1000);// 30s
				connection.setRequestMethod("GET");
				// Example: start 0, compLen 4096 and end 0 give "bytes=4096-", which resumes the
				// single range to the end of the file.
				String cur = end > 0 ? Integer.toString(end) : "";
				String range = "bytes=" + (start + compLen) + "-" + cur;
				connection.setRequestProperty("Range", range);
				ins = connection.getInputStream();
				// A server that ignores the Range header answers 200 with the whole file, so its body
				// is written again from this thread's start.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					compLen = 0;
				}
				// "rwd" mode writes each change synchronously to storage, so the saved compLen
				// matches data already on disk.
				randomAccessCfg = new RandomAccessFile(mCfgFile, "rwd");
				randomAccessTmp = new RandomAccessFile(mTmpFile, "rwd");
				randomAccessTmp.seek(start + compLen);// set file position
				int pos = calRecordPos(index);
				int len;
				byte[] buf = new byte[1024 * 8];
				// The state is checked before each read, so a pause, cancel or error stops the
				// loop after at most one more 8 KB buffer.
				while (mState == STATE_DOWNLOADING) {// downloading
					if ((len = ins.read(buf)) != -1) {
						randomAccessTmp.write(buf, 0, len);
						compLen += len;
						// compLen is saved only here, so bytes read since the last save are not
						// recorded and are fetched again on resume.
						if (System.currentTimeMillis() - mUpdateTime > 1000) {// 1s
							randomAccessCfg.seek(pos);
							randomAccessCfg.writeInt(compLen);
							onUpdateUI();
							mUpdateTime = System.currentTimeMillis();// record
						}
					} else {// download complete;
						break;
					}
				}
			} catch (IOException e) {
				// Any I/O failure, such as a timeout or a write error, marks the whole download as
				// failed, which also stops the loops of the other runnables.
				setDownloadState(STATE_ERROR);
			} finally {
				// Runs on every exit path (end of stream, pause, cancel, error), so the completion
				// counter reaches mThreadNum once per batch.
				onComplete();
				try {
					if (ins != null) {
						ins.close();
					}
					if (randomAccessTmp != null) {
						randomAccessTmp.close();
					}
					if (randomAccessCfg != null) {
						randomAccessCfg.close();
					}
					if (connection != null) {
						connection.disconnect();
					}
				} catch (IOException e) {
				}
			}
		}

	}

	private List<DownloadRunnable> initRunnables() {
		List<DownloadRunnable> list = new ArrayList<DownloadRunnable>(
				mThreadNum);
		List<Integer> compLenList = getCompLenList();
		// Example: 10,000,000 bytes over 3 ranges gives 3,333,333; the ranges are 0–3,333,332,
		// then 3,333,333–6,666,665, then 6,666,666 to the end with end 0, so the last range takes
		// the remainder.
		int range = mFileSize / mThreadNum;
		for (int i = 0; i < mThreadNum; i++) {
			int start = i * range;
			int end = ((i + 1) < mThreadNum) ? ((i + 1) * range - 1) : 0;
			int compLen = compLenList.get(i);
			list.add(i, new DownloadRunnable(i, start, end, compLen));
		}
		return list;
	}

	private List<Integer> getCompLenList() {
		List<Integer> compLenList = new ArrayList<Integer>(mThreadNum);
		boolean readConfig = false;
		// With no config file or a failed read, zeros are inserted at the first mThreadNum
		// positions, so every range restarts from its start.
		if (mCfgFile != null && mCfgFile.exists()) {
			try {
				RandomAccessFile randomAccess = new RandomAccessFile(mCfgFile,
						"r");
				for (int i = 0; i < mThreadNum; i++) {
					randomAccess.seek(calRecordPos(i));
					compLenList.add(i, randomAccess.readInt());
				}
				randomAccess.close();
				readConfig = true;
			} catch (IOException e) {
				readConfig = false;
			}
		}
		// error, fill compLenList with zeros;
		if (!readConfig) {
			for (int i = 0; i < mThreadNum; i++) {
				compLenList.add(i, Integer.valueOf(0));
			}
		}
		return compLenList;
	}
	
	private String mObjectId;
	private long mBeginTime = 0;
	private long mStartTime = 0;
	private long mTime = 0;

	// Called by handler & thread;
	private synchronized void onUpdateUI() {
		int progress = 0;
		if (mState == STATE_DOWNLOADING || mState == STATE_PAUSED
				|| mState == STATE_ERROR) {
			progress = getDownloadProgress();
		}
		sendUpdateUIMessage(progress);
		updateNotification(progress);
	}

	// Called by thread;
	private synchronized void onComplete() {
		mCompleteNum++;// add
		if (mCompleteNum >= mThreadNum) {// complete
			mCompleteNum = 0;
			// The state is still downloading only if every runnable reached the end of its stream
			// without a pause, cancel or error.
			if (mState == STATE_DOWNLOADING) {
				if (mDstFile != null && mDstFile.exists()) {
					mDstFile.delete();
				}
				// If the rename or the MD5 check fails, cancelDownload removes the prefs and the
				// temp and config files.
				boolean mark = mTmpFile.renameTo(mDstFile);
				if (mark && DownloadUtil.checkMd5(mDstFile, mFileMd5)) {
					setDownloadState(STATE_FINISHED);
					recordToPrefs();
					onUpdateUI();
					if (sHandler != null) {
						// Completion uses STATE_SUCCESS as arg1, a value that state updates never
						// send, because mState is never set to it.
						sHandler.sendMessage(sHandler.obtainMessage(mTaskId,
								STATE_SUCCESS, 0));
					}
					
					long time = System.currentTimeMillis();
					mTime = time - mStartTime + mTime;
					try {
						// Skipping a zero mTime avoids an infinite speed, which the BigDecimal
						// constructor rejects.
						if (mDownloadUrl != null && 0 != mTime) {
							String name = mDownloadUrl.substring(mDownloadUrl.lastIndexOf("/") + 1, mDownloadUrl.length());
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("download_apk_name", name);
							map.put("download_time", "" + mTime);
							map.put("download_full_time", "" + (time - mBeginTime));
							// Speed in KB/s, rounded half up to three decimals: 20,480,000 bytes
							// in 40,000 ms is 20,000 KB over 40 s, giving 500.0.
							double speed = new BigDecimal((mFileSize / 1024.0) / (mTime / 1000.0)).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
							map.put("download_ave_speed", speed + "");
							map.put("obj_id", mObjectId);
							CyouAgent.onEvent(this, 10001, map, true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (mCfgFile != null && mCfgFile.exists()) {
						mCfgFile.delete();// clean config file
					}
				} else {
					cancelDownload();
				}
				mBeginTime = 0;
				mStartTime = 0;
				mTime = 0;
			} else if (mState == STATE_PAUSED || mState == STATE_ERROR) {
				try {
					if (mDownloadUrl != null && 0 != mTime) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("download_apk_name", mDownloadUrl.substring(mDownloadUrl.lastIndexOf("/") + 1, mDownloadUrl.length()));
						map.put("obj_id", mObjectId);
						int fileSize = getDownloadSize();
						double speed = new BigDecimal((fileSize / 1024.0) / (mTime / 1000.0)).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
						map.put("download_ave_speed", speed + "");
						CyouAgent.onEvent(this, 10003, map, true);
					}
				} catch (Exception e) {
				}
				recordToPrefs();
				onUpdateUI();
			}
		}
	}

	private int calRecordPos(int index) {
		// Each range takes 12 bytes, three ints, and its compLen sits 8 bytes in: index 0 at 8,
		// index 1 at 20. The last record ends exactly at the 12 * mThreadNum length set by
		// initFiles.
		return index * (1 + 2) * 4 + 4 + 4;
	}

	private void sendUpdateUIMessage(int progress) {
		if (sHandler != null) {
			// The message carries the state in arg1 and the 0–100 progress in arg2.
			sHandler.sendMessage(sHandler.obtainMessage(mTaskId, mState,
					progress));
		}
	}

	private void updateNotification(int progress) {
		switch (mState) {
		// mState starts at 0, which equals STATE_PENDING, so this runs before any download; it
		// sets the builder's text and tap intent, and the builder keeps them for later
		// notifications.
		case STATE_PENDING: {// notify the pending state.
			Intent nIntent = new Intent(this, ThemePreviewActivity.class);
			nIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, nIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setSmallIcon(R.drawable.ic_launcher_home)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(
							getString(R.string.notification_pending_content))
					.setAutoCancel(true).setContentIntent(pIntent);
			break;
		}
		// Each call posts again under the same id, refreshing the foreground notification.
		case STATE_DOWNLOADING:
			// update notification progress percent.
			mBuilder.setProgress(100, progress, false)
					.setContentTitle("CLauncher Download")
					.setContentText("Download in progress " + progress + "%");
			// start the DownloadService in foreground
			startForeground(mTaskId, mBuilder.build());
			return;
		case STATE_PAUSED:
		case STATE_ERROR:
			// The builder is reused, so the progress bar and text from the last downloading update
			// stay and only the title changes.
			mBuilder.setContentTitle("Download paused");
			mNotificationManager.notify(mTaskId, mBuilder.build());
			break;
		default:
			// stop the DownloadService in foreground when downloading completes
			// or isn't started, despite whether the notification is removed
			stopForeground(true);
			return;
		}

	}

	private void recordToPrefs() {
		SharedPreferences.Editor editor = mPref.edit();
		// Saves the state with the three file paths under fixed keys, so each call overwrites the
		// previous record.
		editor.putInt(STATUS, mState);
		editor.putString(TMP_FILE, mTmpFile.getPath());
		editor.putString(CFG_FILE, mCfgFile.getPath());
		editor.putString(DST_FILE, mDstFile.getPath());
		editor.commit();
	}

	private void removePrefs() {
		SharedPreferences.Editor editor = mPref.edit();
		// Clears every key in the "download_record" preferences.
		editor.clear().commit();
	}

	private void startDownload() {
		// The file names are derived from the URL, so a new task for a partly downloaded URL finds
		// its temp and config files and continues from the recorded progress.
		createFiles();
		// if files are missing, init files;
		if (mTmpFile == null || !mTmpFile.exists() || mCfgFile == null
				|| !mCfgFile.exists()) {
			initFiles();
		}
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("download_apk_name", mDownloadUrl.substring(mDownloadUrl.lastIndexOf("/") + 1, mDownloadUrl.length()));
			map.put("obj_id", mObjectId);
			CyouAgent.onEvent(this, 10002, map, true);
		} catch (Exception e) {
		}
		// start resume;
		resumeDownload();
	}
	
	private void resumeDownload() {
		// Checks run in order: network, disk space, then current state; an early return leaves the
		// state unchanged.
		if (!Util.isNetworkAvailable(this)) {
			// No network, don't start downloading
			String info = getString(R.string.tip_newtwork_unavailable);
			Toast.makeText(this, info, Toast.LENGTH_LONG).show();
			return;
		}
		// Add disk check;
		String parentDir = mDstFile.getParent();
		// Space is checked against the full file size, even when part of the file has already been
		// downloaded.
		if (!DownloadUtil.checkDiskSpace(parentDir, mFileSize)) {
			Toast.makeText(this, R.string.tip_space_insufficient,
					Toast.LENGTH_LONG).show();
			MobclickAgent.onEvent(this, EVENT_SPACE_INSUFFICIENT);
			return;
		}
		// Already downloading: returning here avoids a second set of runnables writing the same
		// ranges.
		if (mState == STATE_DOWNLOADING) {
			return;
		}
		// Reset so that onComplete counts only this batch of runnables.
		mCompleteNum = 0;
		setDownloadState(STATE_DOWNLOADING);
		onUpdateUI();
		List<DownloadRunnable> downloadRunnableList = initRunnables();
		for (DownloadRunnable downloadRunnable : downloadRunnableList) {
			// The executor has a single thread, so the runnables run one after another in list
			// order.
			mPoolExecutor.execute(downloadRunnable);
		}
	}

	private void pauseDownload() {
		// Only the state changes; the runnables see it at their next loop check, and onComplete
		// then records the paused state.
		setDownloadState(STATE_PAUSED);
	}

	private void cancelDownload() {
		try {
			if (mDownloadUrl != null && 0 != mTime) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("download_apk_name", mDownloadUrl.substring(mDownloadUrl.lastIndexOf("/") + 1, mDownloadUrl.length()));
				map.put("obj_id", mObjectId);
				int fileSize = getDownloadSize();
				double speed = new BigDecimal((fileSize / 1024.0) / (mTime / 1000.0)).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
				map.put("download_ave_speed", speed + "");
				CyouAgent.onEvent(this, 10004, map, true);
			}
		} catch (Exception e) {
		}
		
		// The cancel state makes the copy loops exit, and onUpdateUI then reaches the default
		// branch that stops the foreground notification.
		setDownloadState(STATE_CANCEL);
		removePrefs();
		onUpdateUI();
		if (mTmpFile != null && mTmpFile.exists()) {
			mTmpFile.delete();
		}
		if (mCfgFile != null && mCfgFile.exists()) {
			mCfgFile.delete();
		}
	}

	private void createFiles() {
		// create tmp file;
		String tmpFileName = DownloadUtil.getTempFileName(mDownloadUrl);
		mTmpFile = Util.makeStoreFile(this, "Download", tmpFileName);
		// create cfg file;
		String cfgFileName = DownloadUtil.getCfgFileName(mDownloadUrl);
		mCfgFile = Util.makeStoreFile(this, "Download", cfgFileName);
		// make dst file
		String dstFileName = DownloadUtil.getFilenameFromUrl(mDownloadUrl);
		mDstFile = Util.makeStoreFile(this, "Download", dstFileName);
	}

	private boolean initFiles() {
		boolean isSuccess = false;
		RandomAccessFile randomAccessTmp = null;
		RandomAccessFile randomAccessCfg = null;
		try {
			mTmpFile.createNewFile();
			randomAccessTmp = new RandomAccessFile(mTmpFile, "rwd");
			// Presizing lets each range seek to its own offset and write there without extending
			// the file.
			randomAccessTmp.setLength(mFileSize);// init tmp file;

			mCfgFile.createNewFile();
			randomAccessCfg = new RandomAccessFile(mCfgFile, "rwd");
			// Three ints per range; only the one at offset 8 in each record is read or written
			// elsewhere, and the loop below fills all 3 * mThreadNum ints with zeros from offset
			// 0.
			randomAccessCfg.setLength((1 + 2) * 4 * mThreadNum);// init cfgFile
																// length;
			for (int i = 0; i < mThreadNum; i++) {
				for (int j = 0; j < 3; j++) {
					randomAccessCfg.writeInt(0);// init cfgFile
				}
			}
			isSuccess = true;
		} catch (IOException e) {
			isSuccess = false;
		} finally {
			try {
				if (randomAccessTmp != null) {
					randomAccessTmp.close();
				}
				if (randomAccessCfg != null) {
					randomAccessCfg.close();
				}
			} catch (IOException e) {
			}
		}
		return isSuccess;
	}
}
