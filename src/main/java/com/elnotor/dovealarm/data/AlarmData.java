/*
 * Holds one alarm row read from the provider's alarm table. Its static constants give the table's
 * content URI, MIME types and column names, which DoveAlarmContentProvider uses for routing, for
 * its projection map and for its CREATE TABLE statement. populateData copies the cursor's current
 * row into the public String fields.
 */
package com.elnotor.dovealarm.data;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class AlarmData
{
	public static final Uri CONTENT_URI = Uri.parse("content://" + DoveAlarmContentProvider.AUTHORITY + "/" + DoveAlarmContentProvider.ALARMS_TABLE_NAME);
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ib.alarmdata";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ib.alarmdata";
	
	public static final String _ID = "_id";
	public static final String ALARM_ID = "alarm_id",
								ALARM_DAYS = "alarm_days",
								ALARM_TIME = "alarm_time",
								ALARM_TIME_AMPM = "alarm_time_ampm",
								ALARM_UNLOCK = "alarm_unlock",
								ALARM_TONE = "alarm_tone",
								ALARM_TIMESTAMP = "alarm_timestamp",
								ALARM_ON_OFF = "alarm_on_off";
	
	/**
	 * Every field is a String whatever the SQL type, so INTEGER columns such as alarm_tone arrive
	 * as their text form.
	 */
	public String _id;
	public String alarm_id,
					alarm_days,
					alarm_time,
					alarm_time_ampm,
					alarm_unlock,
					alarm_tone,
					alarm_timestamp,
					alarm_on_off;
	
	/**
	 * The cursor must already sit on a row and contain every column named above, because
	 * getColumnIndex returns -1 for a missing column.
	 */
	public void populateData(Cursor cursor)
	{
		_id=cursor.getString(cursor.getColumnIndex(_ID));
		alarm_id=cursor.getString(cursor.getColumnIndex(ALARM_ID));
		alarm_days=cursor.getString(cursor.getColumnIndex(ALARM_DAYS));
		alarm_time=cursor.getString(cursor.getColumnIndex(ALARM_TIME));
		alarm_time_ampm=cursor.getString(cursor.getColumnIndex(ALARM_TIME_AMPM));
		alarm_unlock=cursor.getString(cursor.getColumnIndex(ALARM_UNLOCK));
		alarm_tone=cursor.getString(cursor.getColumnIndex(ALARM_TONE));
		alarm_timestamp=cursor.getString(cursor.getColumnIndex(ALARM_TIMESTAMP));
		alarm_on_off=cursor.getString(cursor.getColumnIndex(ALARM_ON_OFF));
		Log.e("Populate data",_id+":"+alarm_id+":"+alarm_days+":"+alarm_time+":"+alarm_time_ampm+":"+alarm_unlock+":"+alarm_tone+":"+alarm_timestamp);
	}
}
