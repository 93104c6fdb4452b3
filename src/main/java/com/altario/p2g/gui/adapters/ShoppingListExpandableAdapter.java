/*
 * Shows shopping list sections as groups and their items as children, choosing a per-type view
 * builder from each item's getSourceIndex. Each child bind constructs a new product,
 * circular-item, ingredient, coupon, reward or points view object that builds the row and passes
 * it the delegate. moveItem takes an item out of one section, dropping that section if it empties,
 * and adds it to another section with a resort. It then re-enables the holder's check button,
 * re-sorts the sections through ShoppingListManager and notifies the list. The sections list is
 * shared with the caller and changed in place.
 */
package com.altario.p2g.gui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.p2g.data.ShoppingListSection;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.gui.delegates.ShoppingListItemDelegate;
import com.altario.p2g.gui.misc.ShoppingListCircularItemView;
import com.altario.p2g.gui.misc.ShoppingListCouponView;
import com.altario.p2g.gui.misc.ShoppingListIngredientView;
import com.altario.p2g.gui.misc.ShoppingListPointsView;
import com.altario.p2g.gui.misc.ShoppingListProductView;
import com.altario.p2g.gui.misc.ShoppingListRewardsView;
import com.altario.p2g.gui.misc.ShoppingListViewHolder;
import com.altario.util.DataUtils;

import java.util.List;

public class ShoppingListExpandableAdapter extends BaseExpandableListAdapter
{
	private LayoutInflater inflater;

	private Context context;
	private ShoppingListItemDelegate delegate;

	/**
	 * Shared with the caller; removeSection and addItem change it and its sections' item lists
	 * directly.
	 */
	private List<ShoppingListSection> sections;
	

