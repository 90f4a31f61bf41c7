/*
 * Stores the launcher's app entries in two SQLite tables, "appinfo" for every known app and
 * "homeApp" for the home-screen subset, and turns rows back into AppInfo objects collected in
 * AppListCache subclasses. Every public method except saveApp and existsInTable holds one shared
 * lock while it opens the database from the helper, works on it and closes it again, so calls from
 * different threads run one at a time. Icons are kept either as PNG blobs (iconType 1) or
 * re-resolved from the PackageManager when rows are loaded. saveAll also records the size of the
 * list it was given in shared preferences.
 */
package app.db;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.wellelor.launcher2.R;
import com.wellelor.launcher2.model.AppInfo;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;
import java.util.List;

import launcher.applist.AppListCache;
import launcher.applist.BasicAppListCache;
import launcher.applist.HuaweiFilteredAppListCache;
import launcher.applist.IntentRemovingAppListCache;
import launcher.applist.RemovingAppListCache;
import launcher.applist.SimpleAppListCache;
import launcher.applist.PackageRemovingAppListCache;

public class AppInfoDatabase {
	private Context context;
	/**
	 * Source of database handles; each method takes a fresh handle from it and closes that handle
	 * before returning.
	 */
	private AppDatabaseHelper helper;
	/**
	 * Holds only the "app_counts" integer that saveAll writes.
	 */
	private SharedPreferences prefs;
	/**
	 * Serializes the methods that take it, since each one opens and closes its own handle.
	 */
	private final Object lock = new Object();

	public AppInfoDatabase(Context context) {
		super();
		this.context = context;
		helper = new AppDatabaseHelper(context, AppDatabaseHelper.DATABASE_NAME);
		prefs = context.getSharedPreferences("app_counts_sp", Context.MODE_PRIVATE);
	}

