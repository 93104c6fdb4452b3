/*
 * Sends an email from one screen in one of three modes, chosen by the intent extra: a recipe, a
 * receipt, or the shopping list. The send button validates the address, shows a progress dialog
 * and hands the request to the matching manager with this activity as EmailDelegate. The manager's
 * onItemsRetrieved or onEmailFailed callback replaces the progress dialog with a result dialog,
 * where a failure offers a retry. The contact picker fills the address field, and a choice dialog
 * is shown when the contact has several addresses.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Receipt;
import com.altario.CircularData.p2g.data.RecipeDetails;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.logging.LoggerEventKeys;
import com.altario.p2g.business.ReceiptsManager;
import com.altario.p2g.business.RecipesManager;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.callbacks.EmailDelegate;
import com.altario.util.ActivityUtil;
import com.altario.util.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmailListActivity extends P2GSlideMainActivity implements EmailDelegate
{
    /**
     *       it is a contact request
     */
    private int contactRequestCode = 100;

    /**
     * 0 means shopping list (the default), 1 recipe and 2 receipt. It is set once in onCreate and
     * read by onResume and onClick.
     */
    private int mode;
    private String recipeName;
    private Long recipeId;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The recipe extra is checked before the receipt extra and must hold a RecipeDetails,
        // whose name and id are kept for sending.
        if(this.getIntent().hasExtra("EmailRecipe"))
        {
            mode = 1;
            // Each mode picks its own adSlot value (5, 14 or 3), which loadAd uses below.
            adSlot = 5;
            TextView recipeNameTextView = (TextView) findViewById(R.id.email_recipe_name);
            TextView recipeLabelTextView = (TextView) findViewById(R.id.email_recipe_label);
            recipeNameTextView.setVisibility(View.VISIBLE);
            RecipeDetails details = (RecipeDetails) getIntent().getExtras().get("EmailRecipe");
            recipeName = details.getName();
            recipeId = details.getRecipeId();
            recipeNameTextView.setText(recipeName);
            recipeLabelTextView.setVisibility(View.VISIBLE);
            setTitleBar(getString(R.string.emailRecipeScreen_title));

        }
        else if(this.getIntent().hasExtra("EmailReceipt"))
        {
            mode = 2;
            adSlot = 14;
            setTitleBar(getString(R.string.emailReceiptScreen_title));
        }
        else
        {
            adSlot = 3;
            setTitleBar(getString(R.string.emailShoppingListScreen_title));
        }

		emailInput = (EditText) findViewById(R.id.email_list_to);
		sendButton = (Button) findViewById(R.id.email_list_send_button);

		ImageView chooseContact = (ImageView) findViewById(R.id.email_list_choose_contact);

        // The activity is the listener for both views, and onClick tells them apart by view id.
        sendButton.setOnClickListener(this);
        chooseContact.setOnClickListener(this);
        loadAd(adSlot, R.id.email_list_ad_linear_layout);
	}

    @Override
    protected void onResume() {
        super.onResume();

        // The page view and event are logged for list and receipt mode but not for recipe mode.
        if(mode != 1)
        {
            Logger.getInstance().logPageView("/planning/shoppinglist/manage/email/");

            Logger.getInstance().logEventMap(new HashMap<String, Object>(){{
                put(LoggerEventKeys.KEY_EVENT_ID, LoggerEventId.PAGE_VIEW);
                put(LoggerEventKeys.KEY_OMNITURE_STIP_PAGE_NAME, "/planning/shoppinglist/manage/email/");
                put(LoggerEventKeys.KEY_CHANNEL_NAME, "Planning");
            }});
        }

        // The page load is logged only when the activity is not finishing.
        if(!isFinishing())
            Logger.getInstance().logInfo(LoggerEventId.PAGE_LOAD, "<Name>" + EmailListActivity.class.getSimpleName() + "</Name>");
    }

    @Override
	public void onClick(View v) {
        // The base class handles the click first, then this screen checks its own view ids.
        super.onClick(v);

		if(v.getId() == R.id.email_list_send_button)
		{
            Logger.getInstance().logAnalytics(new HashMap<String, Object>(){{
                put(LoggerEventKeys.KEY_EVENT_ID, LoggerEventId.ANALYTICS);
                put(LoggerEventKeys.KEY_ANALYTICS_EVENT_CATEGORY, "Email List");
                put(LoggerEventKeys.KEY_ANALYTICS_EVENT_ACTION, "Send Button");
            }});

			// An invalid address only shows an alert, so no progress dialog is opened and nothing
			// is sent.
			if (!DisplayUtils.isValidEmail(emailInput.getText().toString()))
			{
                new AlertDialog.Builder(this)
                .setMessage(R.string.message_emailInvalid)
                .setPositiveButton(R.string.alert_ok, null)
                .create().show();
			}
			else
			{
				// The managers get this activity as delegate, and its onItemsRetrieved or onEmailFailed
				// dismisses this dialog.
				ActivityUtil.showProgressDialog(this);

				if(mode == 1)
                {
                    RecipesManager.getInstance().emailRecipe(this,emailInput.getText().toString(),recipeName,recipeId);
                }
                else if(mode == 2)
                {
                    // The receipt is read again from the intent at send time, so a retry sends the
                    // same receipt.
                    ReceiptsManager.getInstance().emailReceipt((Receipt)getIntent().getSerializableExtra("EmailReceipt"),emailInput.getText().toString(),this);

                    Logger.getInstance().logAnalytics(new HashMap<String, Object>(){{
                        put(LoggerEventKeys.KEY_EVENT_ID, LoggerEventId.ANALYTICS);
                        put(LoggerEventKeys.KEY_ANALYTICS_EVENT_CATEGORY, "eReceipts");
                        put(LoggerEventKeys.KEY_ANALYTICS_EVENT_ACTION, "Email");
                        put(LoggerEventKeys.KEY_ANALYTICS_EVENT_LABEL, "Email");
                    }});

                }
                else
                {
                    ShoppingListManager.getInstance().emailList(emailInput.getText().toString(), this);
                }
			}
		}
		else if(v.getId() == R.id.email_list_choose_contact)
		{
            // The picked contact comes back in onActivityResult under contactRequestCode.
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType(ContactsContract.Contacts.CONTENT_TYPE);

            startActivityForResult(i, contactRequestCode);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
	}

    @Override
    protected int getContentLayoutResId(){
        return R.layout.p2g_email_list_screen;
    }

	@Override
	public void onItemsRetrieved() {
		// The OK listener does nothing, so pressing it just closes the dialog.
		showResultDialog(R.string.message_emailSent, R.string.alert_ok, new DialogInterface.OnClickListener(){

			public void onClick(
					DialogInterface dialog, int which) {
			}}
		, 0, null);

		ActivityUtil.dismissDialog(this);
	}

	@Override
	public void onEmailFailed() {
		// Retry re-clicks the send button, which validates the current text in the field again
		// before sending.
		showResultDialog(R.string.message_emailFailed, R.string.retry, new RetrySendListener(this)
		, R.string.alert_cancel, null);
		ActivityUtil.dismissDialog(this);
	}

	private void showResultDialog(int message, int buttonOneLabelId, DialogInterface.OnClickListener buttonOneClickListener,
			int buttonTwoLabelId, DialogInterface.OnClickListener buttonTwoClickListener)
	{
        // The progress dialog is dismissed before the result dialog appears.
        ActivityUtil.dismissDialog(this);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(buttonOneLabelId, buttonOneClickListener);

        // A label id of 0 means there is no second button, as in the success dialog.
        if (buttonTwoLabelId != 0)
        	alertDialogBuilder.setNegativeButton(buttonTwoLabelId, buttonTwoClickListener);

        // Not cancelable, so the user has to press one of the buttons to close the dialog.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.create().hide();
        alertDialogBuilder.create().show();
	}

	EditText emailInput;
	Button sendButton;

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Other request codes and cancelled picks are ignored.
        if (resultCode == RESULT_OK && reqCode == contactRequestCode)
        {
            Cursor cursor = null;
            String email = "";
            List<String> emails = new ArrayList<String>();

            try
            {
                // The picked contact's URI ends with its id, which is used as Email.CONTACT_ID in
                // the query.
                Uri result = data.getData();

                // get the contact id from the Uri
                String id = result.getLastPathSegment();

                // query for everything email
                cursor = getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + "=?", new String[] { id }, null);

                int emailIdx = cursor.getColumnIndex(Email.DATA);

                // collect every e-mail address of the contact
                if (cursor.moveToFirst())
                {
                    email = "";

                    while (!cursor.isAfterLast())
                    {
                        // email ends up holding the last address read; for a contact with exactly
                        // one address, that is the one copied into the field.
                        email = cursor.getString(emailIdx);
                        emails.add(email);
                        cursor.moveToNext();
                    }
                }
            }
            catch (Exception e)
            {
                // Failures are only printed, and the finally block still builds its dialogs from
                // whatever addresses were collected.
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }

                CharSequence[] emailItems = emails.toArray(new String[emails.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(emailItems, new AddressChoiceListener(this, emailItems));

                AlertDialog alertDialog = builder.create();

                // With two or more addresses the user picks one from the list. With one it is set
                // directly. With none, email is still "", so the field is cleared and the
                // no-address alert below is shown.
                if (emails.size() > 1)
                    alertDialog.show();
                else
                    emailInput.setText(email);

                // Check if there are no emails.
                if (email.length() == 0)
                {
                    new AlertDialog.Builder(EmailListActivity.this)
                            .setMessage("There are no e-mail addresses associated to this contact.")
                            .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Do nothing.
                                }
                            })
                            .setCancelable(false)
                            .create().show();
                }
            }
        }
    }

    /**
     * Retry button listener that re-runs the send by clicking the activity's send button.
     */
    static class RetrySendListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.sendButton.performClick();
        }

        RetrySendListener(EmailListActivity activity) {
            super();
            this.activity = activity;
        }

        final EmailListActivity activity;
    }

    /**
     * Address choice listener that copies the tapped entry, chosen by its index `which` in the
     * shown items, into the email field.
     */
    static class AddressChoiceListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            CharSequence sequence = sequences[which];
            String emailAddress = sequence.toString();
            activity.emailInput.setText(emailAddress);
        }

        AddressChoiceListener(EmailListActivity activity, CharSequence items[]) {
            super();
            this.activity = activity;
            sequences = items;
        }

        final EmailListActivity activity;
        final CharSequence sequences[];
    }
}