	public ShoppingListExpandableAdapter( Context context, ShoppingListItemDelegate delegate, List<ShoppingListSection> sections )
	{
		this.context = context;
		this.delegate = delegate;
		this.sections = sections;
		this.inflater = LayoutInflater.from( context );
	}

	
	@Override
	public int getGroupCount()
	{
		// A null or empty section list yields no groups.
		return DataUtils.isNotEmpty( sections ) ? sections.size() : 0;
	}

	
	@Override
	public int getChildrenCount( int groupPosition )
	{
		return DataUtils.isNotEmpty( sections ) ? sections.get( groupPosition ).getItems().size() : 0;
	}

	
	@Override
	public Object getGroup( int groupPosition )
	{
		// Group and child data are read from sections directly inside this adapter, not through
		// these accessors.
		return null;
	}

	
	@Override
	public Object getChild( int groupPosition, int childPosition )
	{
		return null;
	}

	
	@Override
	public long getGroupId( int groupPosition )
	{
		return groupPosition;
	}

	
	@Override
	public long getChildId( int groupPosition, int childPosition )
	{
		return childPosition;
	}

	
	@Override
	public int getGroupType( int groupPosition )
	{
		return super.getGroupType( groupPosition );
	}

	
	@Override
	public int getGroupTypeCount()
	{
		return super.getGroupTypeCount();
	}

	
	@Override
	public int getChildType( int groupPosition, int childPosition )
	{
		// Recycling hands each type only rows of that type, so every source index must lie between
		// 0 and 6 to match getChildTypeCount.
		return ( (ShoppingListItem) sections.get( groupPosition ).getItems().get( childPosition ) ).getSourceIndex();
	}

	
	@Override
	public int getChildTypeCount()
	{
		return 7; // 7 types of shopping list items
	}

	
	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	
	@Override
	public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent )
	{
		// The new holder is kept only when a header is inflated. Recycled headers use the holder
		// stored in their tag.
		ViewHolder holder = new ViewHolder();
		holder.groupPosition = groupPosition;
		if ( convertView == null )
		{
			convertView = inflater.inflate( R.layout.common_list_section_header, parent, false );

			holder.title = (TextView) convertView.findViewById( R.id.list_header_title );
			convertView.setTag( holder );
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		final ShoppingListSection section = sections.get( groupPosition );
		holder.title.setText( section.getTitle() );

		return convertView;
	}

	
	@Override
	public View getChildView( final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent )
	{
		// The type selects the builder below; for example, source index 2 goes to the
		// circular-item view, the same as 1.
		int type = getChildType( groupPosition, childPosition );
		final ShoppingListItem item = sections.get( groupPosition ).getItems().get( childPosition );
		ShoppingListSection shoppingListSection = sections.get( groupPosition );

		View view = null;
		switch ( type )
		{
			case 3: // product
			{
				// Types 1 to 3 cast the context to Activity, so this adapter must be built with an
				// Activity for those rows.
				ShoppingListProductView productView = new ShoppingListProductView( (Activity) context, this.delegate, (ProductItem) item );
				view = productView.getView( inflater, childPosition, convertView, parent, shoppingListSection );
				break;
			}
			case 1:
			case 2: // circular items
			{
				ShoppingListCircularItemView circularItemView = new ShoppingListCircularItemView( (Activity) context, this.delegate, (CircularItem) item );
				view = circularItemView.getView( inflater, childPosition, convertView, parent, shoppingListSection );
				break;
			}
			case 4: // ingredient
			{

				ShoppingListIngredientView ingredientView = new ShoppingListIngredientView( context, this.delegate, (CircularItem) item );
				view = ingredientView.getView( inflater, childPosition, convertView, parent, shoppingListSection );
				break;
			}
			case 0: // coupon
			{
				ShoppingListCouponView couponView = new ShoppingListCouponView( context, this.delegate, (Coupon) item );
				view = couponView.getView( inflater, childPosition, convertView, parent, shoppingListSection );
				break;
			}
			case 5: // reward
			{
				ShoppingListRewardsView rewardsView = new ShoppingListRewardsView( this.delegate, (Reward) item );
				view = rewardsView.getView( inflater, childPosition, convertView, parent, shoppingListSection );
				break;
			}
			case 6: // points
			{
				ShoppingListPointsView pointsView = new ShoppingListPointsView( context, this.delegate, (Reward) item );
				view = pointsView.getView( inflater, childPosition, convertView, parent, shoppingListSection );
				break;
			}
			default:
			{
				// Unknown types get a bare product row with no data bound to it.
				view = inflater.inflate( R.layout.p2g_shopping_list_product_row, parent, false );
			}
		}

		return view;
	}

	
	@Override
	public boolean isChildSelectable( int groupPosition, int childPosition )
	{
		return true;
	}

	protected class ViewHolder
	{
		protected TextView title;
		protected int groupPosition;
	}
	
	
	public void moveItem( final ShoppingListViewHolder item, final ShoppingListItem itemToMove, final ShoppingListSection parentShoppingListSection, ShoppingListSection shoppingListSection2 )
	{
		// The item is removed first, which may drop its old section from sections when that
		// section empties. It is then added to the target section and sorted there.
		this.removeItem( parentShoppingListSection, itemToMove );
		this.addItem( shoppingListSection2, itemToMove );
		this.enableHolder(item);
		// The sections are re-sorted only after both sections have changed, and
		// notifyDataSetChanged then redraws the new order.
		ShoppingListManager.getInstance().sortSections( context, sections );
		notifyDataSetChanged();
	}
		
	
	public void removeSection( ShoppingListSection section )
	{	
		this.sections.remove( section );
		notifyDataSetChanged();
	}
	
	
	public void removeItem( ShoppingListSection section, ShoppingListItem item )
	{	
		// If the removal leaves the section empty, removeSection drops it from the list and
		// notifies the adapter.
		section.getItems().remove(item);
		
		if ( section.getItems().isEmpty() )
		{
			removeSection( section );
			
		}
	}
	
	
	public void addItem( ShoppingListSection section, ShoppingListItem item )
	{	
		List<ShoppingListItem> items = section.getItems();
		// The item is appended, then the list is sorted in place by ShoppingListManager and set
		// back on the section.
		items.add(item);
		ShoppingListManager.getInstance().sortItems(items);
		section.setItems(items);
	}
	
	
	public void disableHolder( ShoppingListViewHolder item )
	{
		// A null holder is ignored, so callers without a row holder can still call this.
		if ( item != null )
			item.checkButton.setEnabled( false );
	}

	
	public void enableHolder( ShoppingListViewHolder item )
	{
		if ( item != null )
			item.checkButton.setEnabled( true );
	}

}
