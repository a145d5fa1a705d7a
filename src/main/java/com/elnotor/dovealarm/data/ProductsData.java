/*
 * Holds the content URI, MIME types and column names of the products table behind the provider. It
 * also holds a plain record whose eight String fields mirror those columns. Rows come from a
 * ContentResolver query on CONTENT_URI, and populateData copies the current cursor row into one
 * instance.
 */
package com.elnotor.dovealarm.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public class ProductsData {

    // Content URI
    public static final Uri CONTENT_URI = Uri.parse("content://com.elnotor.dovealarm.data.DoveAlarmContentProvider/productsdata");

    /**
     * The dir prefix marks a set of product rows, and the item prefix marks one product row.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ib.productsdata";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ib.productsdata";

    // Columns
    public static final String _ID = "_id";
    public static final String PRODUCT_ID = "product_id";
    public static final String PRODUCT_TITLE = "product_title";
    public static final String PRODUCT_INTRO = "product_intro";
    public static final String PRODUCT_DESC = "product_desc";
    public static final String PRODUCT_USAGE_IMG = "product_usage_img";
    public static final String PRODUCT_IMAGES = "product_images";
    public static final String PRODUCT_CATEGORY = "product_category";

    /**
     * Until populateData is called, every field is null.
     */
    public String _id;
    public String product_id;
    public String product_title;
    public String product_intro;
    public String product_desc;
    public String product_usage_img;
    public String product_images;
    public String product_category;

    public ProductsData() {

    }

    /**
     * Each column index is found by name on every call, so projection order is free. The cursor
     * must contain all eight columns and already be moved to a row. Every call replaces all eight
     * fields.
     */
    public void populateData(Cursor c) {
        this._id = c.getString(c.getColumnIndex(_ID));
        this.product_id = c.getString(c.getColumnIndex(PRODUCT_ID));
        this.product_title = c.getString(c.getColumnIndex(PRODUCT_TITLE));
        this.product_intro = c.getString(c.getColumnIndex(PRODUCT_INTRO));
        this.product_desc = c.getString(c.getColumnIndex(PRODUCT_DESC));
        this.product_usage_img = c.getString(c.getColumnIndex(PRODUCT_USAGE_IMG));
        this.product_images = c.getString(c.getColumnIndex(PRODUCT_IMAGES));
        this.product_category = c.getString(c.getColumnIndex(PRODUCT_CATEGORY));
    }

}
