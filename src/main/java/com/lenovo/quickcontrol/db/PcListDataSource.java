/*
 * Keeps the saved PCs in one SQLite table and hands them out as PcList objects or as a raw cursor.
 * The constructor only builds an open helper; open() puts the writable database in a field that
 * every query and write uses, so open() must run before any other call. New rows come from
 * createPcItem. updatePcItem matches rows by name or address. The edit and delete methods match
 * one row by id through idArg, and editPcName and editPcistItem take their new values from
 * Constants rather than from arguments.
 */
package com.lenovo.quickcontrol.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.quickcontrol.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved PCs, kept in the app's SQLite database. Call open() before and close() after use.
 * Values always go to SQLite as parameters.
 */
public class PcListDataSource {
	private static final String TABLE = "pclist";
	private static final String ID = "_id";
	private static final String PCNAME = "pcname";
	private static final String WINPCNAME = "winpcname";
	private static final String PASSWORD = "password";
	private static final String IPADDRESS = "ipaddress";
	private static final String PORT = "port";
	private static final String MACHINETYPE = "machinetype";
	/**
	 * getAllPcListItems reads columns by index 0 to 6, so this order must match the PcList
	 * constructor's parameters.
	 */
	private static final String[] ALL_COLUMNS = { ID, PCNAME, WINPCNAME,
			PASSWORD, IPADDRESS, PORT, MACHINETYPE };
	private static final String BY_ID = ID + " = ?";

	private final SQLiteOpenHelper dbHelper;
	/**
	 * Null until open(), so a call made before it fails with a NullPointerException.
	 */
	private SQLiteDatabase database;

	public PcListDataSource(Context context) {
		// onCreate runs only when the file pclist.db does not exist yet, on the first
		// getWritableDatabase.
		dbHelper = new SQLiteOpenHelper(context, "pclist.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// With pcname NOT NULL, a row with a null name is refused; insert then returns -1
				// rather than throwing.
				db.execSQL("CREATE TABLE " + TABLE + " (" + ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + PCNAME
						+ " TEXT NOT NULL, " + WINPCNAME + " TEXT, " + PASSWORD
						+ " TEXT, " + IPADDRESS + " TEXT, " + PORT + " TEXT, "
						+ MACHINETYPE + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		// Closes the database the helper opened; open() has to run again before the next call.
		dbHelper.close();
	}

	/** Every saved PC, in the order saved. */
	public List<PcList> getAllPcListItems() {
		List<PcList> items = new ArrayList<PcList>();
		// Sorted by the AUTOINCREMENT id, which rises with each insert, so PCs saved as 5, 6 and 9
		// come back in that order.
		Cursor cursor = database.query(TABLE, ALL_COLUMNS, null, null, null,
				null, ID);
		while (cursor.moveToNext()) {
			items.add(new PcList(cursor.getLong(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3), cursor
							.getString(4), cursor.getString(5), cursor
							.getString(6)));
		}
		// The PcList objects keep the values read, so the list stays usable after the cursor is
		// closed.
		cursor.close();
		return items;
	}

	public void createPcItem(String pcname, String winpcname, String password,
			String ipaddress, String port, String machinetype) {
		// Only an insert sets the machine type; details() leaves it out, so updates keep the
		// stored value.
		ContentValues values = details(pcname, winpcname, password, ipaddress, port);
		values.put(MACHINETYPE, machinetype);
		database.insert(TABLE, null, values);
	}

	/** The saved PC named pcname or at ipaddress takes the new details. */
	public void updatePcItem(String pcname, String newPcname, String winpcname,
			String password, String ipaddress, String port) {
		// Every row whose name equals pcname or whose address equals the new ipaddress gets the
		// same values, so two rows at one address both change.
		database.update(TABLE,
				details(newPcname, winpcname, password, ipaddress, port),
				PCNAME + " = ? OR " + IPADDRESS + " = ?", new String[] {
						pcname, ipaddress });
	}

	/** The row of that PC; columns 1 to 4 are name, password, IP and port. */
	public Cursor getSelectedPcItem(long id, String pcname) {
		// The caller owns the returned cursor and must close it.
		return database.query(TABLE, new String[] { ID, PCNAME, PASSWORD,
				IPADDRESS, PORT }, BY_ID, new String[] { String.valueOf(id) },
				null, null, null);
	}

	/** Renames the PC to Constants.selectedPcName. */
	public void editPcName(PcList item) {
		ContentValues values = new ContentValues();
		values.put(PCNAME, Constants.selectedPcName);
		// No row has that id once the item is deleted, so the update changes nothing and does not
		// throw.
		database.update(TABLE, values, BY_ID, idArg(item));
	}

	/** The PC takes the current Constants password, IP and port. */
	public void editPcistItem(PcList item) {
		ContentValues values = new ContentValues();
		values.put(PASSWORD, Constants.password);
		values.put(IPADDRESS, Constants.ipAddress);
		values.put(PORT, Constants.port);
		database.update(TABLE, values, BY_ID, idArg(item));
	}

	public void deletePcistItem(PcList item) {
		database.delete(TABLE, BY_ID, idArg(item));
	}

	private static String[] idArg(PcList item) {
		// Selection arguments are strings, so id 7 goes in as "7".
		return new String[] { String.valueOf(item.getId()) };
	}

	private static ContentValues details(String pcname, String winpcname,
			String password, String ipaddress, String port) {
		ContentValues values = new ContentValues();
		values.put(PCNAME, pcname);
		values.put(WINPCNAME, winpcname);
		values.put(PASSWORD, password);
		values.put(IPADDRESS, ipaddress);
		values.put(PORT, port);
		return values;
	}
}
