/*
 * Turns a typed or handed-in code into ScanDelegate callbacks, routed by whether it is all digits
 * and by the scan type in the fragment arguments. A product read pauses further reads and may wait
 * for a session token that setAuthorization supplies later. The request then runs on a new thread
 * and its outcome is posted back to the main thread, where reads resume. onCodeRead,
 * setAuthorization and that posted result share scanDelegate, token, scanningPaused and
 * pendingBarcode.
 */
package com.altario.scan;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.scan.access.WebServiceError;
import com.altario.scan.callback.AuthorizationSessionTokenDelegate;
import com.altario.scan.callback.ScanDelegate;
import com.altario.scan.model.Product;
import com.altario.scan.util.ScanTypeEnum;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the scan kit's camera scanner fragment (the camera is a device). It shows an entry
 * where a code is typed, and onCodeRead takes a code handed in; either is reported to the
 * ScanDelegate as a camera read would be: a code of digits is a barcode, anything else a QR code.
 * PRODUCT_SCAN looks the barcode's product up at the app setting ScanProductServiceURL
 * (GET {url}stores/{storeId}/products/{barcode}, authorized by the session token that the
 * AuthorizationSessionTokenDelegate provides); 200 is the product, 204 no product.
 */
public class BarCodeScannerFragment extends Fragment {

    /**
     * onCodeRead and lookUpProduct read these back through getArguments(), which is null unless
     * the fragment was made through newInstance.
     */
    private static final String ARG_STORE_ID = "storeId";
    private static final String ARG_SCAN_TYPE = "scanType";

    private ScanDelegate scanDelegate;
    private AuthorizationSessionTokenDelegate authorizationDelegate;
    /**
     * Sent as the whole Authorization header value; while it is null, a product read waits in
     * pendingBarcode.
     */
    private String token;
    /**
     * Both flags gate onCodeRead; scanningPaused is also set by a product read and cleared by its
     * posted result, so a barcode typed during a lookup is dropped.
     */
    private boolean scanningEnabled = true;
    private boolean scanningPaused;
    private boolean flashlightOn;
    private Rect scanRect;
    /** A barcode read before the session token arrived; looked up once it does. */
    private String pendingBarcode;
    /**
     * Bound to the main looper so lookup results change scanningPaused and call the delegate on
     * the UI thread, like every other call here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static BarCodeScannerFragment newInstance(String storeId, ScanTypeEnum scanType) {
        BarCodeScannerFragment fragment = new BarCodeScannerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STORE_ID, storeId);
        args.putSerializable(ARG_SCAN_TYPE, scanType);
        fragment.setArguments(args);
        return fragment;
    }

    public void setScanDelegate(ScanDelegate scanDelegate) {
        this.scanDelegate = scanDelegate;
    }

    public void setAuthorizationDelegate(AuthorizationSessionTokenDelegate authorizationDelegate) {
        this.authorizationDelegate = authorizationDelegate;
    }

    /**
     * The session product lookups run under; a barcode waiting for it is looked up now.
     */
    public void setAuthorization(String token, String secret) {
        // The token is stored first so the waiting lookup below, and any later one, sends it; the
        // delegate gets secret and token in that order.
        this.token = token;
        if (authorizationDelegate != null) {
            authorizationDelegate.onAnonymousTokenReceived(secret, token);
        }
        // Only one barcode waits at a time; it is cleared before the lookup so a second
        // setAuthorization call does not repeat it.
        if (pendingBarcode != null) {
            String barcode = pendingBarcode;
            pendingBarcode = null;
            lookUpProduct(barcode);
        }
    }

    public void setScanningEnabled(boolean enabled) {
        scanningEnabled = enabled;
    }

    /**
     * Reads are ignored while paused; a product lookup pauses until its result is reported.
     */
    public void setScanningPaused(boolean paused) {
        scanningPaused = paused;
    }

    /** The torch is a device: only its state is kept. */
    public void setFlashlightOn(boolean on) {
        flashlightOn = on;
    }

