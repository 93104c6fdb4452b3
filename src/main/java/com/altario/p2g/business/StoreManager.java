package com.altario.p2g.business;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.TaskStackBuilder;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.MwgService;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.apis.WSManagerStoreApi;
import com.altario.logging.Logger;
import com.altario.logging.LoggerUtils;
import com.altario.p2g.business.callbacks.StoreDetailsDelegate;
import com.altario.p2g.business.callbacks.StoresRetrieveDelegate;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper utility class used to process requests for obtaining store information.  It also helps keeping track of the
 * selected store from a singleton perspective.
 */
public final class StoreManager {

    /**
     * Lazily created singleton. Callbacks reach back through getInstance, so all search and
     * sister-store state lives on this one instance.
     */
    @Nullable
    private static StoreManager instance;
    private final SharedPreferences mPref = DataUtils.getAppPreferences();

    @Nullable
    private Store activeStore;
    @NonNull
    private List<Store> storeList = new ArrayList<>();
    @NonNull
    private List<Store> mergedStores = new ArrayList<>();
    @Nullable
    private Store selectedStore;
    @Nullable
    private String radius;
    @Nullable
    private Thread syncThread;
    @Nullable
    private Class targetClass;
    @Nullable
    private Bundle extras;
    @Nullable
    private String storeKey;

    /**
     * Set at the start of each find request to whether an earlier sync thread is still alive.
     * While it is true, the sync loop stops before saving the next store; the next sync clears it.
     */
    boolean syncRunning;
    /**
     * Set before loadStoreDetails fetches a sister store. It makes the next details request deliver
     * its result straight to the delegate instead of selecting it. It is cleared when that request
     * starts, on delivery and on error.
     */
    boolean resolvingSisterStore;

    @Nullable
    private TaskStackBuilder taskStackBuilder;
    /**
     * Counts source responses within one find round. A round ends on the response that arrives
     * when the counter is at storeSources.length - 1, and the counter then goes back to 0.
     */
    private int handlerIndex;
    /**
     * One request per entry is sent on every search.
     */
    @NonNull
    private String[] storeSources;

    StoreManager() {
        // Shop2Gro is queried only when DisableS2G equals "false", ignoring case; any other value
        // leaves only Uma. The property must be present, since its value is dereferenced.
        if (ConfigurationManager.getInstance().getAppProperty("DisableS2G")
                .equalsIgnoreCase(Boolean.toString(Boolean.FALSE))) {
            storeSources = new String[]{"Shop2Gro",
                    "Uma"};
        } else {
            storeSources = new String[]{"Uma"};
        }

        // Radius precedence: the saved StoreRadius preference, then the configured
        // StoreLocatorRadius. If nothing is configured, "20" is used and any saved value is
        // ignored.
        if (!DataUtils.isBlank(ConfigurationManager.getInstance().getAppProperty("StoreLocatorRadius"))) {
            if (DataUtils.isBlank(mPref.getString("StoreRadius", ""))) {
                radius = ConfigurationManager.getInstance().getAppProperty("StoreLocatorRadius");
            } else {
                radius = mPref.getString("StoreRadius", "");
            }
        } else {
            radius = "20";
        }

        // Restores the selected store from the database using the id persisted by
        // setSelectedStore. If no id was saved, selectedStore stays null.
        String storeId = mPref.getString("StoreId", "");

        if (!DataUtils.isBlank(storeId)) {
            selectedStore = ApplicationDatabaseAdapter.getInstance().getStoreByStoreId(storeId);
        }
    }

    @NonNull
    public static StoreManager getInstance() {
        // Created on first call; the constructor reads preferences and configuration at that
        // moment.
        if (instance == null) {
            instance = new StoreManager();
        }

        return instance;
    }

