/*
 * Describes one row of the intro table. Constants give its content URI, the directory MIME type
 * returned by the provider's getType, and the column names from which the provider builds its
 * schema and projection map. populateData copies the current cursor row into public String fields.
 */
package com.elnotor.dovealarm.data;

import android.database.Cursor;
import android.net.Uri;

public class HairExpertIntro 
{
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + DoveAlarmContentProvider.AUTHORITY + "/" + DoveAlarmContentProvider.INTRO_TABLE_NAME);	
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ib.hairexpertintro";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ib.hairexpertintro";
	
    public static final String _ID = "_id";
    public static final String INTRO_ID = "intro_id",
    							INTRO_TITLE = "intro_title",
    							INTRO_DESC = "intro_desc",
    							INTRO_EMAIL = "intro_email",
    							INTRO_SMS = "intro_sms",
    							INTRO_EMAILTEXT = "intro_emailtext",
    							INTRO_SMSTEXT = "intro_smstext";
    
    public String _id,
    intro_id,
    intro_title,
    intro_desc,
    intro_email,
    intro_sms,
    intro_emailtext,
    intro_smstext;
    
    /**
     * Expects a cursor positioned on a row that includes all eight columns. intro_id is the only
     * nullable data column, so for a row read in full it alone may come back null.
     */
    public void populateData(Cursor cursor)
	{
		_id=cursor.getString(cursor.getColumnIndex(_ID));
		intro_id=cursor.getString(cursor.getColumnIndex(INTRO_ID));
		intro_title=cursor.getString(cursor.getColumnIndex(INTRO_TITLE));
		intro_desc=cursor.getString(cursor.getColumnIndex(INTRO_DESC));
		intro_email=cursor.getString(cursor.getColumnIndex(INTRO_EMAIL));
		intro_sms=cursor.getString(cursor.getColumnIndex(INTRO_SMS));
		intro_emailtext=cursor.getString(cursor.getColumnIndex(INTRO_EMAILTEXT));
		intro_smstext=cursor.getString(cursor.getColumnIndex(INTRO_SMSTEXT));
		
	}
}
