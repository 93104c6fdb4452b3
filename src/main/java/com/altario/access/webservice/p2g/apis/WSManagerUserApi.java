/*
 * Builds and sends the user-account and club-enrollment web-service calls through the shared
 * Volley request manager, and reports each outcome to a WSCompletionHandler as a result object
 * plus an ErrorMessage. Each public method builds a URL from configuration properties, and for
 * user-scoped calls from the UserGuid and UserEmail values stored in app preferences. It then
 * builds an XML body with a private builder, wraps it in a VolleyStringRequest with headers, tags
 * it with a WebServiceRequestEnum value and queues it. Listeners parse replies with UserParser,
 * EmailCampaignsParser or ClubsDOMParser, and several error paths also parse the body of a 400
 * reply so the caller gets both data and the error. The two per-user club calls take a
 * caller-supplied club list and merge the server's enrollment data into it.
 */
package com.altario.access.webservice.p2g.apis;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Club;
import com.altario.CircularData.p2g.data.ClubGroup;
import com.altario.CircularData.p2g.data.ClubGroupElement;
import com.altario.CircularData.p2g.data.EmailCampaign;
import com.altario.CircularData.p2g.data.SocialUser;
import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.VolleyErrorHandler;
import com.altario.access.webservice.VolleyStringRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.handlers.ClubsDOMParser;
import com.altario.access.webservice.p2g.handlers.EmailCampaignsParser;
import com.altario.access.webservice.p2g.handlers.UserParser;
import com.altario.util.DataUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Client for the user and clubs web services
 */
public final class WSManagerUserApi {

    /** SharedPreferences for caching persistent data */
    private final SharedPreferences preferences;

    /** Static instance of WSManagerUserApi */
    private static WSManagerUserApi instance;
    
    /**
     * The constructor of WSManagerUserApi class
     */
    private WSManagerUserApi() {
        // Preferences are fetched once, here; getUser, getClubsForUser and putClubs read the
        // UserGuid and UserEmail keys from this object each time they build a URL.
        preferences = DataUtils.getAppPreferences();
    }

    /**
     * Singleton pattern to return a single instance of WSManagerUserApi
     * @return Singleton instance of WSManagerUserApi
     */
    public static WSManagerUserApi getInstance() {
        // The instance is created on the first call and reused afterwards, so the preferences
        // lookup in the constructor runs only once.
        if (instance == null) {
            instance = new WSManagerUserApi();
        }
        return instance;
    }

    

    /**
     * Put credentials to authenticate the user
     * @param credentials an User model class
     * @param handler a handler for result and error
     */
    public void putCredentials(final User credentials, final WSCompletionHandler handler) {
        // The UserServiceURL value is used as a prefix with no separator added, so it must end
        // with a slash for "credentialsext" to become its own path segment, e.g. a base ending in
        // "/user/" gives ".../user/credentialsext".
        final StringBuilder stringBuilder = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("UserServiceURL"));
        stringBuilder.append("credentialsext");
        