    /**
     * Queries a store
     *
     * @param query    The store to query.
     * @param delegate The callback
     */
    public void findStores(@NonNull String query, @NonNull final StoresRetrieveDelegate delegate) {
        // Starts a new round of per-source responses. handleFindResult merges the results and
        // calls the delegate once, after the last source answers.
        this.handlerIndex = 0;
        clearStoreCache();
        // Makes a still-running earlier sync thread stop saving.
        this.syncRunning = (this.syncThread != null && this.syncThread.isAlive());

        for (String storeSource : storeSources) {
            WSManagerStoreApi.getInstance().fetchStoresByPostalCode(query, radius, ConfigurationManager.getInstance().getRetailerProperty(
                    "StoreLocatorUnitOfMeasure"), 1, storeSource, new WSCompletionHandler() {
                @Override
                public void onComplete(@Nullable Object result, ErrorMessage error) {
                    handleFindResult(result, error, delegate);
                }
            });
        }
    }

    /**
     * Queries stores given a location.
     *
     * @param lat      The desired latitude.
     * @param lng      The desired longitude.
     * @param delegate the callback
     */
    public void findStoresNear(double lat, double lng,
                               @NonNull final StoresRetrieveDelegate delegate) {
        // Same round protocol as findStores.
        this.handlerIndex = 0;
        clearStoreCache();
        this.syncRunning = (this.syncThread != null && this.syncThread.isAlive());

        for (String storeSource : storeSources) {
            WSManagerStoreApi.getInstance().fetchStoresByLatLong(lat, lng, radius, ConfigurationManager.getInstance().getRetailerProperty("StoreLocatorUnitOfMeasure"),
                    1, storeSource, new WSCompletionHandler() {
                        @Override
                        public void onComplete(@Nullable Object result, ErrorMessage error) {
                            handleFindResult(result, error, delegate);
                        }
                    });
        }
    }

    /**
     * Queries a store based on an address.
     *
     * @param address  The address to query.
     * @param zipCode  The zip code to query.
     * @param delegate the callback
     */
    public void findStoresByArea(String address, String zipCode,
                                 @NonNull final StoresRetrieveDelegate delegate) {
        // Same round protocol as findStores.
        this.handlerIndex = 0;
        clearStoreCache();
        this.syncRunning = (this.syncThread != null && this.syncThread.isAlive());
        String unitOfMeasure = ConfigurationManager.getInstance().getRetailerProperty("StoreLocatorUnitOfMeasure");

        for (String storeSource : storeSources) {
            WSManagerStoreApi.getInstance().fetchStoresByCity(address, zipCode, radius, unitOfMeasure,
                    1, storeSource, new WSCompletionHandler() {
                        @Override
                        public void onComplete(@Nullable Object result, ErrorMessage error) {
                            handleFindResult(result, error, delegate);
                        }
                    });
        }
    }

    /**
     * Queries the details of a particular store.
     *
     * @param storeId  The desired store id.
     * @param delegate the callback
     */
    public void loadStoreDetails(final String storeId,
                                 @NonNull final StoreDetailsDelegate delegate) {
        // Details arrive in two legs when a sister store is involved. The first result is saved
        // and selected. The second result, fetched with resolvingSisterStore set, goes straight to
        // the delegate.
        final boolean sisterLookup = resolvingSisterStore;
        resolvingSisterStore = false;
        WSManagerStoreApi.getInstance().fetchStoreDetails(storeId, new WSCompletionHandler() {
            @Override
            public void onComplete(@Nullable Object result, ErrorMessage error) {
                if (error == null) {
                    Store store = (Store) result;
                    saveStore(store);
                    if (!sisterLookup) {
                        StoreManager.getInstance().setSelectedStore(store);
                        // A store that is closed but enabled, and has an S2GSisterStore service,
                        // is still selected. Its sister is then fetched using the strid query
                        // parameter after stripStoreCode, and only that sister reaches the
                        // delegate.
                        if (!store.supportsS2G() && store.hasS2GSisterStore()) {
                            for (MwgService service : store.getServices()) {
                                if (service.getServiceName().equalsIgnoreCase("S2GSisterStore")) {
                                    if (!DataUtils.isBlank(mPref.getString("StoreId", "")))
                                        activeStore = store;
                                    resolvingSisterStore = true;
                                    String serviceUrl = service.getServiceUrl();
                                    Uri uri = Uri.parse(serviceUrl);
                                    String sisterStore = uri.getQueryParameter("strid");

                                    loadStoreDetails(StoreManager.getInstance().stripStoreCode(sisterStore), delegate);
                                    // Only the first sister-store service is followed.
                                    return;
                                }
                            }
                        } else {
                            delegate.onStoreDetailsRetrieved(store);
                        }
                    } else {
                        // Second leg done: clear the flag so the next call selects normally.
                        resolvingSisterStore = false;
                        delegate.onStoreDetailsRetrieved(store);
                    }
                } else {
                    // The error code is only logged; the delegate is told without a code. The flag
                    // is always cleared so a failed sister lookup does not affect the next
                    // request.
                    String errorMessage;
                    int errorCode = error.getCode();
                    if (errorCode == 400) {
                        errorMessage = String.format(Locale.getDefault(), "%d Bad request", errorCode);
                    } else if (errorCode == -1) {
                        errorMessage = String.format(Locale.getDefault(), "%d Unexpected response code", errorCode);
                    } else {
                        errorMessage = String.format(Locale.getDefault(), "%d Bad request", errorCode);
                    }
                    Logger.getInstance().logError(errorMessage);
                    delegate.onStoreDetailsError();
                    resolvingSisterStore = false;
                }
            }
        });
    }

