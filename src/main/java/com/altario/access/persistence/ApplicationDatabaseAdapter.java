/*
 * Stores and reads the app's local SQLite data: categories, stores, state names, version-prompt
 * settings, and the shopping list with its products, coupons, rewards, points and transactions.
 * One shared instance opens a single writable database when first created, and every public method
 * runs its SQL directly on that handle. Write methods turn model objects into ContentValues, and
 * the matching read* methods turn cursor rows back into model objects. The two sides must agree on
 * column names and on the "yyyy-MM-dd HH:mm:ss Z" date text. Shopping-list reads merge rows from
 * several tables into named sections, whose order is the order in which each section is first met.
 */
package com.altario.access.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.CircularData.p2g.data.MwgService;
import com.altario.CircularData.p2g.data.PointValue;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.p2g.data.Transaction;
import com.altario.p2g.business.StoreManager;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Callers get the instance through getInstance, never a constructor. Every method after that runs
 * on the one database handle opened at creation.
 */
public class ApplicationDatabaseAdapter {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static ApplicationDatabaseAdapter instance = null;
    /**
     * Field initializers run before the constructor body, so this context is already set when the
     * constructor calls open.
     */
    private final Context context = DataUtils.getAppContext();
    /**
     * Replaced by each call to open. Every query and write in this class goes through this handle.
     */
    private SQLiteDatabase database;
    private DatabaseHelper databaseHelper;

    /**
     * Opens the database right away, so methods can be called as soon as getInstance returns.
     */
    private ApplicationDatabaseAdapter() {
        open();
    }

    /**
     * Builds the instance on the first call and returns that same object on each later call.
     */
    public static ApplicationDatabaseAdapter getInstance() {
        if (instance == null) {
            instance = new ApplicationDatabaseAdapter();
        }

        return instance;
    }

    /**
     * Creates a new helper and asks it for a writable handle, replacing any earlier pair. Returns
     * this so calls can be chained.
     */
    public ApplicationDatabaseAdapter open() {
        this.databaseHelper = new DatabaseHelper(context);
        this.database = databaseHelper.getWritableDatabase();

        return this;
    }

    /**
     * Closes the helper, which closes its database. The database field keeps the closed handle
     * until open is called again, and open builds a fresh helper.
     */
    public void close() {
        databaseHelper.close();
    }

