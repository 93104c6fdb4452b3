/*
 * Loads four property sets on first use and serves them through getters: the retailer, feature and
 * ws sets come from bundled raw resources, while the app set comes from a private file. The
 * constructor compares a version code stored in its own SharedPreferences file with the current
 * one. When the stored code is missing or older, it rebuilds the app set from the bundled
 * defaults, imports any saved state_config entries into app preferences and may clear the
 * preferences held in preferences. getInstance holds the only instance. setAppProperty changes
 * memory only until saveAppConfig writes the file.
 */
package com.altario.CircularConfiguration;

import android.content.Context;
import android.content.SharedPreferences;

import com.altario.util.DataUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ConfigurationManager {

	private static ConfigurationManager instance = null;
	/**
	 * Taken from DataUtils when the instance is created, before the constructor body runs; the
	 * ResetUser clear and toMap both use this reference.
	 */
	final SharedPreferences preferences = DataUtils.getAppPreferences();



	/**
	 * Reloaded from the bundled resource each time an instance is built, then written to a private
	 * file named retailerConfigFile.
	 */
	Properties retailerConfig;
	/**
	 * The resource entry name of retailer_config, which is reused as the private file name; it
	 * stays null if the name lookup throws.
	 */
	private String retailerConfigFile;
	/**
	 * The private file name for the app set; loadMergedProperties compares its argument with this
	 * to decide whether saved values are overwritten by defaults.
	 */
	private String appConfigFile;

	private Properties appConfig;
	private Properties featureConfig;

	private Properties wsConfig;
	/**
	 * True on first run (no stored code) or when the stored code is lower than the current one; it
	 * is never reset once set.
	 */
	private boolean versionChanged;

	/**
	 * With no app context every property set stays null, so getters return null or false. Inside
	 * the main try, a failure at any step skips all later steps, including writing the retailer
	 * file, loading ws config and fixing the content service URL.
	 */
	private ConfigurationManager() {
		if (DataUtils.getAppContext() != null){
			int savedVersion = getSavedVersionCode();

			try{
				retailerConfigFile = DataUtils.getAppContext().getResources().getResourceEntryName(R.raw.retailer_config);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A stored code of -1 means nothing was saved yet. For example, with a current code of
			// 42 it stores 42 and marks the version changed; the later 42 < 42 check is then
			// false, but the flag is already set.
			if (savedVersion ==-1){
				savedVersion = DataUtils.getVersionCode();
				saveVersionCode(savedVersion);
				versionChanged = true;
			}

			try {
				appConfigFile = DataUtils.getAppContext().getResources().getResourceEntryName(R.raw.app_config);


				// Load values from default retailer configuration file
				InputStream is = DataUtils.getAppContext().getResources().openRawResource(R.raw.retailer_config);

				retailerConfig = new Properties();
				retailerConfig.load(is);
				is.close();

				// Load values from feature configuration file
				featureConfig = new Properties();
				is = DataUtils.getAppContext().getResources().openRawResource(R.raw.feature_config);
				featureConfig.load(is);
				is.close();

				// Compare against saved value here
				int currentVersion = DataUtils.getVersionCode();
				// For example, a stored 41 and a current 42 store 42 and rebuild the app set. A
				// stored code higher than the current one changes nothing and keeps the saved
				// file.
				if (savedVersion < currentVersion) {
					//Save updated version and apply changes to app_config
					versionChanged = true;
					saveVersionCode(currentVersion);
				}

				if (versionChanged){
					appConfig = loadMergedProperties(R.raw.app_config, appConfigFile);
					String stateConfigName = "";
					try {
						// The state_config resource name doubles as a private file name. If no
						// such file exists, openFileInput throws and the import is skipped.
						stateConfigName = DataUtils.getAppContext().getResources().getResourceEntryName(R.raw.state_config);
						// Load values from file, if saved
						is = DataUtils.getAppContext().openFileInput(stateConfigName);
						Properties stateConfigProperties = new Properties();
						stateConfigProperties.load(is);
						is.close();
						SharedPreferences.Editor editor = DataUtils.getAppPreferences().edit();
						for (Enumeration<Object> e = stateConfigProperties.keys(); e.hasMoreElements();) {
							String propertyName = (String)e.nextElement();
							String propertyValue = stateConfigProperties.getProperty(propertyName);
							if (!DataUtils.isBlank(propertyValue)){
								// Keys are stored with a type picked by name: three as booleans,
								// two as ints and the rest as strings; blank values are skipped. A
								// non-numeric counter throws before editor.apply, so none of the
								// imported entries are written.
								switch (propertyName)
								{
									case "OnShop2Grow":
									case "UserAlreadyAuthenticated":
									case "SignInAlertShown":
										editor.putBoolean(propertyName, Boolean.parseBoolean(propertyValue));
										break;
									case "S2GAlertMessageCounter":
									case "P2GAlertMessageCounter":
										editor.putInt(propertyName, Integer.parseInt(propertyValue));
										break;
									default:
										editor.putString(propertyName, stateConfigProperties.getProperty(propertyName));
								}
							}
						}
						editor.apply();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					is = DataUtils.getAppContext().openFileInput(appConfigFile);
					appConfig = new Properties();
					appConfig.load(is);
					is.close();
				}

				// Write the retailer configuration to a private file
				FileOutputStream fos = DataUtils.getAppContext().openFileOutput(retailerConfigFile, Context.MODE_PRIVATE);
				retailerConfig.store (fos, "");
				fos.close();

				//Reset user data if version changed is true

				if (versionChanged) {
					// Only the exact lowercase text "true" clears preferences, and only on a
					// version change. The clear runs after the state import above.
					if (DataUtils.isBlank(getAppProperty("ResetUser"))){
					}
					else {
						if (getAppProperty("ResetUser").equals(Boolean.toString(true))){
							preferences.edit().clear().apply();
						}
					}
				}

				wsConfig =  new Properties();
				is = DataUtils.getAppContext().getResources().openRawResource(R.raw.ws_config);
				wsConfig.load(is);
				is.close();

				// This must follow the app set load, because applyContentServiceUrl enumerates
				// appConfig directly.
				applyContentServiceUrl();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The instance is built once per process. If the app context was null at that moment, the
	 * empty instance is kept and never rebuilt.
	 */
	public static ConfigurationManager getInstance(){
		if (instance == null) {
			instance = new ConfigurationManager();
		}
		return instance;
	}

	/**
	 * Makes the saved file's key set match the defaults. For the app file, saved values are also
	 * replaced by the defaults. Example: saved {A=1,B=2} and defaults {A=5,C=3} give the result
	 * {A=5,C=3}: B is dropped, C is added and A is overwritten. A missing saved file falls back to
	 * loadDefaultProperties. Other errors are printed and return whatever cfg held at that point.
	 */
	private Properties loadMergedProperties(int sourceId, String cfgFileName){
		Properties cfg = null;
		try {
			InputStream is = DataUtils.getAppContext().openFileInput(cfgFileName);
			cfg = new Properties();
			cfg.load(is);
			is.close();
			is = DataUtils.getAppContext().getResources().openRawResource(sourceId);
			Properties defaultProperties = new Properties();
			defaultProperties.load(is);
			is.close();
			boolean shouldSave = false;
			for (Enumeration<Object> e = cfg.keys(); e.hasMoreElements();) {
				String propertyName = (String)e.nextElement();
				if(!defaultProperties.containsKey(propertyName)) {
					cfg.remove(propertyName);
					shouldSave = true;
				}
			}
			for (Enumeration<Object> e = defaultProperties.keys(); e.hasMoreElements();) {
				String propertyName = (String)e.nextElement();
				String propertyValue = defaultProperties.getProperty(propertyName);
				if(!cfg.containsKey(propertyName)) {
					cfg.setProperty(propertyName, propertyValue);
					shouldSave = true;
				}
			}

			// Overwrite app_config values with the default app_config values
			if (cfgFileName.equals(appConfigFile)){
				for (Enumeration<Object> e = defaultProperties.keys(); e.hasMoreElements();) {
					String propertyName = (String)e.nextElement();
					String propertyValue = defaultProperties.getProperty(propertyName);
					if (cfg.containsKey(propertyName)){
						cfg.setProperty(propertyName, propertyValue);
						shouldSave = true;
					}
				}
			}

			if (shouldSave) {
				FileOutputStream fos = DataUtils.getAppContext().openFileOutput(cfgFileName, Context.MODE_PRIVATE);
				cfg.store(fos, "");
				fos.close();
			}

		} catch (FileNotFoundException e) {
			cfg = loadDefaultProperties(sourceId, cfgFileName);

		} catch(Exception e) {
			e.printStackTrace();
		}
		return cfg;
	}

	/**
	 * Copies the bundled resource into the private file and returns it. The result is null if the
	 * resource cannot be opened.
	 */
	private Properties loadDefaultProperties(int sourceId, String cfgFileName) {
		Properties cfg = null;
		try {
			InputStream is = DataUtils.getAppContext().getResources().openRawResource(sourceId);
			cfg = new Properties();
			cfg.load(is);
			is.close();
			FileOutputStream fos = DataUtils.getAppContext().openFileOutput(cfgFileName, Context.MODE_PRIVATE);
			cfg.store(fos, "");
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return cfg;
	}

	/**
	 * Returns null both when the app set failed to load and when the key is absent.
	 */
	public String getAppProperty(String key) {
		return appConfig != null ? appConfig.getProperty(key) : null;
	}

	public String getAppPropertyOrDefault(String key, String defaultValue) {
		String value = getAppProperty(key);
		if (value == null)
			value = defaultValue;
		return value;
	}

	public String getRetailerProperty(String key) {
		return retailerConfig != null ? retailerConfig.getProperty(key) : null;
	}

	/**
	 * Counts as positive only when parseIntSafe yields a value above zero.
	 */
	public boolean isRetailerPropertyPositive(String key) {
		return retailerConfig != null && DataUtils.parseIntSafe(retailerConfig.getProperty(key)) > 0;
	}

	public boolean isAppPropertyPositive(String key) {
		return appConfig != null && DataUtils.parseIntSafe(appConfig.getProperty(key)) > 0;
	}

	/**
	 * Counts a value as set only if it is present and not blank.
	 */
	public boolean isAppPropertySet(String key) {
		return appConfig != null && !DataUtils.isBlank(appConfig.getProperty(key));
	}

	public String getWsProperty(String key) {
		return wsConfig != null ? wsConfig.getProperty(key) : null;
	}

	/**
	 * Only keys already in the app set can change, and null values are ignored. The change stays
	 * in memory until saveAppConfig runs. The app set must be loaded before this is called.
	 */
	public void setAppProperty(String key, String value){
		if (appConfig.containsKey(key)){
			if (value != null){
				appConfig.setProperty(key, value);
			}
		}
	}

	/**
	 * Rewrites the whole app set to its private file. The app set must be non-null, since only
	 * IOException is caught here.
	 */
	public void saveAppConfig(){
		try {
			FileOutputStream fos = DataUtils.getAppContext().openFileOutput(appConfigFile, Context.MODE_PRIVATE);
			appConfig.store(fos, "");
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Boolean.parseBoolean accepts "true" in any case; any other text, or a missing key, gives
	 * false.
	 */
	public boolean isRetailerFlagSet(String key){
		return retailerConfig != null && retailerConfig.containsKey(key) && Boolean.parseBoolean(retailerConfig.getProperty(key));
	}

	public boolean isFeatureEnabled(String key){
		return featureConfig != null && featureConfig.containsKey(key) && Boolean.parseBoolean(featureConfig.getProperty(key));
	}

	/**
	 * A missing key yields Boolean.valueOf(null), which is false.
	 */
	public boolean isAppFlagSet(String key) {
		return appConfig!= null && Boolean.valueOf(appConfig.getProperty(key));
	}

	/**
	 * Passes ContentServiceURL through DataUtils.ensureTrailingSlash and saves the file whenever
	 * that key exists, even if the value is unchanged.
	 */
	private void applyContentServiceUrl() {
		boolean cfgUpdated = false;
		Enumeration<Object> keys = appConfig.keys();
		while(keys.hasMoreElements()) {
			Object key = keys.nextElement();
			if (key.equals("ContentServiceURL")){
				appConfig.setProperty((String)key, DataUtils.ensureTrailingSlash(appConfig.getProperty((String)key)));
				cfgUpdated = true;
			}
		}
		if (cfgUpdated)
			saveAppConfig();
	}

	public boolean isVersionChanged(){
		return versionChanged;
	}

	/**
	 * Uses commit, so the code is written synchronously before construction goes on.
	 */
	private void saveVersionCode(int versionCode){
		final String VERSION_CODE_KEY = "version.code.key.shared.preferences";
		final String VERSION_CODE_PREFERENCE = "version.code.shared.preferences";
		final Context context = DataUtils.getAppContext();
		SharedPreferences versionCodePreference = context.getSharedPreferences(VERSION_CODE_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = versionCodePreference.edit();
		editor.putInt(VERSION_CODE_KEY, versionCode);
		editor.commit();

	}

	/**
	 * Returns -1 when no code has been stored yet; the constructor reads this as a first run.
	 */
	private int getSavedVersionCode(){
		final String VERSION_CODE_KEY = "version.code.key.shared.preferences";
		final String VERSION_CODE_PREFERENCE = "version.code.shared.preferences";
		final Context context = DataUtils.getAppContext();
		SharedPreferences versionCodePreference = context.getSharedPreferences(VERSION_CODE_PREFERENCE, Context.MODE_PRIVATE);
		int versionCode = versionCodePreference.getInt(VERSION_CODE_KEY, -1);
		return versionCode;
	}


	/**
	 * Builds a new map from the app, retailer and ws sets and from preferences. Config values may
	 * be null, while preference values and StoreGroupID default to an empty string. It reads
	 * retailerConfig directly, so the retailer set must be loaded.
	 */
	public Map<String, Object> toMap() {
		Map<String,Object> map = new HashMap<String,Object>(){{
			put("GtmContainerId", ConfigurationManager.getInstance().getAppProperty("GtmContainerId"));
			put("UniversalAnalyticsId", ConfigurationManager.getInstance().getAppProperty("UniversalAnalyticsId"));
			put("LotameClientId", ConfigurationManager.getInstance().getAppProperty("LotameClientId"));
			put("NetworkStatusCheckPeriod", ConfigurationManager.getInstance().getAppProperty("NetworkStatusCheckPeriod"));
			put("ChainID", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
			put("AppGuid", ConfigurationManager.getInstance().getRetailerProperty("AppGuid"));
			put("AppName", ConfigurationManager.getInstance().getRetailerProperty("AppName"));
			put("UserGuid", preferences.getString("UserGuid", ""));
			put("DeviceGuid", preferences.getString("DeviceGuid", ""));
			put("ErrorEventApiKey", ConfigurationManager.getInstance().getWsProperty("ErrorEventApiKey"));
			put("ChainSDN", ConfigurationManager.getInstance().getAppProperty("ChainSDN"));
			put("LoggingServiceURL", ConfigurationManager.getInstance().getAppProperty("LoggingServiceURL"));
			put("StoreGroupID", retailerConfig.getProperty("StoreGroupID", ""));
			put("StoreId", preferences.getString("StoreId", ""));
			put("PremiumPropertyId", ConfigurationManager.getInstance().getAppProperty("PremiumPropertyId"));
		}};
		return map;
	}
}
