/*
 * Shows search suggestions as text rows in a category row layout with its disclosure arrow hidden.
 * One fixed entry, the underlined "Can't find it?" markup, is rendered from HTML and centred
 * across the full width with no margins. Every other suggestion is plain left-aligned text with
 * the category row's left margin.
 */
package com.altario.s2g.gui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.util.DataUtils;

import java.util.List;

/**
 * The ArrayAdapter for the ListView that shows a list of suggestions
 */
public class SuggestionListAdapter extends ArrayAdapter<String>
{

    private List<String> suggestions;

    private int layoutResource;
    
    private Context context;
    
    public SuggestionListAdapter(Context context, int layoutResource, List<String> suggestions)
    {
        super(context, layoutResource, suggestions);

        this.suggestions = suggestions;

        this.layoutResource = layoutResource;
        
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;

        // The disclosure arrow is hidden only at inflation; recycled rows keep it hidden.
        if (rowView == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(layoutResource, parent, false);
            ImageView disclosure = (ImageView)rowView.findViewById(R.id.category_row_disclosure);
            disclosure.setVisibility(View.INVISIBLE);
        }

        // The text is cleared first, so a blank suggestion leaves an empty row instead of text
        // from a recycled view.
        String suggestion = suggestions.get(position);
        ((TextView) rowView.findViewById(R.id.category_row_category_name)).setText("");
        if (!DataUtils.isBlank(suggestion))
        {
            final TextView slotItemView = (TextView) rowView.findViewById(R.id.category_row_category_name);
            // Both branches set gravity and margins explicitly because a recycled row may last
            // have shown the other style. The cast to RelativeLayout's LayoutParams needs the text
            // view to sit inside a RelativeLayout.
            if(suggestion.equals("<u>Can't find it?</u>"))
            {
                slotItemView.setText(Html.fromHtml(suggestion));
                
                slotItemView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                slotItemView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                
                LayoutParams lp = (LayoutParams)slotItemView.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
                slotItemView.setLayoutParams(lp);
            }
            else
            {
                slotItemView.setText(suggestion);
                
                slotItemView.setGravity(Gravity.LEFT);
                
                LayoutParams lp = (LayoutParams)slotItemView.getLayoutParams();
                // The left margin is the category row dimension converted to pixels.
                lp.setMargins(context.getResources().getDimensionPixelSize(R.dimen.category_row_name_marginLeft), 0, 0, 0);
                slotItemView.setLayoutParams(lp);
            }
            
        }

        return rowView;
    }
    

   
}
