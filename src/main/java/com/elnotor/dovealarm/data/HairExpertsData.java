/*
 * Describes one table served by the app's content provider: its content URI, its list and
 * single-row MIME types, its column names, and a holder with one public String field per column. A
 * caller queries CONTENT_URI, moves the cursor to a row, then calls populateData to copy that row
 * into the fields.
 */
package com.elnotor.dovealarm.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public class HairExpertsData {

    // Content URI
    public static final Uri CONTENT_URI = Uri.parse("content://com.elnotor.dovealarm.data.DoveAlarmContentProvider/hairexpertsdata");

    /**
     * The prefixes are the framework's vnd.android.cursor.dir and vnd.android.cursor.item, so
     * these two values are the MIME types for a set of rows and for a single row.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ib.hairexpertsdata";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ib.hairexpertsdata";

    // Columns
    public static final String _ID = "_id";
    public static final String EXPERT_ID = "expert_id";
    public static final String EXPERT_TITLE = "expert_title";
    public static final String EXPERT_DESC = "expert_desc";
    public static final String EXPERT_EMAIL = "expert_email";
    public static final String EXPERT_SMS = "expert_sms";
    public static final String EXPERT_IMG = "expert_img";
    public static final String EXPERT_QUAL = "expert_qual";
    public static final String EXPERT_VIDEOTHUMB = "expert_videothumb";
    public static final String EXPERT_VIDEOURL = "expert_videourl";
    public static final String EXPERT_TIPSURL = "expert_tipsurl";
    /**
     * The constant name says TIPSTHUMB, but the column string is expert_tipthumbsurl, which is the
     * same spelling as the field filled from it.
     */
    public static final String EXPERT_TIPSTHUMBURL = "expert_tipthumbsurl";
    public static final String EXPERT_TIPSTITLE = "expert_tipstitle";
    public static final String EXPERT_TIPSDATE = "expert_tipsdate";

    /**
     * Every field stays null until populateData runs.
     */
    public String _id;
    public String expert_id;
    public String expert_title;
    public String expert_desc;
    public String expert_email;
    public String expert_sms;
    public String expert_img;
    public String expert_qual;
    public String expert_videothumb;
    public String expert_videourl;
    public String expert_tipsurl;
    public String expert_tipthumbsurl;
    public String expert_tipstitle;
    public String expert_tipsdate;

    public HairExpertsData() {

    }

    /**
     * Looks up each column's index by name, so the order of columns in the projection does not
     * matter. Every column listed above must be present, and the cursor must already sit on a row.
     * Each call overwrites all fields, so one instance can be reused row by row.
     */
    public void populateData(Cursor c) {
        this._id = c.getString(c.getColumnIndex(_ID));
        this.expert_id = c.getString(c.getColumnIndex(EXPERT_ID));
        this.expert_title = c.getString(c.getColumnIndex(EXPERT_TITLE));
        this.expert_desc = c.getString(c.getColumnIndex(EXPERT_DESC));
        this.expert_email = c.getString(c.getColumnIndex(EXPERT_EMAIL));
        this.expert_sms = c.getString(c.getColumnIndex(EXPERT_SMS));
        this.expert_img = c.getString(c.getColumnIndex(EXPERT_IMG));
        this.expert_qual = c.getString(c.getColumnIndex(EXPERT_QUAL));
        this.expert_videothumb = c.getString(c.getColumnIndex(EXPERT_VIDEOTHUMB));
        this.expert_videourl = c.getString(c.getColumnIndex(EXPERT_VIDEOURL));
        this.expert_tipsurl = c.getString(c.getColumnIndex(EXPERT_TIPSURL));
        this.expert_tipthumbsurl = c.getString(c.getColumnIndex(EXPERT_TIPSTHUMBURL));
        this.expert_tipstitle = c.getString(c.getColumnIndex(EXPERT_TIPSTITLE));
        this.expert_tipsdate = c.getString(c.getColumnIndex(EXPERT_TIPSDATE));
    }

}
