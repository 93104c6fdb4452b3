/*
 * Shows the last checkout step: the fulfillment location, date and time, payment rows, contact
 * address, and an order summary fetched asynchronously. onCreate fills the fixed sections from
 * CheckoutManager, StoreManager, UserManager and PaymentManager, registers two broadcast receivers
 * through onItemsRetrieved, and asks OrderManager to load the summary. The receivers send
 * ORDER_SUMMARY_LOADED and ORDER_PLACED to showOrderSummary and onSuccess, and the two failure
 * actions to retry dialogs. The place-order click calls OrderManager.updateOrder. On success,
 * onSuccess clears payment state, submits the cart and plays a product-to-cart animation, then a
 * slide-out, then opens CheckoutOrderConfirmation. The receiversRegistered flag is shared by
 * onItemsRetrieved and onPause so each receiver/filter pair is registered once per resume.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Invoice;
import com.altario.CircularData.s2g.data.Payment;
import com.altario.CircularData.s2g.data.PaymentMethods;
import com.altario.CircularData.s2g.data.Product;
import com.altario.logging.ClickInfo;
import com.altario.logging.Logger;
import com.altario.logging.PageInfo;
import com.altario.p2g.business.StoreManager;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.CheckoutManager;
import com.altario.s2g.business.OrderManager;
import com.altario.s2g.business.PaymentManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.s2g.business.UserManager;
import com.altario.s2g.gui.misc.ResizeAnimation;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.altario.util.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CheckoutOrderReview extends S2GSlideMainActivity
{
   /**
    * onClick compares the clicked view to this reference by identity to detect a place-order tap.
    */
   private Button placeOrderButton;

   /**
    * Each of the four filters matches exactly one action; they are created lazily and reused
    * across resumes.
    */
   private IntentFilter resetFilter;

   private IntentFilter errorFilter;

   private IntentFilter orderSummaryFilter;

   private IntentFilter failureFilter;

   /**
    * Kept as a field because onClick matches it by identity; a click listener is only set on it in
    * delivery mode.
    */
   private RelativeLayout locationLayout;

   /**
    * Host view into which the cart animation layout is inflated in onCreate.
    */
   private RelativeLayout mainLayout;

   /**
    * True from the moment onItemsRetrieved registers the receivers until onPause resets it; guards
    * against registering twice.
    */
   private boolean receiversRegistered;

   /**
    * Set the xml layout
    */
   @Override
   protected int getContentLayoutResId()
   {
      return R.layout.s2g_checkout_order_review;
   }

   /**
    * Set up the receivers
    */
   @Override
   protected void onItemsRetrieved()
   {
      // The receivers are built only once; later calls reuse the same instances so registration
      // and unregistration refer to the same objects.
      if (listReceiver == null)
      {
         listReceiver = new BroadcastReceiver()
         {
            @Override
            public void onReceive(Context context, Intent intent)
            {
               // listReceiver is registered only with resetFilter and orderSummaryFilter, so these
               // two actions are the only ones it can receive.
               if (intent.getAction().equals(BusinessConstants.ORDER_PLACED))
               {
                  onSuccess();
               }
               else if (intent.getAction().equals(BusinessConstants.ORDER_SUMMARY_LOADED))
               {
                  showOrderSummary();
               }
            }
         };
      }
      
      if (errorReceiver == null)
      {
         errorReceiver = new BroadcastReceiver()
         {
            @Override
            public void onReceive(Context context, Intent intent)
            {
               // errorReceiver is registered only with errorFilter and failureFilter; a failure
               // while placing the order and a failure while loading the summary lead to different
               // dialogs with different retry calls.
               if (intent.getAction().equals(BusinessConstants.ORDER_PLACE_FAILED))
               {
                  showCheckoutError(intent);
               }
               else if (intent.getAction().equals(BusinessConstants.ORDER_SUMMARY_FAILED))
               {
                  showOrderError(intent);
               }
            }
         };
      }

      if (resetFilter == null)
      {
         resetFilter = new IntentFilter(BusinessConstants.ORDER_PLACED);
      }

      if (errorFilter == null)
      {
         errorFilter = new IntentFilter(BusinessConstants.ORDER_PLACE_FAILED);
      }

      if (orderSummaryFilter == null)
      {
         orderSummaryFilter = new IntentFilter(BusinessConstants.ORDER_SUMMARY_LOADED);
      }

      if (failureFilter == null)
      {
         failureFilter = new IntentFilter(BusinessConstants.ORDER_SUMMARY_FAILED);
      }

      // onCreate's registration covers the first resume; a later resume registers again only after
      // onPause has unregistered them.
      if (receiversRegistered)
      {
         return;
      }
      receiversRegistered = true;

      // Four registrations, two per receiver, one for each filter; each receiver therefore handles
      // two actions.
      registerReceiver(listReceiver, resetFilter);
      registerReceiver(listReceiver, orderSummaryFilter);
      registerReceiver(errorReceiver, errorFilter);
      registerReceiver(errorReceiver, failureFilter);
   }

   /**
    * Log page view
    */
   @Override
   public void onResume()
   {
      super.onResume();

      Logger.getInstance().logPageView("/mcom/checkout/PlaceOrder/");

      Logger.getInstance().logEventMap(new PageInfo()
      {
         @Override
         public String getPageName()
         {
            return getString(R.string.mcPageName_placeOrder);
         }
      });

      // After onCreate has already registered the receivers this call returns at the flag check;
      // it registers them only if onCreate skipped registration (no slot id) or onPause cleared
      // the flag.
      onItemsRetrieved();

      // When the shared authenticated flag is set, a progress dialog is shown and the flag is
      // reset, so the dialog appears only once for each time the flag is set.
      if (ServicesApiEntryManager.getInstance().isAuthenticated())
      {
         ActivityUtil.showProgressDialog(CheckoutOrderReview.this);
         ServicesApiEntryManager.getInstance().setAuthenticated(false);
      }
   }

   @Override
   protected void onPause()
   {
      super.onPause();
      // super.onPause unregistered listReceiver and errorReceiver.
      receiversRegistered = false;
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // The search, cart and scan buttons of the navigation bar are hidden on this screen.
      navBarSearchButton.setVisibility(View.GONE);
      navBarCartButton.setVisibility(View.GONE);
      navBarScanButton.setVisibility(View.GONE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
      mainLayout = (RelativeLayout) findViewById(R.id.common_main_layout);
      // Attaches the cart animation layout inside mainLayout before any order is placed.
      LayoutInflater.from(this).inflate(R.layout.s2g_cart_anim_layout, mainLayout);
      TextView title = (TextView) findViewById(R.id.title_bar_title_text);
      TextView step = (TextView) findViewById(R.id.title_bar_step);
      title.setText(getString(R.string.mcCheckoutReview_title));
      // The progress label format receives 4 and 4 as its two arguments.
      step.setText(String.format(getString(R.string.mcNavigation_checkoutProgressLabel_text), 4, 4));
      placeOrderButton = (Button) findViewById(R.id.checkout_order_review_place_order_btn);
      placeOrderButton.setOnClickListener(CheckoutOrderReview.this);
      TextView locationHeaderTextView = (TextView) findViewById(R.id.checkout_order_review_location_title);
      TextView dayHeaderTextView = (TextView) findViewById(R.id.checkout_order_review_day_title);
      TextView deliveryInstructionsHeaderTextView = (TextView) findViewById(R.id.checkout_order_review_delivery_instructions_title);
      Button locationDisclosureButton = (Button) findViewById(R.id.checkout_order_review_location_disclosure);
      LinearLayout paymentLayout = (LinearLayout) findViewById(R.id.checkout_order_review_payment_layout);
      locationLayout = (RelativeLayout) findViewById(R.id.checkout_order_review_location_layout);
      TextView locationTextView = (TextView) findViewById(R.id.checkout_order_review_location);
      TextView dayTextView = (TextView) findViewById(R.id.checkout_order_review_day_tv);
      TextView deliveryInstructionsTextView = (TextView) findViewById(R.id.checkout_order_review_delivery_instructions_tv);
      TextView contactTextView = (TextView) findViewById(R.id.checkout_order_review_contact_tv);

      // Everything below depends on a slot id. When it is null, no section is filled, no receivers
      // are registered here and no summary is requested.
      if (CheckoutManager.getInstance().getSlotId() != null)
      {
         // A slot id of "pickup" shows store details and hours. "delivery" shows the shipping
         // address. Any other value skips both branches but still fills the date, payments and
         // contact.
         if (CheckoutManager.getInstance().getSlotId().equals("pickup"))
         {
            dayHeaderTextView.setText(getString(R.string.mcCheckoutReview_pickupDate_text));
            deliveryInstructionsHeaderTextView.setVisibility(View.GONE);
            deliveryInstructionsTextView.setVisibility(View.GONE);
            locationDisclosureButton.setVisibility(View.GONE);
            locationHeaderTextView.setText(getString(R.string.mcCheckoutLocation_pickup_locationSection_text));
            dayHeaderTextView.setText(getString(R.string.mcCheckoutReview_pickupDate_text));
            TextView storeHoursTextView = (TextView) findViewById(R.id.checkout_order_review_hours);
            storeHoursTextView.setVisibility(View.VISIBLE);

            if (StoreManager.getInstance().getSelectedStore() != null)
            {
               // The name and street each take their own line; city, state and phone share the
               // last line, separated by commas.
               String address = StoreManager.getInstance().getSelectedStore().getName() + "\n"
                  + StoreManager.getInstance().getSelectedStore().getAddress() + "\n"
                  + StoreManager.getInstance().getSelectedStore().getCity() + ", "
                  + StoreManager.getInstance().getSelectedStore().getState() + ", "
                  + StoreManager.getInstance().getSelectedStore().getPhone();
               // Example: "Mon 8-9 | Tue 8-9 |" becomes "Mon 8-9\nTue 8-9 |" after the first
               // replace, then "Mon 8-9\nTue 8-9" once the trailing " |" is removed.
               String hours = StoreManager.getInstance().getSelectedStore().getHours().replace(" | ", "\n").replace(" |", "");
               String locationHours = "Store Hours:\n" + hours;
               storeHoursTextView.setText(locationHours);
               locationTextView.setText(address);
            }
         }
         else if (CheckoutManager.getInstance().getSlotId().equals("delivery"))
         {
            locationHeaderTextView.setText(getString(R.string.mcCheckoutLocation_delivery_locationSection_text));
            dayHeaderTextView.setText(getString(R.string.mcCheckoutReview_deliveryDate_text));
            locationTextView.setText(UserManager.formatAddress(UserManager.getInstance().getShippingAddress()));
            // Only in delivery mode does tapping the location section open the address book (see
            // onClick).
            locationLayout.setOnClickListener(this);

            // Delivery instructions come from the "deliveryInstructions" user preference; when it
            // is blank, both its header and its text are hidden.
            if (DataUtils.isBlank(DataUtils.getUserPreference("deliveryInstructions")))
            {
               deliveryInstructionsHeaderTextView.setVisibility(View.GONE);
               deliveryInstructionsTextView.setVisibility(View.GONE);
            }
            else
            {
               deliveryInstructionsTextView.setText(DataUtils.getUserPreference("deliveryInstructions"));
            }
         }

         Calendar cal = Calendar.getInstance();
         // Offset in milliseconds, standard plus daylight saving, e.g. 3600000 + 3600000 =
         // 7200000.
         int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
         // Integer division by 3600000 gives whole hours: 7200000 becomes "2", so the date is
         // formatted in "GMT+2".
         String hours = Integer.toString((offset / (1000 * 60 * 60)));
         String formattedDate = DateFormatUtils.formatDateInTimeZone(CheckoutManager.getInstance().getFulfillmentDate().getDate(), "dd MMM yyyy", "GMT+" + (hours));
         dayTextView.setText(formattedDate + ", " + CheckoutManager.getInstance().getFulfillmentTime().toString());

         // With one payment only the first entry becomes a row; otherwise one row is added for
         // each entry, and none when the list is empty.
         int numberOfCards = PaymentManager.getInstance().getSecondaryPaymentMethods().getPayments().size();

         if (numberOfCards == 1)
         {
            View row = createPaymentRow(PaymentManager.getInstance().getSecondaryPaymentMethods().getPayments().get(0), paymentLayout);
            paymentLayout.addView(row);
         }
         else
         {
            for (Payment payment : PaymentManager.getInstance().getSecondaryPaymentMethods().getPayments())
            {
               View row = createPaymentRow(payment, paymentLayout);
               paymentLayout.addView(row);
            }
         }

         contactTextView.setText(UserManager.formatAddress(UserManager.getInstance().getContactAddress()));
         // Receivers are registered before the summary is requested so the result broadcast is not
         // missed; the flag this sets keeps the following onResume from registering them again.
         onItemsRetrieved();
         // This dialog is dismissed by showOrderSummary or showOrderError when the load result is
         // broadcast.
         ActivityUtil.showProgressDialog(this);
         OrderManager.getInstance().loadOrderSummary();
      }
   }

   /**
    * onClick
    */
   public void onClick(View view)
   {
      // The superclass click handling runs first for shared views; this method then handles the
      // two views owned by this screen.
      super.onClick(view);

      if (view == placeOrderButton)
      {
         Logger.getInstance().logAnalytics(new ClickInfo()
         {
            @Override
            public String getPageName()
            {
               return getString(R.string.mcPageName_placeOrder);
            }

            @Override
            public String getLinkName()
            {
               return "clkPlaceOrder";
            }
         });

         // The progress dialog stays up until ORDER_PLACED or ORDER_PLACE_FAILED reaches onSuccess
         // or showCheckoutError, which dismiss it.
         ActivityUtil.showProgressDialog(this);
         OrderManager.getInstance().updateOrder();
      }
      else if (view == locationLayout)
      {
         // The "AddressType" extra set to "delivery" is passed to AddressBook in the bundle.
         Bundle bundle = new Bundle();
         bundle.putString("AddressType", "delivery");
         ActivityUtil.launchActivityWithBundleTransition(this, AddressBook.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
      }
   }

   /**
    * Clears the checkout state once the order is placed and plays the cart animation
    */
   final void onSuccess()
   {
      // Runs on the ORDER_PLACED broadcast: dismisses the dialog opened by the place-order click,
      // then clears payment data held by PaymentManager.
      ActivityUtil.dismissDialog(this);
      DataUtils.setUserPreference("", "promoCodes");
      PaymentManager.getInstance().setSecondaryPaymentMethods(null);
      PaymentManager.getInstance().setPayment(null);
      PaymentManager.getInstance().setPaymentMethods((PaymentMethods) null);

      // submitCart receives a one-element array holding Boolean false.
      Object[] param = new Object[1];
      param[0] = Boolean.valueOf(false);
      CartManager.getInstance().submitCart(param);

      // The animation chain ends in slideOutLayout, which opens the confirmation screen.
      animateToCart();
   }

   /**
    * When drawer is opened, then log this event
    */
   public void onDrawerOpened(View drawerView)
   {
      Logger.getInstance().logAnalytics(new PageInfo()
      {
         @Override
         public String getPageName()
         {
            return getString(R.string.mcPageName_nav);
         }
      });
   }

   /**
    * Update the order summary
    */
   private void updateCartDisplay()
   {
      // Rows are appended to whatever the layout already holds, and the estimated total text is
      // extended, each time this runs.
      LinearLayout orderSummaryContentLayout = (LinearLayout) findViewById(R.id.checkout_order_review_order_summary_layout);
      List<Invoice> invoiceItems = OrderManager.getInstance().getOrder().getInvoices();

      // Each invoice gets a name row. If it has sub-invoices, the parent row gets no value and
      // each sub-invoice gets its own indented, bulleted row with its total; otherwise the parent
      // row shows its own total.
      for (Invoice item : invoiceItems)
      {
         View view = getLayoutInflater().inflate(R.layout.s2g_invoice_row, orderSummaryContentLayout, false);
         TextView text = (TextView) view.findViewById(R.id.invoice_row_text);
         text.setText(item.getName());

         final float scale = getResources().getDisplayMetrics().density;
         // Converts the padding integer from dp to pixels with rounding, e.g. 4 at density 2.0
         // gives 8.5, truncated to 8 px.
         view.setPadding(0, 0, 0, (int) (getResources().getInteger(R.integer.order_summary_invoice_padding) * scale + 0.5f));
         orderSummaryContentLayout.addView(view);

         if (item.getSubInvoices() != null)
         {
            for (Invoice subInvoice : item.getSubInvoices())
            {
               StringBuilder sb = new StringBuilder();
               sb.append("    ");
               // Html.fromHtml turns the character reference into a bullet character that is
               // placed before the sub-invoice name.
               sb.append(Html.fromHtml("<font>&#x2022</font>").toString());
               sb.append(" ").append(subInvoice.getName());
               // Inflated without a parent, so the root layout parameters from the row XML are not
               // applied the way they are for the parent rows.
               view = getLayoutInflater().inflate(R.layout.s2g_invoice_row, null);
               text = (TextView) view.findViewById(R.id.invoice_row_text);
               text.setText(sb.toString());
               TextView price = (TextView) view.findViewById(R.id.invoice_row_value);
               price.setText(subInvoice.getTotal());

               final float subScale = getResources().getDisplayMetrics().density;
               view.setPadding(0, 0, 0, (int) (getResources().getInteger(R.integer.order_summary_invoice_padding) * subScale + 0.5f));
               orderSummaryContentLayout.addView(view);
            }
         }
         else
         {
            TextView price = (TextView) view.findViewById(R.id.invoice_row_value);
            price.setText(item.getTotal());
         }
      }

      // A final row shows the estimated total label and the order total.
      View view = getLayoutInflater().inflate(R.layout.s2g_invoice_row, null);
      TextView text = (TextView) view.findViewById(R.id.invoice_row_text);
      text.setText(getString(R.string.mcCheckoutPayment_orderReviewSection_estimatedTotal));
      TextView total = (TextView) view.findViewById(R.id.invoice_row_value);
      total.setText(OrderManager.getInstance().getOrder().getTotal());
      orderSummaryContentLayout.addView(view);

      TextView estimatedTotal = (TextView) findViewById(R.id.checkout_order_review_place_order_estimated_total);
      // The total is appended to the text already in the view, separated by a space.
      estimatedTotal.setText(estimatedTotal.getText() + " " + OrderManager.getInstance().getOrder().getTotal());
   }

   /**
    * Hides the progress indicator and fills in the order summary
    */
   final void showOrderSummary()
   {
      ActivityUtil.dismissDialog(this);
      updateCartDisplay();
   }

   /**
    * Show checkout error
    */
   private void showCheckoutError(Intent intent)
   {
      ActivityUtil.dismissDialog(this);
      // The error travels as a Serializable extra under the key "Error Message"; if it is absent,
      // a generic connection message is shown.
      ErrorMessage msg = (ErrorMessage) intent.getSerializableExtra("Error Message");

      if (msg == null)
      {
         msg = new ErrorMessage();
         msg.setMessage(getString(R.string.message_genericConnectionError));
      }

      // The dialog cannot be dismissed by back or outside taps. Retry calls updateOrder again, and
      // its outcome arrives through the same ORDER_PLACED or ORDER_PLACE_FAILED broadcasts.
      new AlertDialog.Builder(CheckoutOrderReview.this).setMessage(msg.getMessage()).setCancelable(false)
         .setPositiveButton(getString(R.string.alert_retry), new DialogInterface.OnClickListener()
         {
            public void onClick(DialogInterface dialog, int id)
            {
               OrderManager.getInstance().updateOrder();
            }
         }).setNegativeButton(getString(R.string.alert_cancel),
         new DialogInterface.OnClickListener()
         {
            public void onClick(DialogInterface dialog, int id)
            {
               dialog.cancel();
            }
         }).create().show();
   }

   /**
    * Show order error
    */
   private void showOrderError(Intent intent)
   {
      ActivityUtil.dismissDialog(this);
      ErrorMessage msg = (ErrorMessage) intent.getSerializableExtra("Error Message");

      if (msg == null)
      {
         msg = new ErrorMessage();
         msg.setMessage(getString(R.string.message_genericConnectionError));
      }

      // Same pattern as the checkout error dialog, but Retry reloads the summary, whose result
      // comes back as ORDER_SUMMARY_LOADED or ORDER_SUMMARY_FAILED.
      new AlertDialog.Builder(CheckoutOrderReview.this).setMessage(msg.getMessage()).setCancelable(false)
         .setPositiveButton(getString(R.string.alert_retry), new DialogInterface.OnClickListener()
         {
            public void onClick(DialogInterface dialog, int id)
            {
               OrderManager.getInstance().loadOrderSummary();
            }
         }).setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener()
         {
            public void onClick(DialogInterface dialog, int id)
            {
               dialog.cancel();
            }
         }).create().show();
   }

   private View createPaymentRow(Payment payment, ViewGroup parent)
   {
      // Inflated against the parent so its layout parameters apply, but not attached; the caller
      // adds the returned view.
      View view = getLayoutInflater().inflate(R.layout.s2g_payment_types_row, parent, false);
      TextView text = (TextView) view.findViewById(R.id.checkout_payment_primary_option_text);
      ImageView image = (ImageView) view.findViewById(R.id.checkout_payment_types_row_image);
      RelativeLayout disclosureLayout = (RelativeLayout) view.findViewById(R.id.checkout_payment_disclosure_layout);
      Button disclosureButton = (Button) view.findViewById(R.id.checkout_payment_primary_option_disclosure);
      View divider = view.findViewById(R.id.payment_divider);
      // The divider and the disclosure button are hidden because these rows only display a payment
      // and are not tapped.
      divider.setVisibility(View.GONE);
      disclosureButton.setVisibility(View.GONE);

      // When an image URL is present, it is loaded as an image and the account number is not shown.
      // Otherwise the account number is shown as text.
      if (payment.getImageUrl() != null)
      {
         image.setVisibility(View.VISIBLE);
         Picasso.with(this).load(payment.getImageUrl()).into(image);
      }
      else
      {
         String account = payment.getAccountNumber();
         text.setText(account);
      }

      ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) disclosureLayout.getLayoutParams();
      // Halves the top and bottom margins with integer division, e.g. 15 becomes 7 and 20 becomes
      // 10; left and right are kept.
      mlp.setMargins(mlp.leftMargin, mlp.topMargin / 2, mlp.rightMargin, mlp.bottomMargin / 2);
      return view;
   }

   private List<ImageView> getAnimationImages()
   {
      // Collects the eight fixed animation slots in order, so list index i is slot i+1, then fills
      // them with product images.
      List<ImageView> views = new ArrayList<ImageView>();
      ImageView imageView1 = (ImageView) findViewById(R.id.anim_image1);
      ImageView imageView2 = (ImageView) findViewById(R.id.anim_image2);
      ImageView imageView3 = (ImageView) findViewById(R.id.anim_image3);
      ImageView imageView4 = (ImageView) findViewById(R.id.anim_image4);
      ImageView imageView5 = (ImageView) findViewById(R.id.anim_image5);
      ImageView imageView6 = (ImageView) findViewById(R.id.anim_image6);
      ImageView imageView7 = (ImageView) findViewById(R.id.anim_image7);
      ImageView imageView8 = (ImageView) findViewById(R.id.anim_image8);
      views.add(imageView1);
      views.add(imageView2);
      views.add(imageView3);
      views.add(imageView4);
      views.add(imageView5);
      views.add(imageView6);
      views.add(imageView7);
      views.add(imageView8);
      loadProductImages(views);
      return views;
   }

   private void loadProductImages(List<ImageView> views)
   {
      // A null sorted list leaves every slot with whatever it already shows; fewer than eight
      // products leaves the remaining slots untouched.
      if (CartManager.getInstance().getSortedItems() != null)
      {
         for (Product product : CartManager.getInstance().getSortedItems())
         {
            // only eight image slots are available
            if (CartManager.getInstance().getSortedItems().indexOf(product) == 8)
            {
               return;
            }

            // The slot comes from indexOf, which returns the first equal element, so equal
            // products share one slot and later slots may stay unfilled.
            ImageView imageView = views.get(CartManager.getInstance().getSortedItems().indexOf(product));
            // The product's "small" attribute is cast to String and loaded as the image URL; the
            // same drawable is used while loading and on error.
            Picasso.with(this).load((String) product.getAttributes().get("small"))
               .placeholder(R.drawable.branded_image_coming_soon).error(R.drawable.branded_image_coming_soon).into(imageView);
         }
      }
   }

   private void animateToCart()
   {
      final RelativeLayout animLayout = (RelativeLayout) findViewById(R.id.anim_layout);
      // The animation layout is shown only now, after the order has been placed.
      animLayout.setVisibility(View.VISIBLE);
      int[] cartPosition = new int[2];
      ImageView cart = (ImageView) findViewById(R.id.anim_image_cart);
      // Screen coordinates of the cart image; every product image is moved toward it.
      cart.getLocationOnScreen(cartPosition);
      List<ImageView> images = getAnimationImages();

      for (int i = 0; i < images.size(); i++)
      {
         AnimationSet animationSet = new AnimationSet(true);
         animationSet.setFillAfter(true);
         View view = images.get(i);
         int[] imagePosition = new int[2];
         view.getLocationOnScreen(imagePosition);
         int top = (int) (imagePosition[1]);
         // size is half the view's layout height; each image shrinks to size by size while it
         // moves.
         int size = view.getLayoutParams().height / 2;
         // Deltas for image i. Example: height 100 gives size 50; with the cart at (300, 900), an
         // image top of 400 and i = 2, x moves 300 + 25 = 325 and y moves 900 - 400 + 100 + 25 =
         // 625.
         final TranslateAnimation transAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, cartPosition[0]
            + size / 2, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, cartPosition[1] - top + (size * i) + size / 2);
         // All eight animations start in the same loop with the same 1400 ms duration, and
         // fillAfter keeps each image at its end position.
         transAnimation.setDuration(1400);
         animationSet.addAnimation(transAnimation);
         ResizeAnimation resizeAnimation = new ResizeAnimation(view, size, size);
         resizeAnimation.setDuration(1400);
         animationSet.addAnimation(resizeAnimation);

         // Only the last image's translation gets a listener, so the slide-out starts once, when
         // that animation ends.
         if (i == images.size() - 1)
         {
            transAnimation.setAnimationListener(new Animation.AnimationListener()
            {
               @Override
               public void onAnimationStart(Animation animation)
               {

               }

               @Override
               public void onAnimationEnd(Animation animation)
               {
                  slideOutLayout(animLayout);
               }

               @Override
               public void onAnimationRepeat(Animation animation)
               {

               }
            });
         }

         view.startAnimation(animationSet);
      }
   }

   private void slideOutLayout(RelativeLayout animLayout)
   {
      // Moves the whole animation layout left by one screen width over 1100 ms; fillAfter keeps it
      // off screen.
      final TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -DisplayUtils.getScreenWidth(this),
         Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
      anim.setDuration(1100);
      anim.setFillAfter(true);
      anim.setAnimationListener(new Animation.AnimationListener()
      {
         @Override
         public void onAnimationStart(Animation animation)
         {
         }

         @Override
         public void onAnimationEnd(Animation animation)
         {
            // The confirmation screen opens only after the slide-out ends, using the same slide
            // transitions as the address book launch.
            ActivityUtil.launchActivityWithTransition(CheckoutOrderReview.this, CheckoutOrderConfirmation.class, false, R.anim.slide_in_right,
               R.anim.slide_out_left);
         }

         @Override
         public void onAnimationRepeat(Animation animation)
         {
         }
      });
      animLayout.startAnimation(anim);
   }
}
