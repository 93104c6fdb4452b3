/*
 * Builds an XML event record from a map of keys, plus app, network and location details from the
 * Logger's data source, then sends it through WSManagerErrorEventApi or stores it as a file under
 * the app's files directory. initialize must run first: it stores the Context, the API key and the
 * chain value, sets the service base URL and creates the logs/error and logs/info folders.
 * ERROR-level events go straight to disk. Other levels are sent at once and written to disk only
 * when the call reports an error. flushLogs later uploads stored files one at a time through
 * currentLogFile and a completion handler, with two broadcast receivers registered alongside.
 */
package com.altario.logging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;

import com.altario.logging.access.ErrorMessage;
import com.altario.logging.access.WSCompletionHandler;
import com.altario.logging.access.WSManagerErrorEventApi;
import com.altario.logging.utlis.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

class LoggerApi {

	/**
	 * Created eagerly when the class loads; getInstance always hands back this one object.
	 */
	private static LoggerApi instance = new LoggerApi();

	private static final String fileSeparator = File.separator;

	/**
	 * Both folders are relative to Context.getFilesDir() and hold one file per stored event
	 * record.
	 */
	private static final String errorLogDir = "logs" + fileSeparator + "error";
	private static final String  infoLogDir = "logs" + fileSeparator +  "info";
	private Context context;

	/* The error event API key and ChainSDN passed with every request
	 */
	private String errorEventApiKey, chainSdn;

	/**
	 * Set to true only when initialize creates "logs" and both subfolders in that call; if "logs"
	 * already exists it stays false.
	 */
	private boolean initialized = false;

	private LoggerApi() {
	}

	static LoggerApi getInstance() {
		return instance;
	}

	/**
	 * Nothing is read unless KeyLoggingContext holds a Context. In that case context stays null,
	 * and every method that touches files or receivers depends on it.
	 */
	void initialize(Map m) {
		Object k = m.get("KeyLoggingContext");
		if (k != null && k instanceof Context) {
			this.context = (Context) k;
			this.errorEventApiKey = (String) m.get("ErrorEventApiKey");
			this.chainSdn = (String) m.get("ChainSDN");
			WSManagerErrorEventApi.getInstance().setBaseUrl((String) m.get("KeyLoggingServiceURL"));
			// The subfolders are made only when "logs" is missing, and the parent must come first
			// because mkdir does not create parents.
			File f = getFileInFilesDir("logs");
			if (!f.exists()) {
				boolean b1, b2, b3;
				b1 = f.mkdir();
				b2 = getFileInFilesDir(errorLogDir).mkdir();
				b3 = getFileInFilesDir(infoLogDir).mkdir();
				if (b1 && b2 && b3) {
					this.initialized = true;
				}
			}
		}
	}

	/**
	 * Uploads the stored error files, which then chain into the info files. It runs only while
	 * initialized is false and a Context is set.
	 */
	void sendPendingErrors() {
		if (!this.initialized && this.context != null) {
			this.flushLogs(Logger.ApiLoggingLevel.ERROR);
		}
	}

	void cleanup() {
	}

	/**
	 * Does nothing unless KeyApiLoggingLevel holds a Logger.ApiLoggingLevel. buildEventXml returns
	 * null when KeyEventId is missing, so no event is sent then.
	 */
	void logEvent(Map m) {
		LoggerEventId eventId = (LoggerEventId) m.get("KeyEventId");
		Object objLevel = m.get("KeyApiLoggingLevel");
		if (objLevel != null && objLevel instanceof Logger.ApiLoggingLevel) {
			String s = buildEventXml(m);
			if (s != null && !s.equals("")) {
				sendEventLog(s, eventId, (Logger.ApiLoggingLevel) objLevel);
			}
		}
	}

