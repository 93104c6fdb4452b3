/*
 * The notes toolbar's done button: logs prop6, shows the checkout bar again, hides the notes
 * toolbar and the keyboard, submits the trimmed comments through saveComments and clears the
 * field's focus.
 */
package com.altario.s2g.activities;

import android.view.View;

import com.altario.logging.Logger;
import com.altario.logging.AnalyticsEvent;
import com.altario.util.DisplayUtils;

import java.util.Map;

class CartNotesDoneListener implements View.OnClickListener {
	final Cart cart;

	CartNotesDoneListener(Cart cart)
	{
		this.cart = cart;
	}

	@Override
	public void onClick(View v){

		Logger.getInstance().logAnalytics(new AnalyticsEvent(){
			@Override
			public void buildAnalyticsProperties(Map<String, String> props){
				props.put("events", "prop6");
			}
		});
		//show checkout bar
		if(cart.checkoutLayout.getVisibility() != View.VISIBLE){
			cart.checkoutLayout.setVisibility(View.VISIBLE);
		}
		//hide notes toolbar
		if(cart.addNotesToolbar.getVisibility() != View.GONE){
			cart.addNotesToolbar.setVisibility(View.GONE);
		}

		DisplayUtils.hideKeyboard(cart.commentsEditText, cart);
		cart.saveComments();
		// Focus is cleared after saving. The focus listener acts only when focus is gained, so
		// clearing it does not bring the toolbar back.
		cart.commentsEditText.clearFocus();
	}
}
