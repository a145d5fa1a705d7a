/*
 * Holds the content URI, MIME types and column names of the product category table exposed by the
 * provider. It also holds one instance's String fields, which populateData fills from a cursor
 * row.
 */
package com.elnotor.dovealarm.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public class ProductCategoriesData {

    // Content URI
    public static final Uri CONTENT_URI = Uri.parse("content://com.elnotor.dovealarm.data.DoveAlarmContentProvider/productcategoriesdata");

    /**
     * Built on the framework's dir and item cursor prefixes, for a set of categories and for a
     * single category.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ib.productcategoriesdata";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ib.productcategoriesdata";

    // Columns
    public static final String _ID = "_id";
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_TITLE = "category_title";
    public static final String CATEGORY_IMG = "category_img";
    public static final String CATEGORY_DESC = "category_desc";

    public String _id;
    public String category_id;
    public String category_title;
    public String category_img;
    public String category_desc;

    public ProductCategoriesData() {

    }

    /**
     * Reads the current row by column name, so the cursor must already be positioned and must
     * include all five columns. Fields that are not reassigned here keep no stale values, because
     * each call sets all of them.
     */
    public void populateData(Cursor c) {
        this._id = c.getString(c.getColumnIndex(_ID));
        this.category_id = c.getString(c.getColumnIndex(CATEGORY_ID));
        this.category_title = c.getString(c.getColumnIndex(CATEGORY_TITLE));
        this.category_img = c.getString(c.getColumnIndex(CATEGORY_IMG));
        this.category_desc = c.getString(c.getColumnIndex(CATEGORY_DESC));
    }

}
