/*
 * Builds an editable form from the user's clubs: one inflated card per club, with nested views for
 * each group and for each element. Every edit goes straight back into the Club and
 * ClubGroupElement objects that were passed in. The enrollment checkbox sets a club's enrollment
 * code, text watchers and date pickers set element values, and radio-style checkboxes set "True"
 * or "False". save() runs validate() over those same objects, finding each element's view by its
 * tag, and only then shows a progress dialog and hands the clubs to UserManager with this fragment
 * as the delegate. Results reach the host activity through ClubsNavigationCallback, which onAttach
 * requires.
 */
package com.altario.p2g.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Club;
import com.altario.CircularData.p2g.data.ClubGroup;
import com.altario.CircularData.p2g.data.ClubGroupElement;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.p2g.business.UserManager;
import com.altario.p2g.business.callbacks.ClubsPutDelegate;
import com.altario.p2g.fragments.dialogs.DatePickerFragment;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.TintUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class ClubsFragment extends Fragment implements ClubsPutDelegate {

	private ScrollView scrollView;
	/**
	 * Holds the list last passed to showClubs. validate walks it, so showClubs must run before
	 * save or validate.
	 */
	private List<Club> clubs;
	private LinearLayout clubsContainer;
	private ClubsNavigationCallback callback;
	/**
	 * Holds the first field flagged in the current validate pass. It is reset at the start of each
	 * pass and focused at the end.
	 */
	private EditText errorField;

	public static ClubsFragment newInstance() {
		return new ClubsFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Failing here reports a wrong host at attach time, before the cast below or any later
		// callback can fail.
		if (!(activity instanceof ClubsNavigationCallback)) {
			throw new IllegalStateException("Must be attached to an Activity that implements ClubsNavigationCallback");
		}
		callback = (ClubsNavigationCallback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		scrollView = (ScrollView) inflater.inflate(R.layout.common_clubs_container, container, false);
		clubsContainer = (LinearLayout) scrollView.findViewById(R.id.preferences_screen_clubs_container);
		// Uses the clubs held by the UserManager singleton; showClubs needs getActivity, which is
		// set once attached.
		showClubs(UserManager.getInstance().getClubs());
		return scrollView;
	}

	@Override
	public void onClubsUpdated() {
		callback.onSaveComplete();
	}

	/**
	 * A 400 with a Throwable caller shows that exception's message. Any other 400 hides the
	 * progress dialog and reruns validate so field errors show on the form. Every other code shows
	 * the generic connection error.
	 */
	@Override
	public void onClubsUpdateFailed(Object caller, ErrorMessage errorMessage) {
		if (errorMessage.getCode() == 400) {
			if (caller instanceof Throwable) {
				String message = ((Throwable) caller).getMessage();
				callback.showError(message);
			} else {
				ActivityUtil.dismissDialog(getActivity());
				validate();
			}
		} else {
			callback.showError(getString(R.string.clubs_put_connection_error));
		}
	}

	public void save() {
		// Nothing is sent while any field is flagged; the progress dialog opens before the request
		// starts.
		if (validate()) {
			ActivityUtil.showProgressDialog(getActivity());
			UserManager.getInstance().putClubs(this);
		}
	}

	/**
	 * Views are appended to clubsContainer without removing earlier ones, so each call adds a full
	 * set of cards.
	 */
	public void showClubs(List<Club> clubs) {
		scrollView.setVisibility(View.VISIBLE);
		this.clubs = clubs;
		ActivityUtil.dismissDialog(getActivity());
		for (final Club club : clubs) {
			View clubLayout = getActivity().getLayoutInflater().inflate(R.layout.common_club, null);
			final LinearLayout clubGroupContainer = (LinearLayout) clubLayout.findViewById(R.id.club_group_container);
			final TextView clubName = (TextView) clubLayout.findViewById(R.id.register_clubCardNumber_textView);
			TextView clubDescription = (TextView) clubLayout.findViewById(R.id.club_info);
			final CheckBox box = (CheckBox) clubLayout.findViewById(R.id.register_clubCardNumber_checkbox);
			// This state list also tints the radio buttons further down.
			ColorStateList csl = getResources().getColorStateList(R.color.checkmark_statelist);
			Drawable d = TintUtils.tintWithStateList(box.getCompoundDrawables()[0], csl, PorterDuff.Mode.SRC_IN);
			box.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			clubDescription.setText(club.getDescription());
			clubName.setText(club.getName());
			// Any code other than 0, 1 or 2 leaves the checkbox and group visibility as the layout
			// defines them.
			switch (club.getEnrollmentCode()) {
			case 0: // not enrolled
				box.setChecked(false);
				box.setVisibility(View.VISIBLE);
				clubGroupContainer.setVisibility(View.GONE);
				break;
			case 1: // enrolled
				box.setChecked(true);
				box.setVisibility(View.VISIBLE);
				break;
			case 2: // enrolled, cannot be changed
				box.setChecked(true);
				box.setVisibility(View.GONE);
				// With the checkbox gone, the name gets the layout's left margin instead.
				MarginLayoutParams marginLayoutParams = (MarginLayoutParams) clubName.getLayoutParams();
				marginLayoutParams.leftMargin = (int) getResources().getDimension(R.dimen.register_layout_marginLeft);
				clubName.setLayoutParams(marginLayoutParams);
				break;
			}

			// The listener is attached after the initial setChecked calls, so drawing the saved
			// state does not rewrite the enrollment code.
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						club.setEnrollmentCode(1);
						clubGroupContainer.setVisibility(View.VISIBLE);
					} else {
						club.setEnrollmentCode(0);
						clubGroupContainer.setVisibility(View.GONE);
					}
				}
			});
			// Text and date rows go into the element container; radio buttons go into the separate
			// radio container.
			for (ClubGroup group : club.getGroups()) {
				View clubGroupLayout = getActivity().getLayoutInflater().inflate(R.layout.common_club_group, null);
				LinearLayout container = (LinearLayout) clubGroupLayout.findViewById(R.id.club_group_elements_container);
				TextView clubGroupName = (TextView) clubGroupLayout.findViewById(R.id.club_group_name);
				LinearLayout radioButtonsContainer = (LinearLayout) clubGroupLayout.findViewById(R.id.club_radio_buttons_container);
				if (DataUtils.isBlank(group.getLabel())) {
					clubGroupName.setVisibility(View.GONE);
				} else {
					clubGroupName.setText(group.getLabel());
					// For one club, matched by exact name, an extra string resource is appended to
					// every non-blank group label.
					if (club.getName().equals("MyMixx and Gas Rewards Program")) {
						clubGroupName.setText(group.getLabel() + getString(R.string.clubs_group_name_extra_text));
					}
				}
				for (final ClubGroupElement element : group.getElements()) {
					View clubElementLayout = getActivity().getLayoutInflater().inflate(R.layout.common_club_edit_text, null);
					final EditText editText = (EditText) clubElementLayout.findViewById(R.id.register_clubCardNumber_editText);
					// Decides whether the edit-text row and its separator join the element
					// container. Radio elements stay out because they use their own button.
					boolean addContainer = false;
					View separator = getActivity().getLayoutInflater().inflate(R.layout.common_club_separator, null);

					switch (element.getTypeCode()) {
					case 2: // text field
						// The tag lets validate find this EditText through
						// findViewWithTag(element).
						editText.setTag(element);
						// The stored value goes in as text when present, otherwise the placeholder is
						// the hint. The watcher is added after this, so setText does not fire it.
						if (DataUtils.isBlank(element.getValue()))
							editText.setHint(Html.fromHtml("<b>" + element.getPlaceholder() + "</b>"));
						else
							editText.setText(element.getValue());
						editText.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								// The value is updated on every change, so the model always holds
								// the shown text.
								element.setValue(s.toString());
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
								// Mirrors the first two checks in validate as the user types.
								// String.matches needs a whole-string match, so with a regex of
								// \d{5} the input "12" gets the regex message and "12345" clears
								// it.
								if (!DataUtils.isBlank(element.getRegex()) && !s.toString().matches(element.getRegex()))
									editText.setError(element.getRegexFailMessage());
								else if (element.isRequired() && DataUtils.isBlank(s.toString()))
									editText.setError(getString(R.string.clubs_field_required_error));
								else
									editText.setError(null);
							}
						});
						addContainer = true;
						break;
					case 4: // radio button
						// Final copy, so the click listener can walk this container.
						final LinearLayout groupContainer = radioButtonsContainer;
						groupContainer.setVisibility(View.VISIBLE);
						final CheckBox button = (CheckBox) getActivity().getLayoutInflater().inflate(R.layout.common_custom_radio_button, null);
						Drawable drawable = TintUtils.tintWithStateList(button.getCompoundDrawables()[0], csl, PorterDuff.Mode.SRC_IN);
						button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
						button.setText(element.getName());
						button.setTag(element);
						button.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// On a CheckBox, the click fires after the toggle, so isChecked is
								// already the new state. Clicking the checked button therefore
								// leaves every value "False".
								if (button.isChecked()) {
									((ClubGroupElement) button.getTag()).setValue("True");
								} else {
									((ClubGroupElement) button.getTag()).setValue("False");
								}
								// buttons sit at odd indexes, each after its separator
								for (int i = 1; i < groupContainer.getChildCount(); i += 2) {
									// Only separator and button pairs may be added here; any other
									// child at an odd index would fail the CheckBox cast.
									if (groupContainer.getChildAt(i) != v) {
										((CheckBox) groupContainer.getChildAt(i)).setChecked(false);
										((ClubGroupElement) groupContainer.getChildAt(i).getTag()).setValue("False");
									}
								}
							}
						});
						groupContainer.addView(separator);
						groupContainer.addView(button);
						// Requires a non-null value. The programmatic setChecked does not run the
						// click listener, so other buttons keep their values.
						if (element.getValue().equalsIgnoreCase("True"))
							button.setChecked(true);
						// One element, matched by exact name, gets the linked SMS info text in the
						// group's element container.
						if (element.getName().equals("By Text Message (SMS)")) {
							addContainer = false;
							addSmsInfo(container);
						}
						break;
					case 3: // date field
						editText.setTag(element);
						editText.setHint(element.getName());

						// Shared by both handlers of this field, so the picker reopens at the last
						// chosen date.
						final Calendar calendar = new GregorianCalendar();

						// The focus change covers the tap that gives the field focus. The click
						// listener covers later taps while the field keeps focus.
						editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if (hasFocus) {
									FragmentManager manager = getFragmentManager();
									DatePickerFragment fragment = new DatePickerFragment();
									Bundle arguments = new Bundle();
									// The picker's upper limit comes from the ceiling limit and its lower
									// limit from the floor limit.
									arguments.putInt("CeilingLimit", element.getCeilingLimit());
									arguments.putInt("FloorLimit", element.getFloorLimit());
									fragment.setArguments(arguments);
									fragment.setCalendar(calendar);
									fragment.setDateSetListener(new DatePickerDialog.OnDateSetListener() {

										@Override
										public void onDateSet(DatePicker view, int year, int month, int day) {
											// Months are zero-based, so month 0 and day 9 show as
											// "-01-09". set() leaves the time of day alone, so the
											// stored time part keeps the hours and minutes from
											// when the calendar was created.
											calendar.set(year, month, day);
											SimpleDateFormat visualFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
											SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
											editText.setText(visualFormat.format(calendar.getTime()));
											editText.setError(null);
											element.setValue(serverFormat.format(calendar.getTime()));
										}
									});
									fragment.show(manager, "date_picker_fragment");
								}
							}
						});
						editText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								FragmentManager manager = getFragmentManager();
								DatePickerFragment fragment = new DatePickerFragment();
								Bundle arguments = new Bundle();
								arguments.putInt("CeilingLimit", element.getCeilingLimit());
								arguments.putInt("FloorLimit", element.getFloorLimit());
								fragment.setArguments(arguments);
								fragment.setCalendar(calendar);
								fragment.setDateSetListener(new DatePickerDialog.OnDateSetListener() {

									@Override
									public void onDateSet(DatePicker view, int year, int month, int day) {
										calendar.set(year, month, day);
										SimpleDateFormat visualFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
										SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
										editText.setText(visualFormat.format(calendar.getTime()));
										editText.setError(null);
										element.setValue(serverFormat.format(calendar.getTime()));
									}
								});
								fragment.show(manager, "date_picker_fragment");
							}
						});
						addContainer = true;
						break;
					}
					// The row is added only after the switch, once the element type has decided
					// addContainer.
					if (addContainer) {
						container.addView(separator);
						container.addView(clubElementLayout);
					}
				}
				clubGroupContainer.addView(clubGroupLayout);
			}
			clubsContainer.addView(clubLayout);
		}
		// When nested in a parent fragment, no save button is shown, so save() must be called from
		// outside.
		if (this.getParentFragment() == null) {
			View footerView = this.getLayoutInflater(null).inflate(R.layout.clubs_footer, clubsContainer, false);
			footerView.findViewById(R.id.preferences_screen_save).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					save();
				}
			});
			clubsContainer.addView(footerView);
		}
		// The dialog is dismissed again once the views are built.
		ActivityUtil.dismissDialog(getActivity());
	}

	/**
	 * Keeps only the first flagged field, so focus goes to the earliest error in club, group and
	 * element order.
	 */
	private void markErrorField(EditText editText) {
		if (errorField == null) {
			errorField = editText;
		}
	}

	/**
	 * Adds a separator and a text block whose inserted website text is clickable and opens the
	 * ChainWebSiteLink property.
	 */
	private void addSmsInfo(LinearLayout container) {
		container.addView(getActivity().getLayoutInflater().inflate(R.layout.common_club_separator, container, false));
		String chainWebsiteText = getString(R.string.clubs_chainWebsite_text);
		SpannableString smsString = new SpannableString(Html.fromHtml(getString(R.string.clubs_smsInformation, chainWebsiteText)));
		ClickableSpan span = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				String url = ConfigurationManager.getInstance().getAppProperty("ChainWebSiteLink");
				ActivityUtil.viewUrl(getActivity(), url);
			}
		};
		// The span covers the first occurrence of the inserted text within the rendered HTML
		// string.
		int start = smsString.toString().indexOf(chainWebsiteText);

		smsString.setSpan(span, start, start + chainWebsiteText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView smsTextView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.common_club_sms_info, container, false);
		smsTextView.setText(smsString);
		// LinkMovementMethod is needed for the ClickableSpan to receive taps.
		smsTextView.setMovementMethod(LinkMovementMethod.getInstance());
		container.addView(smsTextView);
	}

	/**
	 * Only clubs with a nonzero enrollment code are checked, and radio elements are never checked.
	 * A text field is tested for regex, then required, then a non-blank description. A date field
	 * is flagged only when its value is blank, and its error text is the regex fail message.
	 */
	public boolean validate() {
		errorField = null;
		boolean valid = true;
		for (Club club : clubs) {
			if (club.getEnrollmentCode() != 0) {
				for (ClubGroup clubGroup : club.getGroups()) {
					for (ClubGroupElement element : clubGroup.getElements()) {
						switch (element.getTypeCode()) {
						case 2: // text field
							// getValue must be non-null here for matches to run.
							if (!DataUtils.isBlank(element.getRegex()) && !element.getValue().matches(element.getRegex())) {
								EditText editText = (EditText) scrollView.findViewWithTag(element);
								editText.setError(element.getRegexFailMessage());
								markErrorField(editText);
								valid = false;
							} else if (element.isRequired() && DataUtils.isBlank(element.getValue())) {
								EditText editText = (EditText) scrollView.findViewWithTag(element);
								editText.setError(getString(R.string.clubs_field_required_error));
								markErrorField(editText);
								valid = false;
							} else if (!DataUtils.isBlank(element.getDescription())) {
								EditText editText = (EditText) scrollView.findViewWithTag(element);
								editText.setError(element.getDescription());
								// The description is cleared so it is shown once and does not fail
								// the next pass.
								element.setDescription(null);
								markErrorField(editText);
								valid = false;
							}
							break;
						case 3: // date field
							if (DataUtils.isBlank(element.getValue())) {
								EditText editText = (EditText) scrollView.findViewWithTag(element);
								editText.setError(element.getRegexFailMessage());
								markErrorField(editText);
								valid = false;
							}
							break;
						}
					}
				}
			}
		}
		// errorField is set whenever valid is false, because every failing branch calls
		// markErrorField.
		if (!valid)
			errorField.requestFocus();
		return valid;
	}

	/**
	 * The host activity implements this. onSaveComplete follows a successful update, and showError
	 * receives the message to display.
	 */
	public interface ClubsNavigationCallback {
		public void onSaveComplete();

		public void showError(String message);
	}
}
