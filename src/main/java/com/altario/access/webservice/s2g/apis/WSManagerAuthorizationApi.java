/*
 * Sends the authorization, authentication and session-token requests and routes each reply to a
 * caller-supplied callback. requestAuthorization and authenticateUser hand a body and a
 * parser-wrapping WSHandler to WebServiceManager, whose parser reports to an
 * AuthorizationDelegate. The remaining methods build Volley requests directly, send them through
 * VolleyWebServiceManager and convert replies themselves with AuthorizationParser.parseToken. In
 * those Volley-based methods success passes a null error and failure passes a null result plus an
 * error message. The class is a lazily created singleton with a private constructor and keeps no
 * per-request state.
 */
package com.altario.access.webservice.s2g.apis;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.access.webservice.VolleyJsonObjectRequest;
import com.altario.access.webservice.VolleyStringRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.s2g.callback.AnonymousSessionTokenDelegate;
import com.altario.access.webservice.s2g.callback.AuthorizationDelegate;
import com.altario.access.webservice.s2g.handlers.AuthenticateUserParser;
import com.altario.access.webservice.s2g.handlers.AuthorizationParser;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WSManagerAuthorizationApi {
  private static WSManagerAuthorizationApi instance;

  private WSManagerAuthorizationApi() {
  }

  /**
   * The shared instance is created on the first call; later calls return the same object.
   */
  public static WSManagerAuthorizationApi getInstance() {
    if (instance == null) {
      instance = new WSManagerAuthorizationApi();
    }
    return instance;
  }

  public void requestAuthorization(final AuthorizationDelegate delegate, final String url, final String uuid, final String apiKey, final String apiVersion, final String mediaType) {
    // The body is built by hand, so uuid abc gives {"UserId" :"abc"}.
    StringBuilder sb = new StringBuilder();
    sb.append("{");
    sb.append("\"UserId\" :");
    sb.append("\"").append(uuid).append("\"");
    sb.append("}");

    WSHandler handler = new WSHandler(new AuthorizationParser(delegate, false, false, false));
    WebServiceManager.getInstance().post(url, apiKey, apiVersion, mediaType, sb.toString(), handler, false);

  }

  public void authenticateUser(final AuthorizationDelegate delegate,
                               final String url,
                               final String email,
                               final String password,
                               final String storeGroupId,
                               final String apiKey,
                               final String version) {

    WSHandler handler = new WSHandler(new AuthenticateUserParser(delegate));
    // Email and password go through JSONObject.quote, which adds the surrounding quotes and
    // escapes characters such as " and \, so an email a"b is sent as "a\"b"; storeGroupId is
    // written directly between literal quotes.
    WebServiceManager.getInstance().put(
        url,
        apiKey,
        null,
        version,
        "{\"Email\" : " + JSONObject.quote(email) + ", \"Password\" : " + JSONObject.quote(password) + ", \"StoreGroupId\" : \"" + storeGroupId + "\"" + "}",
        handler);
  }

  /**
   * Sends the same body as requestAuthorization, but through VolleyWebServiceManager, telling
   * Handler the outcome directly instead of going through a parser delegate.
   */
  public void postAuthorization(String url, String uuid, String apiKey, String apiVersion, String mediaType, WSCompletionHandler Handler) {
    final StringBuilder sb = new StringBuilder();
    sb.append("{");
    sb.append("\"UserId\" :");
    sb.append("\"").append(uuid).append("\"");
    sb.append("}");

    try {
      // VolleyJsonObjectRequest takes a JSONObject, so the text is parsed first; a JSONException
      // here lands in the outer catch, so nothing is sent and Handler is not called.
      JSONObject requestObject = new JSONObject(sb.toString());
      // Copied into a final local so the anonymous listeners below can capture it.
      final WSCompletionHandler handler = Handler;

      VolleyJsonObjectRequest jsonRequest = new VolleyJsonObjectRequest(Request.Method.POST,
          url,
          VolleyWebServiceManager.buildHeaders(apiKey, apiVersion, mediaType),
          requestObject,
          new Response.Listener<JSONObject>() {
            @Override public void onResponse(JSONObject response) {
              AuthorizationParser userParser = new AuthorizationParser(null);
              try {
                // parseToken turns the JSON reply into a string map that is passed on unchanged.
                Map<String, String> responseObject = userParser.parseToken(response);
                handler.onComplete(responseObject, null);
              } catch (JSONException e) {
                e.printStackTrace();
                // There is no network error to convert here, so a parse failure is reported
                // through an error message built from an empty VolleyError.
                handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(new VolleyError()));
              }
            }
          },
          new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
              handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
            }
          });
      jsonRequest.setContentType(mediaType);
      // The tag marks the request kind; a Volley RequestQueue can cancel every request carrying a
      // given tag.
      jsonRequest.setTag(WebServiceRequestEnum.POST_AUTHORIZATION);

      VolleyWebServiceManager.getInstance().sendRequest(jsonRequest);

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * payload must be JSON object text; it is parsed before sending, and a malformed payload is only
   * logged, leaving the handler uncalled.
   */
  public void postAuthenticatedAuthorizationToken(String url, String payload, String apiKey, String apiVersion, String mediaType, final WSCompletionHandler Handler) {
    try {
      JSONObject requestObject = new JSONObject(payload);

      final WSCompletionHandler handler = Handler;

      VolleyJsonObjectRequest jsonRequest = new VolleyJsonObjectRequest(Request.Method.POST,
          url,
          VolleyWebServiceManager.buildHeaders(apiKey, apiVersion, mediaType),
          requestObject,
          new Response.Listener<JSONObject>() {
            @Override public void onResponse(JSONObject response) {
              AuthorizationParser userParser = new AuthorizationParser(null);
              try {
                Map<String, String> responseObject = userParser.parseToken(response);
                handler.onComplete(responseObject, null);
              } catch (JSONException e) {
                e.printStackTrace();
                handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(new VolleyError()));
              }
            }
          },
          new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
              handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
            }
          });

      jsonRequest.setTag(WebServiceRequestEnum.POST_AUTHENTICATED_AUTHORIZATION_TOKEN);
      jsonRequest.setContentType(mediaType);

      VolleyWebServiceManager.getInstance().sendRequest(jsonRequest);

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Success is reported as onComplete(null, null), with the response body ignored; failures carry
   * the converted Volley error.
   */
  public void putAuthenticateExistingAuthorization(String url, String email, String password, String storeGroupId, String apiKey, String apiVersion, WSCompletionHandler handler) {
    StringBuilder sb = new StringBuilder();
    sb.append("{");
    sb.append("\"Email\" : ").append(JSONObject.quote(email)).append(",");
    sb.append(" \"Password\" : ").append(JSONObject.quote(password)).append(",");
    sb.append(" \"StoreGroupId\" : \"").append(storeGroupId).append("\"");
    sb.append("}");

    final WSCompletionHandler celebHandler = handler;

    VolleyStringRequest stringRequest = new VolleyStringRequest(Request.Method.PUT,
        url,
        sb.toString(),
        VolleyWebServiceManager.buildHeaders(apiKey, null, apiVersion),
        new Response.Listener<String>() {
          @Override public void onResponse(String response) {
            celebHandler.onComplete(null, null);
          }
        },
        new Response.ErrorListener() {
          @Override public void onErrorResponse(VolleyError error) {
            celebHandler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
          }
        });

    stringRequest.setTag(WebServiceRequestEnum.PUT_AUTHENTICATE_EXISTING_AUTHORIZATION_TOKEN);
    stringRequest.setContentType(apiVersion);

    VolleyWebServiceManager.getInstance().sendRequest(stringRequest);
  }

  public void requestAnonymousSessionToken(final AnonymousSessionTokenDelegate callback) {

    try {
      // URL and API key come from ConfigurationManager, so the callback is the only argument this
      // request needs.
      String url = ConfigurationManager.getInstance().getAppProperty("AuthorizationTokenURL");
      String key = ConfigurationManager.getInstance().getWsProperty("AuthorizationApiKey");
      // org.json accepts single-quoted strings, so this parses to an object with an empty UserId.
      JSONObject jsonObject = new JSONObject("{'UserId':'' }");
      String apiName = "application/vnd.acmemarket.session+json";
      String mediaType = "application/json";
      VolleyJsonObjectRequest jsonRequest = new VolleyJsonObjectRequest(Request.Method.POST,
          url,
          VolleyWebServiceManager.buildHeaders(key, apiName, mediaType),
          jsonObject,
          new Response.Listener<JSONObject>() {
            @Override public void onResponse(JSONObject response) {
              AuthorizationParser userParser = new AuthorizationParser(null);
              try {
                Map<String, String> responseObject = userParser.parseToken(response);
                callback.onSessionToken(responseObject, null);
              } catch (JSONException e) {
                e.printStackTrace();
                // Reported in the same three ways as postAuthorization, but through
                // onSessionToken.
                callback.onSessionToken(null, VolleyWebServiceManager.toErrorMessage(new VolleyError()));
              }
            }
          },
          new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
              callback.onSessionToken(null, VolleyWebServiceManager.toErrorMessage(error));
            }
          });
      jsonRequest.setContentType("application/json");
      jsonRequest.setTag(WebServiceRequestEnum.POST_ANONYMOUS_AUTHORIZATION_SESSION_TOKEN);
      VolleyWebServiceManager.getInstance().sendRequest(jsonRequest);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
