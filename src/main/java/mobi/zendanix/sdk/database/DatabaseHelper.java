/*
 * Stores the recommended-app list in one SQLite table, recommend_app, through one lazily created
 * SQLiteOpenHelper. The list-taking insertRecommendApp opens a writable database and, in one
 * transaction, deletes the rows of the given app_type and inserts each RApp with that app_type and
 * a version number. getRecommendAppData reads the rows of one app_type back into RApp objects.
 * getRecommendAppVarsion returns the highest stored version across all rows. The public methods
 * that take a SQLiteDatabase leave opening it, and any transaction around the call, to the caller.
 */
package mobi.zendanix.sdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import mobi.zendanix.sdk.common.Logs;
import mobi.zendanix.sdk.model.RApp;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "DatabaseHelper";

	private static final String DATABASE_NAME = "mobi_zendanix_sdk_ra";

	private static final int DATABASE_VERSION = 1;

	private static DatabaseHelper mInstance = null;

	/**
	 * The helper is built from the context given on the first call; later calls ignore their
	 * argument.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DatabaseHelper(context);
		}
		return mInstance;
	}

	/**
	 * The constructor chain ends with DATABASE_NAME, DATABASE_VERSION and a null cursor factory,
	 * which selects the default one.
	 */
	private DatabaseHelper(Context context) {
		this(context, DATABASE_NAME);
	}

	private DatabaseHelper(Context context, String name) {
		this(context, name, DATABASE_VERSION);

	}

	private DatabaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * This runs only when the database file is first created, so the table exists before any query
	 * reaches it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createRecommendAppTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 创建推荐App表
	 * 
	 * @param db
	 *            DataBase
	 */
	public void createRecommendAppTable(SQLiteDatabase db) {
		// SQLite assigns _id on insert, and every column except name may hold NULL. app_type
		// separates the lists so each can be replaced on its own.
		String sql = "CREATE TABLE recommend_app ("
				+ "_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "name TEXT NOT NULL, " + "icon TEXT, " + "image_url TEXT, "
				+ "file_url TEXT, " + "rating INTEGER, " + "type TEXT, " + "desc TEXT, "
				+ "state INTEGER," + "app_type INTEGER,"+ "version INTEGER "+")";

		// A failure is only printed. Later queries against a missing table then fail inside their
		// own catch blocks.
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入推荐App.
	 * 
	 * @param db
	 *            DataBase.
	 * @param ra
	 *            RecommendApp.
	 * @return 是否插入成功.
	 */
	public boolean insertRecommendApp(SQLiteDatabase db, RApp ra,int type,long version) {
		boolean flag = false;
		// The INTEGER columns convert the bound numeric text back to numbers through SQLite type
		// affinity, so max(version) compares numbers rather than strings.
		String sql = "INSERT INTO recommend_app(name, icon, image_url, file_url, rating, type, desc,state,app_type,version) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// values are bound as text
		Object[] args = new Object[] {
				String.valueOf(ra.getName()),
				String.valueOf(ra.getIcon()),
				String.valueOf(ra.getImageUrl()),
				String.valueOf(ra.getFileUrl()),
				String.valueOf(ra.getRating()),
				String.valueOf(ra.getType()),
				String.valueOf(ra.getDesc()),
				String.valueOf(ra.getState()),
				String.valueOf(type),
				String.valueOf(version) };
		Logs.e("kke", "sql = " + sql);
		try {
			// The method returns true only when execSQL throws no SQLException.
			db.execSQL(sql, args);
			flag = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 清除推荐App.
	 * 
	 * @param db
	 *            DataBase.
	 * @return 是否成功.
	 */
	public boolean clearRecommendApp(SQLiteDatabase db) {
		boolean flag = false;
		// This deletes the rows of every app_type.
		String sql = "DELETE FROM recommend_app";
		try {
			db.execSQL(sql);
			flag = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	public boolean clearRecommendApp(SQLiteDatabase db,int appType) {
		boolean flag = false;
		// appType is an int, so the concatenation can only add a number literal to the statement.
		String sql = "DELETE FROM recommend_app where app_type="+appType;
		try {
			db.execSQL(sql);
			flag = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 插入推荐App
	 * 
	 * @param list
	 *            List<RApp>
	 * @return 是否插入成功
	 */
	public boolean insertRecommendApp(List<RApp> list,int type,long version) {
		boolean flag = false;
		// This call sits outside the try, so if opening fails the exception reaches the caller
		// before any transaction begins.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			// If the delete fails, nothing is inserted and endTransaction rolls back, leaving the
			// old rows in place.
			if (clearRecommendApp(db,type)) {
				int count = 0;
				// A failed insert does not stop the loop; it only leaves count short.
				for (int i = 0; i < list.size(); i++) {
					if (insertRecommendApp(db, list.get(i),type,version)) {
						count++;
					}
				}

				// commit only when every App was inserted
				if (count == list.size()) {
					flag = true;
					// Without this call endTransaction rolls back both the delete and the inserts.
					// With 3 apps and one failed insert, count is 2 and the old rows of that type
					// stay. An empty list gives 0 == 0, so the commit keeps only the delete and
					// the method returns true.
					db.setTransactionSuccessful();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This runs on every path and either commits or rolls back, depending on
			// setTransactionSuccessful.
			db.endTransaction();
		}
		return flag;
	}

	public long getRecommendAppVarsion() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor;
		// -1 is returned only when the query or the cursor access throws.
		long version = -1;
		try {
			// The maximum spans all app_type values. On an empty table it still yields one row,
			// holding NULL.
			cursor = db.rawQuery("select max(version) as version from recommend_app  ", null);
			if (cursor != null) {
				int varsionIndex = cursor.getColumnIndex("version");
				if (cursor.moveToFirst()) {
					version = cursor.getLong(varsionIndex);
				}
				cursor.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * 获得已经推荐的APP列表
	 * 
	 * @return ArrayList<RApp>
	 */
	public ArrayList<RApp> getRecommendAppData(int appType) {

		Logs.e("kke", "getRecommendAppData");
		// The method returns an empty list when no row matches or the query throws. Rows come in
		// the order SQLite returns them, because no ORDER BY is given.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		ArrayList<RApp> raList = new ArrayList<RApp>();

		try {
			cursor = db.query("recommend_app", null, " app_type=? ",
					new String[] { Integer.toString(appType) }, null, null, null);
			if (cursor != null) {

				// Every looked-up column is in the schema, so no index is -1.
				int idIndex = cursor.getColumnIndex("_id");
				int nameIndex = cursor.getColumnIndex("name");
				int iconIndex = cursor.getColumnIndex("icon");
				int imageIndex = cursor.getColumnIndex("image_url");
				int fileIndex = cursor.getColumnIndex("file_url");
				int ratingIndex = cursor.getColumnIndex("rating");
				int typeIndex = cursor.getColumnIndex("type");
				int descIndex = cursor.getColumnIndex("desc");
				int stateIndex = cursor.getColumnIndex("state");
				int appTypeIndex = cursor.getColumnIndex("app_type");
				int varsionIndex = cursor.getColumnIndex("version");

				// On an empty cursor moveToFirst leaves it after the last row, so the loop body
				// never runs.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					RApp ra = new RApp();
					ra.setId(cursor.getInt(idIndex));
					ra.setName(cursor.getString(nameIndex));
					ra.setIcon(cursor.getString(iconIndex));
					ra.setImageUrl(cursor.getString(imageIndex));
					ra.setFileUrl(cursor.getString(fileIndex));
					ra.setRating(cursor.getInt(ratingIndex));
					ra.setType(cursor.getInt(typeIndex));
					ra.setDesc(cursor.getString(descIndex));
					ra.setState(cursor.getInt(stateIndex));
					ra.setAppType(cursor.getInt(appTypeIndex));
					ra.setVersion(cursor.getLong(varsionIndex));

					raList.add(ra);
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return raList;
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// Any database this helper opened is closed when the object is finalized. A close
			// error is swallowed so that super.finalize still runs.
			close();
		} catch (Exception e) {
			// close error
		}
		super.finalize();
	}

}
