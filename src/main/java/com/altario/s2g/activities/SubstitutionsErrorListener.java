/*
 * OK handler for the substitutions error dialog. It reverses the local flip made in Cart.onClick
 * by inverting the enabled flag and the toggle image together. For example, a toggle turned on
 * whose save failed goes back to off.
 */
package com.altario.s2g.activities;

import android.content.DialogInterface;

import com.altario.AcmeCircular.R;
import com.altario.s2g.business.CartManager;

class SubstitutionsErrorListener implements DialogInterface.OnClickListener {
	final Cart cart;

	SubstitutionsErrorListener(Cart cart)
	{
		this.cart = cart;
	}

	@Override
	public void onClick(DialogInterface dialog, int id){
		if(CartManager.getInstance().getCart().getSubstitutions().isEnabled()){
			cart.substitutionsToggle.setImageResource(R.drawable.mcomm_toggle_off);
			CartManager.getInstance().getCart().getSubstitutions().setEnabled(false);
		}else{
			cart.substitutionsToggle.setImageResource(R.drawable.mcomm_toggle_on);
			CartManager.getInstance().getCart().getSubstitutions().setEnabled(true);
		}
		dialog.dismiss();
	}
}
