/*
 * Imports the bundled JSON asset into the database on a background thread: locales, then packs,
 * then levels. It then reports one of three states through sendResultMessage. A stored data
 * version of 4 skips the import. Any exception wipes all data and reports an error without
 * recording the version, so the next run tries the import again.
 */
package com.lanrevio.mathacademy.thread;

import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.database.DBHelper;
import com.lanrevio.mathacademy.database.model.LevelDB;
import com.lanrevio.mathacademy.database.model.LocaleDB;
import com.lanrevio.mathacademy.database.model.PackDB;
import com.lanrevio.mathacademy.debug.DebugUtils;
import com.lanrevio.mathacademy.manager.AppManager;
import com.lanrevio.mathacademy.manager.SettingsManager;
import com.lanrevio.mathacademy.model.DataJson;
import com.lanrevio.mathacademy.utils.AppLog;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Data Thread which will insert data in the Player's DB
 */
public class DataThread extends SafeMemoryThread {

	/**
	 * Bundle key holding one of the STATE_RESULT_DATA_* values set by sendResultMessage.
	 */
	public static final String KEY_RESULT_DATA = "result_data";

	public static final int STATE_RESULT_DATA_ERROR = 1;
	public static final int STATE_RESULT_DATA_OK = 2;
	public static final int STATE_RESULT_DATA_ALREADY_UP_TO_DATE = 3;

	public static final String DATA_ASSETS_PATH = "data/data.json";

	public DataThread(Handler handler) {
		super(handler);
	}

	@Override
	public void run() {
		super.run();

		AppLog.d("[START DATA THREAD]");

		// Check if the data are already up to date (current data version is 4)
		if (AppManager.getVersionDataInDB() == 4) {
			// The same literal 4 is written only after a full successful import, so a completed
			// import is never repeated.
			sendResultMessage(STATE_RESULT_DATA_ALREADY_UP_TO_DATE);
		} else {

			try {
				AssetManager assetManager = AppController.getInstance().getAssets();
				InputStream stream = assetManager.open(DATA_ASSETS_PATH);
				InputStreamReader reader = new InputStreamReader(stream);

				Gson gson = new Gson();
				DataJson json;
				try {
					// The finally closes the reader even when parsing fails; the exception then
					// reaches the outer catch.
					json = gson.fromJson(reader, DataJson.class);
				} finally {
					reader.close();
				}

				// Insert Locales in database
				LocaleDB.insertList(json.getLocales());
				// Receives the locale list just inserted, so it must run before clearLocales.
				SettingsManager.setDefaultLocalizationSelected(json.getLocales());
				json.clearLocales();

				// Insert Packs in database
				PackDB.insertList(json.getPacks());
				json.clearPacks();

				// Insert Levels in database
				LevelDB.insertList(json.getLevels());
				json.clearLevels();

				DebugUtils.exportDatabase("madb.db");

			} catch (Exception e) {
				e.printStackTrace();

				// A failure partway through the inserts would otherwise leave some tables filled;
				// removing everything lets the next run start from an empty database.
				DBHelper dbHelper = new DBHelper(AppController.getInstance());
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				dbHelper.deleteAllData(db);
				db.close();

				sendResultMessage(STATE_RESULT_DATA_ERROR);

				return;
			}

			// Reached only when every insert succeeded, since the catch returns early.
			AppManager.setVersionDataInDB(4);

			sendResultMessage(STATE_RESULT_DATA_OK);
		}
	}

	private void sendResultMessage(int resultState) {
		AppLog.d("[END DATA THREAD]");

		Bundle data = new Bundle();
		// Lets the handler tell this thread's results apart from HTTP_REQUEST messages by reading
		// KEY_THREAD_ID.
		data.putInt(ThreadId.KEY_THREAD_ID, ThreadId.DATA);
		data.putInt(KEY_RESULT_DATA, resultState);

		sendMessage(data);
	}
}
