/*
 * Binds each Receipt to a row showing its purchase date, savings, total and count of items. Each
 * text is built with String.format from a string resource and rendered with Html.fromHtml. Row
 * views are looked up once per inflated row and kept in a ViewHolder stored as the row's tag.
 */
package com.altario.p2g.gui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Receipt;
import com.altario.util.DateFormatUtils;

import java.util.List;

public class ReceiptAdapter extends ArrayAdapter<Receipt> {

    private LayoutInflater inflater;
    private List<Receipt> receipts;

    public ReceiptAdapter(Context context, int resource, List<Receipt> objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        receipts = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            rowView = inflater.inflate(R.layout.p2g_receipt_row, parent, false);
            viewHolder.date = (TextView) rowView.findViewById(R.id.receipt_date);
            viewHolder.savings = (TextView) rowView.findViewById(R.id.receipts_savings_textView);
            viewHolder.total = (TextView) rowView.findViewById(R.id.receipts_total_textView);
            viewHolder.itemsPurchased = (TextView) rowView.findViewById(R.id.receipts_totalItemsPurchased_textView);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.position = position;

        final Receipt receipt = receipts.get(position);

        // The pattern is the month text, a line break, a space, then the day. Splitting the
        // formatted result on the space gives two parts: the month with its trailing line break,
        // and the day.
        String dateFormatString = "MMM".concat("\n").concat(" dd"); 
        String fullDate = DateFormatUtils.formatDateInTimeZone(receipt.getPurchaseDate(), dateFormatString, null);

        // Fallback when formatting returns null: a single empty part, so the date resource gets
        // two empty arguments.
        String[] dates = { "" };

        if (fullDate != null) {
            dates = fullDate.split(" ");
        }

        // Each numeric value goes through String.format with a resource string, so that resource's
        // format specifier must match the type the getter returns.
        viewHolder.savings.setText(Html.fromHtml(String.format(getContext().getString(R.string.receiptScreen_total_savings), receipt.getSavings())));
        // Fewer than two parts means no space was found, so the whole formatted text becomes the
        // first argument and the day argument is empty.
        if(dates.length > 1) {
        	viewHolder.date.setText(Html.fromHtml(String.format(getContext().getString(R.string.receiptScreen_date_format_text), dates[0], dates[1])));
        }
        else {
        	viewHolder.date.setText(Html.fromHtml(String.format(getContext().getString(R.string.receiptScreen_date_format_text), dates[0], "")));
        }
    	viewHolder.itemsPurchased.setText(Html.fromHtml(String.format(getContext().getString(R.string.receiptScreen_items_purchased), receipt.getItemCount())));
        viewHolder.total.setText(Html.fromHtml(String.format(getContext().getString(R.string.receiptScreen_total_value), receipt.getTotal())));

        return rowView;
    }

    /**
     * View Holder for the list items.
     */
    private class ViewHolder {
        protected TextView date;
        protected TextView savings;
        protected TextView total;
        protected TextView itemsPurchased;
        protected int position;
    }

}