    /**
     * Refreshes details about the currently selected store.
     */
    public void refreshSelectedStore() {
        String storeSource = selectedStore.getStoreId();
        WSManagerStoreApi.getInstance().mapStoreToUser(storeSource);
    }

    /**
     * Synchronizes given store collections depending whether they are in the database or not.
     *
     * @param stores The stores to synchronize.
     */
    public void syncStores(@NonNull final List<Store> stores) {
        // Runs on a background thread. Stored stores missing from the new list are deleted, except
        // the one whose phone matches PseudoStoreId; that one is kept with distance -1.0. New
        // stores are then upserted until syncRunning is set or a newer sync starts. Membership uses
        // Store.equals.
        syncRunning = false;
        syncThread = new Thread() {
            public void run() {
                List<Store> storeList = getAllStores();
                for (Store store : storeList) {
                    if (!stores.contains(store) && !store.getPseudoStoreId().equals(mPref
                            .getString("PseudoStoreId", ""))) {
                        ApplicationDatabaseAdapter.getInstance().deleteStore(store);
                    } else if (!stores.contains(store) && store.getPseudoStoreId().equals(mPref
                            .getString("PseudoStoreId", ""))) {
                        store.setDistance(-1.0);
                        ApplicationDatabaseAdapter.getInstance().updateStoreDistance(store);
                    }
                }
                for (Store store : stores) {
                    if (syncRunning || syncThread != this) {
                        break;
                    }

                    saveStore(store);
                }
            }
        };
        syncThread.start();
    }

    /**
     * Falls back to the configured radius when blank; the result can still be blank if
     * configuration has none.
     */
    public String getRadius() {
        if (DataUtils.isBlank(radius)) {
            radius = ConfigurationManager.getInstance().getAppProperty("StoreLocatorRadius");
        }

        return radius;
    }

    /**
     * radius must be non-null. The value is saved to the app config key StoreLocatorRadius, not to
     * the StoreRadius preference that the constructor checks first.
     */
    public void setRadius(String radius) {
        if (!radius.equals(this.radius)) {
            this.radius = radius;

            ConfigurationManager.getInstance().setAppProperty("StoreLocatorRadius", radius);
            ConfigurationManager.getInstance().saveAppConfig();
        }
    }

