/*
 * Shows the shopping list as expandable sections, with filter facets handled by the parent
 * RefinableFragment, and acts as delegate for ShoppingListManager's load, update and delete
 * callbacks. A fresh fragment marks the manager as needing a refresh, and onResume then shows a
 * progress dialog and loads through loadCategories or updateAfterSignIn. Those calls end in
 * onItemsRetrieved or onShoppingListError, which fill the list. Checking an item flips its visible
 * flag at once, then posts a CheckToggleTask that moves it between sections 500 ms later.
 * ShoppingListManageFragment calls the public email, delete and uncheck methods, and every delete
 * path reloads through the manager.
 */
package com.altario.p2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.Facet;
import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.p2g.data.ShoppingListSection;
import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.EmailListActivity;
import com.altario.p2g.activities.ProductDetailsActivity;
import com.altario.p2g.activities.ShoppingListActivity;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.callbacks.CircularCategoriesDelegate;
import com.altario.p2g.business.callbacks.ShoppingListDelegate;
import com.altario.p2g.business.callbacks.ShoppingListDeleteAllDelegate;
import com.altario.p2g.business.callbacks.ShoppingListUpdateDelegate;
import com.altario.p2g.gui.adapters.ShoppingListExpandableAdapter;
import com.altario.p2g.gui.delegates.ShoppingListItemDelegate;
import com.altario.p2g.gui.misc.ExpandedListView;
import com.altario.p2g.gui.misc.ShoppingListViewHolder;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.altario.util.DisplayUtils;
import com.altario.util.logging.tune.TuneLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The host activity must be a ShoppingListActivity, because onAttach, setupListView and the error
 * paths cast to it.
 */
