/*
 * Checks ReceiptParser on two inputs. parseReceipts reads each entry of Receipts and picks its
 * details and email URLs from the Links array by Rel. readSavingsFormatted reads a savings summary
 * object that has no Receipts.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.altario.CircularData.p2g.data.Receipt;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiptParserTest {

    @Test
    public void readsTheReceiptsWithTheirDetailsAndEmailLinks() throws Exception {
        List<Receipt> receipts = new ReceiptParser().parseReceipts(new JSONObject("{\"Receipts\":["
                + "{\"Id\":\"r1\",\"TotalAmountFormatted\":\"$12.00\",\"ItemCount\":\"3\",\"TotalSavingsAmountFormatted\":\"$1.00\","
                + "\"TotalSavingsAmount\":1.0,\"PurchaseDate\":\"2026-12-01\",\"Links\":[{\"Rel\":\"self\",\"Uri\":\"http://127.0.0.1/r/r1\"},"
                + "{\"Rel\":\"receipt.email.request\",\"Uri\":\"http://127.0.0.1/r/r1/email\"}]}]}"));

        assertEquals(1, receipts.size());
        // The link with Rel self becomes the details URL, and the one with Rel
        // receipt.email.request becomes the email URL.
        assertEquals("http://127.0.0.1/r/r1", receipts.get(0).getDetailsUrl());
        assertEquals("http://127.0.0.1/r/r1/email", receipts.get(0).getEmailUrl());
        // PurchaseDate holds only a date with no time, and a purchase date is still produced.
        assertNotNull(receipts.get(0).getPurchaseDate());
    }

    @Test
    public void readsTheSavingsSummaryAndNoListFromIt() throws Exception {
        JSONObject summary = new JSONObject("{\"SavingsFormatted\":\"$12.34\"}");

        assertEquals("$12.34", new ReceiptParser().readSavingsFormatted(summary));
        // The summary object has no Receipts key, so parseReceipts returns null.
        assertNull(new ReceiptParser().parseReceipts(summary));
    }
}
