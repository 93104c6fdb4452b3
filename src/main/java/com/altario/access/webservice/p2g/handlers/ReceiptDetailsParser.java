/*
 * Fills an existing Receipt with the detail fields of a JSON receipt. It copies totals as
 * preformatted strings, the purchase date, payment amounts keyed by tender method, and line items
 * grouped by category name. The Receipt passed in is changed in place and returned. A null JSON
 * object returns null and leaves the receipt untouched.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.Receipt;
import com.altario.CircularData.p2g.data.ReceiptItem;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptDetailsParser {

    /**
     * currentReceipt must be non-null whenever jsonObject is, because its setters are called
     * directly. Fields whose keys are absent keep their earlier values.
     */
    public Receipt parseDetails(JSONObject jsonObject, Receipt currentReceipt) throws JSONException {
        Receipt result = currentReceipt;

        if (jsonObject != null) {

            if (jsonObject.has("Id")) {
                currentReceipt.setReceiptId(jsonObject.getString("Id"));
            }

            if (jsonObject.has("ItemCount")) {
                currentReceipt.setItemCount(jsonObject.getString("ItemCount"));
            }

            if (jsonObject.has("TotalTaxFormatted")) {
                currentReceipt.setTaxTotal(jsonObject.getString("TotalTaxFormatted"));
            }

            if (jsonObject.has("TotalSavingsAmountFormatted")) {
                currentReceipt.setSavings(jsonObject.getString("TotalSavingsAmountFormatted"));
            }

            if (jsonObject.has("SubtotalFormatted")) {
                currentReceipt.setSubtotal(jsonObject.getString("SubtotalFormatted"));
            }

            if (jsonObject.has("TotalAmountFormatted")) {
                currentReceipt.setTotal(jsonObject.getString("TotalAmountFormatted"));
            }
            if (jsonObject.has("PurchaseDate")) {
                // HH is the 0–23 hour field; the timestamp has no zone or fraction.
                final String pattern = "yyyy-MM-dd'T'HH:mm:ss";

                currentReceipt.setPurchaseDate(DateFormatUtils.parseDate(jsonObject.getString("PurchaseDate"), pattern));
            }

            // A TreeMap keeps categories sorted by natural String order, which is case-sensitive,
            // so "Zebra" sorts before "apple".
            Map<String, List<ReceiptItem>> itemsByCategory = new TreeMap<String, List<ReceiptItem>>();

            if (jsonObject.has("Tenders")) {
                // Each tender method keys one amount, so a repeated method keeps the last one: two
                // "Cash" tenders of "$5.00" then "$3.00" leave "$3.00". Tenders missing either key
                // are skipped.
                HashMap<String, String> localMap = new HashMap<String, String>();

                JSONArray tenders = jsonObject.getJSONArray("Tenders");

                for (int i = 0; i < tenders.length(); i++) {
                    JSONObject localJSONObject = tenders.getJSONObject(i);

                    if (localJSONObject.has("PaidAmountFormatted") && localJSONObject.has("Method")) {
                        localMap.put(localJSONObject.getString("Method"), localJSONObject.getString("PaidAmountFormatted"));
                    }
                }

                currentReceipt.setTenders(localMap);
            }


            if (jsonObject.has("Items")) {
                // The array named tenders here holds the line items, not payments.
                JSONArray tenders = jsonObject.getJSONArray("Items");

                for (int i = 0; i < tenders.length(); i++) {
                    ReceiptItem localItem = new ReceiptItem();
                    // Every line item gets type 2 and source "CustomerDefined".
                    localItem.setType(2);
                    localItem.setSource("CustomerDefined");
                    JSONObject localReceiptJSONObject = tenders.getJSONObject(i);

                    // Android's org.json getString returns the text "null" for a JSON null, so the
                    // value is compared with JSONObject.NULL.toString() and replaced by an empty
                    // name.
                    if (localReceiptJSONObject.has("Name") && !localReceiptJSONObject.getString("Name").equals(JSONObject.NULL.toString())) {
                        localItem.setName(localReceiptJSONObject.getString("Name"));
                    } else {
                        localItem.setName("");
                    }

                    if (localReceiptJSONObject.has("Description") && !localReceiptJSONObject.getString("Description").equals(JSONObject.NULL.toString())) {
                        localItem.setDescription(localReceiptJSONObject.getString("Description"));
                    } else {
                        localItem.setDescription("");
                    }

                    if (localReceiptJSONObject.has("Quantity")) {
                        localItem.setQuantityText(localReceiptJSONObject.getString("Quantity"));
                    }

                    if (localReceiptJSONObject.has("RegularPrice")) {
                        // getDouble accepts numbers and numeric strings, and throws JSONException
                        // for anything else, which aborts the whole parse.
                        localItem.setRegularPrice(localReceiptJSONObject.getDouble("RegularPrice"));
                    }

                    if (localReceiptJSONObject.has("PurchasedPrice")) {
                        localItem.setPurchasedPrice(localReceiptJSONObject.getDouble("PurchasedPrice"));
                    }

                    if (localReceiptJSONObject.has("RegularPriceFormatted")) {
                        localItem.setRegularPriceText(localReceiptJSONObject.getString("RegularPriceFormatted"));
                    }

                    if (localReceiptJSONObject.has("PurchasedPriceFormatted")) {
                        localItem.setPurchasedPriceText(localReceiptJSONObject.getString("PurchasedPriceFormatted"));
                    }

                    if (localReceiptJSONObject.has("AmountSavedFormatted")) {
                        localItem.setAmountSavedText(localReceiptJSONObject.getString("AmountSavedFormatted"));
                    }

                    if (localReceiptJSONObject.has("AmountSaved")) {
                        localItem.setAmountSaved(localReceiptJSONObject.getDouble("AmountSaved"));
                    }

                    // Items without CategoryName are built but never stored, so they do not appear
                    // on the receipt.
                    if (localReceiptJSONObject.has("CategoryName")) {
                        String itemCategoty = localReceiptJSONObject.getString("CategoryName");


                        // findMatchingKey returns a key equal to itemCategoty or null, so this
                        // decides between appending to an existing list and starting a new one.
                        String key = findMatchingKey(itemsByCategory, itemCategoty);

                        List<ReceiptItem> list;
                        if (DataUtils.isBlank(key)) {
                            list = new ArrayList<ReceiptItem>();
                            itemsByCategory.put(itemCategoty, list);
                        } else {
                            list = itemsByCategory.get(key);
                        }

                        // When CategoryName is present, CategoryId must also be present and
                        // numeric, or getLong throws and the whole parse fails.
                        localItem.setCategoryId(localReceiptJSONObject.getLong("CategoryId"));
                        list.add(localItem);
                    }
                }
            }

            // The map is always replaced, so a response without Items leaves the receipt with an
            // empty category map.
            currentReceipt.setItemsByCategory(itemsByCategory);

        } else {
            result = null;
        }

        return result;
    }

    /**
     * Walks the keys in sorted order and returns the first key equal to key, or null when there is
     * none; it is a linear exact-match search.
     */
    private String findMatchingKey(Map<String, List<ReceiptItem>> itemsByCategory, String key){
        Iterator<String> it = itemsByCategory.keySet().iterator();
        String matchingKey = null;
        while(it.hasNext()){
            String mapKey = it.next();
            if(mapKey.equals(key)){
                matchingKey = mapKey;
                break;
            }
        }

        return matchingKey;

    }
}