    /** The part of the camera preview that is read; no camera here, so only kept. */
    public void setScanRect(Rect rect) {
        scanRect = rect;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        final EditText entry = new EditText(getActivity());
        entry.setHint("Barcode or QR code");
        entry.setSingleLine(true);
        entry.setInputType(InputType.TYPE_CLASS_TEXT);
        entry.setImeOptions(EditorInfo.IME_ACTION_DONE);
        layout.addView(entry, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button read = new Button(getActivity());
        read.setText(android.R.string.ok);
        layout.addView(read, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The button and the keyboard action both hand the same text to onCodeRead and clear the
        // entry, whether or not the read was accepted.
        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCodeRead(entry.getText().toString());
                entry.setText("");
            }
        });
        entry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onCodeRead(entry.getText().toString());
                entry.setText("");
                return true;
            }
        });
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (scanDelegate != null) {
            scanDelegate.onSessionDismissed();
        }
    }

    /**
     * A code read by the scanner: what the camera would hand over.
     */
    public void onCodeRead(String code) {
        // A null code counts as empty, and surrounding spaces are dropped, so " 123 " reads as
        // 123.
        String read = code == null ? "" : code.trim();
        if (read.isEmpty() || !scanningEnabled || scanningPaused || scanDelegate == null) {
            return;
        }
        // Only digits make a barcode: "0123456789012" follows the scan type, while "A12" or "12-3"
        // goes to onQrCodeScanned in any type; a missing or RAW_SCAN type takes the returnBarcode
        // branch.
        if (!read.matches("[0-9]+")) {
            scanDelegate.onQrCodeScanned(read);
        } else if (getArguments().getSerializable(ARG_SCAN_TYPE) == ScanTypeEnum.PRODUCT_SCAN) {
            // Paused before the delegate hears of the lookup, so reads made during
            // onItemsRetrieved are already ignored.
            scanningPaused = true;
            scanDelegate.onItemsRetrieved();
            if (token == null) {
                // The lookup waits for the session: setAuthorization runs it.
                pendingBarcode = read;
                if (authorizationDelegate != null) {
                    // With no authorization delegate nothing asks for a token; the barcode then
                    // waits until setAuthorization is called some other way.
                    authorizationDelegate.requestAnonymousToken();
                }
            } else {
                lookUpProduct(read);
            }
        } else {
            scanDelegate.returnBarcode(read);
        }
    }

    private void lookUpProduct(final String barcode) {
        // URL, store id and token are read on the calling thread before the worker starts, so a
        // token changed mid-request does not affect this request.
        final String serviceUrl = ConfigurationManager.getInstance().getAppProperty("ScanProductServiceURL");
        final String storeId = getArguments().getString(ARG_STORE_ID);
        final String authorization = token;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Product product = null;
                WebServiceError error;
                HttpURLConnection connection = null;
                try {
                    // The setting is followed directly by "stores/", so it must end in a slash;
                    // e.g. a setting ending ".../api/", store 12 and barcode 123 give
                    // ".../api/stores/12/products/123". Only the store id is URL-encoded.
                    connection = (HttpURLConnection) new URL(serviceUrl + "stores/"
                            + URLEncoder.encode(String.valueOf(storeId), "UTF-8") + "/products/" + barcode).openConnection();
                    connection.setRequestProperty("Authorization", authorization);
                    connection.setRequestProperty("Accept", "application/json");
                    int status = connection.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        product = new Gson().fromJson(read(connection.getInputStream()), Product.class);
                        // A 200 whose body is empty or JSON null parses to null and is reported as
                        // 204 "No product"; otherwise the product comes with no error.
                        error = product == null ? new WebServiceError(204, "No product") : null;
                    } else {
                        InputStream body = connection.getErrorStream();
                        // Any other status, 204 included, becomes an error with that status and
                        // the error body when the connection offers one.
                        error = new WebServiceError(status, body != null ? read(body) : null);
                    }
                } catch (IOException | JsonParseException e) {
                    // Network and malformed-JSON failures have no status, so they are reported as
                    // -1 with the exception message.
                    error = new WebServiceError(-1, e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final Product result = product;
                final WebServiceError resultError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads resume before the delegate is checked, so a cleared delegate still
                        // does not leave scanning paused.
                        scanningPaused = false;
                        if (scanDelegate == null) {
                            return;
                        }
                        // onProductResult hears every outcome; onProductError follows it only when
                        // there is an error, with the same arguments.
                        scanDelegate.onProductResult(result, resultError);
                        if (resultError != null) {
                            scanDelegate.onProductError(result, resultError);
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // Bytes are gathered in 4096-byte chunks and decoded as UTF-8 only once the whole body is
        // in, so a character split across chunks stays intact; the stream is closed even if a read
        // fails.
        return out.toString("UTF-8");
    }
}
