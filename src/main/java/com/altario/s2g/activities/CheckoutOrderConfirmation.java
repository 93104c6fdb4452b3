/*
 * Shows the confirmation screen after an order is placed: the order number, the user's stored
 * email, and a field for saving the order as a named shopping list. onCreate fills the labels and
 * empties the cart manager's sorted items. onResume calls onItemsRetrieved, which registers
 * broadcast receivers for the save-list outcome. Submitting the field shows a progress dialog and
 * asks CheckoutManager to save the list. Its broadcasts then reach onSuccess, showSaveListError or
 * showGenericError, each of which dismisses that dialog; Done and Back open the featured screen
 * and Manage Orders opens the order list.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Order;
import com.altario.logging.Logger;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.CheckoutManager;
import com.altario.s2g.business.OrderManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

/**
 * Implements OnEditorActionListener so that the keyboard action on the save-list field starts the
 * save request.
 */
public class CheckoutOrderConfirmation
  extends S2GSlideMainActivity
  implements TextView.OnEditorActionListener
{
  private Button doneButton;
  private Button manageOrdersButton;
  private EditText saveListEditText;
  private TextView saveListText;
  private TextView saveListSuccessText;
  /**
   * The three filters are created lazily in onItemsRetrieved and then reused on every later
   * resume.
   */
  private IntentFilter saveListErrorFilter;
  private IntentFilter saveListSuccessFilter;
  private IntentFilter genericErrorFilter;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // 8 is View.GONE, so the search, cart and scan buttons are removed from the nav bar on this
    // screen.
    this.navBarSearchButton.setVisibility(8);
    this.navBarCartButton.setVisibility(8);
    this.navBarScanButton.setVisibility(8);
    
    ((TextView)findViewById(R.id.title_bar_title_text)).setText(getResources().getString(R.string.mcOrderConfirmationController_title));
    TextView orderIdText = (TextView)findViewById(R.id.checkout_order_confirmation_order_id_text);
    Order order = OrderManager.getInstance().getOrder();
    // With no current order, the order-number and email views keep whatever text the layout gives
    // them.
    if (order != null)
    {
      orderIdText.setText(getResources().getString(R.string.mcOrderConfirmationController_orderNoLabel_text) + order.getOrderId());
      TextView emailText = (TextView)findViewById(R.id.checkout_order_confirmation_email_text);
      // The email view's layout text is used as a format pattern with one argument: a space
      // followed by the saved "UserEmail" preference, or just the space if none is stored.
      String text = String.format(emailText.getText().toString(), new Object[] {" " + DataUtils.getAppPreferences().getString("UserEmail", "")});
      emailText.setText(text);
    }
    this.manageOrdersButton = ((Button)findViewById(R.id.checkout_order_confirmation_manage_orders_btn));
    this.manageOrdersButton.setOnClickListener(this);
    this.doneButton = ((Button)findViewById(R.id.checkout_order_confirmation_done_btn));
    this.doneButton.setOnClickListener(this);
    this.saveListEditText = ((EditText)findViewById(R.id.checkout_order_confirmation_save_list_editText));
    this.saveListEditText.setOnEditorActionListener(this);
    
    this.saveListText = ((TextView)findViewById(R.id.checkout_order_confirmation_save_list_text));
    
    this.saveListSuccessText = ((TextView)findViewById(R.id.checkout_order_confirmation_save_list_success_text));
    
    // Empties the list returned by getSortedItems in place once the confirmation screen has been
    // built.
    CartManager.getInstance().getSortedItems().clear();
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    onItemsRetrieved();
    
    Logger.getInstance().logPageView("/mcom/checkout/OrderConfirmation/");
    
    Logger.getInstance().logAnalytics(new Logger.LogParamsProvider()
    {
      public LogParamsBuilder initLogParams()
      {
        return null;
      }
    });
  }
  
  @Override
  public void onClick(View v)
  {
    super.onClick(v);
    if (v == this.doneButton)
    {
      Logger.getInstance().logAnalytics(new Logger.LogParamsProvider()
      {
        public LogParamsBuilder initLogParams()
        {
          return new LogParamsBuilder().putWebServicesAppName("FindDoneFromOrderConf");
        }
      });
      ActivityUtil.launchActivityWithTransitionFlag(this, S2GFeaturedActivity.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
    }
    else if (v == this.manageOrdersButton)
    {
      Logger.getInstance().logAnalytics(new Logger.LogParamsProvider()
      {
        public LogParamsBuilder initLogParams()
        {
          return null;
        }
      });
      // Passes false as the third flag where Done passes true; both use the same right-to-left
      // slide.
      ActivityUtil.launchActivityWithTransitionFlag(this, OrderListing.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
    }
  }
  
  @Override
  protected int getContentLayoutResId()
  {
    return R.layout.s2g_checkout_confirmation;
  }
  
  @Override
  public void onBackPressed()
  {
    DisplayUtils.updateDrawer(getDrawer(), true);
    ActivityUtil.launchActivityWithTransitionFlag(this, S2GFeaturedActivity.class, true, R.anim.slide_in_left, R.anim.slide_out_right, true);
  }
  
  @Override
  public boolean onEditorAction(TextView v, int keyCode, KeyEvent event)
  {
    // Runs when there is no event, which is always taken as a submit whatever keyCode is, or on a
    // key-down (action 0) whose action is IME GO (2) or whose key is Enter (66); key-ups fall
    // through so one press saves once.
    if (((event == null) || (event.getAction() == 0)) && (
      (keyCode == 2) || (event == null) || (event.getKeyCode() == 66)))
    {
      DisplayUtils.updateDrawer(getDrawer(), true);
      ActivityUtil.showProgressDialog(this);
      
      // The list name is trimmed before it is sent; the reply comes back later as a broadcast, and
      // the progress dialog stays up until a receiver dismisses it.
      CheckoutManager.getInstance().loadShoppingList(new Object[] { this.saveListEditText.getText().toString().trim() });
      
      Logger.getInstance().logAnalytics(new Logger.LogParamsProvider()
      {
        public LogParamsBuilder initLogParams()
        {
          return new LogParamsBuilder().putWebServicesAppName("FindSaveListOrderConf");
        }
      });
    }
    // Returns true on every path, so the editor action is always consumed, including key-ups that
    // were skipped.
    return true;
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev)
  {
    // Focus is read before dispatch, so only touches that begin while an EditText has focus can
    // hide the keyboard; w is read again afterwards because the touch may move focus.
    View v = getCurrentFocus();
    boolean ret = super.dispatchTouchEvent(ev);
    if ((v instanceof EditText))
    {
      View w = getCurrentFocus();
      int[] scrcoords = new int[2];
      if (w != null) {
        w.getLocationOnScreen(scrcoords);
      }
      // Converts the raw screen point into the view's parent coordinates. For example, a field at
      // screen x 100 with left 20, touched at raw x 50, gives 50 + 20 - 100 = -30, which is below
      // 20 and so counts as outside.
      float x = ev.getRawX() + (w != null ? w.getLeft() : 0) - scrcoords[0];
      float y = ev.getRawY() + (w != null ? w.getTop() : 0) - scrcoords[1];
      // Action 1 is ACTION_UP, so the check runs once, when the finger lifts.
      if ((ev.getAction() == 1) && (w != null)) {
        // hide the keyboard when a touch ends outside the focused text field
        if ((x < w.getLeft()) || (x >= w.getRight()) || (y < w.getTop()) || (y > w.getBottom()))
        {
          InputMethodManager imm = (InputMethodManager)getSystemService("input_method");
          imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
          DisplayUtils.updateDrawer(getDrawer(), true);
        }
      }
    }
    return ret;
  }
  
  @Override
  protected void onItemsRetrieved()
  {
    // onItemsRetrieved runs on each onResume; the receivers are built only once and the same
    // instances are registered again each time.
    if (this.listReceiver == null) {
      this.listReceiver = new BroadcastReceiver()
      {
        public void onReceive(Context context, Intent intent)
        {
          if (intent.getAction().equals(BusinessConstants.LIST_POPULATED)) {
            CheckoutOrderConfirmation.this.onSuccess();
          }
        }
      };
    }
    if (this.errorReceiver == null) {
      // One receiver serves two filters and tells the save-list error action apart from the
      // generic error action. LIST_CREATE_FAILED carries "Error Message" and a 409 as
      // CheckoutManager sends them for the list's creation; LIST_POPULATE_FAILED carries "Message"
      // as it sends them for filling the list.
      this.errorReceiver = new BroadcastReceiver()
      {
        public void onReceive(Context context, Intent intent)
        {
          if (intent.getAction().equals(BusinessConstants.LIST_CREATE_FAILED)) {
            CheckoutOrderConfirmation.this.showSaveListError(intent);
          } else if (intent.getAction().equals(BusinessConstants.LIST_POPULATE_FAILED)) {
            CheckoutOrderConfirmation.this.showGenericError(intent);
          }
        }
      };
    }
    if (this.saveListErrorFilter == null) {
      this.saveListErrorFilter = new IntentFilter(BusinessConstants.LIST_CREATE_FAILED);
    }
    if (this.saveListSuccessFilter == null) {
      this.saveListSuccessFilter = new IntentFilter(BusinessConstants.LIST_POPULATED);
    }
    if (this.genericErrorFilter == null) {
      this.genericErrorFilter = new IntentFilter(BusinessConstants.LIST_POPULATE_FAILED);
    }
    // Action strings must match what the managers broadcast: LIST_POPULATED is success,
    // LIST_CREATE_FAILED is a save-list error, LIST_POPULATE_FAILED is a generic error.
    registerReceiver(this.listReceiver, this.saveListSuccessFilter);
    registerReceiver(this.errorReceiver, this.saveListErrorFilter);
    registerReceiver(this.errorReceiver, this.genericErrorFilter);
  }
  
  @Override
  public void onDrawerOpened(View drawerView)
  {
    Logger.getInstance().logAnalytics(new Logger.LogParamsProvider()
    {
      public LogParamsBuilder initLogParams()
      {
        return new LogParamsBuilder().putWebServicesAppName("FindSliderOrderConf");
      }
    });
  }
  
  private void showSaveListError(Intent intent)
  {
    // -1 is the value when the intent has no "Error code" extra.
    int errorCode = intent.getIntExtra("Error code", -1);
    ErrorMessage errorMessage = (ErrorMessage)intent.getSerializableExtra("Error Message");
    // For code 409 the dialog always shows the fixed list-exists string, whatever message the
    // intent carries.
    if (errorCode == 409)
    {
      ActivityUtil.dismissDialog(this);
      if (errorMessage == null)
      {
        errorMessage = new ErrorMessage();
        errorMessage.setMessage(getString(R.string.mcOrderConfirmationController_listExistsError_message));
      }
      new AlertDialog.Builder(this).setMessage(getString(R.string.mcOrderConfirmationController_listExistsError_message)).setCancelable(false).setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int id)
        {
          // Clearing the field after OK lets the user type a different list name and submit again.
          CheckoutOrderConfirmation.this.saveListEditText.setText("");
        }
      }).create().show();
    }
    else
    {
      // For any code other than 409, a message from the intent is shown if present. For example,
      // code 500 with no "Error Message" extra falls back to the create-list error string.
      if (errorMessage == null)
      {
        errorMessage = new ErrorMessage();
        errorMessage.setMessage(getString(R.string.mcOrderConfirmationController_createListError_message));
      }
      ActivityUtil.dismissDialog(this);
      
      new AlertDialog.Builder(this).setMessage(errorMessage.getMessage()).setCancelable(false).setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int id)
        {
          CheckoutOrderConfirmation.this.saveListEditText.setText("");
        }
      }).create().show();
    }
  }
  
  final void onSuccess()
  {
    this.saveListEditText.setVisibility(8);
    this.saveListText.setVisibility(8);
    
    // The success view's layout text is the pattern and the list name is its argument; the field
    // was only hidden, not cleared, so it still holds the name that was sent.
    String success = String.format(this.saveListSuccessText.getText().toString(), new Object[] { this.saveListEditText.getText().toString() });
    if (success != null) {
      this.saveListSuccessText.setText(success);
    }
    // 0 is View.VISIBLE, so the success line takes the place of the hidden prompt and field.
    this.saveListSuccessText.setVisibility(0);
    ActivityUtil.dismissDialog(this);
  }
  
  private void showGenericError(Intent intent)
  {
    int errorCode = intent.getIntExtra("Error code", -1);
    // Unlike the save-list error, this message is read from the "Message" extra, and the progress
    // dialog is dismissed before either alert is built.
    ErrorMessage errorMessage = (ErrorMessage)intent.getSerializableExtra("Message");
    ActivityUtil.dismissDialog(this);
    // With no message in the intent, the generic connection error string is shown; either way, OK
    // clears the list-name field.
    if (errorMessage == null)
    {
      new AlertDialog.Builder(this).setMessage(getString(R.string.message_genericConnectionError)).setCancelable(false).setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int id)
        {
          CheckoutOrderConfirmation.this.saveListEditText.setText("");
        }
      }).create().show();
    }
    else
    {
      new AlertDialog.Builder(this).setMessage(errorMessage.getMessage()).setCancelable(false).setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int id)
        {
          CheckoutOrderConfirmation.this.saveListEditText.setText("");
        }
      }).create().show();
    }
  }
}
