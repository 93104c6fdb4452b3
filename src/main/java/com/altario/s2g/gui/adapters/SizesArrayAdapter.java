/*
 * Shows a product's size options as checkable rows. The row whose label equals the current
 * selection is checked, and " (In Cart)" is added to any size whose mapped product id matches a
 * product already in the cart. Callers pass the size labels, a map from label to product id, and
 * the first selection. They change the selection through setSelectedSize and then refresh the
 * list. Each bound row reads the cart singleton again, so cart changes appear on the next redraw.
 */
package com.altario.s2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.Product;
import com.altario.s2g.business.CartManager;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The ArrayAdapter for instantiating all the product's available sizes
 */
public class SizesArrayAdapter extends ArrayAdapter<String>
{

    /**
     * Maps each size label to its product id. A label missing from the map yields null, which
     * equals no product id, so that size is never shown as in the cart.
     */
    private Map<String, String> sizeProductIds;
    private String selectedSize;

    private int layoutResource;
    private ArrayList<String> sizes;

    public SizesArrayAdapter(Context context, int layoutResource, ArrayList<String> sizes, Map<String, String> sizeProductIds, String selectedSize)
    {
        super(context, layoutResource, sizes);
        this.sizeProductIds = sizeProductIds;
        this.selectedSize = selectedSize;
        this.layoutResource = layoutResource;
        this.sizes = sizes;
    }

    public String getSelectedSize()
    {
        return selectedSize;
    }

    /**
     * Only stores the value; rows show the new check state when the list next rebinds them, for
     * example after notifyDataSetChanged.
     */
    public void setSelectedSize(String selectedValue)
    {
        selectedSize = selectedValue;
    }

    /**
     * Returns the list handed to the constructor itself, not a copy.
     */
    public ArrayList<String> getSizes()
    {
        return sizes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(layoutResource, parent, false);
        }

        String size = sizes.get(position);
        if (!DataUtils.isBlank(size))
        {
            // The row layout must contain a CheckedTextView with id size_text, or this cast fails.
            final CheckedTextView slotItemView = (CheckedTextView) rowView.findViewById(R.id.size_text);
            // Scans every product in every cart category. With sizes S and M, M mapped to id 123
            // and selection M, a cart holding product 123 gives the row text "M (In Cart)" with a
            // checked mark.
            boolean inCart = false;
            // Check if the product for this size is in the cart
            for (String key : CartManager.getInstance().getCart().getProductsByCategory().keySet())
            {
                List<Product> products = CartManager.getInstance().getCart().getProductsByCategory().get(key);

                for (Product product : products)
                {
                    if (product.getProductId().equals(sizeProductIds.get(size)))
                    {
                        inCart = true;
                        break;
                    }
                }
            }
            if (inCart)
            {
                slotItemView.setText(size + " (In Cart)");
            }
            else
            {
                slotItemView.setText(size);
            }

            if (size.equals(selectedSize))
            {
                slotItemView.setChecked(true);
            }
            else
            {
                slotItemView.setChecked(false);
            }
        }

        return rowView;
    }

}
