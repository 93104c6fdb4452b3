/*
 * Turns a map of receipt items keyed by category into an expandable list, with one group per
 * category and one child row per item. The constructor fixes the group order by copying the map's
 * keys into a list. While doing so it overwrites each item's quantity in place from its matching
 * shopping-list product. Each child row shows the item's name, quantity, optional regular price
 * and savings, and total. Its add, plus and minus buttons go to the row's QuantityHandlerView
 * handler, and after a plus click or the end of a quantity animation, updateItem copies the
 * quantity onto same-named items and notifyDataSetChanged redraws.
 */
package com.altario.p2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.ReceiptItem;
import com.altario.logging.Logger;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.gui.misc.ProductListViewHolder;
import com.altario.p2g.gui.misc.QuantityHandlerView;
import com.altario.util.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReceiptDetailsAdapter extends BaseExpandableListAdapter
{
	private Context context;
	/**
	 * The adapter reads and edits these lists directly, so quantity changes made here land on the
	 * caller's ReceiptItem objects.
	 */
	private Map<String, List<ReceiptItem>> itemsByCategory;	
	/**
	 * Group positions index into this list. Keys added to the map after construction never become
	 * groups.
	 */
	private ArrayList<String> categories;


	public ReceiptDetailsAdapter( Context context, Map<String, List<ReceiptItem>> itemsByCategory )
	{
		this.itemsByCategory = itemsByCategory;
		this.context = context;
		this.categories = new ArrayList<String>();

		// Group order follows the map's key iteration order at construction time.
		for ( final String category : itemsByCategory.keySet() )
		{
			this.categories.add( category );

			for ( ReceiptItem item : itemsByCategory.get(category) )
			{
				// When an item has a matching shopping list product, its quantity is overwritten
				// with that product's getAmount. The row then starts from the list's count.
				// Items with no match keep their own quantity.
				ProductItem productItem = ShoppingListManager.getInstance().getSourceProduct(item);
				if ( productItem != null )
				{
					item.setQuantity( productItem.getAmount() );
				}
			}
		}		
	}

	
	@Override
	public int getGroupCount()
	{
		return this.categories.size();
	}

	
	@Override
	public int getChildrenCount( int groupPosition )
	{
		// The category name found by position is used as the map key, so children follow the same
		// fixed group order.
		return this.itemsByCategory.get( this.categories.get(groupPosition) ).size();
	}

	
	@Override
	public Object getGroup( int groupPosition )
	{
		return this.categories.get( groupPosition );
	}

	
	@Override
	public Object getChild( int groupPosition, int childPosition )
	{
		return this.itemsByCategory.get( this.categories.get(groupPosition) ).get( childPosition );
	}

	
	@Override
	public long getGroupId( int groupPosition )
	{
		// Ids are plain positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	
	@Override
	public long getChildId( int groupPosition, int childPosition )
	{
		return childPosition;
	}

	
	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	
	@Override
	public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent )
	{		
		final String category = (String) getGroup( groupPosition );

		// Only null views are inflated; recycled headers just get their text replaced below.
		if ( convertView == null )
		{
			LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = infalInflater.inflate( R.layout.p2g_receipt_details_category_row, parent, false );
		}

		final TextView header = (TextView) convertView.findViewById( R.id.receipt_details_category_textView );
		header.setText( category );

		return convertView;
	}

	
	@Override
	public View getChildView( final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent )
	{
		// Both values are captured by the button and animation listeners below, so each listener
		// acts on the item bound at this call.
		final ReceiptItem child = (ReceiptItem) getChild( groupPosition, childPosition );
		final String category = (String) getGroup(groupPosition);

		if ( convertView == null )
		{
			LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = infalInflater.inflate( R.layout.p2g_receipt_item, parent, false );
		}

		final View separator = convertView.findViewById( R.id.receipt_item_separator );

		final TextView name = (TextView) convertView.findViewById( R.id.receipt_item_name_textView );
		final TextView quantity = (TextView) convertView.findViewById( R.id.receipt_item_quantity_textView );
		final TextView itemPrice = (TextView) convertView.findViewById( R.id.receiptsDetails_itemPrice_textView );
		final TextView itemSavings = (TextView) convertView.findViewById( R.id.receiptsDetails_itemSavings_textView );
		final TextView itemTotal = (TextView) convertView.findViewById( R.id.receiptsDetails_itemTotal_textView );

		final ImageButton decreaseQuantity = (ImageButton) convertView.findViewById( R.id.receiptsDetails_decreaseQuantity_button );
		final ImageButton increaseQuantity = (ImageButton) convertView.findViewById( R.id.receiptsDetails_increaseQuantity_button );

		final Button qtyButton = (Button) convertView.findViewById( R.id.receipt_details_qty_button );
		final Button addToListButton = (Button) convertView.findViewById( R.id.receiptsDetails_addToList_button );
				
		// Set the row holder
		final QuantityHandlerView quantityHandlerView = (QuantityHandlerView) convertView.findViewById(R.id.receiptRow_buttons);
		// A fresh holder is made on every bind and is not stored on the view; it only groups this
		// row's buttons for the quantity handler.
		final ProductListViewHolder viewHolder = new ProductListViewHolder();
		viewHolder.addButton = addToListButton;
		viewHolder.quantityButton = qtyButton;
		viewHolder.plusButton = increaseQuantity;
		viewHolder.minusButton = decreaseQuantity;

		// A nonzero quantity collapses the add button to width 0 and shows the count on the
		// quantity button, e.g. quantity 3 shows "3". A zero quantity restores the add button to
		// its dimension-resource width.
		if (child.getQuantity() != 0)
		{
			viewHolder.setAddButtonWidth(0);
			qtyButton.setText(Integer.toString(child.getQuantity()));
		}
		else
		{
			viewHolder.setAddButtonWidth(this.context.getResources().getDimensionPixelSize(R.dimen.product_details_add_to_list_width));
		}
		
		// Listen to the quantity animation events
		quantityHandlerView.getQuantityHandler().setAnimationListener(new Animation.AnimationListener()
		{
			
			@Override
			public void onAnimationStart(Animation animation)
			{
				// The row's buttons stay disabled while the quantity animation runs and are
				// re-enabled in onAnimationEnd.
				viewHolder.setButtonsEnabled(false);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// At the end of an animation the item's new quantity is copied to same-named items
				// in its category and the list is redrawn.
				viewHolder.setButtonsEnabled(true); 
				updateItem(category, child);
				notifyDataSetChanged();
			}
		});
		
		addToListButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Logs one analytics entry whose "KeyEventAction" string holds the item's category
				// id formatted by DateUtils, its name and its position. childPosition is
				// zero-based, so the first of five rows logs "Item 0 of 5".
				Logger.getInstance().logAnalytics(java.util.Collections.<String, Object>singletonMap("KeyEventAction", new StringBuilder("(MyLists) - (Receipts-Item-Details) - (Received-") .append(DateUtils.formatGoogleAnalDate(child.getCategoryId()))
						.append(").Clicked-AddToList.") .append(child.getName()) .append(".Item ") .append(childPosition) .append(" of ") .append(ReceiptDetailsAdapter.this.getChildrenCount(groupPosition)) .append(".") .toString()));
				// The handler receives the item, its category id and the holder so it can switch
				// the row from the add button to the quantity controls.
				quantityHandlerView.getQuantityHandler().onAddClicked( child, child.getCategoryId(), viewHolder );
			}
		});
		
		decreaseQuantity.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{	
				// Unlike the plus listener, this one does not call updateItem or
				// notifyDataSetChanged itself.
				quantityHandlerView.getQuantityHandler().decreaseQuantity( child, child.getCategoryName(), false, null, viewHolder, "" );
			}
		});
		
		increaseQuantity.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{	
				quantityHandlerView.getQuantityHandler().increaseQuantity( child, viewHolder, false, "" );
				// The quantity is synced and the list redrawn immediately after the handler
				// changes it.
				updateItem(category, child);
				notifyDataSetChanged();
			}
		});
		
		name.setText( child.getName() );

		quantity.setText( this.context.getString( R.string.receiptDetails_item_quantity, child.getQuantityText() ) );

		// This is an exact double comparison, so price, savings and separator are hidden only when
		// the saved amount is exactly zero.
		if ( child.getAmountSaved() == 0.00 )
		{
			itemPrice.setVisibility( TextView.GONE );
			itemSavings.setVisibility( TextView.GONE );

			separator.setVisibility( View.GONE );
		}
		else
		{
			// Recycled rows may have been hidden before
			itemPrice.setVisibility( TextView.VISIBLE );
			itemSavings.setVisibility( TextView.VISIBLE );
			separator.setVisibility( View.VISIBLE );

			itemPrice.setText( child.getRegularPriceText() );
			// The savings text is shown as a negative amount by prefixing a minus sign.
			itemSavings.setText( "-" + child.getAmountSavedText() );
		}

		itemTotal.setText( child.getPurchasedPriceText() );

		return convertView;
	}

	
	@Override
	public boolean isChildSelectable( int groupPosition, int childPosition )
	{
		// Rows can't be selected; interaction happens only through their buttons.
		return false;
	}
	
	
	/**
	 * Matches by name and gives every item with an equal name in the key's list the element's
	 * quantity, including the element itself. For example, two "Milk" entries both take a new
	 * quantity of 4.
	 */
	final void updateItem(String key, ReceiptItem element)
	{
		for (ReceiptItem floatingItem : this.itemsByCategory.get(key))
		{
			if (floatingItem.getName().equals(element.getName()))
			{
				floatingItem.setQuantity(element.getQuantity());
			}
		}
	}
}
