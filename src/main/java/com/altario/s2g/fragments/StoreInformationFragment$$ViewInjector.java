/*
 * Wires StoreInformationFragment to its layout: inject looks up each required view by resource ID
 * in the source, casts it to the type of the matching field and stores it there, and attaches
 * listeners that forward clicks and the zip-code editor action to the fragment's handler methods.
 * reset undoes only the field side by nulling the view fields, so it belongs after inject on the
 * same target. The fragment reaches both through ButterKnife, from onCreateView and onDestroy.
 */
package com.altario.s2g.fragments;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.altario.AcmeCircular.R;

public class StoreInformationFragment$$ViewInjector<T extends StoreInformationFragment>
    implements ButterKnife.Injector<T> {
  /**
   * Runs once per inflated hierarchy. Each description string names the field or method being
   * bound, so a missing ID or a view of the wrong type fails with a message that points at the
   * fragment member.
   */
  @Override
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each listener has to be attached before the next
    // lookup overwrites it.
    View view;
    view = finder.findRequiredView(source, R.id.store_details_address_street_tv, "field 'addressText'");
    target.addressText = (TextView) finder.castView(view, R.id.store_details_address_street_tv, "field 'addressText'");
    view = finder.findRequiredView(source, R.id.store_details_sister_store_layout_divider, "field 'sisterStoreDivider'");
    // The field is declared as a plain View, so the found view is stored without a cast.
    target.sisterStoreDivider = view;
    view = finder.findRequiredView(source, R.id.store_details_delivery_enter_zipcode_et, "field 'zipCodeEditText' and method 'onZipCodeEditorAction'");
    // The editor listener below goes on the same found view, cast only to TextView, so it does not
    // depend on the field assignment.
    target.zipCodeEditText = (EditText) finder.castView(view, R.id.store_details_delivery_enter_zipcode_et, "field 'zipCodeEditText'");
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
          // Only actionId and event reach the fragment. Its boolean goes back to the platform as
          // whether the action was handled, and onZipCodeEditorAction returns true on every path.
          return target.onZipCodeEditorAction(actionId, event);
        }
      });
    view = finder.findRequiredView(source, R.id.store_details_delivery_range_response_tv, "field 'deliveryRangeResponseText'");
    target.deliveryRangeResponseText = (TextView) finder.castView(view, R.id.store_details_delivery_range_response_tv, "field 'deliveryRangeResponseText'");
    view = finder.findRequiredView(source, R.id.storeLocator_preferredStore_button, "field 'preferredStoreBtn' and method 'onClickPreferredStore'");
    target.preferredStoreBtn = (Button) finder.castView(view, R.id.storeLocator_preferredStore_button, "field 'preferredStoreBtn'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View clicked) {
          // The handlers call through the captured target, not through the fields, so they keep
          // working after reset clears those fields.
          target.onClickPreferredStore();
        }
      });
    view = finder.findRequiredView(source, R.id.store_details_phone_layout, "field 'phoneLayout' and method 'onClickPhoneLayout'");
    target.phoneLayout = (RelativeLayout) finder.castView(view, R.id.store_details_phone_layout, "field 'phoneLayout'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View clicked) {
          target.onClickPhoneLayout();
        }
      });
    view = finder.findRequiredView(source, R.id.store_details_delivery_services_range_layout, "field 'deliveryRangeLayout'");
    target.deliveryRangeLayout = (LinearLayout) finder.castView(view, R.id.store_details_delivery_services_range_layout, "field 'deliveryRangeLayout'");
    view = finder.findRequiredView(source, R.id.store_details_delivery_range_text, "field 'deliveryRangeTitle'");
    target.deliveryRangeTitle = (TextView) finder.castView(view, R.id.store_details_delivery_range_text, "field 'deliveryRangeTitle'");
    view = finder.findRequiredView(source, R.id.store_details_sister_store_tag, "field 'sisterStoreTitle'");
    target.sisterStoreTitle = (TextView) finder.castView(view, R.id.store_details_sister_store_tag, "field 'sisterStoreTitle'");
    view = finder.findRequiredView(source, R.id.store_details_sister_store_layout, "field 'sisterStoreLayout'");
    target.sisterStoreLayout = (RelativeLayout) finder.castView(view, R.id.store_details_sister_store_layout, "field 'sisterStoreLayout'");
    view = finder.findRequiredView(source, R.id.store_details_sister_store_tv, "field 'sisterStoreInformationalText'");
    target.sisterStoreInformationalText = (TextView) finder.castView(view, R.id.store_details_sister_store_tv, "field 'sisterStoreInformationalText'");
    // This view is bound to a click handler only and has no field, which is why reset has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.storeLocator_details_address_relativeLayout, "method 'onClickAddressLayout'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View clicked) {
          target.onClickAddressLayout();
        }
      });
  }

  /**
   * Clears the eleven view fields set by inject. Listeners already attached to the views stay in
   * place.
   */
  @Override
  public void reset(T target) {
    target.addressText = null;
    target.sisterStoreDivider = null;
    target.zipCodeEditText = null;
    target.deliveryRangeResponseText = null;
    target.preferredStoreBtn = null;
    target.phoneLayout = null;
    target.deliveryRangeLayout = null;
    target.deliveryRangeTitle = null;
    target.sisterStoreTitle = null;
    target.sisterStoreLayout = null;
    target.sisterStoreInformationalText = null;
  }
}
