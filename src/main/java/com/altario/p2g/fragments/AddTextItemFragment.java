/*
 * Lets the user add a free-text item to the shopping list, typed or spoken, optionally under a
 * chosen category. onCreateView inflates the item layout into the ad-bearing base layout, binds
 * the views, and builds two adapters over the voice-result and category lists. It takes those
 * lists from a retained fragment when one survives a configuration change, and onSaveInstanceState
 * puts the same lists back. The add button and a pick from the speech-results dialog both end in
 * submitFreeTextItem. That method logs analytics, marks the list as needing a refresh, and stores
 * the item under the picked category or the retailer's default one.
 */
package com.altario.p2g.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.Optional;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Category;
import com.altario.common.AppConstants;
import com.altario.common.MWGApp;
import com.altario.logging.EventMap;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;
import com.altario.util.logging.tune.TuneLogger;

import icepick.Icepick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Provides UI for adding free text items to shopping lists.
 *
 */
public class AddTextItemFragment extends AdvertisedFragment {
    /**
     * Tag for looking up the retained fragment that holds the lists; the two derived keys below
     * name the entries stored inside it.
     */
    public static final String ADD_TEXT_ITEM_RETAINED_FRAGMENT_KEY = "addtextitemfragment_retained_fragment";
    private static final String ADD_TEXT_ITEM_RETAINED_FRAGMENT_VOICE_RESULTS_KEY =
            ADD_TEXT_ITEM_RETAINED_FRAGMENT_KEY + "_voice_results";
    private static final String ADD_TEXT_ITEM_RETAINED_FRAGMENT_CATEGORIES_KEY =
            ADD_TEXT_ITEM_RETAINED_FRAGMENT_KEY + "_categories";
    /**
     * Marked optional, but the view also has a click handler bound to it, so its lookup is still
     * required. Its label also records whether a category is picked; see submitFreeTextItem.
     */
    @InjectView(R.id.add_free_text_item_spinner)
    public
    @Optional
    Button mSpinnerButton;
    @InjectView(R.id.add_free_text_item_name_field)
    public EditText mItemNameEditText;
    @InjectView(R.id.add_free_text_item_speak)
    public Button mSpeakItemNameButton;
    ArrayAdapter<Category> categoryAdapter;
    ArrayAdapter<String> voiceResultsAdapter;
    /**
     * Index into categoryAdapter of the checked category. The category dialog sets it, and
     * clearCategorySelection resets it to -1 once an item has been stored under that category.
     */
    public int selectedPosition;
    /**
     * Both lists back the adapters built in onCreateView, so they are changed in place rather than
     * replaced.
     */
    private List<String> voiceResults;
    private List<Category> categories;
    /**
     * Request code that onActivityResult matches to recognise the speech-recognition result.
     */
    private static final int REQUEST_CODE_FREE_TEXT_ITEM_NAME_SPEECH = 1234;

    public static AddTextItemFragment newInstance() {
        final AddTextItemFragment fragment = new AddTextItemFragment();
        return fragment;
    }

    @Override
    protected int getAdType() {
        // Ad type the base class passes along when it creates and loads the banner.
        return 3;
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View view = super.onCreateView(inflater, container, savedInstanceState);
        MWGApp.getAppComponent().inject(this);
        // The ViewStub must get its layout and be inflated before ButterKnife.inject, because the
        // bound ids live in that layout and a required lookup throws when its view is absent.
        nonAdContainer.setLayoutResource(R.layout.p2g_add_free_text_items);
        nonAdContainer.inflate();

        ButterKnife.inject(this, view);
        Icepick.restoreInstanceState(this, savedInstanceState);

        // After a configuration change, the retained fragment still holds the lists put there by
        // onSaveInstanceState, so earlier voice results and the loaded categories are reused.
        // Otherwise both lists start fresh, with the categories taken from ShoppingListManager.
        if (RetainedFragment.hasRetained(getFragmentManager(), ADD_TEXT_ITEM_RETAINED_FRAGMENT_KEY)) {
            RetainedFragment retainedFragment = RetainedFragment.getRetained(getFragmentManager(),
                    ADD_TEXT_ITEM_RETAINED_FRAGMENT_KEY);
            voiceResults = (List<String>) retainedFragment.get(ADD_TEXT_ITEM_RETAINED_FRAGMENT_VOICE_RESULTS_KEY);
            categories = (List<Category>) retainedFragment.get(ADD_TEXT_ITEM_RETAINED_FRAGMENT_CATEGORIES_KEY);
        }
        if (voiceResults == null) {
            voiceResults = new ArrayList<String>();
        }
        if (categories == null) {
            categories = ShoppingListManager.getInstance().getCategories();
        }
        voiceResultsAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, voiceResults);
        categoryAdapter = new ArrayAdapter<Category>(getActivity(),
                android.R.layout.select_dialog_singlechoice, categories);
        categoryAdapter.setDropDownViewResource(R.layout.p2g_spinner_dropdown_item);

