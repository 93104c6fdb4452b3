/*
 * Maps the Receipts array of a JSON list response to Receipt summaries, and reads one formatted
 * savings total. Each receipt takes an id, totals, item count, savings, purchase date, and two
 * URLs chosen from its Links array.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.Receipt;
import com.altario.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for receipt list server response
 *
 */
public class ReceiptParser {

    /**
     * Returns null when the object is null or has no Receipts, and an empty list for an empty
     * array. A JSONException in any entry goes to the caller.
     */
    public List<Receipt> parseReceipts(JSONObject jsonObject) throws JSONException {
        List<Receipt> receipts = null;

        if (jsonObject != null) {
            if (jsonObject.has("Receipts")) {
                receipts = new ArrayList<Receipt>();
                // The array named rewards holds the receipts.
                JSONArray rewards = jsonObject.getJSONArray("Receipts");

                for (int i = 0; i < rewards.length(); i++) {
                    JSONObject r = rewards.getJSONObject(i);
                    Receipt currentReceipt = new Receipt();

                    if (r.has("Id")) {
                        currentReceipt.setReceiptId(r.getString("Id"));
                    }

                    if (r.has("TotalAmountFormatted")) {
                        currentReceipt.setTotal((r.getString("TotalAmountFormatted")));
                    }

                    if (r.has("ItemCount")) {
                        currentReceipt.setItemCount(r.getString("ItemCount"));
                    }

                    if (r.has("TotalSavingsAmountFormatted")) {
                        currentReceipt.setSavings(r.getString("TotalSavingsAmountFormatted"));
                    }

                    if (r.has("TotalSavingsAmount")) {
                        currentReceipt.setSavingsAmount(r.getDouble("TotalSavingsAmount"));
                    }

                    if (r.has("PurchaseDate")) {
                        // The full timestamp with a zone (Z) is tried first, with hh as the 1–12
                        // hour field. If that gives null, a date-only value is tried. If both
                        // fail, the purchase date is set to null.
                        Date date = DateFormatUtils.parseDate(r.getString("PurchaseDate"), "yyyy-MM-dd'T'hh:mm:ssZ");
                        if (date == null) {
                            date = DateFormatUtils.parseDate(r.getString("PurchaseDate"), "yyyy-MM-dd");
                        }
                        currentReceipt.setPurchaseDate(date);

                    }

                    if (r.has("Links")) {

                        JSONArray links = r.getJSONArray("Links");
                        // The details URL always comes from the first link, whatever its Rel. An
                        // empty Links array makes get(0) throw JSONException.
                        currentReceipt.setDetailsUrl(((JSONObject) links.get(0)).getString("Uri"));

                        // The email URL comes from the link whose Rel is exactly
                        // "receipt.email.request"; if several match, the last one wins.
                        for (int j = 0; j < links.length(); j++) {
                            JSONObject link = links.getJSONObject(j);
                            if (link.has("Rel")) {
                                if (link.getString("Rel").equals("receipt.email.request")) {
                                    currentReceipt.setEmailUrl(link.getString("Uri"));
                                }
                            }

                        }

                    }


                    receipts.add(currentReceipt);
                }
            }
        }

        return receipts;
    }

    /**
     * Returns null when SavingsFormatted is absent; jsonObject must not be null, because has() is
     * called on it directly.
     */
    public String readSavingsFormatted(JSONObject jsonObject) throws JSONException {
        String result = null;

        if (jsonObject.has("SavingsFormatted")) {
            result = jsonObject.getString("SavingsFormatted");
        }

        return result;
    }

}
