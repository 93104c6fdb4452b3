/*
 * Shows the products of an order as rows with name, unit price, requested quantity and line total.
 * The name, price and line total rows are hidden when their data is blank, and a ViewHolder in the
 * row's tag lets recycled rows skip the view lookups.
 */
package com.altario.s2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.Product;
import com.altario.util.DataUtils;

import java.util.ArrayList;

public class OrderDetailsListAdapter extends ArrayAdapter<Product> {
	private int layoutResId;
	private ArrayList<Product> products;

	/**
	 * The resource id is inflated as the whole row, so that layout must contain the four
	 * order_details_row ids used in getView.
	 */
	public OrderDetailsListAdapter(Context context, int textViewResourceId,
			ArrayList<Product> products) {
		super(context, textViewResourceId, products);
		this.layoutResId = textViewResourceId;
		this.products = products;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();  
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(layoutResId, parent, false);
			holder.nameText = (TextView) rowView.findViewById(R.id.order_details_row_product_name);
			holder.priceText = (TextView) rowView.findViewById(R.id.order_details_row_product_price);
			holder.quantityText = (TextView) rowView.findViewById(R.id.order_details_row_product_quantity);
			holder.lineTotalText = (TextView) rowView.findViewById(R.id.order_details_row_product_line_total);

			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (ViewHolder)rowView.getTag();
		}

		Product product = this.products.get(position);
		// These resets are needed because a recycled row may have a field left GONE by the product
		// it showed before. Quantity is never hidden, so it needs no reset.
		holder.nameText.setVisibility(View.VISIBLE);
		holder.priceText.setVisibility(View.VISIBLE);
		holder.lineTotalText.setVisibility(View.VISIBLE);

		// With brand "Oak" and title "Milk" the name is "Oak Milk". With only the title it is
		// "Milk". With no title it is hidden, even if a brand is set.
		if (!DataUtils.isBlank(product.getTitle()) && !DataUtils.isBlank(product.getBrand())){
			holder.nameText.setText(product.getBrand() + " " + product.getTitle());
		}else if (!DataUtils.isBlank(product.getTitle())){
			holder.nameText.setText(product.getTitle());
		}else{
			holder.nameText.setVisibility(View.GONE);
		}

		// The price string is passed through the mcOrderDetails_productItemPrice format, which is
		// read from the application context.
		if (!DataUtils.isBlank(product.getCurrentPrice())) {
			holder.priceText.setText(String.format(
					DataUtils.getAppContext().getString(R.string.mcOrderDetails_productItemPrice), 
					product.getCurrentPrice())
					);
		}else{
			holder.priceText.setVisibility(View.GONE);
		}

		// The quantity is turned into a string before formatting, so it is shown even when it is
		// 0.
		holder.quantityText.setText(String.format(
				DataUtils.getAppContext().getString(R.string.mcOrderDetails_productQty), 
				Integer.toString(product.getRequestedQuantity())));

		if (!DataUtils.isBlank(product.getLineTotal())){
			holder.lineTotalText.setText(product.getLineTotal());
		}else{
			holder.lineTotalText.setVisibility(View.GONE);
		}

		// The line total is shown as given, with no format string.
		return rowView;
	}
	
	private class ViewHolder {
		private TextView nameText;
		private TextView priceText;
		private TextView quantityText;
		private TextView lineTotalText;
	}

}
