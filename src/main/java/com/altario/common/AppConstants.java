package com.altario.common;

import com.altario.logging.LoggerEventKeys;

/**
 * Names shared by the app's screens.
 */
public class AppConstants {

	/**
	 * Entry names and values of the analytics event maps. The event entries are the ones
	 * LoggerGtm turns into the GA event fields.
	 */
	public static final class Analytics {
		public static final String EVENT_CATEGORY = LoggerEventKeys.KEY_ANALYTICS_EVENT_CATEGORY;
		public static final String EVENT_ACTION = LoggerEventKeys.KEY_ANALYTICS_EVENT_ACTION;
		public static final String EVENT_LABEL = LoggerEventKeys.KEY_ANALYTICS_EVENT_LABEL;
		/**
		 * The views of a screen and the names they are tracked under.
		 */
		public static final String EVENT_VIEW_MAP = "KeyEventViewMap";
		public static final String CONTENT_ID = "KeyContentId";
		public static final String CONTENT_TYPE = "KeyContentType";

		public static final String CATEGORY_LIST = "List";
		public static final String CATEGORY_ENGAGEMENT = "Engagement";
		public static final String ACTION_ADD_TEXT_ITEM = "Add Text Item";
		public static final String ACTION_ADDED_ITEM_TO_LIST = "Added Item To List";
		public static final String ADD_TEXT_ITEM = "Add Text Item";
	}
}