    /**
     * Returns categories sorted by name, ignoring case. When isProductCountZero is true,
     * categories whose product_count is 0 are included; when it is false they are left out.
     */
    public Cursor queryCategories(boolean isProductCountZero) {
        // Builds "name Collate NOCASE", so names that differ only in letter case sort together.
        String orderBy = String.format("%s Collate NOCASE", "name");
        String where = null;
        // A null where clause makes the query return every row.
        if (!isProductCountZero) {
            where = "product_count != 0";

        }
        Cursor cursor = database.query("CATEGORIES", null, where, null, null, null, orderBy, null);

        // The cursor is moved to its first row before it is returned, so callers can read that row
        // without moving it themselves. On an empty result, moveToFirst returns false and the
        // cursor holds no row.
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Adds one CATEGORIES row per category, keyed by getCategoryId. SQLiteDatabase.insert returns
     * -1 instead of throwing when a row is rejected. That result is not checked here, so a
     * clashing _id leaves the older row in place and the loop moves on.
     */
    public void insertCategories(List<Category> categories) {
        ContentValues contentValues = new ContentValues();

        // One ContentValues is reused and cleared after each insert, so no field carries over to
        // the next category. product_count is filled from getItemCount.
        for (Category category : categories) {
            contentValues.put("_id", category.getCategoryId());
            contentValues.put("name", category.getName());
            contentValues.put("product_count", category.getItemCount());
            database.insert("CATEGORIES", null, contentValues);
            contentValues.clear();
        }
    }

    /**
     * Removes every category row. Shopping-list queries that join on CATEGORIES then fall back to
     * the section name 'Other'.
     */
    public void deleteCategories() {
        database.delete("CATEGORIES", null, null);
    }

    /**
     * Every other method that changes a STORES row finds it by the "pseudo_id" column, which comes
     * from getPseudoStoreId. Changing which getter fills that column breaks those lookups. Returns the new
     * row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insertStore(Store store) {
        ContentValues values = new ContentValues();

        values.put("address", store.getAddress());
        values.put("city", store.getCity());
        values.put("distance", store.getDistance());
        values.put("hours", store.getHours());
        values.put("pseudo_id", store.getPseudoStoreId());
        values.put("store_id", store.getStoreId());
        values.put("latitude", store.getLatitude());
        values.put("longitude", store.getLongitude());
        values.put("name", store.getName());
        values.put("phone", store.getPhone());
        values.put("state", store.getState());
        values.put("zip", store.getZip());

        // Service names and URLs go into two parallel comma-joined strings. A blank value is
        // written as "empty" so both strings keep the same number of parts, and readServices pairs
        // them by position. No value may contain a comma, because readServices splits on commas.
        if (store.getServices() != null && !store.getServices().isEmpty()) {
            StringBuilder servicesNameBuilder = new StringBuilder();
            StringBuilder servicesUrlBuilder = new StringBuilder();

            // Example: services (A, "a.com") and (blank name, "b.com") give names "A,empty" and
            // URLs "a.com,b.com".
            for (MwgService service : store.getServices()) {
                if (!DataUtils.isBlank(service.getServiceName())) {
                    servicesNameBuilder.append(service.getServiceName());
                } else {
                    servicesNameBuilder.append("empty");
                }

                if (!DataUtils.isBlank(service.getServiceUrl())) {
                    servicesUrlBuilder.append(service.getServiceUrl());
                } else {
                    servicesUrlBuilder.append("empty");
                }

                // indexOf returns the first equal element. A comma is added after every element
                // that is not found at the last index.
                int serviceIndex = store.getServices().indexOf(service);
                if (serviceIndex < store.getServices().size() - 1) {
                    servicesNameBuilder.append(",");
                    servicesUrlBuilder.append(",");
                }
            }

            if (!DataUtils.isBlank(servicesNameBuilder.toString())) {
                values.put("mwg_service_names", servicesNameBuilder.toString());
            }

            if (!DataUtils.isBlank(servicesUrlBuilder.toString())) {
                values.put("mwg_service_uris", servicesUrlBuilder.toString());
            }
        }

        // Tags are joined the same way into store_services, with "empty" standing in for a blank
        // tag. When there are no tags, the column is not set and stays NULL in the new row.
        if (store.getTags() != null && !store.getTags().isEmpty()) {
            StringBuilder tagsBuilder = new StringBuilder();

            for (String tag : store.getTags()) {
                if (!DataUtils.isBlank(tag)) {
                    tagsBuilder.append(tag);
                } else {
                    tagsBuilder.append("empty");
                }

                // For String tags, indexOf compares by value. If the last tag equals an earlier
                // one, it gets a trailing comma, but String.split drops trailing empty parts, so
                // readStoreServices still reads back the same number of tags.
                int tagIndex = store.getTags().indexOf(tag);
                if (tagIndex < store.getTags().size() - 1) {
                    tagsBuilder.append(",");
                }
            }

            if (!DataUtils.isBlank(tagsBuilder.toString())) {
                values.put("store_services", tagsBuilder.toString());
            }
        }

        // The sister_pseudo_id and sister_store_id columns are not written here. They are set
        // later by updateSisterStore.
        return database.insert("STORES", null, values);
    }

    /**
     * Returns every saved store, nearest first, or an empty list when the table is empty.
     */
    public ArrayList<Store> getAllStores() {
        ArrayList<Store> stores = new ArrayList<Store>();

        // Sorts by the stored distance column, so the order reflects the last distance written by
        // insertStore, updateStore or updateStoreDistance.
        Cursor cursor = database.query("STORES", null, null, null, null, null, "distance");

        // moveToFirst returns false on an empty result. The cursor is closed on both paths.
        boolean cursorIsEmpty = !cursor.moveToFirst();

        if (cursorIsEmpty) {
            cursor.close();
        } else {
            do {
                stores.add(readStore(cursor));
            } while (cursor.moveToNext());
            cursor.close();
        }

        return stores;
    }

    /**
     * Matches the "store_id" column, which insertStore fills from getStoreId. Returns null when there
     * is no match.
     */
    public Store getStoreByStoreId(String storeId) {
        // storeId goes through selectionArgs, so a null id becomes the text "null". If several
        // rows match, only the first is read.
        Cursor cursor = database.query("STORES", null, "store_id=?", selectionArgs(storeId), null, null, null);
        Store store = null;

        // The cursor is closed whether or not a row was found.
        if (cursor != null && cursor.moveToFirst()) {
            store = readStore(cursor);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return store;
    }

    /**
     * Only the distance changes. The row is found by pseudo_id, taken from getPseudoStoreId.
     */
    public void updateStoreDistance(Store store) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("distance", store.getDistance());
        // Zero rows change when no row has this pseudo_id. The update count is not returned.
        database.update("STORES", contentValues, "pseudo_id=?", selectionArgs(store.getPseudoStoreId()));
    }

    /**
     * The sister values come from getSisterPseudoStoreId and getSisterStoreId and are read back
     * into the same setters by readStore.
     */
    public void updateSisterStore(Store store) {
        ContentValues contentValues = new ContentValues();
        // Only these two columns and the row found by pseudo_id are touched. Every other column
        // keeps its value.
        contentValues.put("sister_pseudo_id", store.getSisterPseudoStoreId());
        contentValues.put("sister_store_id", store.getSisterStoreId());
        database.update("STORES", contentValues, "pseudo_id=?", selectionArgs(store.getPseudoStoreId()));
    }

    /**
     * Rewrites a store's row in place, found by pseudo_id. Returns true when at least one row
     * matched. A store that was never inserted returns false and adds no row.
     */
    public boolean updateStore(Store store) {

        // The sister columns are not in this set, so an update keeps whatever updateSisterStore
        // last wrote.
        ContentValues values = new ContentValues();

        values.put("name", store.getName());
        values.put("address", store.getAddress());
        values.put("city", store.getCity());
        values.put("distance", store.getDistance());
        values.put("hours", store.getHours());
        values.put("pseudo_id", store.getPseudoStoreId());
        values.put("store_id", store.getStoreId());
        values.put("latitude", store.getLatitude());
        values.put("longitude", store.getLongitude());
        values.put("phone", store.getPhone());
        values.put("state", store.getState());
        values.put("zip", store.getZip());

        // Encoded the same way as in insertStore. When the store has no services or no tags, those
        // columns are left out of the update and keep their earlier values instead of being
        // cleared.
        if (store.getServices() != null && !store.getServices().isEmpty()) {
            StringBuilder servicesNameBuilder = new StringBuilder();
            StringBuilder servicesUrlBuilder = new StringBuilder();

            for (MwgService service : store.getServices()) {
                if (!DataUtils.isBlank(service.getServiceName())) {
                    servicesNameBuilder.append(service.getServiceName());
                } else {
                    servicesNameBuilder.append("empty");
                }

                if (!DataUtils.isBlank(service.getServiceUrl())) {
                    servicesUrlBuilder.append(service.getServiceUrl());
                } else {
                    servicesUrlBuilder.append("empty");
                }

                int serviceIndex = store.getServices().indexOf(service);
                if (serviceIndex < store.getServices().size() - 1) {
                    servicesNameBuilder.append(",");
                    servicesUrlBuilder.append(",");
                }
            }

            if (!DataUtils.isBlank(servicesNameBuilder.toString())) {
                values.put("mwg_service_names", servicesNameBuilder.toString());
            }

            if (!DataUtils.isBlank(servicesUrlBuilder.toString())) {
                values.put("mwg_service_uris", servicesUrlBuilder.toString());
            }
        }

        if (store.getTags() != null && !store.getTags().isEmpty()) {
            StringBuilder tagsBuilder = new StringBuilder();

            for (String tag : store.getTags()) {
                if (!DataUtils.isBlank(tag)) {
                    tagsBuilder.append(tag);
                } else {
                    tagsBuilder.append("empty");
                }

                int tagIndex = store.getTags().indexOf(tag);
                if (tagIndex < store.getTags().size() - 1) {
                    tagsBuilder.append(",");
                }
            }

            if (!DataUtils.isBlank(tagsBuilder.toString())) {
                values.put("store_services", tagsBuilder.toString());
            }
        }

        // pseudo_id is written into values and also used as the key, so this update cannot move
        // the row to a different pseudo id.
        int rowsUpdated = database.update("STORES", values, "pseudo_id=?", selectionArgs(store.getPseudoStoreId()));

        return rowsUpdated > 0;

    }

    /**
     * Removes the row whose pseudo_id matches the store's getPseudoStoreId.
     */
    public void deleteStore(Store store) {

        database.delete("STORES", "pseudo_id=?", selectionArgs(store.getPseudoStoreId())
        );
    }

    /**
     * Keeps only the store currently selected in StoreManager. When nothing is selected, every
     * store row is deleted.
     */
    public void deleteOtherStores() {

        // getSelectedStore is called twice, so its value must not change between the check and the
        // delete.
        if (StoreManager.getInstance().getSelectedStore() != null) {
            database.delete("STORES", "pseudo_id!=?", selectionArgs(StoreManager.getInstance().getSelectedStore().getPseudoStoreId()));
        } else {
            database.delete("STORES", null, null);
        }
    }


    /**
     * The column-to-setter pairs here must mirror insertStore and updateStore. For example,
     * "pseudo_id" is written from getPseudoStoreId and read back into setPseudoStoreId.
     */
    private Store readStore(Cursor cursor) {
        Store store = new Store();

        // readServices gets the store object because it sets the store's Shop2Gro and sister-store
        // flags while it parses the service names.
        store.setServices(readServices(cursor, store));
        store.setTags(readStoreServices(cursor));

        store.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        store.setCity(cursor.getString(cursor.getColumnIndex("city")));
        store.setDistance(cursor.getDouble(cursor.getColumnIndex("distance")));
        store.setHours(cursor.getString(cursor.getColumnIndex("hours")));
        store.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        store.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        store.setName(cursor.getString(cursor.getColumnIndex("name")));
        store.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        store.setPseudoStoreId(cursor.getString(cursor.getColumnIndex("pseudo_id")));
        store.setSisterPseudoStoreId(cursor.getString(cursor.getColumnIndex("sister_pseudo_id")));
        store.setSisterStoreId(cursor.getString(cursor.getColumnIndex("sister_store_id")));
        store.setStoreId(cursor.getString(cursor.getColumnIndex("store_id")));
        store.setState(cursor.getString(cursor.getColumnIndex("state")));
        store.setZip(cursor.getString(cursor.getColumnIndex("zip")));

        return store;
    }

    /**
     * Rebuilds the service list from the two comma-joined columns written by insertStore or
     * updateStore. Entries are paired by position, and "empty" turns back into an empty string.
     */
    private ArrayList<MwgService> readServices(Cursor cursor, Store store) {
        ArrayList<MwgService> services = new ArrayList<MwgService>();

        String servicesName = cursor.getString(cursor.getColumnIndex("mwg_service_names"));

        String servicesUrl = cursor.getString(cursor.getColumnIndex("mwg_service_uris"));

        // Empty arrays stand in for a NULL or blank column, so the loop below runs zero times.
        String[] serviceNameArray = new String[0];
        String[] serviceUrlArray = new String[0];

        if (!DataUtils.isBlank(servicesName)) {
            serviceNameArray = servicesName.split(",");
        }

        if (!DataUtils.isBlank(servicesUrl)) {
            serviceUrlArray = servicesUrl.split(",");
        }

        // Only as many services as the shorter array are built. Example: 3 names and 2 URLs give 2
        // services, and the third name is dropped.
        int iteratorLimit = serviceNameArray.length < serviceUrlArray.length ?
                serviceNameArray.length : serviceUrlArray.length;

        for (int i = 0; i < iteratorLimit; i++) {
            MwgService mwgService = new MwgService();

            // The flags are set from the raw name with case ignored, so "shop2gro" also marks the
            // store as supporting Shop2Gro.
            if (serviceNameArray[i].equalsIgnoreCase("Shop2Gro")) {
                store.setSupportsS2G(true);
            } else if (serviceNameArray[i].equalsIgnoreCase("S2GSisterStore")) {
                store.setHasS2GSisterStore(true);
            }

            // This check is case-sensitive and undoes the "empty" placeholder written for blank
            // values.
            if (serviceNameArray[i].equals("empty")) {
                mwgService.setServiceName("");
            } else {
                mwgService.setServiceName(serviceNameArray[i]);
            }

            if (serviceUrlArray[i].equals("empty")) {
                mwgService.setServiceUrl("");
            } else {
                mwgService.setServiceUrl(serviceUrlArray[i]);
            }

            services.add(mwgService);

        }

        return services;

    }

    /**
     * Splits store_services back into the tag list. A NULL or blank column gives an empty list.
     * "empty" placeholders are returned unchanged, not turned back into blank tags.
     */
    private ArrayList<String> readStoreServices(Cursor cursor) {
        ArrayList<String> tagsArrayList = new ArrayList<String>();
        String tags = cursor.getString(cursor.getColumnIndex("store_services"));
        String[] tagsArray = new String[0];

        // split drops trailing empty strings. Example: "a,b," gives two tags, not three.
        if (!DataUtils.isBlank(tags)) {
            tagsArray = tags.split(",");
        }

        // Copies the split parts into a growable list in their stored order.
        Collections.addAll(tagsArrayList, tagsArray);
        return tagsArrayList;
    }

    /**
     * Returns one display string per STATES row, in the order the query returns them. An empty
     * table gives an empty list.
     */
    public ArrayList<CharSequence> getStates() {
        Cursor cursor = database.query("STATES", null, null, null, null, null, null);
        ArrayList<CharSequence> states = new ArrayList<CharSequence>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                CharSequence code = cursor.getString(cursor.getColumnIndex("code"));
                CharSequence name = cursor.getString(cursor.getColumnIndex("name"));
                // Example: code "AB" and name "Name" give "AB - Name".
                CharSequence optionFormat = code + " - " + name;
                states.add(optionFormat);
            } while (cursor.moveToNext());
        }

