/*
 * Describes one row of the tips table. Constants supply its content URI, the directory MIME type
 * that the provider's getType returns, and the column names used in the schema and projection map.
 * populateData copies the cursor's current row into String fields.
 */
package com.elnotor.dovealarm.data;

import android.database.Cursor;
import android.net.Uri;

public class HairCareTipaData 
{
	public static final Uri CONTENT_URI = Uri.parse("content://" + DoveAlarmContentProvider.AUTHORITY + "/" + DoveAlarmContentProvider.TIPS_TABLE_NAME);	
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ib.haircaretipsdata";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ib.haircaretipsdata";
	
    public static final String _ID = "_id";
    public static final String TIP_ID = "tip_id",
    							TIP_DESC = "tip_desc",
    							TIP_TITLE = "tip_title",
    							MIN_WEATHER = "min_weather",
    							MAX_WEATHER = "max_weather";
    
    public String _id,
    				tip_id,
    				tip_desc,
    				tip_title,
    				min_weather,
    				max_weather;
    
    
    /**
     * min_weather and max_weather are INTEGER columns, so getString returns their text form, or
     * null when unset. The cursor must be on a row and include all six columns.
     */
    public void populateData(Cursor cursor)
	{
		_id=cursor.getString(cursor.getColumnIndex(_ID));
		tip_id=cursor.getString(cursor.getColumnIndex(TIP_ID));
		tip_title=cursor.getString(cursor.getColumnIndex(TIP_TITLE));
		tip_desc=cursor.getString(cursor.getColumnIndex(TIP_DESC));
		min_weather=cursor.getString(cursor.getColumnIndex(MIN_WEATHER));
		max_weather=cursor.getString(cursor.getColumnIndex(MAX_WEATHER));		
	}
}
