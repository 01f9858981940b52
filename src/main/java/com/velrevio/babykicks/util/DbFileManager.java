/*
 * Copies a bundled asset into a file on a background thread and reports the outcome to a listener
 * on the main thread; it also restores database backups from the download folder. getInstance
 * shares one object built with the first Context it receives. copyAssetAsync starts a worker that
 * runs copyAssetToFile, which records its outcome in copySucceeded and errorMessage, then posts
 * message 1 or 0 to a main-looper Handler that calls the CopyListener. restoreFromDownload and
 * copyFile are static and use none of that state.
 */
package com.velrevio.babykicks.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velrevio.babykicks.constant.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DbFileManager {


	/**
	 * Message of the last exception in copyAssetToFile, sent as the failure message's obj; an
	 * exception with no message reaches the listener as the text "null" through String.valueOf.
	 */
	private String errorMessage;

	private Context context;

	/**
	 * Outcome of the latest copyAssetToFile run, which copyAssetAsync's worker writes and then
	 * reads before posting the result.
	 */
	private volatile boolean copySucceeded;

	private DbFileManager(Context context) {
		this.context = context;
	}

	private static DbFileManager instance;

	private CopyListener listener;

	/**
	 * Runs on the main looper, so listener callbacks run on the UI thread: what 1 means success,
	 * and what 0 means failure with the error text in obj. A result that arrives while no listener
	 * is set is dropped.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			if (listener == null)
				return;
			if (msg.what == 1) {
				listener.onCopySucceeded();
			}
			if (msg.what == 0) {
				listener.onCopyFailed(String.valueOf(msg.obj));
			}
		}
	};

	/**
	 * An existing destination file is left untouched and counts as success, so the asset is copied
	 * only while the file is absent; the copy streams it through a 1024-byte buffer until read
	 * returns -1.
	 */
	private void copyAssetToFile(Context context, String assetSrc, String destPath) {
		try {
			File destFile = new File(destPath);
			if (!destFile.exists()) {
				destFile.createNewFile();
				InputStream in = context.getAssets().open(assetSrc);
				OutputStream out = new FileOutputStream(destFile);

				byte[] buf = new byte[1024];
				int len = -1;

				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);

				}

				out.flush();
				in.close();
				out.close();
			}
			copySucceeded = true;
		} catch (Exception e) {

			e.printStackTrace();
			errorMessage = e.getMessage();
			copySucceeded = false;
			// A failed first copy leaves no partial file, so the next call copies again.
			new File(destPath).delete();
		}
	}

	/**
	 * Keeps the Context from the first call; later calls return the same object and ignore their
	 * argument.
	 */
	public static DbFileManager getInstance(Context context) {
		if (instance == null)
			instance = new DbFileManager(context);
		return instance;
	}

	// 从download文件夹拷贝恢复备份文件
	public static boolean restoreFromDownload() {
		// Backup database and journal files in the download folder replace the current ones and
		// are deleted once copied; one that fails to copy is kept, and false is returned. The zip
		// is deleted as well.
		boolean copied = true;
		File newdb = new File(Constants.dbfile, Constants.dbname);
		File downdb = new File(Constants.downpath, Constants.dbname);
		if (downdb.exists()) {
			if (copyFile(downdb.toString(), newdb.toString()) == 0)
				downdb.delete();
			else
				copied = false;
		}
		File downjou = new File(Constants.downpath, Constants.journalpath);
		File newjou = new File(Constants.dbfile, Constants.journalpath);
		if (downjou.exists()) {
			if (copyFile(downjou.toString(), newjou.toString()) == 0)
				downjou.delete();
			else
				copied = false;
		}
		File zipdown = new File(Constants.downpath, Constants.zipname);
		if (zipdown.exists()) {
			zipdown.delete();
		}
		return copied;
	}

	// 复制文件
	public static int copyFile(String oldPath, String newPath) {
		// Both streams close through try-with-resources and newPath is overwritten; the result is
		// 0 after the whole source is copied and -1 on any exception, such as a missing source
		// file.
		try (InputStream inStream = new FileInputStream(oldPath);
				OutputStream fs = new FileOutputStream(newPath)) {
			int byteread = 0;
			byte[] buffer = new byte[1024];
			while ((byteread = inStream.read(buffer)) > 0) {
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Returns at once so setListener can be chained. If this is called from the main thread, a
	 * listener set in the same call chain is in place before the posted result is handled.
	 */
	public DbFileManager copyAssetAsync(final String assetSrc, final String destPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				copyAssetToFile(context, assetSrc, destPath);
				if (copySucceeded)
					handler.obtainMessage(1).sendToTarget();
				else
					handler.obtainMessage(0, errorMessage).sendToTarget();
			}
		}).start();
		return this;
	}

	public void setListener(CopyListener listener) {
		this.listener = listener;
	}

	public interface CopyListener {
		void onCopySucceeded();

		void onCopyFailed(String errorMessage);
	}
}