    /**
     * Persists getPseudoStoreId() and getStoreId(); the constructor and syncStores
     * read these back. A null store is kept in memory only and leaves the saved ids as they were.
     * Specials are always flagged for refresh and logging is reconfigured.
     */
    public void setSelectedStore(Store selectedStore) {
        this.selectedStore = selectedStore;
        this.activeStore = selectedStore;
        if (selectedStore != null) {
            SharedPreferences.Editor editor = mPref.edit();
            editor.putString("PseudoStoreId", selectedStore.getPseudoStoreId());
            editor.putString("StoreId", selectedStore.getStoreId());
            editor.apply();

            // Sister stores are followed only when S2G is enabled. Each matching service triggers
            // its own lookup.
            if (ConfigurationManager.getInstance().getAppProperty("DisableS2G")
                    .equalsIgnoreCase(Boolean.toString(Boolean.FALSE)))
                if (!selectedStore.supportsS2G() && selectedStore.hasS2GSisterStore()) {
                    List<MwgService> services = selectedStore.getServices();
                    for (MwgService s : services) {
                        if ("S2GSisterStore".equalsIgnoreCase(s.getServiceName())) {
                            followSisterStore(s);
                        }
                    }
                }
        }

        SpecialsListManager.getInstance().setNeedsRefresh(true);

        // A logging configuration failure is printed and ignored, so selecting a store still
        // completes.
        try {
            LoggerUtils.getInstance(DataUtils.getAppContext()).configure(ConfigurationManager.getInstance().toMap());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upsert keyed by getStoreId().
     */
    final void saveStore(@NonNull Store store) {
        if (ApplicationDatabaseAdapter.getInstance().getStoreByStoreId(store.getStoreId()) != null) {
            ApplicationDatabaseAdapter.getInstance().updateStore(store);
        } else {
            ApplicationDatabaseAdapter.getInstance().insertStore(store);
        }
    }

    /**
     * Uses the local copy of the sister store when one exists. Otherwise the store is fetched with
     * the flag set, so loadStoreDetails delivers it instead of selecting it. Fetch errors are
     * ignored. The local lookup uses the raw strid value; the fetch uses its stripped form.
     */
    private void followSisterStore(MwgService s) {
        String serviceUrl = s.getServiceUrl();
        Uri uri = Uri.parse(serviceUrl);
        String sisterStore = uri.getQueryParameter("strid");

        if (ApplicationDatabaseAdapter.getInstance().getStoreByStoreId(sisterStore) == null) {
            StoreManager.getInstance().setResolvingSisterStore(true);
            StoreManager.getInstance().loadStoreDetails(StoreManager.getInstance().stripStoreCode(sisterStore), new StoreDetailsDelegate() {
                @Override
                public void onStoreDetailsRetrieved(@NonNull Store store) {
                    StoreManager.getInstance().updateStore(store);
                }

                @Override
                public void onStoreDetailsError() {

                }
            });
        } else {
            StoreManager.getInstance().updateStore(ApplicationDatabaseAdapter.getInstance().getStoreByStoreId(sisterStore));
        }
    }

    /**
     * Requires activeStore to be set. The sister's store id goes into activeStore's sister store
     * id, which getStoredSelectedStore reads back. Stores in storeList are matched by pseudo store
     * id, ignoring case.
     */
    public void updateStore(@NonNull Store store) {
        activeStore.setSisterPseudoStoreId(store.getPseudoStoreId());
        activeStore.setSisterStoreId(store.getStoreId());
        for (Store aStore : storeList) {
            if (aStore.getPseudoStoreId().equalsIgnoreCase(store.getPseudoStoreId())) {
                aStore.setSisterPseudoStoreId(store.getSisterPseudoStoreId());
                aStore.setSisterStoreId(store.getSisterStoreId());
            }
        }
        ApplicationDatabaseAdapter.getInstance().updateSisterStore(activeStore);
    }

    public Store getSelectedStore() {
        return selectedStore;
    }

    /**
     * Requires a selected store. Its sister store id is the one written by updateStore.
     */
    public Store getStoredSelectedStore() {
        return ApplicationDatabaseAdapter.getInstance().getStoreByStoreId(getSelectedStore().getSisterStoreId());
    }

    @NonNull
    public List<Store> getAllStores() {
        return ApplicationDatabaseAdapter.getInstance().getAllStores();
    }

    /**
     * Returns the live list, which the next search clears and refills.
     */
    @NonNull
    public List<Store> getStoreList() {
        return storeList;
    }

    public String getStoreKey() {
        return storeKey;
    }

    public void setStoreKey(String storeKey) {
        this.storeKey = storeKey;
    }

    public void setResolvingSisterStore(boolean resolvingSisterStore) {
        this.resolvingSisterStore = resolvingSisterStore;
    }

    public void setActiveStore(Store activeStore) {
        this.activeStore = activeStore;
    }

    public Class getTargetClass() {
        return targetClass;
    }

    public void setTargetClass(Class targetClass) {
        this.targetClass = targetClass;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * Removes every occurrence of the first run of four letters or digits. Example: "AB12345"
     * matches "AB12" and becomes "345", and "AB12XAB12" becomes "X". Input with no such run is
     * returned unchanged. The input must be non-null.
     */
    public String stripStoreCode(String sisterStore) {
        Pattern pattern = Pattern.compile("[0-9a-zA-Z]{4}");
        Matcher matcher = pattern.matcher(sisterStore);
        String badText;
        if (matcher.find()) {
            badText = matcher.group(0);
        } else {
            badText = "";
        }
        return sisterStore.replace(badText, "");
    }

    /**
     * On success the result must be a List<Store>.
     */
    private void handleFindResult(Object result, final ErrorMessage error, final StoresRetrieveDelegate delegate) {
        Object resultObject = result;
        if (error == null) {
            onStoresLoaded((List<Store>) resultObject, delegate);
        } else {
            handleStoreError(error.getCode(), delegate);
        }
    }

    /**
     * Example with two sources: the first success appends and moves the counter to 1. The second
     * appends, resets the counter to 0, merges and syncs, then notifies the delegate.
     */
    private void onStoresLoaded(List<Store> stores, StoresRetrieveDelegate delegate) {
        if (handlerIndex < storeSources.length - 1) {
            handlerIndex++;
            appendStores(stores, false);
        } else {
            handlerIndex = 0;
            appendStores(stores, true);
            delegate.onStoresRetrieved();
        }
    }

    /**
     * 404 counts as an empty answer from one source; the delegate hears of it only on the round's
     * last response and only if no store was found. Any other code ends the round at once: the
     * counter resets and the code goes
     * to the delegate. -1 is logged as no connection.
     */
    private void handleStoreError(int errorCode, StoresRetrieveDelegate delegate) {
        String errorMessage;
        if (errorCode == 404) {
            errorMessage = String.format("%d No content", errorCode);
            Logger.getInstance().logError(errorMessage);
            if (handlerIndex < storeSources.length - 1) {
                handlerIndex++;
            } else {
                handlerIndex = 0;
                if (!storeList.isEmpty()) {
                    appendStores(new ArrayList<Store>(), true);
                    delegate.onStoresRetrieved();
                } else {
                    delegate.onStoresError(errorCode);
                }
            }
        } else {
            if (errorCode == 400) {
                errorMessage = String.format(Locale.getDefault(), "%d Bad request", errorCode);
            } else if (errorCode == -1) {
                errorMessage = "No Internet connection";
            } else {
                errorMessage = String.format(Locale.getDefault(), "%d Unexpected response code", errorCode);
            }
            Logger.getInstance().logError(errorMessage);
            handlerIndex = 0;
            delegate.onStoresError(errorCode);
        }
    }

    /**
     * Only the last pass copies storeList into mergedStores and starts the background sync.
     */
    private void appendStores(List<Store> addedStores, boolean lastPass) {
        if (!addedStores.isEmpty()) {
            storeList.addAll(addedStores);
        }
        if (lastPass) {
            mergedStores.addAll(storeList);
            syncStores(new ArrayList<Store>(mergedStores));
        }
    }

    /**
     * Clears both in-memory lists and the database's other stores.
     */
    private void clearStoreCache() {
        ApplicationDatabaseAdapter.getInstance().deleteOtherStores();
        storeList.clear();
        mergedStores.clear();
    }

    @NonNull
    public TaskStackBuilder getTaskStackBuilder() {
        return taskStackBuilder;
    }

    public void setTaskStackBuilder(@NonNull TaskStackBuilder taskStackBuilder) {
        this.taskStackBuilder = taskStackBuilder;
    }

}