        // Closes the cursor after the rows are read. It is skipped only when there is no cursor or
        // it is already closed.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return states;
    }

    /**
     * Reads the first SETTINGS row. SETTINGS must hold at least one row, because the value is read
     * right after moveToFirst without checking its result.
     */
    public int getNewVersionDisplayNumber() {
        Cursor cursor = database.query("SETTINGS",
                new String[]{"new_version_display_number"},
                null, null, null, null, null);

        // The result of moveToFirst is ignored. On an empty table, the getInt below has no row to
        // read.
        cursor.moveToFirst();

        int displayNumber = cursor.getInt(cursor.getColumnIndex("new_version_display_number"));
        cursor.close();

        return displayNumber;
    }

    /**
     * Reads the counter, adds one and writes it back. Example: 2 becomes 3.
     */
    public void incrementNewVersionDisplayNumber() {
        int displayNumber = this.getNewVersionDisplayNumber() + 1;
        ContentValues contentValues = new ContentValues();

        contentValues.put("new_version_display_number", displayNumber);

        // With a null where clause, every SETTINGS row gets the new value.
        database.update("SETTINGS", contentValues, null, null);

    }

    /**
     * Sets the counter to 0 in every SETTINGS row.
     */
    public void resetNewVersionDisplayNumber() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("new_version_display_number", 0);

        database.update("SETTINGS", contentValues, null, null);
    }

    /**
     * Returns the stored date, or null when the column is blank. It expects the same pattern that
     * setNewVersionDisplayDate writes.
     */
    public Date getNewVersionDisplayDate() {
        Cursor cursor = database.query("SETTINGS",
                new String[]{"new_version_display_date"},
                null, null, null, null, null);

        cursor.moveToFirst();

        String date = cursor.getString(cursor.getColumnIndex("new_version_display_date"));
        Date parsedDate = null;
        cursor.close();

        // Blank or NULL text is not parsed, and the method returns null.
        if (!DataUtils.isBlank(date)) {
            parsedDate = DateFormatUtils.parseDate(date, "yyyy-MM-dd HH:mm:ss Z");
        }

        return parsedDate;
    }

    /**
     * Stores the date as text in every SETTINGS row. getNewVersionDisplayDate parses it back with
     * the same pattern.
     */
    public void setNewVersionDisplayDate(Date newVersionDisplayDate) {
        // The "Z" part records the zone offset, so the text parses back to the same instant.
        String newDisplayDateStr = DateFormatUtils.formatDate(newVersionDisplayDate, "yyyy-MM-dd HH:mm:ss Z");
        ContentValues contentValues = new ContentValues();

        contentValues.put("new_version_display_date", newDisplayDateStr);

        database.update("SETTINGS", contentValues, null, null);
    }


    /**
     * Products, coupons and rewards, all grouped into sections.
     */
    public Map<String, List<ShoppingListItem>> getAllShoppingListItems() {
        return this.loadShoppingList(true, true, true);
    }

    /**
     * Coupons only.
     */
    public Map<String, List<ShoppingListItem>> getShoppingListCoupons() {
        return this.loadShoppingList(true, false, false);
    }

    /**
     * Products and rewards only, with no coupons.
     */
    public Map<String, List<ShoppingListItem>> getShoppingListProductsAndRewards() {
        return this.loadShoppingList(false, true, true);
    }

    /**
     * Builds the sectioned shopping list. Sections come from the products query, then coupons,
     * then rewards, each in order of name. The map keeps the order in which each section is first
     * met, so this cursor order decides the section order.
     */
    public Map<String, List<ShoppingListItem>> loadShoppingList(boolean addCoupons, boolean addRewards, boolean addProducts) {
        List<Cursor> cursors = new ArrayList<Cursor>();
        String queryString;

        // The products cursor is added first, so product sections come before coupon and reward
        // sections.
        if (addProducts) {
            queryString = getProductsQuery();
            cursors.add(database.rawQuery(queryString, null));
        }
        if (addCoupons) {
            queryString = this.buildRewardsQuery("SL_COUPONS");
            cursors.add(database.rawQuery(queryString, null));
        }

        if (addRewards) {
            queryString = this.buildRewardsQuery("SL_REWARDS");
            cursors.add(database.rawQuery(queryString, null));
        }

        // groupShoppingListItems closes every cursor in the list.
        Map<String, List<ShoppingListItem>> shoppingList = groupShoppingListItems(cursors);

        // When no row landed in the "your points" section and the retailer flag is set, a
        // placeholder reward is added under that section name. It is placed last in the map.
        if (!shoppingList.containsKey(this.context.getResources().getString(R.string.shoppingList_yourPointsSection))
                && ConfigurationManager.getInstance().isRetailerFlagSet("FeatureRewardsAvailableInSL")) {

            // The placeholder's quantity 1 marks it as a reward item, and its source is "Rewards".
            // Its program type 2 is neither of the types (1 or 3) that getSectionName maps to a
            // special section.
            Reward rewardProgram = new Reward();
            rewardProgram.setName(this.context.getResources().getString(R.string.productCell_yourpointsinfo_text));
            rewardProgram.setQuantity(1);
            rewardProgram.setSource("Rewards");
            rewardProgram.setProgramType(2);

            List<ShoppingListItem> shoppingListItems = new ArrayList<ShoppingListItem>();
            shoppingListItems.add(rewardProgram);
            shoppingList.put(this.context.getResources().getString(R.string.shoppingList_yourPointsSection), shoppingListItems);
        }

        return shoppingList;
    }


    /**
     * Products whose dirty_bit is 1 are left out. Products with no matching category get the
     * section name 'Other'.
     */
    private String getProductsQuery() {
        return "SELECT a.*, IFNULL(b.name, 'Other')  AS categoryName FROM SL_PRODUCTS a LEFT JOIN CATEGORIES b"
                + " ON a.id_sl_category=b._id"
                + " WHERE a.dirty_bit<>1"
                + " ORDER BY UPPER (a.name) ASC";
    }

    /**
     * Reads every row of every cursor, turns it into an item by its item_type, and appends it to
     * the list for its section. Each cursor is closed after it is read.
     */
    private Map<String, List<ShoppingListItem>> groupShoppingListItems(List<Cursor> cursors) {
        Map<String, List<ShoppingListItem>> groupedList = new LinkedHashMap<String, List<ShoppingListItem>>();
        // Declared outside the loops, so it keeps the value from the previous row until a case in
        // the switch assigns it.
        ShoppingListItem shoppingListItem = null;
        String sectionName;

        for (Cursor cursor : cursors) {
            // A new cursor sits before its first row, so moveToNext starts at the first row.
            while (cursor.moveToNext()) {

                // item types: 0 coupon, 1 reward, 2 circular item, 5 featured product
                switch (cursor.getInt(cursor.getColumnIndex("item_type"))) {
                    case 0:
                        shoppingListItem = this.readCoupon(cursor);
                        break;

                    case 1:
                        shoppingListItem = this.readReward(cursor);
                        break;

                    case 2:
                        shoppingListItem = this.readCircularItem(cursor);
                        break;

                    case 5:
                        shoppingListItem = this.readFeaturedProduct(cursor);
                        break;
                }

                // The section starts from the row's categoryName and then from the item's source.
                // It is then set to "Checked Off" for any non-reward item whose checked_on column
                // is 0.
                if (shoppingListItem != null) {
                    sectionName = this.getSectionName(shoppingListItem, cursor.getString(cursor.getColumnIndex("categoryName")));
                    // Example: a coupon with checked_on 0 goes to "Checked Off". The same coupon
                    // with checked_on 1 goes to the printable coupons section.
                    if (shoppingListItem.getQuantity() != 1 &&
                            cursor.getInt(cursor.getColumnIndex("checked_on")) == 0) {
                        sectionName = "Checked Off";

                    }

                    // New sections get a new list. Because the list is changed in place, the put
                    // call only matters the first time a section is seen.
                    List<ShoppingListItem> shoppingListItems = groupedList.get(sectionName);

                    if (shoppingListItems == null) {
                        shoppingListItems = new ArrayList<ShoppingListItem>();
                    }

                    shoppingListItems.add(shoppingListItem);

                    groupedList.put(sectionName, shoppingListItems);
                }
            }

            cursor.close();
        }

        return groupedList;
    }

    /**
     * Replaces the category section with a fixed section for the sources Recipe, Coupons and
     * Discount. For Rewards, program type 3 maps to benefits and type 1 to your points. Any other
     * source or type keeps the given category name.
     */
    private String getSectionName(ShoppingListItem currentItem, String currentItemSectionName) {
        String sectionName = currentItemSectionName;

        if (currentItem.getSource() != null) {
            switch (currentItem.getSource()) {

                case "Recipe":
                    sectionName = this.context.getResources().getString(R.string.shoppingList_recipeIngredientsSection);
                    break;

                case "Coupons":
                    sectionName = this.context.getResources().getString(R.string.shoppingList_printableCouponsSection);
                    break;

                case "Discount":
                    sectionName = this.context.getResources().getString(R.string.shoppingList_discountsSection);
                    break;

                case "Rewards":
                    // Any item whose source is "Rewards" must be a Reward, or this cast throws.
                    if (((Reward) currentItem).getProgramType() == 3) {
                        sectionName = this.context.getResources().getString(R.string.shoppingList_benefitsSection);
                    } else if (((Reward) currentItem).getProgramType() == 1) {
                        sectionName = this.context.getResources().getString(R.string.shoppingList_yourPointsSection);
                    }
                    break;
            }
        }

        return sectionName;
    }

    /**
     * Writes the item to the table for its type, chosen by getQuantity: 2 and 5 go to SL_PRODUCTS,
     * 0 to SL_COUPONS, 1 to SL_REWARDS. Returns the new row id, or -1 for any other type or when
     * the insert fails.
     */
    public long insertShoppingListItem(ShoppingListItem shoppingListItem) {
        long insertId = -1;
        ContentValues contentValues = new ContentValues();

        // getQuantity holds the item type here, and each branch casts the item to the class that
        // type is written from.
        if (shoppingListItem.getQuantity() == 2) {
            CircularItem product = (CircularItem) shoppingListItem;

            contentValues.put("amount", product.getAmount());
            contentValues.put("item_type", product.getQuantity());
            contentValues.put("dirty_bit", product.getSyncStatus());
            contentValues.put("id_sl_category", product.getCategoryId());
            contentValues.put("id_mwg", product.getProductId());
            contentValues.put("name", product.getName());
            contentValues.put("description", product.getCategory());
            contentValues.put("brand", product.getBrand());
            contentValues.put("source", product.getSource());
            contentValues.put("comments", product.getComments());
            // Dates are stored as text in this pattern, and readCircularItem parses them back with
            // the same pattern.
            contentValues.put("date_expires", DateFormatUtils.formatDateInTimeZone(product.getEndDate(), "yyyy-MM-dd HH:mm:ss Z", null));
            contentValues.put("date_modified", DateFormatUtils.formatDateInTimeZone(product.getDateModified(), "yyyy-MM-dd HH:mm:ss Z", null));
            // int_display_end_date is filled from getDescription, and readCircularItem reads it
            // back with setDescription.
            contentValues.put("int_display_end_date", product.getDescription());
            contentValues.put("int_end_date", product.getInternationalEndDate());
            contentValues.put("int_start_date", DateFormatUtils.formatDateInTimeZone(product.getInternationalStartDate(), "yyyy-MM-dd HH:mm:ss Z", null));
            contentValues.put("image", product.getImageUrl());
            contentValues.put("thumbnail", product.getThumbnailUrl());
            contentValues.put("price", product.getPriceText());
            contentValues.put("id_pig", product.getServerItemId());

            contentValues.put("id_pseudo_store", product.getPseudoStoreId());
            contentValues.put("id_store", product.getStoreId());


            // The visible flag is stored as checked_on. The read methods treat the value 1 as
            // visible.
            contentValues.put("checked_on", shoppingListItem.isVisible());
            insertId = database.insert("SL_PRODUCTS", null, contentValues);
        } else if (shoppingListItem.getQuantity() == 0) {
            Coupon coupon = (Coupon) shoppingListItem;
            contentValues.put("name", coupon.getName());
            contentValues.put("description", coupon.getCategory());
            contentValues.put("source", coupon.getSource());
            // coupon_id holds the coupon's getLocalId. updateShoppingListItem,
            // deleteShoppingListItem and setItemChecked all find a coupon row by this column.
            contentValues.put("coupon_id", coupon.getLocalId());
            contentValues.put("category_id", coupon.getCategoryId());
            contentValues.put("item_type", coupon.getQuantity());
            contentValues.put("value", coupon.getValue());
            contentValues.put("summary", coupon.getSummary());
            contentValues.put("vendor", coupon.getVendor());
            contentValues.put("image_url", coupon.getImageUrl());
            contentValues.put("brand", coupon.getBrand());
            contentValues.put("state", coupon.getState());
            contentValues.put("is_removable", coupon.getRemovable());
            contentValues.put("target", coupon.getTarget());
            contentValues.put("expiration_date", DateFormatUtils.formatDateInTimeZone(coupon.getExpirationDate(), "yyyy-MM-dd HH:mm:ss Z", null));
            contentValues.put("count", coupon.getCount());
            contentValues.put("dirty_bit", coupon.getSyncStatus());

            contentValues.put("checked_on", shoppingListItem.isVisible());
            insertId = database.insert("SL_COUPONS", null, contentValues);
        } else if (shoppingListItem.getQuantity() == 1) {
            Reward reward = (Reward) shoppingListItem;

            contentValues.put("name", reward.getName());
            contentValues.put("item_type", reward.getQuantity());
            contentValues.put("description", reward.getCategory());
            contentValues.put("message", reward.getMessage());
            contentValues.put("start_date", DateFormatUtils.formatDateInTimeZone(reward.getStartDate(), "yyyy-MM-dd HH:mm:ss Z", null));
            contentValues.put("end_date", DateFormatUtils.formatDateInTimeZone(reward.getEndDate(), "yyyy-MM-dd HH:mm:ss Z", null));
            contentValues.put("total_amount", reward.getTotalAmount());
            contentValues.put("total_amount_label", reward.getTotalAmountLabel());
            contentValues.put("expiration_amount", reward.getExpirationAmount());
            contentValues.put("expiration_amount_label", reward.getExpirationAmountLabel());
            contentValues.put("limit_value", reward.getLimitValue());
            contentValues.put("limit_label", reward.getLimitLabel());
            contentValues.put("text_string", reward.getText());
            contentValues.put("program_link", reward.getProgramLink());
            contentValues.put("program_link_label", reward.getLinkText());
            contentValues.put("image_url", reward.getImageUrl());

            // Only program type 0 keeps its category. Every other type is stored with category 0,
            // which getRewardsBySection files by program type instead.
            if (reward.getProgramType() == 0) {
                contentValues.put("category_id", reward.getCategoryId());
            } else {
                contentValues.put("category_id", 0);
            }
            contentValues.put("type", reward.getProgramType());
            contentValues.put("source", reward.getSource());
            // No checked_on value is written for rewards.
            insertId = database.insert("SL_REWARDS", null, contentValues);
        } else if (shoppingListItem.getQuantity() == 5) {

            FeaturedProduct featuredProduct = (FeaturedProduct) shoppingListItem;
            contentValues.put("amount", featuredProduct.getAmount());
            contentValues.put("item_type", featuredProduct.getQuantity());
            contentValues.put("dirty_bit", featuredProduct.getSyncStatus());
            contentValues.put("id_sl_category", featuredProduct.getCategoryId());
            contentValues.put("id_mwg", featuredProduct.getProductId());
            contentValues.put("name", featuredProduct.getName());
            contentValues.put("description", featuredProduct.getCategory());
            contentValues.put("brand", featuredProduct.getBrand());
            contentValues.put("source", featuredProduct.getSource());

            contentValues.put("image", featuredProduct.getImageUrl());
            contentValues.put("thumbnail", featuredProduct.getThumbnailUrl());
            contentValues.put("price", featuredProduct.getPrice());
            contentValues.put("id_pig", featuredProduct.getServerItemId());

            contentValues.put("id_pseudo_store", featuredProduct.getPseudoStoreId());
            contentValues.put("id_store", featuredProduct.getStoreId());


            contentValues.put("unit_price", featuredProduct.getPricePerUnit());
            contentValues.put("regular_price", featuredProduct.getRegularPrice());
            contentValues.put("sku", featuredProduct.getSku());
            contentValues.put("size", featuredProduct.getSize());

            contentValues.put("checked_on", shoppingListItem.isVisible());
            // Featured products share SL_PRODUCTS with circular items. The item_type column tells
            // the readers which class to build.
            insertId = database.insert("SL_PRODUCTS", null, contentValues);
        }

        // Stays -1 when getQuantity matched none of the four types.
        return insertId;
    }

    /**
     * Rewrites an existing row for item types 2, 5 and 0, and returns whether any row changed.
     * Rewards and unknown types return false without touching the database. checked_on is not
     * written here, so the checked state survives.
     */
    public boolean updateShoppingListItem(ShoppingListItem shoppingListItem) {
        ContentValues contentValues = new ContentValues();
        boolean updated = true;

        // getSource must not be null for a circular item, because it is compared with equals
        // below.
        if (shoppingListItem.getQuantity() == 2) {
            CircularItem product = (CircularItem) shoppingListItem;

            contentValues.put("amount", product.getAmount());
            contentValues.put("item_type", product.getQuantity());
            contentValues.put("dirty_bit", product.getSyncStatus());
            contentValues.put("id_sl_category", product.getCategoryId());
            contentValues.put("id_mwg", product.getProductId());
            contentValues.put("name", product.getName());
            contentValues.put("description", product.getCategory());
            contentValues.put("brand", product.getBrand());
            contentValues.put("source", product.getSource());
            contentValues.put("comments", product.getComments());
            contentValues.put("date_expires", DateFormatUtils.formatDateInTimeZone(product.getEndDate(), "yyyy-MM-dd HH:mm:ss Z", null));
            contentValues.put("date_modified", DateFormatUtils.formatDateInTimeZone(product.getDateModified(), "yyyy-MM-dd HH:mm:ss Z", null));
            contentValues.put("int_display_end_date", product.getDescription());
            contentValues.put("int_end_date", product.getInternationalEndDate());
            contentValues.put("int_start_date", DateFormatUtils.formatDateInTimeZone(product.getInternationalStartDate(), "yyyy-MM-dd HH:mm:ss Z", null));
            contentValues.put("image", product.getImageUrl());
            contentValues.put("thumbnail", product.getThumbnailUrl());
            contentValues.put("price", product.getPriceText());
            contentValues.put("id_pig", product.getServerItemId());
            contentValues.put("id_pseudo_store", product.getPseudoStoreId());
            contentValues.put("id_store", product.getStoreId());

            String selection;
            String[] whereArgs;
            // Circular items may match on either id_pig or id_mwg. Other products match on id_pig,
            // and also on the row _id when one was read into getLocalId.
            if (product.getSource().equals("Circular")) {
                selection = "id_pig=? OR " +
                        "id_mwg=?";
                whereArgs = selectionArgs(product.getServerItemId(), product.getProductId());
            } else {
                selection = "id_pig=?";
                whereArgs = selectionArgs(product.getServerItemId());
                if (product.getLocalId() != null) {
                    selection += " OR _id=?";
                    whereArgs = selectionArgs(product.getServerItemId(), product.getLocalId());
                }
            }

            int rowUpdated = database.update("SL_PRODUCTS", contentValues, selection, whereArgs);
            updated = rowUpdated > 0;
        } else if (shoppingListItem.getQuantity() == 5) {
            FeaturedProduct featuredProduct = (FeaturedProduct) shoppingListItem;

            contentValues.put("amount", featuredProduct.getAmount());
            contentValues.put("item_type", featuredProduct.getQuantity());
            contentValues.put("dirty_bit", featuredProduct.getSyncStatus());
            contentValues.put("id_sl_category", featuredProduct.getCategoryId());
            contentValues.put("id_mwg", featuredProduct.getProductId());
            contentValues.put("name", featuredProduct.getName());
            contentValues.put("description", featuredProduct.getCategory());
            contentValues.put("brand", featuredProduct.getBrand());
            contentValues.put("source", featuredProduct.getSource());

            contentValues.put("unit_price", featuredProduct.getPricePerUnit());
            contentValues.put("regular_price", featuredProduct.getRegularPrice());
            contentValues.put("sku", featuredProduct.getSku());
            contentValues.put("size", featuredProduct.getSize());


            contentValues.put("image", featuredProduct.getImageUrl());
            contentValues.put("thumbnail", featuredProduct.getThumbnailUrl());
            contentValues.put("price", featuredProduct.getPrice());
            contentValues.put("id_pig", featuredProduct.getServerItemId());
            contentValues.put("id_pseudo_store", featuredProduct.getPseudoStoreId());
            contentValues.put("id_store", featuredProduct.getStoreId());

            // The selection stays empty when the item has no server id, product id 0 and no local
            // id.
            String selection = "";
            String[] whereArgs = null;
            // A featured product with no server item id and product id 0 can only be found by the
            // row _id held in getLocalId.
            if (featuredProduct.getServerItemId() == null && featuredProduct.getProductId() == 0) {
                if (featuredProduct.getLocalId() != null) {
                    selection += "_id=?";
                    whereArgs = selectionArgs(featuredProduct.getLocalId());
                }
            } else {
                selection = "id_pig=? OR " +
                        "id_mwg=?";
                whereArgs = selectionArgs(featuredProduct.getServerItemId(), featuredProduct.getProductId());
            }


            // An empty selection skips the update, so such an item reports false instead of
            // updating every row.
            int rowUpdated = selection.isEmpty() ? 0 : database.update("SL_PRODUCTS", contentValues, selection, whereArgs);
            updated = rowUpdated > 0;
        } else if (shoppingListItem.getQuantity() == 0) {
            Coupon coupon = (Coupon) shoppingListItem;
            contentValues.put("name", coupon.getName());
            contentValues.put("description", coupon.getCategory());
            contentValues.put("source", coupon.getSource());
            contentValues.put("coupon_id", coupon.getLocalId());
            contentValues.put("category_id", coupon.getCategoryId());
            contentValues.put("item_type", coupon.getQuantity());
            contentValues.put("value", coupon.getValue());
            contentValues.put("summary", coupon.getSummary());
            contentValues.put("vendor", coupon.getVendor());
            contentValues.put("image_url", coupon.getImageUrl());
            contentValues.put("brand", coupon.getBrand());
            contentValues.put("state", coupon.getState());
            contentValues.put("is_removable", coupon.getRemovable());
            contentValues.put("target", coupon.getTarget());
            contentValues.put("expiration_date", DateFormatUtils.formatDateInTimeZone(coupon.getExpirationDate(), "yyyy-MM-dd HH:mm:ss Z", null));
            contentValues.put("count", coupon.getCount());
            contentValues.put("dirty_bit", coupon.getSyncStatus());

            // Found by coupon_id, the value insertShoppingListItem stored from getLocalId.
            String where = "coupon_id=?";
            int rowUpdated = database.update("SL_COUPONS", contentValues, where, selectionArgs(coupon.getLocalId()));
            updated = rowUpdated > 0;
        } else {
            updated = false;
        }

        return updated;
    }

    /**
     * Removes one shopping-list item. Recipe and CustomerDefined products are removed by row _id.
     * Other products are removed by product id, and coupons by coupon_id. Rewards and other types
     * are not deleted.
     */
    public void deleteShoppingListItem(ShoppingListItem shoppingListItem) {
        if (shoppingListItem.getQuantity() == 2 || shoppingListItem.getQuantity() == 5) {
            ProductItem product = (ProductItem) shoppingListItem;
            if (shoppingListItem.getSource().equalsIgnoreCase("Recipe")
                    || shoppingListItem.getSource().equalsIgnoreCase("CustomerDefined")) {
                // getLocalId holds the SL_PRODUCTS _id for products, set by readCircularItem and
                // readFeaturedProduct.
                database.delete("SL_PRODUCTS", "_id=?", selectionArgs(product.getLocalId()));
            } else {
                // This removes every row with this product id except Recipe rows, so duplicates of
                // a circular or featured product all go at once.
                database.delete("SL_PRODUCTS", "id_mwg=" + product.getProductId()
                        + " AND source<>'Recipe'", null);
            }
        } else if (shoppingListItem.getQuantity() == 0) {
            Coupon coupon = (Coupon) shoppingListItem;
            // Found by coupon_id, the value stored from the coupon's getLocalId.
            database.delete("SL_COUPONS", "coupon_id=?", selectionArgs(coupon.getLocalId()));
        }
    }

    /**
     * Returns the products whose dirty_bit is not 0, or null, not an empty list, when none match.
     */
    public ArrayList<ProductItem> getDirtyProducts() {
        ArrayList<ProductItem> items = null;
        // Unlike getProductsQuery, this query includes rows with dirty_bit 1.
        Cursor cursor = database.query("SL_PRODUCTS", null, "dirty_bit<>0", null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            items = new ArrayList<ProductItem>();
            do {
                // Every row, featured products included, is read as a CircularItem.
                items.add(this.readCircularItem(cursor));
            } while (cursor.moveToNext());

            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return items;
    }

    /**
     * Builds a CircularItem from an SL_PRODUCTS row, using the same column pairs
     * insertShoppingListItem writes for type 2.
     */
    public CircularItem readCircularItem(Cursor cursor) {
        CircularItem product = new CircularItem();
        // The row _id becomes the local id, which deleteShoppingListItem and the update methods
        // use for Recipe and CustomerDefined rows.
        product.setLocalId(cursor.getString(cursor.getColumnIndex("_id")));
        product.setAmount(cursor.getInt(cursor.getColumnIndex("amount")));
        product.setQuantity(cursor.getInt(cursor.getColumnIndex("item_type")));
        product.setSyncStatus(cursor.getInt(cursor.getColumnIndex("dirty_bit")));
        product.setCategoryId(cursor.getLong(cursor.getColumnIndex("id_sl_category")));
        product.setProductId(cursor.getInt(cursor.getColumnIndex("id_mwg")));
        product.setName(cursor.getString(cursor.getColumnIndex("name")));
        product.setCategory(cursor.getString(cursor.getColumnIndex("description")));
        product.setBrand(cursor.getString(cursor.getColumnIndex("brand")));
        product.setSource(cursor.getString(cursor.getColumnIndex("source")));
        product.setComments(cursor.getString(cursor.getColumnIndex("comments")));

        String expirationDateString = cursor.getString(cursor.getColumnIndex("date_expires"));
        if (!DataUtils.isBlank(expirationDateString)) {
            product.setEndDate(DateFormatUtils.parseDate(expirationDateString, "yyyy-MM-dd HH:mm:ss Z"));
        }

        String addedDateString = cursor.getString(cursor.getColumnIndex("date_modified"));

        if (!DataUtils.isBlank(addedDateString)) {
            product.setDateModified(DateFormatUtils.parseDate(addedDateString, "yyyy-MM-dd HH:mm:ss Z"));
        }
        // The reverse of the insert mapping: int_display_end_date goes back into setDescription.
        product.setDescription(cursor.getString(cursor.getColumnIndex("int_display_end_date")));
        product.setInternationalEndDate(cursor.getString(cursor.getColumnIndex("int_end_date")));
        // Unlike date_expires and date_modified just above, this value is passed to parseDate
        // without a blank check.
        product.setInternationalStartDate(DateFormatUtils.parseDate(cursor.getString(cursor.getColumnIndex("int_start_date")), "yyyy-MM-dd HH:mm:ss Z"));
        product.setImageUrl(cursor.getString(cursor.getColumnIndex("image")));
        product.setThumbnailUrl(cursor.getString(cursor.getColumnIndex("thumbnail")));
        product.setPriceText(cursor.getString(cursor.getColumnIndex("price")));
        product.setServerItemId(cursor.getString(cursor.getColumnIndex("id_pig")));
        product.setPseudoStoreId(cursor.getString(cursor.getColumnIndex("id_pseudo_store")));
        product.setStoreId(cursor.getString(cursor.getColumnIndex("id_store")));

        // Only the value 1 counts as visible. 0, NULL or any other number gives false.
        if (cursor.getInt(cursor.getColumnIndex("checked_on")) == 1) {
            product.setVisible(true);
        } else {
            product.setVisible(false);
        }
        return product;
    }

    /**
     * Builds a FeaturedProduct from an SL_PRODUCTS row, using the columns insertShoppingListItem
     * writes for type 5, including the price, unit price, regular price, SKU and size columns.
     */
    public FeaturedProduct readFeaturedProduct(Cursor cursor) {
        FeaturedProduct product = new FeaturedProduct();
        product.setLocalId(cursor.getString(cursor.getColumnIndex("_id")));
        product.setAmount(cursor.getInt(cursor.getColumnIndex("amount")));
        product.setQuantity(cursor.getInt(cursor.getColumnIndex("item_type")));
        product.setSyncStatus(cursor.getInt(cursor.getColumnIndex("dirty_bit")));
        product.setCategoryId(cursor.getLong(cursor.getColumnIndex("id_sl_category")));
        product.setProductId(cursor.getInt(cursor.getColumnIndex("id_mwg")));
        product.setName(cursor.getString(cursor.getColumnIndex("name")));
        product.setCategory(cursor.getString(cursor.getColumnIndex("description")));
        product.setBrand(cursor.getString(cursor.getColumnIndex("brand")));
        product.setSource(cursor.getString(cursor.getColumnIndex("source")));

        product.setImageUrl(cursor.getString(cursor.getColumnIndex("image")));
        product.setThumbnailUrl(cursor.getString(cursor.getColumnIndex("thumbnail")));
        product.setPrice(cursor.getString(cursor.getColumnIndex("price")));
        product.setServerItemId(cursor.getString(cursor.getColumnIndex("id_pig")));
        product.setPseudoStoreId(cursor.getString(cursor.getColumnIndex("id_pseudo_store")));
        product.setStoreId(cursor.getString(cursor.getColumnIndex("id_store")));

        product.setPricePerUnit(cursor.getString(cursor.getColumnIndex("unit_price")));
        product.setRegularPrice(cursor.getString(cursor.getColumnIndex("regular_price")));
        product.setSku(cursor.getString(cursor.getColumnIndex("sku")));
        product.setSize(cursor.getString(cursor.getColumnIndex("size")));

        if (cursor.getInt(cursor.getColumnIndex("checked_on")) == 1) {
            product.setVisible(true);
        } else {
            product.setVisible(false);
        }
        return product;
    }

    /**
     * Returns the first SL_PRODUCTS row with this product id, or null. item_type 5 is read as a
     * FeaturedProduct, and any other type as a CircularItem.
     */
    public ProductItem getProductByMwgId(long productId) {
        ProductItem product = null;
        // The id is a long, so it is joined into the SQL as a plain number.
        Cursor cursor = database.query("SL_PRODUCTS", null, "id_mwg=" + productId, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            // Only the first matching row is read, even if several rows share this product id.
            if (cursor.getInt(cursor.getColumnIndex("item_type")) == 5) {
                product = this.readFeaturedProduct(cursor);
            } else {
                product = this.readCircularItem(cursor);
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return product;
    }

    /**
     * Finds a customer-defined product by name within one category, or returns null. The first
     * match is returned.
     */
    public CircularItem getCustomerDefinedProduct(String productName, long categoryCode) {
        CircularItem product = null;

        // LIKE with no added wildcards matches the whole name, ignoring ASCII letter case. Any %
        // or _ inside productName still acts as a wildcard.
        Cursor cursor = database.query("SL_PRODUCTS", null,
                "source='CustomerDefined' AND name LIKE ? AND id_sl_category=" + categoryCode,
                new String[]{productName}, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            product = readCircularItem(cursor);
            cursor.close();

        } else if (cursor != null) {
            cursor.close();
        }

        return product;
    }

    /**
     * Finds a Recipe product by whole-name LIKE match in any category, or returns null. The first
     * match is returned.
     */
    public CircularItem getRecipeProductByName(String productName) {
        CircularItem product = null;

        Cursor cursor = database.query("SL_PRODUCTS", null,
                "source='Recipe' AND name LIKE ?",
                selectionArgs(productName), null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            product = readCircularItem(cursor);
            cursor.close();

        } else if (cursor != null) {
            cursor.close();
        }

        return product;

    }

    /**
     * Same keying rule as deleteShoppingListItem: Recipe and CustomerDefined rows by _id (from
     * getLocalId), every other source by id_mwg, which may match several rows.
     */
    public void updatePigId(ProductItem item) {
        ContentValues values = new ContentValues();

        values.put("id_pig", item.getServerItemId());

        if (item.getSource().equalsIgnoreCase("Recipe")
                || item.getSource().equalsIgnoreCase("CustomerDefined")) {
            database.update("SL_PRODUCTS", values, "_id=?", selectionArgs(item.getLocalId()));

        } else {
            // For other sources, every row with this product id gets the new server id.
            database.update("SL_PRODUCTS", values, "id_mwg=" + item.getProductId(), null);

        }
    }

    /**
     * Saves the product's sync status into dirty_bit, using the same keying rule as updatePigId. A
     * null product does nothing.
     */
    public void updateProductDirtyBit(ProductItem product) {
        ContentValues values = new ContentValues();

        // getSource must not be null here, because equalsIgnoreCase is called on it.
        if (product != null) {
            values.put("dirty_bit", product.getSyncStatus());

            if (product.getSource().equalsIgnoreCase("Recipe")
                    || product.getSource().equalsIgnoreCase("CustomerDefined")) {
                database.update("SL_PRODUCTS", values, "_id=?", selectionArgs(product.getLocalId()));

            } else {
                database.update("SL_PRODUCTS", values, "id_mwg=" + product.getProductId(), null);

            }
        }
    }

    /**
     * Saves only the amount, found by _id for Recipe and CustomerDefined rows and by product id
     * for the rest.
     */
    public void updateProductAmount(ProductItem product) {

        ContentValues values = new ContentValues();

        values.put("amount", product.getAmount());

        if (product.getSource().equalsIgnoreCase("Recipe")
                || product.getSource().equalsIgnoreCase("CustomerDefined")) {
            database.update("SL_PRODUCTS", values, "_id=?", selectionArgs(product.getLocalId()));

        } else {
            database.update("SL_PRODUCTS", values, "id_mwg=" + product.getProductId(), null);

        }
    }

    /**
     * Saves the checked flag, amount, category and modified date together, using the same keying
     * rule as the other product updates.
     */
    public void updateProductDetails(CircularItem product) {
        ContentValues values = new ContentValues();

        // isVisible is stored as checked_on, the same mapping used by the inserts and readers.
        values.put("checked_on", product.isVisible());
        values.put("amount", product.getAmount());
        values.put("id_sl_category", product.getCategoryId());
        values.put("date_modified", DateFormatUtils.formatDateInTimeZone(product.getDateModified(), "yyyy-MM-dd HH:mm:ss Z", null));

        if (product.getSource().equalsIgnoreCase("Recipe")
                || product.getSource().equalsIgnoreCase("CustomerDefined")) {
            database.update("SL_PRODUCTS", values, "_id=?", selectionArgs(product.getLocalId()));

        } else {
            database.update("SL_PRODUCTS", values, "id_mwg=" + product.getProductId(), null);

        }
    }

    /**
     * Saves only date_modified, in the shared date pattern, keyed the same way as the other
     * product updates.
     */
    public void updateProductDateModified(ProductItem product) {
        ContentValues values = new ContentValues();

        values.put("date_modified", DateFormatUtils.formatDateInTimeZone(product.getDateModified(), "yyyy-MM-dd HH:mm:ss Z", null));

        if (product.getSource().equalsIgnoreCase("Recipe")
                || product.getSource().equalsIgnoreCase("CustomerDefined")) {
            database.update("SL_PRODUCTS", values, "_id=?", selectionArgs(product.getLocalId()));

        } else {
            database.update("SL_PRODUCTS", values, "id_mwg=" + product.getProductId(), null);

        }
    }

    /**
     * Deletes every product whose source is not DigitalCoupons. When the flag is true, only rows
     * with checked_on 0 are deleted.
     */
    public void deleteNonDigitalProducts(boolean checkedProductsAreIncluded) {
        StringBuilder whereClause = new StringBuilder();

        if (checkedProductsAreIncluded) {
            // The clause ends with " AND " so the source test appended next completes it.
            whereClause.append("checked_on=0 AND ");
        }

        whereClause.append("source").append("!=?");
        // Rows whose source is NULL are kept, because a comparison with NULL is not true in SQL.
        String[] whereArgs = {"DigitalCoupons"};
        database.delete("SL_PRODUCTS", whereClause.toString(), whereArgs);
    }

    /**
     * Deletes rows whose dirty_bit is 3. When the flag is true, only those with checked_on 0 are
     * deleted.
     */
    public void deleteSyncedProducts(boolean checkedProductsAreIncluded) {
        String whereClause = "";
        if (checkedProductsAreIncluded) {
            whereClause = "dirty_bit=3 AND checked_on=0";
        } else {
            whereClause = "dirty_bit=3";
        }

        database.delete("SL_PRODUCTS", whereClause, null);
    }

    /**
     * Sets dirty_bit to 1 on products not from DigitalCoupons. getProductsQuery and
     * getCheckedProductCount skip such rows, while getDirtyProducts returns them.
     */
    public void markNonDigitalProductsDirty(boolean checkedProductsAreIncluded) {
        ContentValues values = new ContentValues();
        // When the flag is true, only rows with checked_on 0 are marked.
        values.put("dirty_bit", 1);
        StringBuilder whereClause = new StringBuilder();

        if (checkedProductsAreIncluded) {
            whereClause.append("checked_on=0 AND ");
        }

        whereClause.append("source").append("!='").append("DigitalCoupons").append("'");

        database.update("SL_PRODUCTS", values, whereClause.toString(), null);
    }

    /**
     * Types 2 and 5 are SL_PRODUCTS rows keyed by _id. Every other type is looked up in SL_COUPONS
     * by coupon_id. Both keys come from getLocalId.
     */
    public boolean setItemChecked(ShoppingListItem selectedItem, boolean checkedState) {
        ContentValues values = new ContentValues();
        int rowUpdated;
        boolean updateResult = true;

        // Returns true only when a row matched the local id in the chosen table.
        if (selectedItem.getQuantity() == 2 || selectedItem.getQuantity() == 5) {
            values.put("checked_on", checkedState);
            rowUpdated = database.update("SL_PRODUCTS", values, "_id=?", selectionArgs(selectedItem.getLocalId()));
            updateResult = rowUpdated > 0;
        } else {
            values.put("checked_on", checkedState);
            rowUpdated = database.update("SL_COUPONS", values, "coupon_id=?", selectionArgs(selectedItem.getLocalId()));
            updateResult = rowUpdated > 0;
        }

        return updateResult;
    }

    /**
     * Returns the name of the category with this id, or null when none exists.
     */
    public String getCategoryName(long categoryId) {
        String name = null;
        // The first argument, true, makes this a DISTINCT query. Only the first row is read.
        Cursor cursorCategoryName = database.query(true, "CATEGORIES", new String[]{"name"}, "_id=" + categoryId, null, null, null, null, null);

        if (cursorCategoryName != null && cursorCategoryName.moveToFirst()) {
            name = cursorCategoryName.getString(cursorCategoryName.getColumnIndex("name"));
            cursorCategoryName.close();
        } else if (cursorCategoryName != null) {
            cursorCategoryName.close();
        }


        return name;
    }

    /**
     * Looks up the item's category name and then applies the source rules from getSectionName.
     * Returns null when no category row matches, before the source is checked.
     */
    public String getSectionNameForItem(ShoppingListItem item) {
        String sectionName;
        Cursor cursorCategoryName = null;
        cursorCategoryName = database.query(true, "CATEGORIES", new String[]{"name"}, "_id=" + item.getCategoryId(), null, null, null, null, null);

        // The switch below uses the same source mapping as getSectionName, so the section matches
        // what groupShoppingListItems would assign, except for its "Checked Off" rule.
        if (cursorCategoryName.moveToFirst()) {
            sectionName = cursorCategoryName.getString(cursorCategoryName.getColumnIndex("name"));
            cursorCategoryName.close();
            sectionName = this.getSectionName(item, sectionName);

            if (item.getSource() != null) {
                switch (item.getSource()) {
                    case "Recipe":
                        sectionName = this.context.getResources().getString(R.string.shoppingList_recipeIngredientsSection);
                        break;

                    case "Coupons":
                        sectionName = this.context.getResources().getString(R.string.shoppingList_printableCouponsSection);
                        break;

                    case "Discount":
                        sectionName = this.context.getResources().getString(R.string.shoppingList_discountsSection);
                        break;

                    case "Rewards":
                        if (((Reward) item).getProgramType() == 3) {
                            sectionName = this.context.getResources().getString(R.string.shoppingList_benefitsSection);
                        } else if (((Reward) item).getProgramType() == 1) {
                            sectionName = this.context.getResources().getString(R.string.shoppingList_yourPointsSection);
                        }
                        break;

                }
            }

        } else {
            cursorCategoryName.close();
            sectionName = null;
        }

        return sectionName;
    }

    /**
     * Counts product rows with checked_on 1, leaving out rows with dirty_bit 1, the same rows
     * getProductsQuery hides.
     */
    public int getCheckedProductCount() {
        Cursor cursor = database.query("SL_PRODUCTS", new String[]{"count(*)"},
                "checked_on=1 AND dirty_bit<>1",
                null, null, null, null);

        cursor.moveToFirst();

        // count(*) always returns exactly one row, so reading column 0 after moveToFirst is safe
        // even when the table is empty.
        int checkedNumber = cursor.getInt(0);
        cursor.close();

        return checkedNumber;
    }

    /**
     * Builds a Coupon from an SL_COUPONS row, the reverse of the type 0 insert.
     */
    public Coupon readCoupon(Cursor cursor) {
        Coupon coupon = new Coupon();
        coupon.setName(cursor.getString(cursor.getColumnIndex("name")));
        coupon.setCategory(cursor.getString(cursor.getColumnIndex("description")));
        coupon.setSource(cursor.getString(cursor.getColumnIndex("source")));
        // The local id comes from coupon_id, not _id, matching how coupons are keyed for updates
        // and deletes.
        coupon.setLocalId(cursor.getString(cursor.getColumnIndex("coupon_id")));
        coupon.setCategoryId(cursor.getLong(cursor.getColumnIndex("category_id")));
        coupon.setQuantity(cursor.getInt(cursor.getColumnIndex("item_type")));

        if (cursor.getInt(cursor.getColumnIndex("checked_on")) == 1) {
            coupon.setVisible(true);
        } else {
            coupon.setVisible(false);
        }

        coupon.setValue(cursor.getString(cursor.getColumnIndex("value")));
        coupon.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
        coupon.setVendor(cursor.getString(cursor.getColumnIndex("vendor")));
        coupon.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
        coupon.setBrand(cursor.getString(cursor.getColumnIndex("brand")));
        coupon.setState(cursor.getString(cursor.getColumnIndex("state")));
        coupon.setRemovable(cursor.getString(cursor.getColumnIndex("is_removable")));
        coupon.setTarget(cursor.getString(cursor.getColumnIndex("target")));
        coupon.setExpirationDate(DateFormatUtils.parseDate(cursor.getString(cursor.getColumnIndex("expiration_date")), "yyyy-MM-dd HH:mm:ss Z"));
        coupon.setCount(cursor.getInt(cursor.getColumnIndex("count")));
        coupon.setSyncStatus(cursor.getInt(cursor.getColumnIndex("dirty_bit")));
        return coupon;
    }

    /**
     * Adds a points entry linked to a reward by rewardId. readReward finds these entries by the
     * reward's _id. Returns the new row id, or -1 on failure.
     */
    public long insertPoint(PointValue pointValue, int rewardId) {
        ContentValues values = new ContentValues();
        long insertId;

        values.put("amount", pointValue.getAmount());
        values.put("expiration", DateFormatUtils.formatDateInTimeZone(pointValue.getExpirationDate(), "yyyy-MM-dd HH:mm:ss Z", null));
        values.put("reward_id", rewardId);
        insertId = database.insert("POINTS", null, values);
        return insertId;
    }

    /**
     * Adds a transaction linked to a reward by rewardId. getTransactionsForReward finds it by the
     * same value.
     */
    public long insertTransaction(Transaction transaction, int rewardId) {
        ContentValues values = new ContentValues();
        long insertId;

        values.put("transaction_date", DateFormatUtils.formatDateInTimeZone(transaction.getDate(), "yyyy-MM-dd HH:mm:ss Z", null));
        values.put("retailer", transaction.getRetailer());
        values.put("points", transaction.getPoints());
        values.put("reward_id", rewardId);

        insertId = database.insert("TRANSACTIONS", null, values);

        return insertId;
    }


    /**
     * Clears rewards together with their points and transactions, so no points or transactions are
     * left without a reward.
     */
    public void deleteRewardsAndPoints() {
        database.delete("SL_REWARDS", null, null);
        database.delete("POINTS", null, null);
        database.delete("TRANSACTIONS", null, null);
    }

    /**
     * Removes every coupon from the shopping list.
     */
    public void deleteCoupons() {
        database.delete("SL_COUPONS", null, null);
    }

    /**
     * Builds a Reward from an SL_REWARDS row. It also loads the reward's points and transactions
     * through its _id, so each reward read runs two more queries.
     */
    public Reward readReward(Cursor cursor) {
        Reward reward = new Reward();
        int rewardId;
        reward.setLocalId(cursor.getString(cursor.getColumnIndex("_id")));
        reward.setName(cursor.getString(cursor.getColumnIndex("name")));
        reward.setCategory(cursor.getString(cursor.getColumnIndex("description")));
        reward.setMessage(cursor.getString(cursor.getColumnIndex("message")));

        reward.setStartDate(DateFormatUtils.parseDate(cursor.getString(cursor.getColumnIndex("start_date")), "yyyy-MM-dd HH:mm:ss Z"));
        reward.setEndDate(DateFormatUtils.parseDate(cursor.getString(cursor.getColumnIndex("end_date")), "yyyy-MM-dd HH:mm:ss Z"));
        reward.setTotalAmount(cursor.getString(cursor.getColumnIndex("total_amount")));
        reward.setTotalAmountLabel(cursor.getString(cursor.getColumnIndex("total_amount_label")));
        reward.setExpirationAmount(cursor.getString(cursor.getColumnIndex("expiration_amount")));
        reward.setExpirationAmountLabel(cursor.getString(cursor.getColumnIndex("expiration_amount_label")));
        reward.setLimitValue(cursor.getString(cursor.getColumnIndex("limit_value")));
        reward.setLimitLabel(cursor.getString(cursor.getColumnIndex("limit_label")));
        reward.setTextString(cursor.getString(cursor.getColumnIndex("text_string")));
        reward.setProgramLink(cursor.getString(cursor.getColumnIndex("program_link")));
        reward.setLinkText(cursor.getString(cursor.getColumnIndex("program_link_label")));
        reward.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
        // getRewardsBySection treats 0 as "no category".
        rewardId = cursor.getInt(cursor.getColumnIndex("category_id"));
        reward.setCategoryId(rewardId);
        reward.setProgramType(cursor.getInt(cursor.getColumnIndex("type")));
        reward.setQuantity(cursor.getInt(cursor.getColumnIndex("item_type")));
        reward.setSource(cursor.getString(cursor.getColumnIndex("source")));

        // The local id is the reward's _id as text, compared against the reward_id column in
        // POINTS and TRANSACTIONS.
        reward.setPoints(getPointsForReward(reward.getLocalId()));
        reward.setTransactions(getTransactionsForReward(reward.getLocalId()));


        return reward;
    }

    /**
     * The reward_id column is read back into setRewardId.
     */
    public PointValue readPointValue(Cursor cursor) {
        PointValue pointValue = new PointValue();

        // amount is read as a double, and expiration is parsed with the shared date pattern.
        pointValue.setAmount(cursor.getDouble(cursor.getColumnIndex("amount")));
        pointValue.setExpirationDate(DateFormatUtils.parseDate(cursor.getString(cursor.getColumnIndex("expiration")), "yyyy-MM-dd HH:mm:ss Z"));
        pointValue.setRewardId(cursor.getInt(cursor.getColumnIndex("reward_id")));

        return pointValue;
    }

    /**
     * Builds a Transaction from a TRANSACTIONS row. The reward_id column is not read back.
     */
    public Transaction readTransaction(Cursor cursor) {
        Transaction transaction = new Transaction();
        transaction.setDate(DateFormatUtils.parseDate(cursor.getString(cursor.getColumnIndex("transaction_date")), "yyyy-MM-dd HH:mm:ss Z"));
        transaction.setRetailer(cursor.getString(cursor.getColumnIndex("retailer")));
        transaction.setPoints(cursor.getString(cursor.getColumnIndex("points")));
        return transaction;
    }

    /**
     * Returns the _id of the last row the cursor yields. There is no ORDER BY, so that is the last
     * row in SQLite's scan order. SL_REWARDS must hold at least one row; with none, get is asked
     * for index -1 and throws.
     */
    public int getLastRewardId() {
        Cursor cursor = database.query("SL_REWARDS", new String[]{"_id"}, null, null, null, null, null);
        ArrayList<Integer> pointReferences = new ArrayList<Integer>();
        if (cursor.moveToFirst()) {
            do {
                pointReferences.add(cursor.getInt(cursor.getColumnIndex("_id")));

            } while (cursor.moveToNext());
        }

        cursor.close();
        // Example: ids 4, 7 and 9 in scan order return 9.
        return pointReferences.get(pointReferences.size() - 1);
    }

    /**
     * Groups every reward into named sections. Rewards with a category go under that category's
     * name. Those without one go under a section chosen by program type, and section order follows
     * first appearance.
     */
    public LinkedHashMap<String, List<Reward>> getRewardsBySection() {
        Cursor cursor = null;
        cursor = database.query("SL_REWARDS", null, null, null, null, null, null);

        LinkedHashMap<String, List<Reward>> rewardsBySection = new LinkedHashMap<String, List<Reward>>();

        if (cursor.moveToFirst()) {
            do {
                // Program types other than 0, 1, 3 and 4 keep this default "other" section.
                String sectionName = this.context.getResources().getString(R.string.shoppingList_otherSection);

                Reward currentReward = readReward(cursor);
                // Category 0 marks an uncategorized reward. insertShoppingListItem stores 0 for
                // every program type other than 0.
                if (currentReward.getCategoryId() == 0) {
                    if (currentReward.getProgramType() == 0) {
                        if (ConfigurationManager.getInstance().isRetailerFlagSet("FeatureRewardsAvailableInSL")) {
                            sectionName = this.context.getResources().getString(R.string.shoppingList_otherSection);
                        } else {
                            sectionName = this.context.getResources().getString(R.string.rewardsList_balances_sectionTitle);
                        }
                    } else if (currentReward.getProgramType() == 1) {
                        sectionName = this.context.getResources().getString(R.string.points_category_name);
                    } else if (currentReward.getProgramType() == 3) {
                        sectionName = this.context.getResources().getString(R.string.shoppingList_benefitsSection);
                    } else if (currentReward.getProgramType() == 4) {
                        sectionName = this.context.getResources().getString(R.string.rewardsList_balances_sectionTitle);
                    }
                    List<Reward> rewards = rewardsBySection.get(sectionName);
                    if (rewards == null) {
                        rewards = new ArrayList<Reward>();
                    }

                    // Rewards in the points section get their points and transactions loaded again
                    // from the database.
                    if (sectionName.equals(this.context.getResources().getString(R.string.points_category_name))) {
                        currentReward.setPoints(this.getPointsForReward(currentReward.getLocalId()));
                        currentReward.setTransactions(this.getTransactionsForReward(currentReward.getLocalId()));
                    }

                    rewards.add(currentReward);
                    rewardsBySection.put(sectionName, rewards);

                } else {
                    // The section key is the category name. It is null when the category row is
                    // missing, and LinkedHashMap accepts a null key.
                    List<Reward> rewards = rewardsBySection.get(getCategoryName(currentReward.getCategoryId()));
                    if (rewards == null) {
                        rewards = new ArrayList<Reward>();
                    }
                    rewards.add(currentReward);
                    rewardsBySection.put(getCategoryName(currentReward.getCategoryId()), rewards);

                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        return rewardsBySection;
    }

    /**
     * Returns every POINTS row linked to this reward id, in query order, or an empty list.
     */
    public ArrayList<PointValue> getPointsForReward(String rewardId) {
        Cursor cursor = database.query("POINTS", null, "reward_id=?", selectionArgs(rewardId), null, null, null);
        ArrayList<PointValue> points = new ArrayList<PointValue>();

        if (cursor.moveToFirst()) {
            do {
                points.add(readPointValue(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return points;
    }

    /**
     * Returns every TRANSACTIONS row linked to this reward id, in query order, or an empty list.
     */
    public ArrayList<Transaction> getTransactionsForReward(String rewardId) {
        Cursor cursor = database.query("TRANSACTIONS", null, "reward_id=?", selectionArgs(rewardId), null, null, null);
        ArrayList<Transaction> transactions = new ArrayList<Transaction>();

        if (cursor.moveToFirst()) {
            do {
                transactions.add(readTransaction(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return transactions;
    }

    /**
     * Empties products, coupons, rewards, points and transactions. Stores, categories, states and
     * settings are kept.
     */
    public void clearShoppingList() {
        database.delete("SL_PRODUCTS", null, null);
        database.delete("SL_COUPONS", null, null);
        this.deleteRewardsAndPoints();
    }


    /**
     * Opens the file named "database" at schema version 1. Its onCreate and onUpgrade run no
     * statements, so every table this class uses must already exist in that file.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // A null CursorFactory makes SQLite use its default cursors.
            super(context, "database", null, 1);
        }

        /**
         * No tables are created here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }


    }


    /**
     * Turns each value into query text with String.valueOf. A null value becomes the text "null",
     * which matches only rows that hold that exact text.
     */
    private static String[] selectionArgs(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // Example: (12L, "ab") gives {"12", "ab"}.
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * Builds the coupon or reward query for the given table, joined to CATEGORIES on category_id.
     * Rows without a matching category get 'Other'. Unlike the products query, no dirty_bit filter
     * is applied.
     */
    private String buildRewardsQuery(String table) {
        return "SELECT a.*," + "+IFNULL(b.name, 'Other')  AS categoryName FROM " + table
                + " a LEFT JOIN CATEGORIES b"
                + " ON a.category_id=b._id"
                + " ORDER BY UPPER (a.name) ASC";
    }

}
