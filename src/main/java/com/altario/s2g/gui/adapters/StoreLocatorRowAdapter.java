/*
 * Binds each store to a row showing its name, street, city line and distance, a logo for a service
 * flag, and whether it is the user's selected store. Row taps and the row's button both go to the
 * delegate supplied by the caller. A tap passes the store found from the row's view id, and the
 * button passes the store plus the button itself. Each bind reads shared state from the
 * configuration and store manager singletons, so changes to the selected store or flags appear
 * when rows are next redrawn.
 */
package com.altario.s2g.gui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Store;
import com.altario.p2g.business.StoreManager;
import com.altario.s2g.gui.delegates.StoreLocatorRowDelegate;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import java.util.List;

public class StoreLocatorRowAdapter extends ArrayAdapter<Store> implements View.OnClickListener
{
    /**
     * Created once from the activity and reused for every row inflation.
     */
    private LayoutInflater inflater;
    
    private final Context context;

    StoreLocatorRowDelegate delegate;

    public StoreLocatorRowAdapter(Activity context, List<Store> stores, StoreLocatorRowDelegate delegate)
    {
        super(context, R.layout.common_store_row, stores);
        this.context = context;
        this.delegate = delegate;
        
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;

        // Child views are looked up only for a new row and kept in a holder set as its tag;
        // recycled rows get the holder back from the tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.common_store_row, parent, false);
                        
            holder = new ViewHolder();
            holder.storeName = (TextView) convertView.findViewById(R.id.storeRow_storeName);
            holder.storeAddress = (TextView) convertView.findViewById(R.id.storeRow_storeAddress);
            holder.storeCityState = (TextView) convertView.findViewById(R.id.storeRow_storeCityState);
            holder.storeDistance = (TextView) convertView.findViewById(R.id.storeRow_storeDistance);

            holder.preferredIcon = (ImageView) convertView.findViewById(R.id.storeRow_storePreferredIcon);
            holder.s2gLogoLayout = (RelativeLayout) convertView.findViewById(R.id.storeRow_storeS2GLogo_layout);
            holder.addressLayout = (RelativeLayout) convertView.findViewById(R.id.storeLocator_details_address_relativeLayout);

            holder.setAsMyStoreButton = (Button) convertView.findViewById(R.id.storeLocator_setAsMyStore_button);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        final Store item = getItem(position);
        
        // A blank name or address hides its view with GONE, so it takes no space, instead of
        // showing empty text.
        if(!DataUtils.isBlank(item.getName()))
        {
            holder.storeName.setText(item.getName());            
            holder.storeName.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.storeName.setVisibility(View.GONE);
        }
        
        if(!DataUtils.isBlank(item.getAddress()))
        {
            holder.storeAddress.setText(item.getAddress().trim());            
            holder.storeAddress.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.storeAddress.setVisibility(View.GONE);
        }
        
        // Builds the city line. With the admin-area flag set, Springfield, IL and 62701 give
        // "Springfield, IL 62701"; without it the result is "Springfield, 62701".
        StringBuilder sb = new StringBuilder();
        sb.append(item.getCity()).append(", ");
        if(ConfigurationManager.getInstance().isRetailerFlagSet("FeatureShowAdminAreaInAddress"))
        {
            sb.append(item.getState()).append(" ");
        }
        sb.append(item.getZip());
        
        if(!DataUtils.isBlank(sb.toString()))
        {
            holder.storeCityState.setText(sb);            
        }
        else
        {
            holder.storeCityState.setText(sb);   
        }
        
        // A zero or negative distance clears the text; otherwise the formatted value fills the
        // distance string resource.
        if(item.getDistance() <= 0)
        {
            holder.storeDistance.setText("");
        }
        else
        {
            String distanceString = DisplayUtils.formatDistance(item.getDistance());
            holder.storeDistance.setText(context.getString(R.string.storeLocator_storeList_distance, distanceString));
        }
        
        // The logo area appears only when the DisableS2G property reads false, ignoring case. In
        // that case a store lacking both support and a sister store gets INVISIBLE, which keeps
        // its layout space; any other property value removes the area with GONE.
        if(ConfigurationManager.getInstance().getAppProperty("DisableS2G").equalsIgnoreCase(Boolean.toString(false)))
        {
            if (!item.supportsS2G() && !item.hasS2GSisterStore())
            {
                holder.s2gLogoLayout.setVisibility(View.INVISIBLE);
            }
            else
            {
                holder.s2gLogoLayout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            holder.s2gLogoLayout.setVisibility(View.GONE);
        }
        
        // Stores are matched to the selected one by pseudo store id. The match shows the preferred
        // icon and a disabled button labelled as my store; every other row gets an enabled select
        // button.
        if(StoreManager.getInstance().getSelectedStore() != null 
                && item.getPseudoStoreId().equals(StoreManager.getInstance().getSelectedStore().getPseudoStoreId()))
        {
            holder.preferredIcon.setVisibility(View.VISIBLE);
            holder.setAsMyStoreButton.setEnabled(false);
            holder.setAsMyStoreButton.setText(R.string.storeDetails_myStore);                 
        }
        else
        {
            holder.preferredIcon.setVisibility(View.INVISIBLE);
            holder.setAsMyStoreButton.setEnabled(true);
            holder.setAsMyStoreButton.setText(R.string.storeDetails_selectStore);       
        }

        // The row id is the position, used to look up the store on click
        convertView.setId(position);
        convertView.setOnClickListener(this);
        
        // Set again on every bind so the click reports the store this recycled row now shows, not
        // an earlier one.
        holder.setAsMyStoreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                delegate.onStoreActionClick(item, holder.setAsMyStoreButton);

            }
        });
        
        return convertView;
    }

    /**
     * One listener serves all rows, so the store comes from the view id set during binding rather
     * than from a captured variable.
     */
    @Override
    public void onClick(View v)
    {
        delegate.onStoreClick(getItem(v.getId()));
    }


    /**
     * Holds one row's looked-up child views so that binding avoids repeated findViewById calls.
     */
    class ViewHolder
    {
        TextView storeName;
        TextView storeAddress;
        TextView storeCityState;
        TextView storeDistance;
        ImageView preferredIcon;
        RelativeLayout s2gLogoLayout;
        RelativeLayout addressLayout;
        Button setAsMyStoreButton;

        private ViewHolder()
        {
        }
        
    }
}
