/*
 * Shows a list of recipes, with one row per recipe holding an HTML-rendered name and a thumbnail
 * loaded with Picasso. Rows are recycled through a ViewHolder kept in the view's tag. Each bind
 * cancels any pending image load for the reused ImageView and resets it to the placeholder before
 * starting a new load.
 */
package com.altario.p2g.gui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Recipe;
import com.altario.util.DataUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecipeAdapter extends ArrayAdapter<Recipe>
{
	private int layoutResource;
	private List<Recipe> recipes;

	
	public RecipeAdapter( Context context, int layoutRescource, List<Recipe> recipes )
	{
		super( context, layoutRescource, recipes );

		this.layoutResource = layoutRescource;
		// This is the same list handed to ArrayAdapter, and getView reads recipes from it by
		// position.
		this.recipes = recipes;
	}

	
	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		ViewHolder viewHolder;

		if ( convertView == null )
		{
			viewHolder = new ViewHolder();
			
			LayoutInflater inflater = ( (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE ) );
			convertView = inflater.inflate( layoutResource, parent, false );
			viewHolder.nameView = (TextView) convertView.findViewById( R.id.recipesRow_name );
			viewHolder.imageView = (ImageView) convertView.findViewById( R.id.recipesRow_image );

			convertView.setTag( viewHolder );
			
		}
		else
		{	
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.position = position;
		
		Recipe recipe = recipes.get( position );

		viewHolder.nameView.setText( Html.fromHtml(recipe.getName()) );
		
		// Cancelling first keeps an earlier, slower load for a recycled row from finishing later
		// and replacing this recipe's image.
		Picasso.with( getContext() ).cancelRequest( viewHolder.imageView );
		viewHolder.imageView.setImageResource(R.drawable.generic_recipe_comming_soon);
		
		// Load the recipe image, if there is one
		if ( !DataUtils.isBlank( recipe.getThumbnailUrl() ) )
		{
			// A blank or missing URL leaves the placeholder set above. A failed load shows the
			// same drawable through error().
			Picasso.with( getContext() ) .load( recipe.getThumbnailUrl() )
				.placeholder( R.drawable.generic_recipe_comming_soon )
				.error( R.drawable.generic_recipe_comming_soon )
				.into( viewHolder.imageView );
		}
			
		return convertView;
	}
	
	
	public class ViewHolder
	{
		protected TextView nameView;
		protected ImageView imageView;
		protected int position;
	}
}
