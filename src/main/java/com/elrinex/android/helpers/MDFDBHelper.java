/*
 * Keeps the local SQLite store for a shopping app: a per-category product list, a top-products
 * list, a cart, advertisements, and two one-row tables for the overall total and the discount
 * total in OMR and USD. Write methods copy a model object's fields into ContentValues, run one
 * insert, update or delete, and then close the database. Read methods either return an open
 * Cursor, which the caller must close, or compute sums, flags and counts and close their own
 * cursor. Prices and quantities are stored as text and parsed back into numbers when totals are
 * computed, so they must hold numeric strings. Most read methods catch exceptions and return a
 * default such as null, 0, 0.0, false or 1 instead of throwing.
 */
package com.elrinex.android.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrinex.android.models.AdvertisementData;
import com.elrinex.android.models.ProductItemData;

/**
 * DB Helper class -- Has tables for top products, products, cart items,
 * advertisements, totals and discount totals
 */
public class MDFDBHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper opens or creates the database file under this name in the app's private
     * database directory the first time a database is requested.
     */
    private static final String DATABASE_NAME = "mdfDB.db";
    /**
     * SQLiteOpenHelper compares this value with the version stored in the file. Raising it runs
     * onUpgrade, which here drops all six tables, so every row is lost, including the cart.
     */
    private static final int DATABASE_VERSION = 1;

    //Table Names
    public static final String TABLE_TOTALS = "TOTAL_VALUE";
    /**
     * Both totals tables are used as single-row stores. The add-or-update methods only ever insert
     * a row with id 1 and only ever update id 1.
     */
    public static final String TABLE_DISCOUNT_TOTALS = "DISCOUNT_TOTAL_VALUE";
    public static final String TABLE_TOP_PRODUCTS = "TOP_PRODUCTS";
    public static final String TABLE_PRODUCTS = "PRODUCTS";
    public static final String TABLE_CART = "CART";
    public static final String TABLE_ADVERTISEMENT = "ADVERTISEMENTS";

    //Columns for Totals
    public static final String TOTAL_ID = "id";
    /**
     * Primary key of the discount totals row. It is 1 for the only row that
     * addOrUpdateDiscountTotalValueIntoDB writes.
     */
    public static final String DISCOUNT_TOTAL_ID = "discount_id";
    /**
     * Totals are kept as text made from a double, for example 12.5 becomes "12.5". getTotalInOMR
     * and getTotalInUSD parse the text back with Double.parseDouble.
     */
    public static final String TOTAL_IN_OMR = "omr";
    public static final String TOTAL_IN_USD = "usd";
    public static final String DISCOUNT_TOTAL_IN_OMR = "discount_omr";
    public static final String DISCOUNT_TOTAL_IN_USD = "discount_usd";

    //Columns for Advertisements
    public static final String ADVERTISEMENT_ID = "adv_id";
    public static final String ADVERTISEMENT_TITLE = "adv_title";
    public static final String ADVERTISEMENT_URL = "adv_url";
    public static final String ADVERTISEMENT_IMAGE_URL = "adv_image_url";
    public static final String ADVERTISEMENT_TYPE = "adv_type";

    //Columns for Products
    public static final String SL_NO = "serial_num";
    /**
     * This is the primary key in PRODUCTS and TOP_PRODUCTS, so one id maps to one row there. In
     * CART it is a plain integer, so the same product can sit in several cart rows. Updates and
     * deletes by product id then hit every one of those rows.
     */
    public static final String PRODUCTS_ID = "products_id";
    public static final String PRODUCTS_NAME = "products_name";
    public static final String PRODUCTS_DESCRIPTION = "products_description";
    public static final String PRODUCTS_IMAGE_URL = "products_image_url";
    /**
     * All price and discount columns are declared text. The cart-summing methods parse them with
     * Double.parseDouble, so a null or non-numeric value makes the parse throw and ends that
     * computation early.
     */
    public static final String PRODUCTS_PRICE = "products_price";
    public static final String PRODUCTS_PRICE_USD = "products_price_usd";
    public static final String PRODUCTS_CATEGORY = "products_category";
    /**
     * Only CART has a quantity column. It is also text and is parsed with Integer.parseInt, so it
     * must hold a whole number such as "3".
     */
    public static final String PRODUCTS_QUANTITY = "products_quantity";
    public static final String PRODUCTS_DISCOUNT = "products_discount";
    public static final String PRODUCTS_DISCOUNT_PRICE = "products_discount_price";
    public static final String PRODUCTS_DISCOUNT_PRICE_USD = "products_discount_price_usd";
    public static final String PRODUCT_THRESHOLD = "product_threshold";
    public static final String PRODUCTS_STOCK = "products_stock";

    //Database creation create statements for Advertisements
    public static final String DATABASE_CREATE_ADVERTISEMENT = "create table "
            + TABLE_ADVERTISEMENT + "(" + ADVERTISEMENT_ID
            + " integer, " + ADVERTISEMENT_TITLE
            + " text, " + ADVERTISEMENT_URL
            + " text, " + ADVERTISEMENT_IMAGE_URL
            + " text, " + ADVERTISEMENT_TYPE + " text);";


    //Database creation create statements for Products
    private static final String DATABASE_CREATE_PRODUCTS = "create table "
            + TABLE_PRODUCTS + "(" + SL_NO
            + " integer, " + PRODUCTS_ID
            + " integer primary key, " + PRODUCTS_NAME + " text" + ","
            + "  " + PRODUCTS_IMAGE_URL + " text" + ","
            + "  " + PRODUCTS_DESCRIPTION + " text" + ","
            + "  " + PRODUCTS_PRICE + " text" + ","
            + "  " + PRODUCTS_PRICE_USD + " text" + ","
            + "  " + PRODUCTS_CATEGORY + " text" + ","
            + "  " + PRODUCTS_DISCOUNT + " text" + ","
            + "  " + PRODUCTS_DISCOUNT_PRICE + " text" + ","
            + "  " + PRODUCTS_DISCOUNT_PRICE_USD + " text" + ","
            + " " + PRODUCT_THRESHOLD + " text" + ","
            + " " + PRODUCTS_STOCK + " text);";

    //Database creation create statements for Top Products
    private static final String DATABASE_CREATE_TOP_PRODUCTS = "create table "
            + TABLE_TOP_PRODUCTS + "(" + SL_NO
            + " integer, " + PRODUCTS_ID
            + " integer primary key, " + PRODUCTS_NAME + " text" + ","
            + "  " + PRODUCTS_IMAGE_URL + " text" + ","
            + "  " + PRODUCTS_DESCRIPTION + " text" + ","
            + "  " + PRODUCTS_PRICE + " text" + ","
            + "  " + PRODUCTS_PRICE_USD + " text" + ","
            + "  " + PRODUCTS_CATEGORY + " text" + ","
            + "  " + PRODUCTS_DISCOUNT + " text" + ","
            + "  " + PRODUCTS_DISCOUNT_PRICE + " text" + ","
            + "  " + PRODUCTS_DISCOUNT_PRICE_USD + " text" + ","
            + " " + PRODUCT_THRESHOLD + " text" + ","
            + " " + PRODUCTS_STOCK + " text);";

    //Database creation create statements for Cart Products
    private static final String DATABASE_CREATE_CART = "create table "
            + TABLE_CART + "(" + SL_NO
            + " integer primary key autoincrement, " + PRODUCTS_ID
            + " integer, " + PRODUCTS_NAME + " text" + ","
            + "  " + PRODUCTS_IMAGE_URL + " text" + ","
            + "  " + PRODUCTS_DESCRIPTION + " text" + ","
            + "  " + PRODUCTS_PRICE + " text" + ","
            + "  " + PRODUCTS_PRICE_USD + " text" + ","
            + "  " + PRODUCTS_CATEGORY + " text" + ","
            + "  " + PRODUCTS_QUANTITY + " text" + ","
            + "  " + PRODUCTS_DISCOUNT + " text" + ","
            + "  " + PRODUCTS_DISCOUNT_PRICE + " text" + ","
            + "  " + PRODUCTS_DISCOUNT_PRICE_USD + " text" + ","
            + " " + PRODUCT_THRESHOLD + " text" + ","
            + " " + PRODUCTS_STOCK + " text);";

    /**
     * One-row table for the overall total. Its id is a plain integer primary key, and inserts from
     * this class set it to 1 explicitly.
     */
    public static final String DATABASE_CREATE_TOTAL_TABLE = "create table " + TABLE_TOTALS + "(" + TOTAL_ID
            + " integer primary key, " + TOTAL_IN_OMR + " text" + ","
            + " " + TOTAL_IN_USD + " text);";

    /**
     * Same layout as the totals table, with its own column names so that both can be read with
     * SELECT * without the names colliding.
     */
    public static final String DATABASE_CREATE_DISCOUNT_TOTAL_TABLE = "create table " + TABLE_DISCOUNT_TOTALS + "("
            + DISCOUNT_TOTAL_ID + " integer primary key, " + DISCOUNT_TOTAL_IN_OMR + " text" + ","
            + " " + DISCOUNT_TOTAL_IN_USD + " text);";

    /**
     * Initializing database
     */
    public MDFDBHelper(Context context) {
        // Passing a null cursor factory selects the default Cursor implementation.
        // SQLiteOpenHelper does not open the file here; the file is opened and onCreate or
        // onUpgrade runs on the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. No table references another, so the
        // order of these six statements is free.
        db.execSQL(DATABASE_CREATE_TOP_PRODUCTS);
        db.execSQL(DATABASE_CREATE_PRODUCTS);
        db.execSQL(DATABASE_CREATE_CART);
        db.execSQL(DATABASE_CREATE_ADVERTISEMENT);
        db.execSQL(DATABASE_CREATE_TOTAL_TABLE);
        db.execSQL(DATABASE_CREATE_DISCOUNT_TOTAL_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets the drops succeed even when a table is absent. The drop order does not
        // matter because there are no foreign keys.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADVERTISEMENT); //Advertisements Table
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CART); //Cart Table
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCTS); //Products Table
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOP_PRODUCTS); //Top Products Table
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOTALS); //Totals Table
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DISCOUNT_TOTALS); //Discount Totals Table

        // Rebuilds all tables empty with the current schema, so after an upgrade the cart, totals
        // and cached lists all start over.
        onCreate(db);
    }

    /**
     * Add Top Product to database
     */
    public void addTopProductsDetailsToDB(ProductItemData productsData) {

        // Opens, or reopens, the shared database. Each write method closes it at the end, so the
        // next call to any method opens it again.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        ContentValues values = new ContentValues();
        // The serial number comes from the model object, not from SQLite. getTopProductsFromDB
        // sorts by it, so the caller decides the display order.
        values.put(SL_NO, productsData.getSlNumber()); // SL No
        values.put(PRODUCTS_ID, productsData.getProductId()); // Product ID
        values.put(PRODUCTS_NAME, productsData.getProductName()); // Product Name
        values.put(PRODUCTS_CATEGORY, productsData.getProductCategory()); // Category
        values.put(PRODUCTS_DESCRIPTION, productsData.getProductDescription()); // Product Description
        values.put(PRODUCTS_IMAGE_URL, productsData.getProductImageURL()); // Product Image
        values.put(PRODUCTS_PRICE, productsData.getProductPrice()); //Product price
        values.put(PRODUCTS_PRICE_USD, productsData.getProductPriceUSD()); //Product price in USD
        values.put(PRODUCTS_DISCOUNT, productsData.getDiscountValue()); //Product Discount
        values.put(PRODUCTS_DISCOUNT_PRICE, productsData.getDiscountPrice()); //Product Discount Price
        values.put(PRODUCTS_DISCOUNT_PRICE_USD, productsData.getDiscountPriceUSD()); //Product Discount Price in USD
        values.put(PRODUCT_THRESHOLD, productsData.getProductThreshold()); // Product Threshold
        values.put(PRODUCTS_STOCK, productsData.getProductStock()); // Product Stock

        if (sqLiteDatabase != null) { // check db is not null
            // PRODUCTS_ID is the primary key here, so adding an id that is already stored violates
            // the constraint. SQLiteDatabase.insert logs that and returns -1 instead of throwing,
            // and the earlier row stays unchanged.
            sqLiteDatabase.insert(TABLE_TOP_PRODUCTS, null, values);
            sqLiteDatabase.close(); // close db connection
        }
    }

    /**
     * Add a Product to database
     */
    public void addProductsDetailsToDB(ProductItemData productsData) {

        // Same field mapping as the top-products insert, but into PRODUCTS.
        // deleteProductsTable(category) clears one category's rows, so that category can be stored
        // again without key conflicts.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SL_NO, productsData.getSlNumber()); // SL No
        values.put(PRODUCTS_ID, productsData.getProductId()); // Product ID
        values.put(PRODUCTS_NAME, productsData.getProductName()); // Product Name
        values.put(PRODUCTS_CATEGORY, productsData.getProductCategory()); // Category
        values.put(PRODUCTS_DESCRIPTION, productsData.getProductDescription()); // Product Description
        values.put(PRODUCTS_IMAGE_URL, productsData.getProductImageURL()); // Product Image
        values.put(PRODUCTS_PRICE, productsData.getProductPrice()); //Product price
        values.put(PRODUCTS_PRICE_USD, productsData.getProductPriceUSD()); //Product price in USD
        values.put(PRODUCTS_DISCOUNT, productsData.getDiscountValue()); //Product Discount
        values.put(PRODUCTS_DISCOUNT_PRICE, productsData.getDiscountPrice()); //Product Discount Price
        values.put(PRODUCTS_DISCOUNT_PRICE_USD, productsData.getDiscountPriceUSD()); //Product Discount Price in USD
        values.put(PRODUCT_THRESHOLD, productsData.getProductThreshold()); // Product Threshold
        values.put(PRODUCTS_STOCK, productsData.getProductStock()); // Product Stock

        if (sqLiteDatabase != null) { // check db is not null
            // Ids must be unique across all categories, because the primary key covers the whole
            // table and not one category.
            sqLiteDatabase.insert(TABLE_PRODUCTS, null, values);
            sqLiteDatabase.close(); // close db connection
        }
    }

    /**
     * Add a Product to CART DB
     */
    public void addProductsDetailsToCartDB(ProductItemData productsData) {
        // The cart insert leaves out SL_NO, so AUTOINCREMENT assigns a rising serial. Ordering by
        // SL_NO in getProductsFromCartDB therefore gives insertion order.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        ContentValues values = new ContentValues();
        // Nothing here checks for an existing row with this id. Calling it twice for one product
        // creates two cart rows, and checkIfProductsIsSavedInCartDB is the way to test for that
        // first.
        values.put(PRODUCTS_ID, productsData.getProductId()); // Product ID
        values.put(PRODUCTS_NAME, productsData.getProductName()); // Product Name
        values.put(PRODUCTS_CATEGORY, productsData.getProductCategory()); // Category
        values.put(PRODUCTS_DESCRIPTION, productsData.getProductDescription()); // Product Description
        values.put(PRODUCTS_IMAGE_URL, productsData.getProductImageURL()); // Product Image
        values.put(PRODUCTS_PRICE, productsData.getProductPrice()); //Product price
        values.put(PRODUCTS_PRICE_USD, productsData.getProductPriceUSD()); //Product price in USD
        // The quantity must be stored as whole-number text, because every total method reads it
        // back with Integer.parseInt.
        values.put(PRODUCTS_QUANTITY, productsData.getProductQuantity()); //Product quantity
        values.put(PRODUCTS_DISCOUNT, productsData.getDiscountValue()); //Product Discount
        values.put(PRODUCTS_DISCOUNT_PRICE, productsData.getDiscountPrice()); //Product Discount Price
        values.put(PRODUCTS_DISCOUNT_PRICE_USD, productsData.getDiscountPriceUSD()); //Product Discount Price in USD
        values.put(PRODUCT_THRESHOLD, productsData.getProductThreshold()); // Product Threshold
        values.put(PRODUCTS_STOCK, productsData.getProductStock()); // Product Stock

        if (sqLiteDatabase != null) { // check db is not null
            sqLiteDatabase.insert(TABLE_CART, null, values);
            sqLiteDatabase.close(); // close db connection
        }
    }

    /**
     * Add an Advertisement to database
     */
    public void addAdvertisementToDb(AdvertisementData advData) {

        // Copies the five advertisement fields into one new row.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ADVERTISEMENT_ID, advData.getID()); // Advertisement ID
        values.put(ADVERTISEMENT_TITLE, advData.getTitle()); // Advertisement Title
        values.put(ADVERTISEMENT_URL, advData.getURL()); // Advertisement URL
        values.put(ADVERTISEMENT_IMAGE_URL, advData.getImageURL()); // Advertisement Image
        values.put(ADVERTISEMENT_TYPE, advData.getType()); // Advertisement Type

        if (sqLiteDatabase != null) { // check db is not null
            // The table has no key, so adding the same advertisement again creates a duplicate
            // row. deleteAdvertisements empties the table.
            sqLiteDatabase.insert(TABLE_ADVERTISEMENT, null, values);
            sqLiteDatabase.close(); // close db connection
        }
    }


    /**
     * update quantity
     */
    public void updateQuantityOfProductInCart(int productId, int quantity) {

        // Only the quantity column changes; the prices stay as they were inserted.
        SQLiteDatabase sqLiteDatabaseToUpdate = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(PRODUCTS_QUANTITY, quantity);

        if (sqLiteDatabaseToUpdate != null) { // check db is not null
            // The condition is built by joining the int id into the SQL. Every cart row with that
            // id is updated, and if none exists, zero rows change and nothing is inserted.
            sqLiteDatabaseToUpdate.update(TABLE_CART, values, PRODUCTS_ID + " = " + productId, null);
            sqLiteDatabaseToUpdate.close(); // close db connection
        }
    }

    /**
     * Add or update Total Value in DB
     */
    public void addOrUpdateTotalValueIntoDB(double totalInOMR, double totalInUSD) {

        // Works in two steps. First it reads whether the totals row exists, with any failure
        // leaving storedId at 0. Then it either updates row 1 or inserts it.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String selectQuery = "";
        int storedId = 0;

        try {
            selectQuery = "SELECT " + TOTAL_ID + " FROM " + TABLE_TOTALS;
            // The readable handle is not closed here. getWritableDatabase below returns the same
            // shared object, and that object is closed at the end.
            db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
                // storedId receives the id stored in the first row. On an empty table,
                // moveToFirst fails and getInt throws. The exception is caught, storedId stays 0,
                // and the insert branch below runs.
                storedId = cursor.getInt(cursor.getColumnIndex(MDFDBHelper.TOTAL_ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        ContentValues values = new ContentValues();
        // Joining the double with an empty string stores its Java text form, for example 3.25
        // becomes "3.25" and 0.0001 becomes "1.0E-4". Double.parseDouble reads both forms back.
        values.put(TOTAL_IN_OMR, totalInOMR + ""); // Total in OMR
        values.put(TOTAL_IN_USD, totalInUSD + ""); // Total in USD


        if (sqLiteDatabase != null) { // check db is not null
            // A positive storedId means a row exists. Because the insert branch always uses id 1,
            // the update that follows targets that same row.
            if (storedId > 0)
                sqLiteDatabase.update(TABLE_TOTALS, values, MDFDBHelper.TOTAL_ID + " =  " + 1, null);
            else {
                // Fixing the id at 1 keeps later calls on the update path, so the table stays at
                // one row.
                values.put(MDFDBHelper.TOTAL_ID, 1); // single row id
                sqLiteDatabase.insert(TABLE_TOTALS, null, values);
            }
            sqLiteDatabase.close(); // close db connection
        }
    }

    /**
     * Add or update Discount Total Value in DB
     */
    public void addOrUpdateDiscountTotalValueIntoDB(double discountInOMR, double discountInUSD) {

        // Same read-then-write flow as addOrUpdateTotalValueIntoDB, applied to the discount totals
        // table.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String selectQuery = "";
        int storedId = 0;

        try {
            selectQuery = "SELECT " + DISCOUNT_TOTAL_ID + " FROM " + TABLE_DISCOUNT_TOTALS;
            db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
                // As with the totals, this reads the stored id. An empty table throws here and
                // leaves storedId at 0, which leads to an insert.
                storedId = cursor.getInt(cursor.getColumnIndex(MDFDBHelper.DISCOUNT_TOTAL_ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        ContentValues values = new ContentValues();
        // Stored as text in the same way as the totals. checkIfHasDiscount later parses the OMR
        // value.
        values.put(DISCOUNT_TOTAL_IN_OMR, discountInOMR + ""); // Discount total in OMR
        values.put(DISCOUNT_TOTAL_IN_USD, discountInUSD + ""); // Discount total in USD


        if (sqLiteDatabase != null) { // check db is not null
            // Update when a row was found, otherwise insert id 1. Repeated calls therefore keep
            // exactly one discount row.
            if (storedId > 0)
                sqLiteDatabase.update(TABLE_DISCOUNT_TOTALS, values, MDFDBHelper.DISCOUNT_TOTAL_ID + " =  " + 1, null);
            else {
                values.put(MDFDBHelper.DISCOUNT_TOTAL_ID, 1); // single row id
                sqLiteDatabase.insert(TABLE_DISCOUNT_TOTALS, null, values);
            }
            sqLiteDatabase.close(); // close db connection
        }
    }

    /**
     * check if discount exists
     */
    public boolean checkIfHasDiscount() {


        // Returns true as soon as any discount-totals row has an OMR value above zero. Only the
        // OMR column is checked, never the USD one.
        Cursor cursor = null;
        String selectQuery = "";
        SQLiteDatabase db = null;
        boolean result = false;

        try {
            selectQuery = "SELECT * FROM " + TABLE_DISCOUNT_TOTALS;
            db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
            }

            // On an empty table, isAfterLast is true at once, so the loop is skipped and the
            // result stays false.
            while (cursor != null && !cursor.isAfterLast()) {

                // A null or non-numeric stored value makes parseDouble throw. The catch then
                // returns whatever result held at that point, which is false unless an earlier row
                // already matched.
                double discountTotal = Double.parseDouble(cursor.getString(cursor.getColumnIndex(MDFDBHelper.DISCOUNT_TOTAL_IN_OMR)));

                // Example: a stored "0.0" leaves the result false, while "1.5" sets it to true and
                // stops the scan.
                if (discountTotal > 0) {
                    result = true;
                    break;
                }

                cursor.moveToNext();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }


    /**
     * get All Top products saved in DB
     */
    public Cursor getTopProductsFromDB() {

        // Returns an open Cursor that is not yet positioned; the caller must move and close it. It
        // returns null if the database could not be opened or the query threw, because the
        // exception is swallowed.
        Cursor cursor = null;
        String selectQuery = "";
        SQLiteDatabase db = null;

        try {
            // Sorted by the serial numbers supplied at insert time.
            selectQuery = "SELECT * FROM " + TABLE_TOP_PRODUCTS + " ORDER BY " + SL_NO + " ASC";
            db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
            }

        } catch (Exception e) {
        }
        return cursor;
    }

    /**
     * get All products of a category saved in DB
     */
    public Cursor getProductsFromDB(String category) {

        Cursor cursor = null;
        String selectQuery = "";
        SQLiteDatabase db = null;

        try {
            // The category is passed as a bound argument, so quotes or other special characters in
            // it cannot change the SQL.
            selectQuery = "SELECT * FROM " + TABLE_PRODUCTS + " WHERE " +
                    PRODUCTS_CATEGORY + " = ? ORDER BY " + SL_NO + " ASC";
            db = getReadableDatabase();
            if (db != null) {
                // String.valueOf turns a null category into the text "null", which matches only
                // rows whose category is stored as that exact text.
                cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(category)});
            }

        } catch (Exception e) {
        }
        return cursor;
    }

    /**
     * get All Cart products saved in DB
     */
    public Cursor getProductsFromCartDB() {

        Cursor cursor = null;
        String selectQuery = "";
        SQLiteDatabase db = null;

        try {
            // SL_NO is the autoincrement key in CART, so this returns cart rows in the order they
            // were added.
            selectQuery = "SELECT * FROM " + TABLE_CART + " ORDER BY " + SL_NO + " ASC";
            db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
            }

        } catch (Exception e) {
        }
        return cursor;
    }

    /**
     * get selected advertisement from DB
     */

    public Cursor getAdvertisementFromDB(int advId) {

        Cursor cursor = null;
        String selectQuery = "";
        SQLiteDatabase db = null;

        try {
            // The int id is joined into the SQL. Because ADVERTISEMENT_ID is not unique, the
            // Cursor can hold more than one row, and the caller must close it.
            selectQuery = "SELECT * FROM " + TABLE_ADVERTISEMENT + " WHERE " + MDFDBHelper.ADVERTISEMENT_ID + " = " + advId;
            db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
            }

        } catch (Exception e) {
        }
        return cursor;
    }

    /**
     * get quantity of a product in cart, 1 if it can't be read
     */
    public int getQuantityOfProductFromCart(int productId) {

        Cursor cursor = null;
        String selectQuery = "";
        SQLiteDatabase db = null;
        // 1 is the fallback when no quantity can be read.
        int result = 1;

        try {
            selectQuery = "SELECT " + PRODUCTS_QUANTITY + " FROM " + TABLE_CART + " WHERE " + PRODUCTS_ID + " = " + productId;
            db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
                // If the product is not in the cart, the cursor is empty, moveToFirst returns
                // false and the getInt below throws. The catch leaves the result at 1.
                cursor.moveToFirst();
            }
            if (cursor != null)
                result = cursor.getInt(cursor.getColumnIndex(PRODUCTS_QUANTITY));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * check if a product is saved in cart
     */
    public boolean checkIfProductsIsSavedInCartDB(int productId) {

        Cursor cursor = null;
        String selectQuery = "";
        SQLiteDatabase db = null;
        boolean result = false;

        try {
            // Only whether a row exists matters here, so SELECT * is enough.
            selectQuery = "SELECT * FROM " + TABLE_CART + " WHERE " + PRODUCTS_ID + " = " + productId;
            db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // moveToFirst returns false on an empty cursor. It is called outside the try, so an error
        // at this point propagates to the caller. A null cursor, after a caught query failure,
        // gives false.
        if (cursor != null && cursor.moveToFirst()) {
            result = true;
        }
        if (cursor != null)
            cursor.close();
        return result;
    }

    /**
     * check if Red Categories are available in cart
     */
    public boolean checkIfRedCategoryProductIsInCart() {

        Cursor cursor = null;
        String selectQuery = "";
        SQLiteDatabase db = null;
        boolean result = false;

        // The query below tests these eighteen names plus "Tobacco", so nineteen categories in
        // total. The SQL = on text is an exact, case-sensitive match, so a stored category must
        // equal one of these strings exactly.
        String[] categoryList = {"Scotch Whiskey", "Single Malt", "Irish Whiskey", "Standard Whiskey", "Champagne", "White Wines",
                "Red Wines", "Sparkling Wine", "Brandy", "Cognac", "Rum & Arrack", "Gin", "Aperatif", "Vodka", "Liqueur", "Tequila", "Beer", "Others"};

        try {
            // The names are placed between single quotes inside the SQL, so any name added here
            // must not contain a single quote, or the statement will not parse.
            selectQuery = "SELECT * FROM " + TABLE_CART + " WHERE " + PRODUCTS_CATEGORY + " = '" + categoryList[0] + "'" +
                    " OR " + PRODUCTS_CATEGORY + " = '" + categoryList[1] + "'" +
                    " OR " + PRODUCTS_CATEGORY + " = '" + categoryList[2] + "'" +
                    " OR " + PRODUCTS_CATEGORY + " = '" + categoryList[3] + "'" +
                    " OR " + PRODUCTS_CATEGORY + " = '" + categoryList[4] + "'" +
                    " OR " + PRODUCTS_CATEGORY + " = '" + categoryList[5] + "'" +
                    " OR " + PRODUCTS_CATEGORY + " = '" + categoryList[6] + "'" +
                    " OR " + PRODUCTS_CATEGORY + " = '" + categoryList[7] + "'" +
                    " OR " + PRODUCTS_CATEGORY + " = '" + categoryList[8] + "'" +
                    " OR " + PRODUCTS_CATEGORY + " = '" + categoryList[9] + "'" +
                    " OR " + PRODUCTS_CATEGORY + " = '" + categoryList[10] + "'" +
                    " OR " + PRODUCTS_CATEGORY + " = '" + categoryList[11] + "'" +
                    " OR " + PRODUCTS_CATEGORY + " = '" + categoryList[12] + "'" +
                    " OR " + PRODUCTS_CATEGORY + " = '" + categoryList[13] + "'" +
                    " OR " + PRODUCTS_CATEGORY + " = '" + categoryList[14] + "'" +
                    " OR " + PRODUCTS_CATEGORY + " = '" + categoryList[15] + "'" +
                    " OR " + PRODUCTS_CATEGORY + " = '" + categoryList[16] + "'" +
                    " OR " + PRODUCTS_CATEGORY + " = '" + categoryList[17] + "'" +
                    " OR " + PRODUCTS_CATEGORY + " = '" + "Tobacco" + "'";

            db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A failed query counts as no matching product in the cart.
            return false;
        }

        if (cursor != null && cursor.moveToFirst()) {
            result = true;
        }
        if (cursor != null)
            cursor.close();

        return result;
    }

    /**
     * check if Orange Categories are available in cart
     */
    public boolean checkIfOrangeCategoryProductIsInCart() {

        Cursor cursor = null;
        String selectQuery = "";
        SQLiteDatabase db = null;
        boolean result = false;

        // Three names that the query below matches exactly, in the same way as the red-category
        // check.
        String[] categoryList = {"For Him", "For Family", "Liquor Promotions"};

        try {
            selectQuery = "SELECT * FROM " + TABLE_CART + " WHERE " + PRODUCTS_CATEGORY + " = '" + categoryList[0] + "'" +
                    " OR " + PRODUCTS_CATEGORY + " = '" + categoryList[1] + "'" +
                    " OR " + PRODUCTS_CATEGORY + " = '" + categoryList[2] + "'";

            // The result is true if at least one cart row has one of these categories, and false
            // if the cart is empty or none match.
            db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (cursor != null && cursor.moveToFirst()) {
            result = true;
        }
        if (cursor != null)
            cursor.close();

        return result;
    }

    /**
     * get Total price of each product in cart
     */
    public double getTotalOfProduct(int productId) {
        // Computes price times quantity for one cart product. Example: price "4.5" and quantity
        // "3" give 13.5.
        Cursor cursor = null;
        String selectQuery = "";
        SQLiteDatabase db = null;
        double grandTotal = 0.0;

        try {
            selectQuery = "SELECT * FROM " + TABLE_CART + " WHERE " + PRODUCTS_ID + " = " + productId;
            db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
                // With several rows for this id, only the first row is used. With none, the reads
                // below throw and the catch leaves the result at 0.0.
                cursor.moveToFirst();
            }
            if (cursor != null) {
                // The OMR price is parsed from text. A null or non-numeric value throws and gives
                // 0.0.
                double productPrice = Double.parseDouble(cursor.getString(cursor.getColumnIndex(PRODUCTS_PRICE)));
                int productQuantity = Integer.parseInt(cursor.getString(cursor.getColumnIndex(PRODUCTS_QUANTITY)));
                grandTotal = grandTotal + (productPrice * productQuantity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return grandTotal;
    }

    /**
     * get Total price in USD of each product in cart
     */
    public double getTotalOfProductInUSD(int productId) {
        // Same as getTotalOfProduct, but with the USD price column. Example: "1.25" times "4"
        // gives 5.0.
        Cursor cursor = null;
        String selectQuery = "";
        SQLiteDatabase db = null;
        double grandTotal = 0.0;

        try {
            selectQuery = "SELECT * FROM " + TABLE_CART + " WHERE " + PRODUCTS_ID + " = " + productId;
            db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
            }
            if (cursor != null) {
                double productPrice = Double.parseDouble(cursor.getString(cursor.getColumnIndex(PRODUCTS_PRICE_USD)));
                int productQuantity = Integer.parseInt(cursor.getString(cursor.getColumnIndex(PRODUCTS_QUANTITY)));
                grandTotal = grandTotal + (productPrice * productQuantity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return grandTotal;
    }

    /**
     * get Total Discount price of each product in cart
     */
    public double getDiscountTotalOfProduct(int productId) {
        // Discount price times quantity for the first cart row with this id, or 0.0 if no row
        // exists or the values cannot be parsed.
        Cursor cursor = null;
        String selectQuery = "";
        SQLiteDatabase db = null;
        double grandTotal = 0.0;

        try {
            selectQuery = "SELECT * FROM " + TABLE_CART + " WHERE " + PRODUCTS_ID + " = " + productId;
            db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
            }
            if (cursor != null) {
                double productDiscountPrice = Double.parseDouble(cursor.getString(cursor.getColumnIndex(PRODUCTS_DISCOUNT_PRICE)));
                int productQuantity = Integer.parseInt(cursor.getString(cursor.getColumnIndex(PRODUCTS_QUANTITY)));
                grandTotal = grandTotal + (productDiscountPrice * productQuantity);
                // The finally block still closes the cursor when this return runs inside the try.
                return grandTotal;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return grandTotal;
    }

    /**
     * get Total Discount price in USD of each product in cart
     */
    public double getDiscountTotalOfProductInUSD(int productId) {
        // USD version of getDiscountTotalOfProduct, with the same first-row and 0.0 fallback
        // rules.
        Cursor cursor = null;
        String selectQuery = "";
        SQLiteDatabase db = null;
        double grandTotal = 0.0;

        try {
            selectQuery = "SELECT * FROM " + TABLE_CART + " WHERE " + PRODUCTS_ID + " = " + productId;
            db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
            }
            if (cursor != null) {
                double productDiscountPrice = Double.parseDouble(cursor.getString(cursor.getColumnIndex(PRODUCTS_DISCOUNT_PRICE_USD)));
                int productQuantity = Integer.parseInt(cursor.getString(cursor.getColumnIndex(PRODUCTS_QUANTITY)));
                grandTotal = grandTotal + (productDiscountPrice * productQuantity);
                return grandTotal;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return grandTotal;
    }

    /**
     * get Cart Grand Total
     */
    public double getCartGrandTotal() {

        // Sums price times quantity over every cart row. Example: rows ("2.5", "2") and ("1.0",
        // "3") give 5.0 + 3.0 = 8.0. An empty cart gives 0.0.
        Cursor cursor = null;
        String selectQuery = "";
        SQLiteDatabase db = null;
        double grandTotal = 0.0;

        try {
            selectQuery = "SELECT * FROM " + TABLE_CART + "";
            db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
            }

            while (cursor != null && !cursor.isAfterLast()) {
                // If a row's price or quantity cannot be parsed, the exception leaves the loop,
                // and the sum of the earlier rows is returned.
                double productPrice = Double.parseDouble(cursor.getString(cursor.getColumnIndex(PRODUCTS_PRICE)));
                int productQuantity = Integer.parseInt(cursor.getString(cursor.getColumnIndex(PRODUCTS_QUANTITY)));

                grandTotal = grandTotal + (productPrice * productQuantity);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return grandTotal;

    }

    /**
     * get cart discount total
     */
    public double getCartDiscountTotal() {

        // Same loop as getCartGrandTotal, but over the discount price. It returns 0.0 for an empty
        // cart.
        Cursor cursor = null;
        String selectQuery = "";
        SQLiteDatabase db = null;
        double grandTotal = 0.0;

        try {
            selectQuery = "SELECT * FROM " + TABLE_CART + "";
            db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
            }

            while (cursor != null && !cursor.isAfterLast()) {
                double productDiscountPrice = Double.parseDouble(cursor.getString(cursor.getColumnIndex(PRODUCTS_DISCOUNT_PRICE)));
                int productQuantity = Integer.parseInt(cursor.getString(cursor.getColumnIndex(PRODUCTS_QUANTITY)));

                grandTotal = grandTotal + (productDiscountPrice * productQuantity);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return grandTotal;
    }

    /**
     * get cart discount total of one product
     */

    public double getCartDiscountTotal(int productID) {

        // Unlike getDiscountTotalOfProduct, which reads only the first matching row, this loops
        // over every cart row with the id. Duplicates are therefore added together, for example
        // two rows of ("3.0", "1") give 6.0.
        Cursor cursor = null;
        String selectQuery = "";
        SQLiteDatabase db = null;
        double grandTotal = 0.0;

        try {
            selectQuery = "SELECT * FROM " + TABLE_CART + " WHERE " + PRODUCTS_ID + " = " + productID;
            db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
            }

            while (cursor != null && !cursor.isAfterLast()) {
                double productDiscountPrice = Double.parseDouble(cursor.getString(cursor.getColumnIndex(PRODUCTS_DISCOUNT_PRICE)));
                int productQuantity = Integer.parseInt(cursor.getString(cursor.getColumnIndex(PRODUCTS_QUANTITY)));

                grandTotal = grandTotal + (productDiscountPrice * productQuantity);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return grandTotal;
    }

    /**
     * get Cart Grand Total in USD
     */
    public double getCartGrandTotalUSD() {

        // USD version of getCartGrandTotal, summing the USD price times quantity over all cart
        // rows.
        Cursor cursor = null;
        String selectQuery = "";
        SQLiteDatabase db = null;
        double grandTotal = 0.0;

        try {
            selectQuery = "SELECT * FROM " + TABLE_CART + "";
            db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
            }

            while (cursor != null && !cursor.isAfterLast()) {
                // A row with a missing USD price stops the sum at that row.
                double productPrice = Double.parseDouble(cursor.getString(cursor.getColumnIndex(PRODUCTS_PRICE_USD)));
                int productQuantity = Integer.parseInt(cursor.getString(cursor.getColumnIndex(PRODUCTS_QUANTITY)));

                grandTotal = grandTotal + (productPrice * productQuantity);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return grandTotal;

    }

    /**
     * get cart discount total in USD
     */
    public double getCartDiscountTotalUSD() {

        // Sums the USD discount price times quantity over the whole cart.
        Cursor cursor = null;
        String selectQuery = "";
        SQLiteDatabase db = null;
        double grandTotal = 0.0;

        try {
            selectQuery = "SELECT * FROM " + TABLE_CART + "";
            db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
            }

            while (cursor != null && !cursor.isAfterLast()) {
                double productDiscountPrice = Double.parseDouble(cursor.getString(cursor.getColumnIndex(PRODUCTS_DISCOUNT_PRICE_USD)));
                int productQuantity = Integer.parseInt(cursor.getString(cursor.getColumnIndex(PRODUCTS_QUANTITY)));

                grandTotal = grandTotal + (productDiscountPrice * productQuantity);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return grandTotal;
    }

    /**
     * USD version of the per-product overload: it adds up every cart row with this id, or returns
     * 0.0 if there are none.
     */
    public double getCartDiscountTotalUSD(int productID) {

        Cursor cursor = null;
        String selectQuery = "";
        SQLiteDatabase db = null;
        double grandTotal = 0.0;

        try {
            selectQuery = "SELECT * FROM " + TABLE_CART + " WHERE " + PRODUCTS_ID + " = " + productID;
            db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
            }

            while (cursor != null && !cursor.isAfterLast()) {
                double productDiscountPrice = Double.parseDouble(cursor.getString(cursor.getColumnIndex(PRODUCTS_DISCOUNT_PRICE_USD)));
                int productQuantity = Integer.parseInt(cursor.getString(cursor.getColumnIndex(PRODUCTS_QUANTITY)));

                grandTotal = grandTotal + (productDiscountPrice * productQuantity);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return grandTotal;
    }

    /**
     * get Total Price in OMR
     */
    public double getTotalInOMR() {
        // Reads the stored total written by addOrUpdateTotalValueIntoDB rather than recalculating
        // it from the cart. It returns 0.0 if the table is empty or the value does not parse.
        Cursor cursor = null;
        String selectQuery = "";
        SQLiteDatabase db = null;
        double result = 0.0;

        try {
            selectQuery = "SELECT * FROM " + TABLE_TOTALS;
            db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
            }
            if (cursor != null) {
                // This repeats the moveToFirst above and does not move the cursor again; on an
                // empty table the getString call below throws and the catch gives 0.0.
                cursor.moveToFirst();
                result = Double.parseDouble(cursor.getString(cursor.getColumnIndex(TOTAL_IN_OMR)));
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * get Total Price in USD
     */
    public double getTotalInUSD() {
        // Reads the stored USD total, with the same 0.0 fallback as getTotalInOMR.
        Cursor cursor = null;
        String selectQuery = "";
        SQLiteDatabase db = null;
        double result = 0.0;

        try {
            selectQuery = "SELECT * FROM " + TABLE_TOTALS;
            db = getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
            }
            if (cursor != null) {
                cursor.moveToFirst();
                result = Double.parseDouble(cursor.getString(cursor.getColumnIndex(TOTAL_IN_USD)));
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Delete all top products from DB
     */
    public void deleteTopProductsTable() {

        // Deletes every row but keeps the table; a null where clause means all rows.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        if (sqLiteDatabase != null) { // check db is not null
            sqLiteDatabase.delete(TABLE_TOP_PRODUCTS, null, null);
            sqLiteDatabase.close(); // close db connection
        }
    }

    /**
     * Delete Products of a category from Products table
     */
    public void deleteProductsTable(String category) {

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        if (sqLiteDatabase != null) { // check db is not null
            // Deletes only the rows of the given category, bound as an argument. A null category
            // becomes "null" through String.valueOf.
            sqLiteDatabase.delete(TABLE_PRODUCTS, PRODUCTS_CATEGORY + "=?", new String[]{String.valueOf(category)});
            sqLiteDatabase.close(); // close db connection
        }
    }

    /**
     * Delete a Product from CART table
     */
    public void deleteProductFromCart(int productId) {

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        if (sqLiteDatabase != null) { // check db is not null
            // Removes every cart row with this product id, including duplicates.
            sqLiteDatabase.delete(TABLE_CART, PRODUCTS_ID + "=" + productId, null);
            sqLiteDatabase.close(); // close db connection
        }
    }

    /**
     * Delete Products from CART table
     */
    public void deleteProductsFromCart() {

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        if (sqLiteDatabase != null) { // check db is not null
            // Empties the whole cart. The two totals tables are left as they were.
            sqLiteDatabase.delete(TABLE_CART, null, null);
            sqLiteDatabase.close(); // close db connection
        }
    }

    /**
     * Delete all Advertisements
     */
    public void deleteAdvertisements() {

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        if (sqLiteDatabase != null) { // check db is not null
            // Clears all advertisements so that a new set can be added without duplicates.
            sqLiteDatabase.delete(TABLE_ADVERTISEMENT, null, null);
            sqLiteDatabase.close(); // close db connection
        }
    }

    /**
     * Get number of Top Products in Database
     */
    public int getTopProductsCount() {

        // Counts rows by fetching all of them; any failure is swallowed and the count comes back
        // as 0.
        Cursor cursor = null;
        String countQuery = "";
        int count = 0;

        try {
            countQuery = "SELECT  * FROM " + TABLE_TOP_PRODUCTS;
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            if (sqLiteDatabase != null) {
                cursor = sqLiteDatabase.rawQuery(countQuery, null);
                // getCount runs the query and returns the number of rows; an empty table gives 0.
                count = cursor.getCount();
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    /**
     * Get number of Products of a category in Database
     */
    public int getProductsCount(String category) {

        // Counts one category's rows, with the category bound as an argument.
        Cursor cursor = null;
        String countQuery = "";
        int count = 0;

        try {
            countQuery = "SELECT  * FROM " + TABLE_PRODUCTS + " WHERE " + PRODUCTS_CATEGORY + " = ?";
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            if (sqLiteDatabase != null) {
                cursor = sqLiteDatabase.rawQuery(countQuery, new String[]{String.valueOf(category)});
                count = cursor.getCount();
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    /**
     * Get number of Advertisements in Database
     */
    public int getAdvertisementCount() {

        // Counts every advertisement row, duplicates included; errors give 0.
        Cursor cursor = null;
        String countQuery = "";
        int count = 0;

        try {
            countQuery = "SELECT  * FROM " + TABLE_ADVERTISEMENT;
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            if (sqLiteDatabase != null) {
                cursor = sqLiteDatabase.rawQuery(countQuery, null);
                count = cursor.getCount();
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }
}