	/**
	 * Fixed element order: Line, Number, DateTime, Method, OS, Version, App fields, Message,
	 * UniversalParameters, MobileParameters. Each value goes in CDATA so its text is not parsed as
	 * markup.
	 */
	private String buildEventXml(Map m) {
		String xml = null;
		StringBuilder sb = new StringBuilder();
		LoggerDataSource ds = Logger.getInstance().getDataSource();
		Map<String, String> mapAppInfo = (ds != null ? ds.getAppInfo() : null);
		Object o;

		if ((o = m.get("KeyApiSourceLine")) != null && o instanceof Integer) {
			// Locale.US keeps the digits ASCII whatever the device locale is.
			sb.append(String.format(Locale.US, "<%s><![CDATA[%d]]></%s>", "Line", (Integer) o, "Line"));
		}

		if ((o = m.get("KeyEventId")) != null && o instanceof LoggerEventId) {
			sb.append(String.format(Locale.US, "<%s><![CDATA[%d]]></%s>", "Number", ((LoggerEventId)o).getCode(), "Number"));
			// The timestamp is taken when the XML is built, to the millisecond.
			sb.append(String.format("<%s><![CDATA[%s]]></%s>", "DateTime", Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"), "DateTime"));
			Object sourceFile = m.get("KeyApiSourceFile");
			if (sourceFile != null && sourceFile instanceof String) {
				sb.append(String.format("<%s><![CDATA[%s]]></%s>", "Method", sourceFile, "Method"));
			}
			m.get("KeyApiParameters");

			// Determine description
			String eventDescription = !Utils.isBlank(((LoggerEventId)o).getDescription()) ?
					((LoggerEventId)o).getDescription() : String.format(Locale.US, "logMessage_%d", ((LoggerEventId)o).getCode());

			sb.append(String.format("<%s><![CDATA[%s]]></%s>", "OS", "Android OS", "OS"));
			sb.append(String.format("<%s><![CDATA[%s]]></%s>", "Version", Build.VERSION.RELEASE, "Version"));

			if (mapAppInfo != null) {
				String s;
				if ((s = mapAppInfo.get("KeyApiAppId")) != null) {
					sb.append(String.format("<%s><![CDATA[%s]]></%s>", "AppId", s, "AppId"));
				}
				if ((s = mapAppInfo.get("KeyApiAppName")) != null) {
					sb.append(String.format("<%s><![CDATA[%s]]></%s>", "AppName", s, "AppName"));
				}
				if ((s = mapAppInfo.get("KeyApiAppVersion")) != null) {
					sb.append(String.format("<%s><![CDATA[%s]]></%s>", "AppVersion", s, "AppVersion"));
				}
			}
			// A blank description falls back to a name built from the code. For example,
			// MCOMM_PLP_LOAD with code 270041 becomes logMessage_270041.
			sb.append(String.format("<%s><![CDATA[%s]]></%s>", "Message", eventDescription, "Message"));
			sb.append(buildUniversalParameters(mapAppInfo));
			xml = sb.append(buildMobileParameters(m, mapAppInfo, ds)).toString();
		}
		return xml;
	}

	/**
	 * Always returns a UniversalParameters element, which is empty when mapAppInfo is null; keys
	 * with no value are left out.
	 */
	private String buildUniversalParameters(Map<String, String> mapAppInfo) {
		StringBuilder sb = new StringBuilder();
		String s;
		if (mapAppInfo != null) {
			if ((s = mapAppInfo.get("KeyApiUserId")) != null) {
				sb.append(String.format("<%s><![CDATA[%s]]></%s>", "UserGuid", s, "UserGuid"));
			}

			if ((s = mapAppInfo.get("KeyApiChainId")) != null) {
				sb.append(String.format("<%s><![CDATA[%s]]></%s>", "ChainID", s, "ChainID"));
			}

			if ((s = mapAppInfo.get("KeyApiStoreId")) != null) {
				sb.append(String.format("<%s><![CDATA[%s]]></%s>", "StoreId", s, "StoreId"));
			}

			if ((s = mapAppInfo.get("KeyApiStoreGroupId")) != null) {
				sb.append(String.format("<%s><![CDATA[%s]]></%s>", "StoreGroupId", s, "StoreGroupId"));
			}

			if ((s = mapAppInfo.get("KeyApiAIG")) != null) {
				sb.append(String.format("<%s><![CDATA[%s]]></%s>", "AIG", s, "AIG"));
			}

			if ((s = mapAppInfo.get("KeyApiSessionGUID")) != null) {
				sb.append(String.format("<%s><![CDATA[%s]]></%s>", "SessionGUID", s, "SessionGUID"));
			}
		}

		return String.format("<%s>%s</%s>", "UniversalParameters", sb, "UniversalParameters");
	}

	/**
	 * The string is inserted raw, without CDATA, so it is taken as markup inside ActionParameters.
	 */
	private String buildActionParameters(Map m) {
		StringBuilder sb = new StringBuilder();
		Object o = m.get("KeyApiParameters");

		if (o != null && o instanceof String) {
			sb.append(o);
		}

		return String.format("<%s>%s</%s>", "ActionParameters", sb, "ActionParameters");
	}

	/**
	 * Network and GPS elements appear only when a data source exists. When one does, the three
	 * network elements are always written, empty if their values are missing.
	 */
	private String buildMobileParameters(Map m, Map<String, String> mapAppInfo, LoggerDataSource ds) {
		StringBuilder sb2, sb = new StringBuilder();
		String s;

		if (mapAppInfo != null) {
			if ((s = mapAppInfo.get("KeyApiDeviceId")) != null) {
				sb.append(String.format("<%s><![CDATA[%s]]></%s>", "DeviceGuid", s, "DeviceGuid"));
			}

			if ((s = mapAppInfo.get("KeyApiAppVersionCode")) != null) {
				sb.append(String.format("<%s><![CDATA[%s]]></%s>", "BuildNumber", s, "BuildNumber"));
			}
		}

		sb.append(String.format("<%s><![CDATA[%s]]></%s>", "DeviceModel", Utils.getDeviceName(), "DeviceModel"));

		Point p = Utils.getScreenSize(this.context);
		// A 1080 by 1920 screen gives "1080x1920".
		sb.append(String.format("<%s><![CDATA[%s]]></%s>", "ScreenSize", String.format(Locale.US, "%dx%d", p.x, p.y), "ScreenSize"));

		// Cannot be safely assumed we have a data source
		if (ds != null) {
			Map<String, String> mapNetwork = ds.getNetworkInfo();
			if (mapNetwork != null) {
				if ((s = mapNetwork.get("KeyApiNetworkStatus")) == null) {
					s = "";
				}
				sb.append(String.format("<%s><![CDATA[%s]]></%s>", "NetworkStatus", s, "NetworkStatus"));

				if ((s = mapNetwork.get("KeyApiNetworkIpAddress")) == null) {
					s = "";
				}
				sb.append(String.format("<%s><![CDATA[%s]]></%s>", "NetworkIP", s, "NetworkIP"));

				if ((s = mapNetwork.get("KeyApiNetworkSsid")) == null) {
					s = "";
				}
				sb.append(String.format("<%s><![CDATA[%s]]></%s>", "NetworkSSID", s, "NetworkSSID"));
			} else {
				sb.append(String.format("<%s><![CDATA[%s]]></%s>", "NetworkStatus", "", "NetworkStatus"));
				sb.append(String.format("<%s><![CDATA[%s]]></%s>", "NetworkIP", "", "NetworkIP"));
				sb.append(String.format("<%s><![CDATA[%s]]></%s>", "NetworkSSID", "", "NetworkSSID"));
			}

			Map<String, String> mapLocation = ds.getLocationInfo();
			if (mapLocation != null) {
				s = mapLocation.get("KeyApiGpsLocation");
				sb2 = new StringBuilder();
				if (s != null) {
					// The value must be a comma-separated pair. For example, "40.1, -75.2" gives
					// Latitude 40.1 and Longitude -75.2 after trimming.
					String[] latLong = s.split(",");
					sb2.append(String.format("<%s><![CDATA[%s]]></%s>", "Latitude", latLong[0].trim(), "Latitude"));
					sb2.append(String.format("<%s><![CDATA[%s]]></%s>", "Longitude", latLong[1].trim(), "Longitude"));
				}
				// With no location string this yields an empty GPS element.
				sb.append(String.format("<%s>%s</%s>", "GPS", ((s != null) ? sb2 : ""), "GPS"));
			} else {
				sb.append(String.format("<%s><![CDATA[%s]]></%s>", "GPS", "", "GPS"));
			}
		}

		// ActionParameters is always the last child of MobileParameters.
		return String.format("<%s>%s</%s>", "MobileParameters", sb.append(buildActionParameters(m)), "MobileParameters");
	}

	/**
	 * Wraps the body in an XML declaration and Log/LogData elements, producing one complete record
	 * string.
	 */
	private void sendEventLog(String xml, LoggerEventId theEvent, Logger.ApiLoggingLevel objLevel) {
		final String xmlMessage = String.format(
			"<?xml version=\"1.0\" encoding=\"utf-8\"?><Log>%s</Log>",
			String.format("<LogData>%s</LogData>", xml)
		);

		// Error records are never sent here; they wait on disk until flushLogs uploads them.
		if (objLevel == Logger.ApiLoggingLevel.ERROR) {
			writeLogFile(xmlMessage, objLevel);
		} else
		// Sending one here using the error event API
		{
			WSManagerErrorEventApi.getInstance().logInfo(
				// Application specific parameters
				xmlMessage,
				// Unique numeric event identifier
				theEvent.getCode(),
				// Initialization parameters for specific end point
				errorEventApiKey,
				this.chainSdn,
				// Anonymous handler definition
				new WSCompletionHandler() {
					@Override
					public void onCompletion(Object result, ErrorMessage error) {
						if (error != null) {
							// A failed send keeps the record on disk so a later flush can retry
							// it.
							writeLogFile(xmlMessage, objLevel);
							// what we do here on error, in this case we write to the log
							String tmp = error.getMessage();
							if(tmp != null) {
								Logger.getInstance().logError(tmp);
							}
						}
					}
				}
			);
		}
	}

	/**
	 * Any exception is only printed, so that record is not kept.
	 */
	private void writeLogFile(String xmlMessage, Logger.ApiLoggingLevel objLevel) {
		String targetDir = null;
		switch(objLevel) {
			case ERROR:
				targetDir = errorLogDir;
				break;
			case INFO:
				targetDir = infoLogDir;
				break;
			default:
				break;
		}
		try {
			// The file is named by the current millisecond. A name already taken moves on to the
			// next number.
			long t = Calendar.getInstance().getTimeInMillis();
			File f;
			while (!(f = new File(this.context.getFilesDir(), targetDir + fileSeparator + t)).createNewFile()) {
				t++;
			}
			// The file was just created, so appending writes exactly one record into an empty
			// file.
			FileWriter w = new FileWriter(f, true);
			try {
				w.write(xmlMessage);
			} finally {
				w.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private File getFileInFilesDir(String path) {
		return new File(this.context.getFilesDir(), path);
	}

	/**
	 * An ERROR flush continues into the INFO folder once the error folder is empty.
	 */
	public void flushLogs(Logger.ApiLoggingLevel level) {
		switch (level) {
			case ERROR:
				uploadStoredLogs(getFileInFilesDir(errorLogDir), Logger.ApiLoggingLevel.ERROR);
				break;
			case INFO:
				uploadStoredLogs(getFileInFilesDir(infoLogDir), Logger.ApiLoggingLevel.INFO);
				break;
			default:
				break;
		}
	}

	/**
	 * Shared with the upload completion handler, which deletes whatever file this points to when
	 * the callback runs.
	 */
	File currentLogFile;

	/**
	 * Uploads one file per call and moves to the next only from the success callback, by deleting
	 * the file and recursing on the same folder. On an error the chain stops and the file stays.
	 */
	private void uploadStoredLogs(final File d, final Logger.ApiLoggingLevel level) {
		// d is the error or info log folder
		String[] errorFiles = d.list();

		if(errorFiles == null || errorFiles.length == 0) {
			if (level == Logger.ApiLoggingLevel.ERROR) {
				flushLogs(Logger.ApiLoggingLevel.INFO);
			}
		} else {
			// The order of listFiles is not fixed by the File API, so files are not sent in any
			// guaranteed order.
			currentLogFile = d.listFiles()[0];
			BufferedReader r;
			try {
				r = new BufferedReader(new FileReader(currentLogFile));
				// Records are written without added line breaks, so the first line holds the whole
				// record unless a value itself contains one.
				final String payLoad = r.readLine();
				int line=0;

				r.close();
				// Takes the six characters after the Number marker. A stored 270006 parses to
				// 270006; a stored 0 reads "0]]></", fails to parse, and line stays 0.
				if (level == Logger.ApiLoggingLevel.INFO) {
					// Read the six digit event number back from the stored XML
					int idxSearch = payLoad.indexOf("<Number><![CDATA[") + ("<Number><![CDATA[").length();
					try {
						line = Integer.parseInt(payLoad.substring(idxSearch, idxSearch + 6));
					} catch (NumberFormatException ex) {}
				}

				// Each receiver is registered only once. Either broadcast unregisters both of
				// them.
				if (this.successReceiver == null) {
					this.successReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							unregisterReceivers();
						}
					};
					this.context.registerReceiver(successReceiver, new IntentFilter("com.altario.logging.errorevent_api_success"));
				}

				if (this.errorReceiver == null) {
					this.errorReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(final Context context, Intent intent) {
							unregisterReceivers();
						}
					};
					this.context.registerReceiver(errorReceiver, new IntentFilter("com.altario.logging.errorevent_api_error"));
				}

				WSCompletionHandler handler = new WSCompletionHandler() {
					@Override
					public void onCompletion(Object result, ErrorMessage error) {
						if (error == null) {
							currentLogFile.delete();
							uploadStoredLogs(d, level);
						}
						else {
							// what we do here on error, in this case we write to the log
							String tmp = error.getMessage();
							if(tmp != null) {
								Logger.getInstance().logError(tmp);
							}
						}
					}
				};

				// Error records go through logError with no event code; info records go through
				// logInfo with the parsed code.
				switch (level) {
					case ERROR:
						WSManagerErrorEventApi.getInstance().logError(payLoad, this.errorEventApiKey, this.chainSdn, handler);
						break;
					case INFO:
						WSManagerErrorEventApi.getInstance().logInfo(payLoad, line, this.errorEventApiKey, this.chainSdn, handler);
					default:
						break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Non-null only while registered with the context.
	 */
	private BroadcastReceiver successReceiver = null;

	private BroadcastReceiver errorReceiver = null;

	/**
	 * Nulling each field after unregistering keeps a later call from unregistering the same
	 * receiver twice.
	 */
	final void unregisterReceivers() {
		if (successReceiver != null) {
			this.context.unregisterReceiver(successReceiver);
			successReceiver = null;
		}

		if (errorReceiver != null) {
			this.context.unregisterReceiver(errorReceiver);
			errorReceiver = null;
		}
	}
}
