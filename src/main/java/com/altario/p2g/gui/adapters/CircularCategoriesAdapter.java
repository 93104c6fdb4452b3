/*
 * Adapter for category rows. It inflates the given layout only when no recycled view is offered,
 * keeps the name and image views in a ViewHolder stored as the row's tag, and binds the category
 * name. It loads the row image with Picasso from a URL built from the "CircularCategoryImagesURL"
 * app property, the category id and a fixed size suffix.
 */
package com.altario.p2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Category;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CircularCategoriesAdapter extends ArrayAdapter<Category> {

    private List<Category> categories;
    private int layoutResId;

    public CircularCategoriesAdapter(Context context, int layoutResId, List<Category> list) {
        super(context, layoutResId, list);
        categories = list;
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The parent is passed with attachToRoot false, so the row's layout params are
            // resolved against the list while the list itself adds the view.
            convertView = inflater.inflate(layoutResId, parent, false);

            holder.nameView = (TextView) convertView.findViewById(R.id.categoryRow_name);
            holder.imageView = (ImageView)convertView.findViewById(R.id.categoryRow_image);

            convertView.setTag(holder);
        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }

        // This is the same list given to the superclass, so positions match getCount.
        Category category = categories.get(position);

        holder.position = position;
        holder.nameView.setText(category.getName());

        // The property must be non-null, since a StringBuilder built from a null String throws
        // NullPointerException; with category id 12 the URL ends in "12_60x60.png".
        StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("CircularCategoryImagesURL"));
        url.append(category.getCategoryId()).append("_60x60.png");


        Picasso.with(getContext()).load(url.toString()).into(holder.imageView);

        return convertView;
    }

    /**
     * Cached in each row's tag so that findViewById runs only when a row is first inflated.
     */
    public class ViewHolder {
        protected TextView nameView;
        protected ImageView imageView;
        protected int position;
    }
}