        // Restores the button label for a previously checked category; positions 0 and -1 leave
        // the label the layout already shows.
        if ((selectedPosition > 0)) {
            mSpinnerButton.setText((categoryAdapter.getItem(selectedPosition)).getName());
        }

        // When no activity handles the speech intent, the speak button is disabled and its
        // listener removed. This way startActivityForResult is never reached without a handler,
        // which would throw ActivityNotFoundException.
        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.isEmpty()) {
            mSpeakItemNameButton.setEnabled(false);
            mSpeakItemNameButton.setOnClickListener(null);
        }
        // Clears the refresh flag each time the view is created; submitFreeTextItem sets it to
        // true again after each added item.
        ShoppingListManager.getInstance().setNeedsRefresh(false);

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        Logger.getInstance().logPageView("/planning/shoppinglist/additem/");
        // The map pairs each of the three input views with a label, and tags the event with the
        // list category and the add-text-item action.
        Logger.getInstance().logEventMap(new EventMap() {
            @Override
            public Map<String, Object> map() {
                HashMap<String, Object> bulkEvent = new HashMap<String, Object>();
                Map<View, String> viewMap = new HashMap<View, String>();
                viewMap.put(mSpeakItemNameButton, "Speak Item");
                viewMap.put(mItemNameEditText, "Enter Item");
                viewMap.put(mSpinnerButton, "Select Category");
                bulkEvent.put(AppConstants.Analytics.EVENT_CATEGORY, AppConstants.Analytics.CATEGORY_LIST);
                bulkEvent.put(AppConstants.Analytics.EVENT_ACTION, AppConstants.Analytics.ACTION_ADD_TEXT_ITEM);
                bulkEvent.put(AppConstants.Analytics.EVENT_VIEW_MAP, viewMap);
                return bulkEvent;
            }
        });

        // The page-load log entry is skipped while the fragment is being removed.
        if (!isRemoving()) {
            Logger.getInstance().logInfo(LoggerEventId.PAGE_LOAD,
                    "<Name>" + AddTextItemFragment.class.getSimpleName() + "</Name>");
        }
    }

    @OnEditorAction(R.id.add_free_text_item_name_field)
    public boolean onEditorActionAddItem(final TextView view, final int actionId, final KeyEvent event) {
        if (getActivity() != null) {
            DisplayUtils.hideKeyboard(view, getActivity());
        }
        return true;
    }

    @OnClick(R.id.add_free_text_item_addButton)
    public void onClickAddToList(final View view) {
        // The text is trimmed first, so input of only spaces counts as empty and shows the
        // missing-name alert instead of adding an item. The field is cleared and the keyboard
        // hidden in both cases.
        final String itemName = mItemNameEditText.getText().toString().trim();
        if (!itemName.isEmpty()) {
            submitFreeTextItem(itemName);
        } else {
            if (getActivity() != null) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.message_itemNameMissing)
                        .setPositiveButton(R.string.alert_ok, null)
                        .create().show();
            }
        }
        mItemNameEditText.setText("");
        if (getActivity() != null) {
            DisplayUtils.hideKeyboard(view, getActivity());
        }
    }


    @OnClick(R.id.add_free_text_item_speak)
    public void onClickSpeakFreeTextItemName() {
        // Asks for free-form recognition with a prompt string; the result comes back to
        // onActivityResult under REQUEST_CODE_FREE_TEXT_ITEM_NAME_SPEECH.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getResources().getString(R.string.add_free_text_item_speech_extra_prompt));
        startActivityForResult(intent, REQUEST_CODE_FREE_TEXT_ITEM_NAME_SPEECH);
    }

    @OnClick(R.id.add_free_text_item_spinner)
    public void onClickAddFreeItemFromSpinner() {

        if (getActivity() != null) {
            // The dialog opens with the current selectedPosition checked. A tap stores the checked
            // position and puts that category's name on the button, and that label is what later
            // tells submitFreeTextItem a category was picked.
            new AlertDialog.Builder(getActivity())
                    .setSingleChoiceItems(categoryAdapter, selectedPosition,
                            new AlertDialog.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                                    final int which) {

                                    selectedPosition = ((AlertDialog) dialog).getListView()
                                            .getCheckedItemPosition();
                                    mSpinnerButton.setText(
                                            categoryAdapter.getItem(selectedPosition).getName());
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (requestCode == REQUEST_CODE_FREE_TEXT_ITEM_NAME_SPEECH && resultCode ==
                Activity.RESULT_OK) {
            // clear out previous results; the adapter keeps a reference to this list
            voiceResults.clear();
            // Each recognised phrase becomes a row in the dialog, which opens with row 0 checked.
            // Tapping a row submits that phrase; Cancel closes the dialog without adding anything.
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null) {
                voiceResults.addAll(results);
            }
            voiceResultsAdapter.notifyDataSetChanged();
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.add_free_text_item_speech_results_dialog_title)
                    .setSingleChoiceItems(voiceResultsAdapter, 0, new AlertDialog
                            .OnClickListener() {
                        public void onClick(final DialogInterface dialog,
                                            final int whichButton) {
                            submitFreeTextItem(voiceResultsAdapter.getItem(whichButton));
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.alert_cancel, null)
                    .create().show();
            // the speech result was handled here, so pass on a neutral result code
            resultCode = 0;
        }
        // Results for other request codes, and speech results that are not RESULT_OK, reach the
        // superclass with their original code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The lists go into a retained fragment rather than the Bundle, under the same keys that
        // onCreateView reads back.
        Icepick.saveInstanceState(this, outState);
        RetainedFragment retainedFragment =
                RetainedFragment.findOrAddRetained(getFragmentManager(),
                        ADD_TEXT_ITEM_RETAINED_FRAGMENT_KEY);
        retainedFragment.put(ADD_TEXT_ITEM_RETAINED_FRAGMENT_VOICE_RESULTS_KEY, voiceResults);
        retainedFragment.put(ADD_TEXT_ITEM_RETAINED_FRAGMENT_CATEGORIES_KEY, categories);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields after the base class has removed and destroyed the ad view.
        ButterKnife.reset(this);
    }

    @SuppressLint("CommitPrefEdits")
    private void submitFreeTextItem(final String itemName) {
        Logger.getInstance().logAnalytics(new EventMap() {
            @Override
            public Map<String, Object> map() {
                HashMap<String, Object> bulkEvent = new HashMap<String, Object>();
                bulkEvent.put(AppConstants.Analytics.EVENT_CATEGORY, AppConstants.Analytics.CATEGORY_ENGAGEMENT);
                bulkEvent.put(AppConstants.Analytics.EVENT_ACTION, AppConstants.Analytics.ACTION_ADDED_ITEM_TO_LIST);
                bulkEvent.put(AppConstants.Analytics.EVENT_LABEL, AppConstants.Analytics.ADD_TEXT_ITEM);
                bulkEvent.put(AppConstants.Analytics.CONTENT_ID, AppConstants.Analytics.ADD_TEXT_ITEM);
                bulkEvent.put(AppConstants.Analytics.CONTENT_TYPE, itemName);
                return bulkEvent;
            }
        });
        TuneLogger.trackAddToCart("Custom", itemName);

        ShoppingListManager.getInstance().setNeedsRefresh(true);

        // The spinner label decides the category. Any label other than the default picker text
        // means a category was chosen, so the item goes under getSelectedCategory's id and the
        // selection is then reset. For example, with position 2 checked, the item is stored under
        // the category at index 2, then the label returns to the default text and selectedPosition
        // to -1. With the default text, the retailer-configured category is used instead.
        if (!mSpinnerButton.getText()
                .equals(getString(R.string.enterAdditionalItemsScreen_categoryPickerDefault_text))) {
            addItemToCategory(itemName, getSelectedCategory().getCategoryId());
            clearCategorySelection();
        } else {
            addItemWithDefaultCategory(itemName);
        }
    }

    private Category getSelectedCategory() {
        // Returns null for a negative position such as the -1 set by clearCategorySelection.
        return (selectedPosition >= 0) ? categoryAdapter.getItem(selectedPosition) : null;
    }


    private void addItemWithDefaultCategory(final String itemName) {
        // The retailer property is read as text and parsed as an int, then widened to long; a
        // non-numeric value throws NumberFormatException.
        String defaultCategoryID =
                ConfigurationManager.getInstance().getRetailerProperty("AddItemDefaultCategoryID");
        long addItemDefaultCategoryID = Integer.parseInt(defaultCategoryID);
        addItemToCategory(itemName, addItemDefaultCategoryID);
    }

    private void addItemToCategory(final String itemName, final long categoryId) {
        ShoppingListManager.getInstance().addItemByCategory(itemName, categoryId);
        logAddItemEvent(itemName, categoryId);
        if (getActivity() != null) {
            // The toast shows the name and the list's item count after the add, e.g. "Milk added
            // to list (5)". The host activity's result is then set to RESULT_CANCELED.
            Toast.makeText(getActivity(),
                    new StringBuffer(itemName).append(" added to list (")
                .append(ShoppingListManager.getInstance().getItemCount()).append(")"),
                    Toast.LENGTH_SHORT).show();
            getActivity().setResult(Activity.RESULT_CANCELED);
        }

    }

    private void clearCategorySelection() {
        mSpinnerButton
                .setText(getString(R.string.enterAdditionalItemsScreen_categoryPickerDefault_text));
        selectedPosition = -1;
    }

    private void logAddItemEvent(final String itemName, final long categoryId) {
        // The list key comes from app preferences and is empty when unset. The item name goes
        // through DataUtils.escapeCharacter with '&' before being wrapped in Name tags.
        SharedPreferences prefs = DataUtils.getAppPreferences();
        String listApiKey = prefs.getString("ShoppingListApiKey", "");
        Logger.getInstance().logInfo(LoggerEventId.ADD_TO_LIST, "<Name>" + DataUtils.escapeCharacter(itemName, '&') + "</Name>" +
                "<CategoryId>" + categoryId + "</CategoryId>" + "<Source>CustomerDefined</Source>" +
                "<ListId>" + listApiKey + "</ListId>");
    }

}
