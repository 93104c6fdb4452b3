/*
 * Lists orders with two texts per row. One text is a summary built from a format string with the
 * order id, the delivery window and the order date and time. The other is the order total.
 * Recycled rows are reused through a ViewHolder kept in the row's tag.
 */
package com.altario.s2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.Order;
import com.altario.util.DateFormatUtils;

import java.util.List;

public class OrdersListArrayAdapter extends ArrayAdapter<Order> { 
    private int layoutResId;
    private List<Order> orders;
    private Context context;

    public class ViewHolder {
        protected TextView idText;
        protected TextView totalText;
    }

    /**
     * The resource id is the row layout, which must contain order_row_id and order_row_total. The
     * context is kept to look up the summary format string.
     */
    public OrdersListArrayAdapter(Context context, int textViewResourceId, List<Order> orders) {      
        super(context, textViewResourceId, orders);

        this.orders = orders;
        this.layoutResId = textViewResourceId;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResId, parent, false);
            holder.idText = (TextView) convertView.findViewById(R.id.order_row_id);
            holder.totalText = (TextView) convertView.findViewById(R.id.order_row_total);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Order order = orders.get(position);

        // The format gets three arguments in this order. The third joins the short localized date
        // and the short time of the same order date with one space.
        holder.idText.setText(String.format(context.getString(R.string.ordersListScreen_orderCell_text),
                        order.getOrderId(),
                        order.getDeliveryWindow(),
                        DateFormatUtils.formatDateLocalized(order.getOrderDate(), java.text.DateFormat.SHORT) + " "
                                + DateFormatUtils.formatTime(order.getOrderDate(), java.text.DateFormat.SHORT)));

        // The total string is set as the order gives it, with no formatting.
        holder.totalText.setText(order.getTotal());

        return convertView;
    }

}
