/*
 * A PopupWindow that shows an HTML error message in a fixed-height box next to a registration
 * field. The constructor inflates the content, tints the close icon with the brand color, and
 * makes a tap anywhere on the content dismiss the popup. It sizes the popup to the registration
 * layout's width minus both side margins. When the anchor sits too close to the top of the screen
 * for the popup to fit above it, the constructor scrolls the enclosing ScrollView. showBelow then
 * shows the popup against the anchor.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;

@SuppressWarnings("deprecation")
public class RegistrationPopup extends PopupWindow {
	
	private final int popupHeight;
	private int horizontalOffset;

	public RegistrationPopup(Context context, View anchor, RelativeLayout register_layout, String errorMessage) {
		super(context);

        setBackgroundDrawable(null);

        // Inflate the content of the popup
        View contentView = LayoutInflater.
                from(context).inflate(R.layout.common_registration_popup_content, null);

		setContentView(contentView);
		// Init
        TextView popUpText = (TextView)contentView.findViewById(R.id.phone_popup_textView);
        // Converting the parsed HTML with toString drops the markup, so the message is shown as
        // plain text.
        popUpText.setText(Html.fromHtml(errorMessage).toString());

        ImageView x = (ImageView)contentView.findViewById(R.id.popup_box_x_imageView);
        int brandPopupXColor = context.getResources().getColor(R.color.branded_popup_box_x_color);
        x.setColorFilter(brandPopupXColor);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dismiss();
            	
            }
        });
        
        int[] location = new int[2];
        
        // Get the x, y location of the anchored view
        anchor.getLocationOnScreen(location);

        // location[1] is the y coordinate
        int distFromTop = location[1];
        popupHeight = (int)context.getResources().getDimension(R.dimen.register_popup_height);
        // The registration layout's parent must be a ScrollView; otherwise this cast throws
        // ClassCastException.
        ScrollView listview=(ScrollView)register_layout.getParent();
        int popupWidth = register_layout.getWidth() - (int)(context.getResources().getDimension(R.dimen.register_layout_marginLeft)*2);

        // get status bar height
        int result = 0;
    	int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    	if (resourceId > 0) {
    	    result = context.getResources().getDimensionPixelSize(resourceId);
    	}
        
        // Example: with popupHeight 200, a status bar of 50 and an anchor at y 120, the check 120
        // < 250 holds. scrollBy then gets -(80 + 50) = -130, which can move the anchor down to y
        // 250, leaving room for the popup above it below the status bar.
        if (distFromTop < popupHeight + result) {
        	// simple scroll 
        	listview.scrollBy(0,-((popupHeight-distFromTop) + result));
        }
        
        // An EditText anchor gets no horizontal offset. Any other anchor is shifted right by one
        // layout margin.
        if (anchor instanceof EditText) {
        	horizontalOffset =  0;
        } else {
        	horizontalOffset = (int)context.getResources().getDimension(R.dimen.register_layout_marginLeft);
        }
        
        // Set popup width and height
        setWidth(popupWidth);
        setHeight(popupHeight);
    }

	public void showBelow(View anchor) 
	{

	// showAsDropDown measures from the anchor's bottom edge. Subtracting the anchor height plus
	// popupHeight makes the popup end at the anchor's top edge, directly above it, in the space
	// the constructor's scroll made room for.
	int yOffset = anchor.getHeight();
	
	showAsDropDown(anchor, horizontalOffset, -(popupHeight+yOffset));
	
	} 
}