        // The body holds the email inside a CDATA section, the escaped password and the configured
        // ChainID.
        String body = buildCredentialsXml(credentials);
        // Only the UserApiKey is passed to buildHeaders. Both listeners go through deliverResponse
        // and deliverError, which this method shares with authenticateExternal and
        // authenticateWithCredentials, so all three report results the same way.
        VolleyStringRequest request = new VolleyStringRequest(Method.PUT, stringBuilder.toString(), body,
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("UserApiKey"), null, null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        deliverResponse(handler, response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        deliverError(handler, error);
                    }
                });
        
        // The same "BASE64" encoding is set on the credential, registration and update requests.
        // putClubs sets a content type instead.
        request.setEncoding("BASE64");
        
        // All three credential methods use the PUT_CREDENTIALS tag, so the tag alone does not tell
        // which of them sent a request.
        request.setTag(WebServiceRequestEnum.PUT_CREDENTIALS);
        VolleyWebServiceManager.getInstance().sendRequest(request);
    }

    /** Authenticate with the token of an external provider */
    public void authenticateExternal(final String token, final String providerName, final WSCompletionHandler handler) {
        // Same endpoint and headers as putCredentials; only the body differs.
        final StringBuilder stringBuilder = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("UserServiceURL"));
        stringBuilder.append("credentialsext");
        
        // The body carries the provider name and token but no email or password, because
        // buildExternalAuthXml passes nulls for both.
        String body = buildExternalAuthXml(token, providerName);
        VolleyStringRequest request = new VolleyStringRequest(Method.PUT, stringBuilder.toString(), body,
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("UserApiKey"), null, null),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        deliverResponse(handler, response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        deliverError(handler, error);
                    }
                });
        // Encoding and tag match putCredentials, so replies and errors are handled identically.
        request.setEncoding("BASE64");
        request.setTag(WebServiceRequestEnum.PUT_CREDENTIALS);
        VolleyWebServiceManager.getInstance().sendRequest(request);
    }

    /** Authenticate with the token of an external provider together with email and password */
    public void authenticateWithCredentials(final String token, final String providerName, final String email, final String password, final WSCompletionHandler handler) {
        // Same "credentialsext" endpoint as the other two authentication calls.
        final StringBuilder stringBuilder = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("UserServiceURL"));
        stringBuilder.append("credentialsext");
        
        // Email and password are added to the body only when they are not blank, so blank values
        // produce exactly the body authenticateExternal would send.
        String body = buildAuthXml(token, providerName, email, password);
        VolleyStringRequest request = new VolleyStringRequest(Method.PUT, stringBuilder.toString(), body,
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("UserApiKey"), null, null),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        deliverResponse(handler, response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        deliverError(handler, error);
                    }
                });
        // Same encoding and tag as the other authentication calls.
        request.setEncoding("BASE64");
        request.setTag(WebServiceRequestEnum.PUT_CREDENTIALS);
        VolleyWebServiceManager.getInstance().sendRequest(request);
    }

    /**
     * Register new user
     * @param user The user to be registered
     * @param storeZipCode the id of the preferred store
     * @param socialUser the external provider account, may be null
     * @param handler A handler for result and error
     */
    public void registerUser(final User user, final String storeZipCode,final SocialUser socialUser, final WSCompletionHandler handler) {
        // Registration posts to the "registration" path under the user service base URL.
        final StringBuilder stringBuilder = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("UserServiceURL"));
        stringBuilder.append("registration");

        // ChainID, RegistrationSource and CountryCode come from retailer properties, while
        // EmailProgramName comes from app properties.
        final String chainId = ConfigurationManager.getInstance().getRetailerProperty("ChainID");
        final String email_program = ConfigurationManager.getInstance().getAppProperty("EmailProgramName");
        final String source = ConfigurationManager.getInstance().getRetailerProperty("RegistrationSource");
        // The value is sent as the PreferredStore Id in the body; a null value leaves the whole
        // PreferredStore element out.
        final String storeId = storeZipCode;
        final String countryCode = ConfigurationManager.getInstance().getRetailerProperty("CountryCode");

        // sendPassword is true here, so a non-null password is written. A non-null socialUser adds
        // the external provider and token elements.
        final String body = buildUserXml(user, email_program, source, chainId, storeId, countryCode, true, socialUser);

        VolleyStringRequest request = new VolleyStringRequest(Method.POST, stringBuilder.toString(), body,
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("UserApiKey"), null, null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String returnUrl) {
                        // A successful reply is parsed with parseUserResponse, the same parser
                        // used for the 400 error body below.
                        handler.onComplete(UserParser.parseUserResponse(returnUrl), null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                     // A 400 reply is treated as data: its body is decoded as UTF-8 and parsed,
                     // and the handler gets the parsed user together with the error message.
                     // Callers therefore have to look at the result even when an error is present.
                     if (error.networkResponse != null
                                && error.networkResponse.statusCode == 400) {
                            // 400 had the user details XML
                            try {
                                handler.onComplete(UserParser
                                        .parseUserResponse(new String(error.networkResponse.data, "UTF-8")), 
                                        VolleyWebServiceManager.toErrorMessage(error));
                            } catch (UnsupportedEncodingException e) {
                                // UTF-8 is a charset every Java platform must support, so this
                                // branch is not expected to run; if it does, the handler still
                                // gets the error with a null result.
                                handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
                                e.printStackTrace();
                            }
                        } else {
                            // we got some other error
                            handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
                        }
                    }
                });
        request.setEncoding("BASE64");
        request.setTag(WebServiceRequestEnum.POST_USER);
        // Timeout 45000 ms, zero retries, backoff multiplier 0: the registration POST is sent once
        // and fails after 45 seconds without a reply instead of being sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(45000, 0, 0));
        VolleyWebServiceManager.getInstance().sendRequest(request);
    }

    /**
     * Get the info of the stored user
     * @param handler A handler for result and error
     */
    public void getUser(final WSCompletionHandler handler) {
        // The URL is base + "id/" + stored guid + "/chainId/" + ChainID + "?email=" + URL-encoded
        // stored email. With nothing stored, the empty defaults give ".../id//chainId/..." and an
        // empty email value.
        final StringBuilder stringBuilder = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("UserServiceURL"));
        stringBuilder.append("id/");
        stringBuilder.append(this.preferences.getString("UserGuid", ""));
        stringBuilder.append("/chainId/");
        stringBuilder.append(ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
        stringBuilder.append("?email=");
        stringBuilder.append(DataUtils.urlEncode(this.preferences.getString("UserEmail", "")));
        
        // GET with a null body, no encoding set, and only the UserApiKey header.
        VolleyStringRequest request = new VolleyStringRequest(Method.GET, stringBuilder.toString(), null,
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("UserApiKey"), null, null),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String returnUrl) {
                        // The reply goes through parseUser, not parseUserResponse as in the
                        // authentication and registration calls.
                        handler.onComplete(UserParser.parseUser(returnUrl), null);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every failure, including 400, gives a null result and the converted
                        // error message.
                        handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
                    }
                });
        request.setTag(WebServiceRequestEnum.GET_USER);
        VolleyWebServiceManager.getInstance().sendRequest(request);
    }

    /**
     * @param user the user to be updated
     * @param countryCode the country code of the billing address
     * @param zipCode the id of the preferred store
     * @param handler a handler for result and error
     */
    public void updateUser(final User user, final String countryCode, final String zipCode, final WSCompletionHandler handler) {
        final StringBuilder stringBuilder = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("UserServiceURL"));
        stringBuilder.append("id/");
        // Unlike getUser, the guid and email come from the passed user rather than preferences,
        // and the path has no chainId segment; ChainID is sent in the body instead.
        stringBuilder.append(user.getGuid());
        stringBuilder.append("?email=");
        stringBuilder.append(DataUtils.urlEncode(user.getEmail()));

        final String email_program = ConfigurationManager.getInstance().getAppProperty("EmailProgramName");
        final String source = ConfigurationManager.getInstance().getRetailerProperty("RegistrationSource");
        final String chainId = ConfigurationManager.getInstance().getRetailerProperty("ChainID");
        final String storeId = zipCode;
        // sendPassword false keeps the password out of the update body, and the null socialUser
        // leaves out the external provider elements. zipCode becomes the PreferredStore Id.
        final String body = buildUserXml(user, email_program, source, chainId, storeId, countryCode, false, null);

        VolleyStringRequest request = new VolleyStringRequest(Method.PUT, stringBuilder.toString(), body,
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("UserApiKey"), null, null),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String returnUrl) {
                        // The reply body is not parsed. The handler gets back the same user object
                        // that was passed in, with opt-in set to true.
                        user.setOptIn(true);
                        handler.onComplete(user, null);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The message text is replaced with the text UserParser.parseErrorMessage
                        // extracts from it before the error reaches the handler.
                        ErrorMessage errorMessage = VolleyWebServiceManager.toErrorMessage(error);
                        errorMessage.setMessage(UserParser.parseErrorMessage(errorMessage.getMessage()));
                        handler.onComplete(null, errorMessage);
                    }
                });
        request.setEncoding("BASE64");
        request.setTag(WebServiceRequestEnum.PUT_USER);
        VolleyWebServiceManager.getInstance().sendRequest(request);
    }

    /**
     * Get available email campaigns for user registration screen(that people could sign-up for)
     * @param handler a handler for result and error
     */
    public void getEmailCampaigns(final WSCompletionHandler handler) {
        final StringBuilder stringBuilder = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("UserServiceURL"));
        // The path is "campaigns/" followed by the configured ChainID.
        stringBuilder.append("campaigns/");
        stringBuilder.append(ConfigurationManager.getInstance().getRetailerProperty("ChainID"));

        VolleyStringRequest request = new VolleyStringRequest(Method.GET, stringBuilder.toString(), null,
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("UserApiKey"), null, null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String returnUrl) {
                        List<EmailCampaign> result = EmailCampaignsParser.parseCampaigns(returnUrl);
                        // The error argument is whatever errorIfUnread returns for the parsed
                        // list, not a fixed null as in getUser.
                        handler.onComplete(result, VolleyWebServiceManager.errorIfUnread(result));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
                    }
                });
        request.setTag(WebServiceRequestEnum.GET_EMAIL_CAMPAIGNS);
        VolleyWebServiceManager.getInstance().sendRequest(request);
    }

    /**
     * Get the Clubs configuration
     * @param handler a handler for result and error
     */
    public void getClubsConfiguration(final WSCompletionHandler handler) {
        // The club calls use the ClubsServiceURL base and StoreGroupID, not the user service base
        // and ChainID.
        final StringBuilder stringBuilder = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("ClubsServiceURL"));
        stringBuilder.append("storeGroups/");
        stringBuilder.append(ConfigurationManager.getInstance().getRetailerProperty("StoreGroupID"));
        stringBuilder.append("/configuration/clubs");

        // No API key is passed to buildHeaders; the second argument is the club-enrollment media
        // type.
        VolleyStringRequest request = new VolleyStringRequest(Method.GET, stringBuilder.toString(), null,
                VolleyWebServiceManager.buildHeaders(null, "application/vnd.acmeshop.user-clubs-enrollment+xml", null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String returnUrl) {
                        // The parser's result is passed to the handler as a plain Object,
                        // unchanged.
                        Object result = ClubsDOMParser.parseClubs(returnUrl);
                        handler.onComplete(result, VolleyWebServiceManager.errorIfUnread(result));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
                    }
                });
        request.setTag(WebServiceRequestEnum.GET_CLUBS_CONFIGURATION);
        VolleyWebServiceManager.getInstance().sendRequest(request);
    }

    /**
     * Get the enrollment data of the user
     * @param clubs the clubs to merge the enrollment data into
     * @param handler a handler for result and error
     */
    public void getClubsForUser(final List<Club> clubs, final WSCompletionHandler handler) {
        final StringBuilder stringBuilder = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("ClubsServiceURL"));
        stringBuilder.append("storeGroups/");
        stringBuilder.append(ConfigurationManager.getInstance().getRetailerProperty("StoreGroupID"));
        stringBuilder.append("/users/");
        // The guid comes from preferences, so this call and putClubs address whichever user was
        // last stored under UserGuid.
        stringBuilder.append(this.preferences.getString("UserGuid", ""));
        stringBuilder.append("/clubs");

        VolleyStringRequest request = new VolleyStringRequest(Method.GET, stringBuilder.toString(), null,
                VolleyWebServiceManager.buildHeaders(null, "application/vnd.acmeshop.user-clubs-enrollment+xml", null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Filled by one of the two branches below; the handler call after the try
                        // runs in either case.
                        List<Club> mergedClubs;
                        ErrorMessage errorMessage = null;
                        try {
                            // Any failure while merging is caught here, and the handler then
                            // receives a null result together with a parse error.
                            mergedClubs = ClubsDOMParser.mergeEnrollment(clubs,response);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            mergedClubs = null;
                            errorMessage = VolleyWebServiceManager.toErrorMessage(new ParseError(e));
                        }
                        // The handler gets either the merged list with a null error, or null with
                        // a ParseError message built from the caught Throwable.
                        handler.onComplete(mergedClubs, errorMessage);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // HTTP failures skip merging and give a null result.
                        handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
                    }
                });
        request.setTag(WebServiceRequestEnum.GET_CLUBS_FOR_USER);
        VolleyWebServiceManager.getInstance().sendRequest(request);
    }

    /**
     * Put the enrollment of the user
     * @param clubs the list object of all available user clubs
     * @param handler a handler for result and error
     */
    public void putClubs(final List<Club> clubs, final WSCompletionHandler handler) {

        final StringBuilder stringBuilder = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("ClubsServiceURL"));
        stringBuilder.append("storeGroups/");
        stringBuilder.append(ConfigurationManager.getInstance().getRetailerProperty("StoreGroupID"));
        stringBuilder.append("/users/");
        stringBuilder.append(this.preferences.getString("UserGuid", ""));
        stringBuilder.append("/clubs");

        // The body is built before the request exists. buildClubsXml reads the current time, so
        // DateLastModified is the moment putClubs was called.
        String body = buildClubsXml(clubs);

        // A VolleyErrorHandler is used in place of a plain ErrorListener so that it can be given a
        // reference to the request after the request is built.
        VolleyErrorHandler errorHandler = new VolleyErrorHandler() {
            @Override
            public void handleError(final VolleyError error) {
                if (error.networkResponse != null
                        && error.networkResponse.statusCode == 400) {
                    // 400 had the user details XML
                    try {
                        // mergeEnrollment combines the passed clubs with the enrollment data in
                        // the 400 body. The handler gets the merged list along with the error.
                        List<Club> mergedClubs = ClubsDOMParser
                                .mergeEnrollment(clubs, new String(error.networkResponse.data));
                        handler.onComplete(mergedClubs, VolleyWebServiceManager.toErrorMessage(error));
                    } catch (Throwable e) {
                        // If merging throws, the Throwable itself is passed as the result together
                        // with the HTTP error, so a 400 result here can be a list or a Throwable.
                        handler.onComplete(e, VolleyWebServiceManager.toErrorMessage(error));
                    }
                } else {
                    // we got some other error
                    handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
                }
            }
        };

        // The first header value is the token DataUtils returns for "authorization.token", not the
        // UserApiKey. The enrollment media type fills both remaining header slots.
        VolleyStringRequest request = new VolleyStringRequest(Method.PUT, stringBuilder.toString(), body,
                VolleyWebServiceManager.buildHeaders(DataUtils.getAuthToken("authorization.token"), "application/vnd.acmeshop.user-clubs-enrollment+xml", "application/vnd.acmeshop.user-clubs-enrollment+xml"),
                new Response.Listener<String>() {
                    // On success the raw reply string is passed as the result without parsing.
                    @Override
                    public void onResponse(String response) {
                        // success
                        handler.onComplete(response, null);
                    }
                },
                errorHandler
        );

        // This can only be set after construction, because the request must exist first. The weak
        // reference does not keep the request from being garbage-collected.
        errorHandler.setRequest(new WeakReference<Request>(request));
        // No setEncoding call here; the content type is set to the enrollment media type instead.
        request.setContentType("application/vnd.acmeshop.user-clubs-enrollment+xml");
        request.setTag(WebServiceRequestEnum.PUT_CLUBS);
        VolleyWebServiceManager.getInstance().sendRequest(request);
    }

    /** Prepare the final XML string for the enrollment PUT message */
    private String buildClubsXml(final List<Club> clubs) {
        // Produces one Club element per list entry inside Clubs; an empty list gives
        // "<Clubs></Clubs>".
        StringBuilder body = new StringBuilder("<Clubs>");
        for (Club club : clubs) {
            body.append("<Club Id=\"" + escapeXml(club.getClubId()) + "\" IsEnrolled=\"");
            // An enrollment code of 0 means not enrolled and gives a self-closing element such as
            // <Club Id="5" IsEnrolled="false" /> with no groups. Any other code, negative ones
            // included, counts as enrolled.
            if (club.getEnrollmentCode() == 0) {
                body.append("false\" />");
            } else {
                // One Calendar reading per enrolled club gives the time used both for a blank
                // DateEnrolled and for DateLastModified, so the two match for a newly enrolled
                // club.
                Calendar calendar = Calendar.getInstance();
                // The pattern has no zone or offset, so times are written in the device's default
                // time zone with second precision and a literal T between date and time.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                body.append("true\"");
                if (DataUtils.isBlank(club.getDateEnrolled())) {
                    // When getDateEnrolled is blank, the enrollment date is the current time. Otherwise
                    // that value is sent unchanged as the date.
                    body.append(" DateEnrolled=\"" + simpleDateFormat.format(calendar.getTime()));
                } else {
                    body.append(" DateEnrolled=\"" + escapeXml(club.getDateEnrolled()));
                }
                body.append("\" DateLastModified=\"" + simpleDateFormat.format(calendar.getTime()) + "\">");
                // Each group gets one ElementValues wrapper with SequenceNumber fixed at "0". An
                // enrolled club with no groups still gets its opening and closing Club tags.
                for (ClubGroup group : club.getGroups()) {
                    body.append("<Group Id=\"" + escapeXml(group.getGroupId()) + "\">");
                    body.append("<ElementValues SequenceNumber=\"0\">");
                    for (ClubGroupElement element : group.getElements()) {
                        body.append("<ElementValue Id=\"" + escapeXml(element.getElementId()) + "\">");
                        // The value is escaped as element text; a null value is written as the
                        // text "null" because escapeXml uses String.valueOf.
                        body.append(escapeXml(element.getValue()) + "</ElementValue>");
                    }
                    body.append("</ElementValues>");
                    body.append("</Group>");
                }
                body.append("</Club>");
            }
        }
        body.append("</Clubs>");
        return body.toString();
    }

    /** Prepare the final XML string for our POST message */
    private String buildUserXml(final User user,
            final String email_program, final String source,
            final String chainId, final String storeZipCode,
            final String countryCode, final boolean sendPassword,
            final SocialUser socialUser) {
        // Optional user fields are written only when non-null, so an update can leave out fields
        // that were not set. Fields without that check are always present.
        StringBuilder body = new StringBuilder();

        body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

        // Top-level User element
        body.append("<User>");

        // User identification
        if (user.getEmail() != null) {
            // Email and names are trimmed and wrapped in CDATA; escapeCdata splits any "]]>" in
            // them so the section cannot end early.
            body.append("<Email><![CDATA[").append(escapeCdata(user.getEmail().trim())).append("]]></Email>");
        }

        if (user.getFirstName() != null) {
            body.append("<FirstName><![CDATA[").append(escapeCdata(user.getFirstName().trim())).append("]]></FirstName>");
        }

        if (user.getLastName() != null) {
            body.append("<LastName><![CDATA[").append(escapeCdata(user.getLastName().trim())).append("]]></LastName>");
        }

        // The password is included only when sendPassword is set, which registerUser does and
        // updateUser does not.
        if (user.getPassword() != null && sendPassword) {
            // The password is escaped but not trimmed, so leading or trailing spaces are sent as
            // typed.
            body.append("<Password>").append(escapeXml(user.getPassword())).append("</Password>");
        }

        if (chainId != null) {
            body.append("<ChainId>").append(escapeXml(chainId)).append("</ChainId>");
        }

        // Phone1 holds the landline number if set, else the mobile number
        if (!DataUtils.isBlank(user.getHomePhone())) {
            body.append("<Phone1 IsMobile=\"false\">").append(escapeXml(user.getHomePhone())).append("</Phone1>");
        } else if (!DataUtils.isBlank(user.getMobilePhone())){
            body.append("<Phone1 IsMobile=\"true\">").append(escapeXml(user.getMobilePhone())).append("</Phone1>");
        } else {
            // With neither number set, an empty Phone1 is still sent, and Phone2 below is always
            // sent empty.
            body.append("<Phone1 IsMobile=\"false\"></Phone1>");
        }

        body.append("<Phone2 IsMobile=\"false\"></Phone2>");

        body.append("<Addresses>");
        body.append("<Billing>");

        if (user.getAddress1() != null) {
            body.append("<Address1>").append(escapeXml(user.getAddress1())).append("</Address1>");
        }

        if (user.getAddress2() != null) {
            body.append("<Address2>").append(escapeXml(user.getAddress2())).append("</Address2>");
        }

        if (user.getCity() != null) {
            body.append("<City>").append(escapeXml(user.getCity())).append("</City>");
        }

        if (user.getState() != null) {
            body.append("<Region>").append(escapeXml(user.getState())).append("</Region>");
        }

        // CountryCode is always written; a null countryCode appears as the text "null" through
        // escapeXml.
        body.append("<CountryCode>").append(escapeXml(countryCode)).append("</CountryCode>");

        if (user.getZipCode() != null) {
            // Only the postal code is trimmed among the address fields.
            body.append("<PostalCode>").append(escapeXml(user.getZipCode().trim())).append("</PostalCode>");
        }

        body.append("</Billing>");
        body.append("</Addresses>");

        // The store id is written as given, without trimming.
        if (storeZipCode != null) {
            body.append("<PreferredStore>");
            body.append("<Id>").append(escapeXml(storeZipCode)).append("</Id>");
            body.append("</PreferredStore>");
        }

        // The whole EmailPreferences block, opted-in campaigns included, is left out when the
        // configured program name is blank.
        if (!DataUtils.isBlank(email_program)) {
            body.append("<EmailPreferences>");
            if (email_program != null) {
                body.append("<EmailProgram>").append(escapeXml(email_program)).append("</EmailProgram>");
            }

            if (user.getEmailCampaigns() != null) {
                for (EmailCampaign campaign : user.getEmailCampaigns()) {
                    if (campaign.isOptedIn()) {
                        // Each opted-in campaign adds one more EmailProgram entry, carrying its
                        // name, after the configured program.
                        body.append("<EmailProgram>").append(escapeXml(campaign.getName())).append("</EmailProgram>");
                    }
                }
            }
            body.append("</EmailPreferences>");
        }

        // The FSN value is trimmed before being escaped.
        if (user.getFsn() != null) {
            body.append("<FSN>").append(escapeXml(user.getFsn().trim())).append("</FSN>");
        }

        if (source != null) {
            body.append("<Source>").append(escapeXml(source)).append("</Source>");
        }

        // AcceptTerms is always sent as true, for both registration and update bodies.
        body.append("<AcceptTerms>").append(true).append("</AcceptTerms>");

        // Only registerUser can pass a non-null socialUser; its provider and token are escaped as
        // plain text.
        if (socialUser != null) {
            body.append("<ExternalAuthenticationProvider>");
            body.append(escapeXml(socialUser.getProvider()));
            body.append("</ExternalAuthenticationProvider>");
            body.append("<ExternalAuthenticationToken>");
            body.append(escapeXml(socialUser.getToken()));
            body.append("</ExternalAuthenticationToken>");
        }

        body.append("</User>");
        return body.toString();
    }

    /** The body for putCredentials */
    private String buildCredentialsXml(final User credentials) {
        // The chain id is read from the retailer configuration on every call.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><User>" +
                "<Email><![CDATA[" + escapeCdata(credentials.getEmail()) + "]]></Email><Password>" +
                escapeXml(credentials.getPassword()) + "</Password>"
                + "<ChainId>" + escapeXml(ConfigurationManager.getInstance().getRetailerProperty("ChainID")) + "</ChainId>" + "</User>";
    }

    /** Encodes a value for use as XML text or attribute content */
    private static String escapeXml(final Object value) {
        // String.valueOf turns null into "null" instead of failing, and htmlEncode then escapes
        // characters such as &, < and quotes, e.g. "a<b" becomes "a&lt;b".
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /** Keeps a value from ending the CDATA section it is placed in */
    private static String escapeCdata(final String value) {
        // For example "x]]>y" becomes "x]]]]><![CDATA[>y": the section ends after "]]" and a new
        // one starts before ">". A null value becomes "null".
        return String.valueOf(value).replace("]]>", "]]]]><![CDATA[>");
    }

    /** The body for external log-in */
    private String buildExternalAuthXml(final String token, final String providerName) {
        // Passing nulls makes buildAuthXml leave out the Email and Password elements.
        return this.buildAuthXml(token, providerName, null,null);
    }

    /** The body for log-in with an external provider, email and password are optional */
    private String buildAuthXml(final String token, final String providerName, final String email, final String password) {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                // The root element is "auth", not "User" as in the credentials body, and ChainID
                // is written first.
                body.append("<auth>" + "<ChainId>")
                .append(escapeXml(ConfigurationManager.getInstance().getRetailerProperty("ChainID"))).append("</ChainId>");
        // Email and password are optional: blank values leave their elements out entirely.
        if (!DataUtils.isBlank(email))
            body.append("<Email><![CDATA[" ).append(escapeCdata(email)).append( "]]></Email>");
        if (!DataUtils.isBlank(password))
            body.append("<Password>").append(escapeXml(password)).append("</Password>");
        // Provider and token are always written; null values appear as the text "null".
        body.append("<ExternalAuthenticationProvider>").append(escapeXml(providerName)).
                append( "</ExternalAuthenticationProvider>" + "<ExternalAuthenticationToken>").append(escapeXml(token)).
                append("</ExternalAuthenticationToken>"
                + "</auth>");
        return body.toString();
    }

    /** Error handler for auth-specific logic */
    private void deliverError(final WSCompletionHandler handler, final VolleyError error) {
        // Both 400 and 404 bodies are parsed as user XML here, while registerUser parses only 400
        // bodies.
        if (error.networkResponse != null
                && (error.networkResponse.statusCode == 400 || error.networkResponse.statusCode == 404)) {
            // 400 had the user details XML
            String xml = null;
            try {
                xml = new String(error.networkResponse.data, "UTF-8");
                // The handler gets the parsed user together with the converted error, so the
                // caller sees both.
                handler.onComplete(UserParser.parseUserResponse(xml), VolleyWebServiceManager.toErrorMessage(error));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
            }
        } else {
            // we got some other error
            handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
        }
    }

    /** Success response handler for auth-specific logic */
    private void deliverResponse(final WSCompletionHandler handler, final String response) {
        // Shared by the three authentication calls; a success always comes with a null error.
        handler.onComplete(UserParser.parseUserResponse(response), null);
    }
}