	/**
	 * 采样压缩 计算采样率
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Example: a 300x150 image with a 75x75 request has width > height, so height/reqHeight =
		// 2 and every second pixel is kept; the shorter side decides the factor. Both sides at or
		// below 75 keep the factor at 1.
		int height = options.outHeight;
		int width = options.outWidth;

		int inSampleSize = 1;
		// raw height and width of image
		// Calculate ratios of height and width to requested height and width

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				// A very thin image can round to 0 here (30/75 = 0.4); the decoder treats any
				// factor below 1 as 1.
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;

	}

	/**
	 * bitmap 转 byte[]
	 */
	private byte[] drawableToBytes(Drawable drawable) {
		try {
			// Only bitmap drawables can be stored; any other drawable throws ClassCastException,
			// which is caught below, so the method returns null and a null icon value is stored.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			return outStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * bytes转drawable
	 */
	private Drawable bytesToDrawable(byte[] bytes) {
		try {
			int reqWidth = 75;
			int reqHeight = 75;
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass reads only the image size so the sampling factor can be chosen before any
			// pixels are decoded.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);

			options.inJustDecodeBounds = false;
			// Second pass decodes the pixels, reduced by the factor worked out from the first
			// pass.
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			return new BitmapDrawable(bitmap);
		} catch (Exception e) {
			// Null or undecodable bytes end here, so callers get null and keep whatever icon the
			// AppInfo already held.
			return null;
		}
	}


	public void close(){
		if (this.helper != null){
			this.helper.close();
		}
	}

	/**
	 * 获取下一条数据的索引
	 */
	public int nextId() {
		synchronized (lock) {
			// Returns the highest id plus one, so an empty table gives 1.
			SQLiteDatabase db = helper.getReadableDatabase();
			// Sorting by id descending puts the current highest id on the first row.
			Cursor cursor = db.query("appinfo", null, null, null, null, null,
					" id desc");
			int nextId = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("id")) : 0;
			cursor.close();
			db.close();
			return nextId + 1;
		}
	}

	/**
	 * Loads the icon of an app from its activity or its icon resource.
	 */
	public Drawable loadIcon(AppInfo info) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ComponentName component = info.intent.getComponent();
			// Without a component the icon is looked up by its resource name inside the app's own
			// package.
			if (component == null && info.iconResource != null) {
				Resources resources = packageManager.getResourcesForApplication(info.packageName);
				int id = resources.getIdentifier(info.iconResource, null, null);
				return resources.getDrawable(id);
			}
			return packageManager.getActivityIcon(component);
		} catch (Exception e) {
			e.printStackTrace();
			// fallback icon resource
			return context.getResources().getDrawable(R.drawable.ic_default_app);
		}
	}

	public AppListCache loadAppInfos(int type) {
		synchronized (lock) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = null;
			AppListCache cache = null;
			// The type picks both the query and the cache class; any value outside 0 to 5 returns
			// null.
			switch (type) {
			case 0:
				// Type 0 lists every app whose package does not start with the launcher's prefix,
				// regardless of display flag.
				cursor = db.query("appinfo", null, "package"
						+ " NOT LIKE ?", new String[] { "com.wellelor%" }, null,
						null, " id desc");
				cache = new RemovingAppListCache();
				break;
			case 1:
				// Type 1 is type 0 minus rows whose display column is 1.
				cursor = db.query("appinfo",
						null,
						"package" + " NOT LIKE ? AND " + "display" + " != ?",
						new String[] { "com.wellelor%", "1" }, null, null,
						" id desc");
				cache = new HuaweiFilteredAppListCache();
				break;
			case 2:
				// Type 2 keeps only packages with the prefix while leaving out the launcher's own
				// package and hidden rows.
				cursor = db.query("appinfo", null,
						"package" + " LIKE ?  AND " + "package" + " NOT LIKE ? AND " + "display" + " != ?",
						new String[] { "com.wellelor%",  context.getPackageName(), "1" }, null,
						null, " id desc");
				cache = new PackageRemovingAppListCache();
				break;
			case 5:
				// newest installed apps first
				cursor = db.query("appinfo", null,
						"package" + " NOT LIKE ? AND " + "display" + " != ?",
						new String[] { context.getPackageName(), "1" }, null,
						null, "first_install_time" + " desc");
				cache = new SimpleAppListCache();
				break;
			case 4:
				// most opened apps first
				cursor = db.query("appinfo", null,
						"open_times" + " != ? AND " + "display" + " != ?",
						new String[] { "0", "1" }, null, null, "open_times" + " desc");
				cache = new BasicAppListCache();
				break;
			case 3:
				// Type 3 reads the home-screen table in the order entries were added.
				cursor = db.query("homeApp", null, null, null, null, null,
						" id asc");
				cache = new IntentRemovingAppListCache();
				break;
			default:
				break;
			}
			if (cache != null && cursor != null) {
				cache.clear();
				int titleIndex = cursor.getColumnIndex("title");
				int intentIndex = cursor.getColumnIndex("intent");
				int packageIndex = cursor.getColumnIndex("package");
				int firstInstallIndex = cursor.getColumnIndex("first_install_time");
				int isHomeIndex = cursor.getColumnIndex("is_home");
				int openTimesIndex = cursor.getColumnIndex("open_times");
				int displayIndex = cursor.getColumnIndex("display");
				int iconIndex = cursor.getColumnIndex("icon");
				int iconResIndex = cursor.getColumnIndex("iconResource");
				int iconTypeIndex = cursor.getColumnIndex("iconType");
				
				// An empty result leaves the cursor after the last row, so the loop body never
				// runs and an empty cache is returned.
				cursor.moveToFirst();
				int i = 0;
				while (!cursor.isAfterLast()) {
					// these lists hold at most 9 entries
					if ((type == 5 || type == 4)
							&& i >= 9)
						break;
					AppInfo info = new AppInfo();
					info.title = cursor.getString(titleIndex);
					info.packageName = cursor.getString(packageIndex);
					info.iconResource = cursor.getString(iconResIndex);
					info.iconType = cursor.getInt(iconTypeIndex);
					// Install time, home flag, open count and display flag are filled only for the
					// appinfo queries; home-screen rows are marked as home apps.
					if(type != 3){
						// These numeric columns are read as strings and parsed.
						info.firstInstallTime = Long.parseLong(cursor.getString(firstInstallIndex));
						info.isHomeApp = Integer.parseInt(cursor.getString(isHomeIndex));
						info.openTimes = Integer.parseInt(cursor.getString(openTimesIndex));
						info.display = Integer.parseInt(cursor.getString(displayIndex));
					}else{
						info.isHomeApp = 1;
					}
					try {
						String intentDescription = cursor.getString(intentIndex);
						info.intent = Intent.parseUri(intentDescription, 0);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					Drawable icon = null;
					// Icon type 1 means the icon was saved as a blob; every other type is reloaded
					// from the installed package.
					if (info.iconType == 1) {
						icon = bytesToDrawable(cursor.getBlob(iconIndex));
					} else {
						icon = loadIcon(info);
					}
					if (icon != null) {
						info.icon = icon;
					}
					// Only the two capped lists count entries toward the limit of nine.
					if (type == 5 || type == 4)
						i++;
					cache.add(info);
					cursor.moveToNext();
				}
				db.close();
				cursor.close();

			} else {
				return null;
			}

			return cache;
		}
	}

	/**
	 * get open times from database
	 */
	public int getOpenTimes(String uri){
		synchronized (lock) {
			SQLiteDatabase db = helper.getReadableDatabase();
			// Stays -1 when no row has this intent URI.
			int count = -1;
			Cursor cursor = db.query("appinfo", null,
					"intent" + " = ?",
					new String[] { uri }, null, null,
					" id desc");
			int openTimesIndex = cursor.getColumnIndex("open_times");
			cursor.moveToFirst();
			
			// With several matching rows the value of the last row read, the one with the lowest
			// id, is returned.
			while (!cursor.isAfterLast()) {
				count = Integer.parseInt(cursor.getString(openTimesIndex));
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			return count;
		}
		
	}
	/**
	 * 插入appinfo数据
	 */
	public void saveAppInfo(AppInfo info) {
		synchronized (lock) {
			if (info == null)
				return;
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues initialValues = new ContentValues();
				initialValues.put("title", info.title);
				initialValues.put("intent", info.intent.toUri(0));
				initialValues.put("package", info.packageName);
				initialValues.put("first_install_time", info.firstInstallTime);
				initialValues.put("is_home", info.isHomeApp);
				initialValues.put("open_times", info.openTimes);
				initialValues.put("display", info.display);// 显示
				initialValues.put("iconResource", info.iconResource);
				initialValues.put("iconType", info.iconType);
				// The blob is written only for stored icons; for other icon types an update leaves
				// the existing icon column unchanged.
				if (info.iconType == 1) {
					initialValues.put("icon", drawableToBytes(info.icon));
				}
				// Rows are matched by package and title, not by intent, so two entries with the
				// same package and title share one row.
				Cursor cursor = db.query("appinfo", null,
						"package" + " = ? AND " + "title" + " = ?",
						new String[] { info.packageName, info.title }, null, null,
						" id desc");
				// 如果存在数据，则更新
				boolean needUpdate = cursor.getCount() > 0;
				cursor.close();
				// Update if a row exists, otherwise insert, all inside one transaction.
				if (needUpdate) {
					db.update("appinfo", initialValues,
							"package" + " = ? AND " + "title" + " = ?",
							new String[] { info.packageName, info.title });
				} else {
					db.insert("appinfo", null, initialValues);
				}
				// Any exception above skips this call, so endTransaction rolls back every change
				// made by this save.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}

		}
	}

	/**
	 * 插入首页程序
	 */
	public void saveHomeApp(AppInfo info) {
		synchronized (lock) {
			if (info == null)
				return;
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				// Only title, intent and package are kept for home-screen rows; loadAppInfos
				// supplies the home flag for them.
				ContentValues initialValues = new ContentValues();
				initialValues.put("title", info.title);
				initialValues.put("intent", info.intent.toUri(0));
				initialValues.put("package", info.packageName);

				Cursor cursor = db.query("homeApp", null,
						"package" + " = ? AND " + "title" + " = ?",
						new String[] { info.packageName, info.title }, null, null,
						" id desc");
				Log.i("DB","Query count: " + cursor.getCount());
				// 如果存在数据，则更新
				boolean needUpdate = cursor.getCount() > 0;
				cursor.close();
				if (needUpdate) {
					db.update("homeApp", initialValues,
							"package" + " = ? AND " + "title" + " = ?",
							new String[] { info.packageName, info.title });
				} else {
					db.insert("homeApp", null, initialValues);
				}
				db.setTransactionSuccessful();
				Log.i("devuser","插入主页成功");
			} catch (Exception e) {
				Log.i("devuser","插入失败");
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}

		}
	}
	
	/**
	 * Runs on the caller's open handle and inside the caller's transaction without taking the
	 * lock; saveAll calls it while already holding it.
	 */
	public boolean existsInTable(String table, SQLiteDatabase db, AppInfo info){
		// A null entry counts as existing so saveAll skips it instead of failing on it.
		if (info == null)
			return true;
		// Matches by the intent's URI string, unlike saveAppInfo, which matches by package and
		// title.
		Cursor cursor = db.query(table, null,
				"intent" + " = ?",
				new String[] { info.intent.toUri(0) }, null, null,
				" id desc");
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}
	
	public void saveAll(AppListCache cache) {
		synchronized (lock) {
			if (cache == null)
				return;
			List<AppInfo> infos = cache.getAll();
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				for (AppInfo info : infos) {
					// Entries already stored are skipped, not updated, so their open counts and
					// flags stay as they were.
					if (existsInTable("appinfo", db, info))
						continue;
					ContentValues initialValues = new ContentValues();
					initialValues.put("title", info.title);
					initialValues.put("intent", info.intent.toUri(0));
					initialValues.put("package", info.packageName);
					initialValues.put("first_install_time", info.firstInstallTime);
					initialValues.put("is_home", info.isHomeApp);
					initialValues.put("open_times", info.openTimes);
					initialValues.put("display", info.display);// 显示
					initialValues.put("iconResource", info.iconResource);
					initialValues.put("iconType", info.iconType);
					if (info.iconType == 1) {
						initialValues.put("icon", drawableToBytes(info.icon));
					}
					db.insert("appinfo", null, initialValues);
				}
				SharedPreferences.Editor editor = prefs.edit();
				// Stores the size of the whole list, skipped entries included, not the number of
				// rows inserted.
				editor.putInt("app_counts", infos.size());
				editor.commit();
				// If any insert throws, none of the inserts are kept and the count above is not
				// written.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	public void deletePackage(String packageName) {
		synchronized (lock) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				// Both tables are cleared of the package in one transaction, so neither keeps its
				// rows if the other delete fails.
				db.delete("appinfo", "package" + " = ?",
						new String[] {packageName });
				db.delete("homeApp", "package" + " = ?",
						new String[] {packageName });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}
	
	
	public void deleteHomeApp(AppInfo info) {
		synchronized (lock) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.delete("homeApp", "intent" + " = ?",
						new String[] { info.intent.toUri(0) });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}
	/**
	 * Clear all open times 
	 */
	public void resetOpenTimes() {
		synchronized (lock) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("open_times", 0);
				// Only rows with a positive count are rewritten; rows already at zero are
				// untouched.
				db.update("appinfo", values,
						"open_times" + " > ?", new String[] {"0" });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}
	
	public void deleteApp(AppInfo info) {
		synchronized (lock) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				// Both deletes use the same URI string so the app disappears from both tables
				// together.
				String intent = info.intent.toUri(0);
				db.delete("appinfo", "intent" + " = ?",
						new String[] { intent });
				db.delete("homeApp", "intent" + " = ?",
						new String[] { intent });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	public boolean containsIntent(String title, Intent intent) {
		synchronized (lock) {
			boolean ret = false;
			SQLiteDatabase db = helper.getReadableDatabase();
			// The title is trimmed before matching, so surrounding spaces in the argument do not
			// matter.
			Cursor cursor = db.query("appinfo", null,
					"title" + " = ?", new String[] { title.trim() }, null, null,
					" id desc");
			int intentIndex = cursor.getColumnIndex("intent");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				try {
					String intentDescription = cursor.getString(intentIndex);
					Intent otherIntent = Intent.parseUri(intentDescription, 0);
					ComponentName comp = otherIntent.getComponent();
					// A row matches when it launches the same component or has an identical intent
					// URI; a row whose intent cannot be parsed is skipped.
					if ((comp != null && comp.equals(intent.getComponent()))
							|| intentDescription.equals(intent.toUri(0))) {
						ret = true;
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				cursor.moveToNext();
			}
			cursor.close();
			return ret;
		}
	}
	
	public void saveApp(AppInfo info){
		// Runs as two separate locked transactions, so the appinfo row can be saved even if the
		// home-screen save fails.
		saveAppInfo(info);
		if (info.isHomeApp == 1) {
			saveHomeApp(info);
		}
	}
	
	public void updateColumn(AppInfo info, String column, int value) {
		synchronized (lock) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				// The column name goes straight into the update, so it must name an existing
				// appinfo column.
				values.put(column, value);
				// Every appinfo row with this intent URI gets the new value.
				db.update("appinfo", values, "intent"
						+ " = ?", new String[] { info.intent.toUri(0) });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}
}