public class ShoppingListFragment extends RefinableFragment implements
		View.OnClickListener, CircularCategoriesDelegate, ShoppingListDelegate, ShoppingListDeleteAllDelegate,
		ShoppingListUpdateDelegate, ShoppingListItemDelegate {

	private ExpandedListView				expandedListView;
	/**
	 * Section list handed to the adapter in setupListView; reloadAdapter rebuilds it through the
	 * manager before notifying the adapter.
	 */
	private List<ShoppingListSection>	sections		= new ArrayList<ShoppingListSection>();
	private ShoppingListActivity			activity;

	private View							rootView;
	private ImageButton					manageButton;

	ShoppingListExpandableAdapter			expandableAdapter;

	private final SharedPreferences		prefs			= DataUtils.getAppPreferences();

	public ShoppingListFragment() {
		// Required empty public constructor
	}

	public static ShoppingListFragment newInstance() {
		return newInstanceWithFacet(null);
	}
	
	/**
	 * The facet is stored in the arguments only when non-null, so resetFilters finds no arguments
	 * for a plain newInstance.
	 */
	public static ShoppingListFragment newInstanceWithFacet(Facet defaultFacet) {
		ShoppingListFragment fragment = new ShoppingListFragment();

		if(defaultFacet != null) {
			Bundle args = new Bundle();
			args.putParcelable("defaultFacet", defaultFacet);
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		// mContentStub comes from the parent layout returned by super.onCreateView; this list
		// layout is inflated into it.
		mContentStub.setLayoutResource(R.layout.fragment_shopping_list);
		mContentStub.inflate();

		setFilterDisabled(true);
		setMultipleFilterDisabled(true);

		setupListView();

		// A fresh creation only flags a refresh, and onResume does the load; a recreated fragment
		// fills the list at once from what it holds.
		if(savedInstanceState == null) {
			ShoppingListManager.getInstance().setNeedsRefresh(true);
		} else
			populateList();

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		trackScreenView();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshListIfNeeded();
	}

	@Override
	public void onAttach(final Activity a) {
		super.onAttach(a);
		// Kept for the progress dialogs, which are shown before the manager calls back.
		activity = (ShoppingListActivity) a;
	}

	@Override
	public void onClick(final View view) {
		// The parent handles its own filter controls first; the manage button is matched here by
		// id.
		super.onClick(view);

		if(manageButton != null)
			if(view.getId() == manageButton.getId())
				openManageList();
	}

	@Override
	protected void applyFacets(final ArrayList<Facet> facets) {
		ShoppingListManager.getInstance().setFacets(facets);
	}

	@Override
	protected void applySortFacets(final ArrayList<Facet> facets) {
		// unused for shopping list
	}

	@Override
	protected void resetFilters() {
		// After a reset, the default facet from newInstanceWithFacet is selected again, found
		// through equals by contains and indexOf.
		ShoppingListManager.getInstance().resetFacets();
		if(getArguments() != null){
			Facet defaultFacet = getArguments().getParcelable("defaultFacet");
			List<Facet> facets = ShoppingListManager.getInstance().getFacets();
			if(defaultFacet != null && facets.contains(defaultFacet)){
				facets.get(facets.indexOf(defaultFacet)).setSelected(true);
			}
		}
	}

	@Override
	public void onItemClicked(final ShoppingListItem item) {
		Logger.getInstance().logPageView("/planning/shoppinglist/detail/");
		trackPage("/planning/shoppinglist/detail/");
		this.openItemDetails(item);
	}

	@Override
	public void onItemCheckToggled(final ShoppingListViewHolder holder, final ShoppingListSection section,
			final ShoppingListItem item) {
		this.checkItem(section, item, holder);
	}

	@Override
	public void fetchReceipts() {
		// Reloads the adapter and dismisses the progress dialog opened by the delete or refresh
		// paths.
		this.navigateBack();
	}

	@Override
	protected int getAdType() {
		return 3;
	}

	@Override
	public void onShoppingListUpdated() {
		ShoppingListManager.getInstance().syncShoppingList(this);
	}

	@Override
	public void onShoppingListUpdateFailed() {
		this.showLoadError();
	}

	@Override
	public void onDeleteAllFinished() {
		// After the local list is cleared, the list is fetched again with this fragment as the
		// delegate.
		ShoppingListManager.getInstance().updateAfterSignIn(new Object[]{this});
	}

	@Override
	public void onItemsRetrieved() {
		this.populateList();
		this.expandedListView.setEmptyView(this.rootView.findViewById(R.id.emptyElement));
	}

	@Override
	public void onShoppingListError(final ErrorMessage error) {
		String errorMessage = this.getString(R.string.message_connectionError);
		// correct error message text when previous data is available
		if(prefs.contains("LastSlRetrievalDate"))
			errorMessage = this.getLastRetrievalText();
		((ShoppingListActivity) this.getActivity()).showNoConnectionAlert(null, errorMessage);
		this.populateList();
		this.expandedListView.setEmptyView(this.rootView.findViewById(R.id.emptyElement));
	}

	@Override
	public void onCategoriesRetrieved() {
		// Both the success and the error path of category loading go on to load the list, so a
		// category failure does not block it.
		ShoppingListManager.getInstance().updateAfterSignIn(new Object[]{this});
	}

	@Override
	public void onCategoriesError(final ErrorMessage error) {
		ShoppingListManager.getInstance().updateAfterSignIn(new Object[]{this});
	}

	public void updateRefineState() {
		this.trackEvent("Manage List", "Uncheck all items");
		// Each item in the "Checked Off" section goes through the same delayed toggle as a tap,
		// targeting its own section and with no view holder.
		ShoppingListSection section = ShoppingListManager.getInstance().findSection(this.sections, "Checked Off");
		if(section != null)
			for(ShoppingListItem item : section.getItems())
				this.toggleItemAndSchedule(null, section, item, ShoppingListManager.getInstance().getItemSectionName(
						item));
	}

	public void deleteCheckedItems() {
		this.trackEvent("Manage List", "Delete All Checked Off");
		ActivityUtil.showProgressDialog(activity);
		// This fragment is the delegate: onShoppingListUpdated syncs the list and
		// onShoppingListUpdateFailed shows the load error.
		ShoppingListManager.getInstance().updateShoppingList(this);
		ShoppingListManager.getInstance().setNeedsRefresh(true);
	}

	public void deleteAllItems() {
		this.trackEvent("Manage List", "Delete All");
		ActivityUtil.showProgressDialog(activity);
		ShoppingListManager.getInstance().clearLocalList(this);
		ShoppingListManager.getInstance().setNeedsRefresh(true);
	}

	public void openManageList() {
		this.trackEvent("Manage List", "");

		Logger.getInstance().logPageView("/planning/shoppinglist/manage/");
		trackPage("/planning/shoppinglist/manage/");

		// Set to false so that coming back to this screen does not reload the list in onResume.
		ShoppingListManager.getInstance().setNeedsRefresh(false);
		showManageFragment();

	}

	@Override
	public void refreshFacets(final ArrayList<Facet> selectedFacets, final ArrayList<Facet> sortFacets) {
		super.refreshFacets(selectedFacets, sortFacets);
		trackFilter(selectedFacets);
	}

	public void emailList() {
		trackEvent("Manage List", "Email Shopping List");
		ActivityUtil.launchActivityWithTransition(getActivity(), EmailListActivity.class, false, R.anim.slide_in_right,
				R.anim.slide_out_left);
		ShoppingListManager.getInstance().setNeedsRefresh(false);
	}

	private void putRewardExtras(Intent intent, Reward reward) {
		Logger.getInstance().logPageView(DisplayUtils.getRewardPageName(reward));
		// Only these two program types add the flag extra keyed by the ShoppingListActivity class
		// name.
		if(reward.getProgramType() == 1 || reward.getProgramType() == 2)
			intent.putExtra(ShoppingListActivity.class.getCanonicalName(), true);
	}

	private void putFeaturedProductExtras(Intent intent, FeaturedProduct product) {
		intent.putExtra(ProductItem.class.getCanonicalName(), product);
	}

	private void putCircularItemExtras(Intent intent, CircularItem circularItem) {
		intent.putExtra(ProductItem.class.getCanonicalName(), circularItem);
	}

	private void trackScreenView() {
		Logger.getInstance().logPageView("/planning/shoppinglist/");
		trackPage("/planning/shoppinglist/");
		TuneLogger.trackContentView("Shopping List", new String[0]);
	}

	/*
	 * Setup the shopping list view
	 */
	private void setupListView() {
		this.expandedListView = (ExpandedListView) rootView.findViewById(R.id.expandable_list);

		// Both calls need the activity to be a ShoppingListActivity that owns the manage button;
		// the button is shown and clicks come back to onClick.
		expandedListView = (ExpandedListView) rootView.findViewById(R.id.expandable_list);
		manageButton = ((ShoppingListActivity) getActivity()).getManageListButton();
		manageButton.setVisibility(View.VISIBLE);
		manageButton.setOnClickListener(this);

		expandableAdapter = new ShoppingListExpandableAdapter(getActivity(), this, sections);
		expandedListView.setAdapter(expandableAdapter);

	}

	private void refreshListIfNeeded() {
		// Categories are loaded first only when the specials data is stale and a store is
		// selected, using the stored StoreId ("" when none is stored); onCategoriesRetrieved then
		// loads the list.
		if(ShoppingListManager.getInstance().getNeedsRefresh()) {
			ActivityUtil.showProgressDialog(activity); // initialized in
			// onAttach
			if(SpecialsListManager.getInstance().getNeedsRefresh() && StoreManager.getInstance().getSelectedStore() != null )
						SpecialsListManager.getInstance().loadCategories(this, prefs.getString("StoreId", ""));
			else
				ShoppingListManager.getInstance().updateAfterSignIn(new Object[]{this});

		}
	}

	/**
	 * Show an error when the list was not properly loaded
	 */
	private void showLoadError() {
		// With a saved retrieval date, the activity's no-connection alert shows that date. Without
		// one, a modal dialog appears whose OK leaves the screen through LoadErrorOkListener.
		// In both cases the current data is shown afterwards.
		if(prefs.contains("LastSlRetrievalDate")) {
			String errorMessage = this.getLastRetrievalText();
			((ShoppingListActivity) this.getActivity()).showNoConnectionAlert(null, errorMessage);
		} else {
			String errorMessage = this.getString(R.string.message_connectionError);
			new AlertDialog.Builder(this.getActivity()).setMessage(errorMessage)
					.setPositiveButton(R.string.alert_ok, new LoadErrorOkListener(this)).setCancelable(false)
					.create().show();
		}
		// Runs on both branches, so the data already held is shown behind the alert or dialog.
		this.populateList();
	}

	private void navigateBack() {
		reloadAdapter();
		ActivityUtil.dismissDialog(this.getActivity());

	}

	/**
	 * Provide the starting list to the adapter and show the content of the list
	 */
	private void populateList() {
		// When the retailer property is set, the parent's filter bar is built from the manager's
		// facets; otherwise the adapter is reloaded straight away.
		if(!DataUtils.isBlank(ConfigurationManager.getInstance().getRetailerProperty("P2G_MyMixxPosition")))
			this.showFilters(ShoppingListManager.getInstance().getFacets(), null);
		else
			this.navigateBack();
	}

	/**
	 * Reload all data in the adapter
	 */
	private void reloadAdapter() {

		sections = ShoppingListManager.getInstance().buildSections(activity, null, sections);

		expandableAdapter.notifyDataSetChanged();
	}

	/**
	 * Show the manage list pane, or close it when it is already shown
	 */
	private void showManageFragment() {
		// Acts as a toggle keyed by the class simple name: it adds the pane on the back stack, or
		// pops it if it is already there; commitAllowingStateLoss lets the add go through after
		// state is saved.
		if(this.getActivity().getSupportFragmentManager().findFragmentByTag(ShoppingListManageFragment.class.getSimpleName()) == null) {
			FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.shopping_list_main_container, ShoppingListManageFragment.newInstance(),
					ShoppingListManageFragment.class.getSimpleName());
			transaction.addToBackStack(ShoppingListManageFragment.class.getSimpleName());
			transaction.commitAllowingStateLoss();
		} else {
			this.getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * Check the item. This will toggle between checked and unchecked and move
	 * the item to its new section
	 *
	 * @param section
	 * @param item
	 * @param childHolder
	 */
	private void checkItem(final ShoppingListSection section, final ShoppingListItem item,
			ShoppingListViewHolder childHolder) {

		// Resolved before the toggle, since resolveSectionName reads the item's current visible
		// flag.
		String sectionName = resolveSectionName(item, childHolder);

		// Disables the tapped row until the delayed move runs.
		this.expandableAdapter.disableHolder(childHolder);

		// With transcript mode normal, the list scrolls to the bottom on data changes only when
		// its last row is already in view.
		ensureTranscriptMode();

		this.toggleItemAndSchedule(childHolder, section, item, sectionName);

		trackItemChecked(item);
	}

	private void toggleItemAndSchedule(final ShoppingListViewHolder holder, final ShoppingListSection section,
			final ShoppingListItem item, String sectionName) {
		// The target section is looked up or created now, so the delayed task always has one to
		// move into.
		final ShoppingListSection nextSection = ShoppingListManager.getInstance().getOrCreateSection(sections,
				sectionName);

		item.setVisible(!item.isVisible());

		// The Handler uses the calling thread's looper, here the UI thread, and the move happens
		// 500 ms after the tap.
		new Handler().postDelayed(new CheckToggleTask(this, holder, item, section, nextSection), 500L);
	}

	private void ensureTranscriptMode() {
		if(expandedListView.getTranscriptMode() == ListView.TRANSCRIPT_MODE_DISABLED)
			expandedListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
	}

	private String resolveSectionName(final ShoppingListItem item, ShoppingListViewHolder childHolder) {
		String sectionName;
		// Example: a visible item gets "Checked Off" and logs a "Check Off" event; the toggle then
		// makes it invisible, and 500 ms later it moves and setItemChecked receives false.
		if(item.isVisible()) {
			sectionName = "Checked Off";
			trackEvent("Check Off", "");
		} else {
			sectionName = ShoppingListManager.getInstance().getItemSectionName(item);
		}
		return sectionName;
	}

	/**
	 * Open the item details of the shopping list item
	 *
	 * @param item
	 */
	private void openItemDetails(final ShoppingListItem item) {
		ShoppingListManager.getInstance().setNeedsRefresh(false);
		// The manager's flat item list is rebuilt from the current sections, so "Position" is the
		// item's index in it, or -1 if it is not found.
		ShoppingListManager.getInstance().getItems().clear();
		ShoppingListManager.getInstance().collectItems(ShoppingListManager.getInstance().getItems(), sections);
		int position = ShoppingListManager.getInstance().getItems().indexOf(item);
		
		final Intent intent = new Intent(this.getActivity(), ProductDetailsActivity.class);
		intent.putExtra("Position", position);
		intent.putExtra("fromScreen", ProductDetailsEnum.SHOPPING_LIST);
		
		final int STATUS_COUPON = 0, STATUS_REWARD = 1, STATUS_SHOPPING_APP_ITEM = 2, STATUS_DEFAULT = -1;
		int status;
		// The source must be non-null, because a string switch on null throws; each source is then
		// cast to its matching type, and a mismatched item throws ClassCastException.
		switch(item.getSource()) {
			case "DigitalCoupons":
				status = STATUS_COUPON;
				break;
			case "Rewards":
				status = STATUS_REWARD;
				break;
			case "ShoppingApp":
				status = STATUS_SHOPPING_APP_ITEM;
				break;
			default:
				status = STATUS_DEFAULT;
		}
		switch(status){
			case STATUS_REWARD:
				putRewardExtras(intent, (Reward) item);
				break;
			case STATUS_SHOPPING_APP_ITEM:
				putFeaturedProductExtras(intent, (FeaturedProduct) item);
				break;
			// Coupons only get their state set on the item; no extra is added to the intent.
			case STATUS_COUPON:
				((Coupon) item).setState(WSConstants.COUPON_TAKEN);
				break;
			default:
				putCircularItemExtras(intent, (CircularItem) item);
		}

		// Uses request code 1; the product details activity is started with the same slide
		// transition as the other screens.
		this.startActivityForResult(intent, 1);
		this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Get the text that shows the last retrieval date of the shopping list
	 *
	 * @return
	 */
	private String getLastRetrievalText() {
		String lastRetrievalDate = prefs.getString("LastSlRetrievalDate", "");
		// The stored string is parsed twice with the same pattern, where kk is hour 1 to 24, once
		// for the date text and once for the time text, and these fill the format string in that
		// order.
		String dateFormatted = DateFormatUtils.formatDateLocalized(
				DateFormatUtils.parseDate(lastRetrievalDate, "yyyy-MM-dd'T'kk:mm:ss"), 3);
		String timeFormatted = DateFormatUtils.formatTime(
				DateFormatUtils.parseDate(lastRetrievalDate, "yyyy-MM-dd'T'kk:mm:ss"), 3);

		return String.format(this.getString(R.string.shoppingList_lastRetrievalDate_format), dateFormatted,
				timeFormatted);
	}

	/**
	 * Track any enabled filters
	 */
	private void trackFilter(ArrayList<Facet> facets) {
		StringBuilder filters = new StringBuilder();
		// Example: with facets A and C selected the builder holds "A,C,", and trimming the last
		// character sends "A,C"; with none selected no event is sent.
		for(int index = 0; index < facets.size(); index++) {
			if(facets.get(index).isSelected()) {
				filters.append(facets.get(index).getName());
				filters.append(",");
			}
		}

		if(filters.length() > 0) {
			filters.setLength(filters.length() - 1);
			this.trackEvent("Filter", filters.toString());
		}
	}

	/**
	 * Track event helper
	 *
	 * @param category
	 * @param action
	 */
	private void trackEvent(final String category, final String action) {
		Logger.getInstance().logAnalytics(new TrackedEventMap(this, category, action));
	}

	/**
	 * Track page helper
	 *
	 * @param page
	 */
	private void trackPage(String page) {
		Logger.getInstance().logEventMap(new BrowseEventMap(this, page));
	}

	private void trackItemChecked(ShoppingListItem item) {

		StringBuilder xmlContent = new StringBuilder();
		// ListId reads "" when no id is stored, and ItemGuid is added only for ProductItem
		// instances.
		xmlContent.append("<Name>").append(item.getName()).append("</Name>").append("<ListId>")
				.append(DataUtils.getAppPreferences().getString("ShoppingListId", "")).append("</ListId>");
		if(ProductItem.class.isInstance(item))
			xmlContent.append("<ItemGuid>").append(((ProductItem) item).getServerItemId()).append("</ItemGuid>");

		Logger.getInstance().logInfo(LoggerEventId.LIST_ITEM_CHECKED, xmlContent.toString());

	}

	static class LoadErrorOkListener implements DialogInterface.OnClickListener {
		final ShoppingListFragment fragment;

		LoadErrorOkListener(ShoppingListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// OK leaves the screen through the activity's back handling, since the list could not
			// be loaded.
			fragment.getActivity().onBackPressed();
		}
	}

	static class CheckToggleTask implements Runnable {
		final ShoppingListFragment fragment;
		final ShoppingListViewHolder holder;
		final ShoppingListItem item;
		final ShoppingListSection section;
		final ShoppingListSection nextSection;

		CheckToggleTask(ShoppingListFragment fragment, ShoppingListViewHolder holder, ShoppingListItem item, ShoppingListSection section, ShoppingListSection nextSection){
			this.fragment = fragment;
			this.holder = holder;
			this.item = item;
			this.section = section;
			this.nextSection = nextSection;
		}

		@Override
		public void run(){
			// holder is null when posted from the uncheck-all path.
			fragment.expandableAdapter.moveItem(this.holder, this.item, this.section, this.nextSection);
			// Reads the visible flag when the task runs, after the toggle made in
			// toggleItemAndSchedule.
			ShoppingListManager.getInstance().setItemChecked(this.item, this.item.isVisible());
		}
	}

	/**
	 * The analytics event of trackEvent: the category and the action of a shopping list tap.
	 */
	static class TrackedEventMap extends HashMap<String, Object> {
		final ShoppingListFragment fragment;

		TrackedEventMap(ShoppingListFragment fragment, String category, String action) {
			this.fragment = fragment;
			put("KeyEventCategory", category);
			put("KeyEventAction", action);
		}
	}

	/**
	 * The Lotame browse event of trackPage: the page path is the screen name, sent with the chain id.
	 */
	static class BrowseEventMap extends HashMap<String, Object> {
		final ShoppingListFragment fragment;

		BrowseEventMap(ShoppingListFragment fragment, String page) {
			this.fragment = fragment;
			// Every browse event carries the same event id and the retailer's ChainID property,
			// with the page path as the screen name.
			put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
			put("KeyLotameScreenName", page);
			put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
		}
	}
}
