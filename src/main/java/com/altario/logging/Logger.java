package com.altario.logging;

import java.util.HashMap;
import java.util.Map;

public class Logger {


    /**
     * Static and shared by all callers. start2 sets it before starting its worker thread.
     */
    static boolean started = false;

    private FacebookLogger facebookLogger;
    private LoggerDataSource dataSource;

    private static Logger instance = new Logger();

    private Logger()
    {}

    public static Logger getInstance()
    {
        return instance;
    }

    public void setDataSource(LoggerDataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    public LoggerDataSource getDataSource()
    {
        return this.dataSource;
    }

    public boolean isStarted()
    {
        return this.started;
    }

    /**
     * Initializes the three loggers on one new thread, in the order API, GTM, Lotame. A null map
     * is ignored.
     */
    public void dispatchToAll(final Map data)
    {
        if (data != null) {
            Thread thDispatcher = new Thread(new Runnable() {
                @Override
                public void run() {
                    // First pass initialization down.
                    LoggerApi.getInstance().initialize(data);
                    LoggerGtm.getInstance().initialize(data);
                    LoggerLotame.getInstance().initialize(data);
                }

            });
            thDispatcher.start();
        }
    }

    /**
     * Acts only while not started. The flag is set before the worker starts, so a second call
     * starts no other worker.
     */
    public synchronized void start2()
    {
        if (!this.started) {
            started = true;
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    LoggerApi.getInstance().sendPendingErrors();
                    LoggerGtm.getInstance().flush();


                    // tell the data collectors to start logging for us.
                    LoggerLotame.getInstance().stop();
                }
            });
            th.start();
        }
    }

    public void stop()
    {
        this.started = false;

        LoggerApi.getInstance().cleanup();
        LoggerGtm.getInstance().reset();
        LoggerLotame.getInstance().release();
    }

    public enum ApiLoggingLevel {
        ERROR,
        INFO
    }

    /**
     * A null event id is ignored. Null parameters leave out the parameters entry.
     */
    public void logInfo(LoggerEventId eventId, String parameters)
    {
        if (eventId != null) {
            Map<String, Object> data = new HashMap<>();

            data.put("KeyApiLoggingLevel", ApiLoggingLevel.INFO);
            data.put("KeyEventId", eventId);

            this.logWithCaller(data, parameters);
        }
    }


    public void logError(String errorMessage)
    {
        if (errorMessage != null) {
            Map<String, Object> data = new HashMap<>();

            data.put("KeyApiMessage", errorMessage);
            data.put("KeyApiLoggingLevel", ApiLoggingLevel.ERROR);
            data.put("KeyEventId", LoggerEventId.ERROR);

            this.logWithCaller(data, null);
        }
    }

    public void logPageView(String pageView)
    {
        if (pageView != null) {
            Map data = new HashMap();

            data.put("KeyEventId", LoggerEventId.PAGE_VIEW);
            data.put("KeyPageView", pageView);

            this.dispatchAsync(data);
        }
    }


    public void logAnalytics(Map<String, Object> data)
    {
        if (data != null && data.size() > 0) {
            // Copied so that adding the event id leaves the caller's map untouched. Any KeyEventId
            // the caller set is replaced with ANALYTICS.
            Map dispatchBundle = new HashMap(data); // copy
            dispatchBundle.put("KeyEventId", LoggerEventId.ANALYTICS);

            this.dispatchAsync(dispatchBundle);
        }
    }

    /**
     * The map is not copied and is read later on another thread, so it must not be changed after
     * this call. Without a LoggerEventId under KeyEventId it is dropped.
     */
    public void logEventMap(Map data)
    {
        if (data != null) {
            this.dispatchAsync(data);
        }
    }

    // Adds the calling class, method and line to the event before dispatching it.
    private void logWithCaller(Map<String, Object> data, String apiCallParameters)
    {
        if (data != null) {
            Map dispatchBundle = new HashMap(data);
            if (apiCallParameters != null) {
                dispatchBundle.put("KeyApiParameters", apiCallParameters);
            }
            // Index 0 is this method and index 1 is logInfo or logError, so index 2 is their
            // caller. Calling this from anywhere else records the wrong source.
            StackTraceElement[] stElements = (new Throwable()).getStackTrace();
            if (stElements != null && stElements.length >= 3) {
                StackTraceElement caller = stElements[2];
                dispatchBundle.put("KeyApiSourceFile", caller.getClassName() + "." + caller.getMethodName());
                dispatchBundle.put("KeyApiSourceLine", caller.getLineNumber());
            }
            this.dispatchAsync(dispatchBundle);
        }
    }

    /**
     * Each event gets its own thread, so events can reach their loggers in any order. Empty maps
     * and maps without a LoggerEventId are dropped.
     */
    private void dispatchAsync(final Map data) {
        if (data != null && data.size() > 0) {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    Object oEventId = data.get("KeyEventId");
                    if (oEventId != null && oEventId instanceof LoggerEventId) {
                        LoggerEventId eventId = (LoggerEventId) oEventId;
                        switch (eventId) {
                            case PAGE_VIEW: {
                                Object oPageView = data.get("KeyPageView");
                                if (oPageView != null && oPageView instanceof String) {
                                    String pageView = (String) oPageView;
                                    LoggerGtm.getInstance().trackScreen(pageView, data);
                                }
                            }
                            break;

                            case ANALYTICS:
                                LoggerGtm.getInstance().trackEvent(data);
                                break;

                            case LOTAME_SIGNED_IN:
                            case LOTAME_REGISTERED:
                            case LOTAME_BROWSE_CIRCULAR:
                            case LOTAME_BROWSE_APP:
                            case LOTAME_ADD_TO_CART:
                            case LOTAME_ADD_TO_LIST:
                            case LOTAME_SEARCH:
                                LoggerLotame.getInstance().trackEvent(data);
                                break;

                            // Every other id, including ERROR, goes to LoggerApi.
                            default:
                                LoggerApi.getInstance().logEvent(data);
                                break;
                        }
                    }
                }
            });
            th.start();
        }
    }


    /**
     * Entries of the custom page parameters (ParamsBuilder).
     */
    public static final String CP_PAGE_NAME = "pageName";
    public static final String CP_EVAR52 = "eVar52";
    public static final String CP_EVAR57 = "eVar57";
    /**
     * The page name of a listing with no filter.
     */
    public static final String LP_ZERO = "0";
    /**
     * The online shop's area entry of its screen event maps, and its value for the shopping menu.
     */
    public static final String s2g_Analytics = "s2gArea";
    public static final String s2g_Analytics_Shopping_Area_Name = "Shopping";

    /**
     * Values that an IAnalytics event is asked for.
     */
    public enum AnalyticsToken {
        StoreId,
        Event
    }

    /**
     * An analytics event for logAnalytics: getName is the category, the Event token the action and
     * getValue the label; the other tokens' values and the variables are added under the token's
     * name when not null.
     */
    public abstract static class IAnalytics extends HashMap<String, Object> {

        public IAnalytics() {
            put("KeyEventCategory", getName());
            put("KeyEventLabel", getValue());
            for (AnalyticsToken token : AnalyticsToken.values()) {
                String value = getValueForToken(token);
                Object variable = getVariable(token);
                if (token == AnalyticsToken.Event) {
                    put("KeyEventAction", value);
                } else if (value != null) {
                    put(token.name(), value);
                }
                if (variable != null) {
                    put(token.name() + "Variable", variable);
                }
            }
        }

        public abstract String getValueForToken(AnalyticsToken token);

        public abstract Object getVariable(AnalyticsToken variableToken);

        public abstract String getName();

        public abstract String getValue();
    }

    /**
     * An analytics event map for logEventMap holding the entries that getExtra returns.
     */
    public abstract static class IEventMap extends HashMap<String, Object> {

        public IEventMap() {
            Map<String, String> extra = getExtra();
            if (extra != null) {
                putAll(extra);
            }
            put("KeyEventId", LoggerEventId.ANALYTICS);
        }

        public abstract Map<String, String> getExtra();
    }

    /**
     * An analytics event named after the screen it happens on, for logAnalytics.
     */
    public static class EventBuilder extends HashMap<String, Object> {

        public EventBuilder(String eventName) {
            put("KeyEventAction", eventName);
        }
    }

    /**
     * Hands logAnalytics the parameters that initLogParams builds; null logs nothing.
     */
    public abstract static class LogParamsProvider extends HashMap<String, Object> {

        public LogParamsProvider() {
            LogParamsBuilder builder = initLogParams();
            if (builder != null) {
                putAll(builder.params);
            }
        }

        public abstract LogParamsBuilder initLogParams();

        public static class LogParamsBuilder {

            private final Map<String, Object> params = new HashMap<>();

            /**
             * The name under which the app's web services know the event; it is the event action.
             */
            public LogParamsBuilder putWebServicesAppName(String name) {
                params.put("KeyEventAction", name);
                return this;
            }
        }
    }

    public FacebookLogger getFacebookLogger()
    {
        if (this.facebookLogger == null)
        {
            this.facebookLogger = new FacebookLogger();
        }
        return this.facebookLogger;
    }
}
