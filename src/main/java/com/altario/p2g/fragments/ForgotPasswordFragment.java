/*
 * Runs the forgot-password screen. The submit click checks the entered email and, if it is valid,
 * shows a progress dialog and asks UserManager to send the request. The result comes back as a
 * broadcast. Success and error receivers are built once, registered in onResume and unregistered
 * in onPause, so results are only handled while the fragment is resumed. Success clears the field
 * and goes back, a 404 error reports an unknown email, and any other error offers retry or cancel.
 */
package com.altario.p2g.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.altario.AcmeCircular.R;
import com.altario.common.fragments.BaseFragment;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.UserManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DisplayUtils;

/**
 * Fragment for Forgot Password screen
 * 
 */
public class ForgotPasswordFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Creates a new instance.
	 * 
	 * @return the new fragment
	 */
	public static ForgotPasswordFragment updateActionBarTitle() {
		// Plain construction; the fragment reads no arguments.
		ForgotPasswordFragment fragment = new ForgotPasswordFragment();
		return fragment;
	}

	/**
	 * Package-private and read by the error dialog's retry button, which sends the field's current
	 * text again.
	 */
	EditText emailEditText;
	private IntentFilter successFilter;
	private IntentFilter errorFilter;

	protected BroadcastReceiver recoverySuccessReceiver;
	protected BroadcastReceiver recoveryErrorReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.common_forgot_password_screen,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		emailEditText = (EditText) view
				.findViewById(R.id.forgotPassword_email_editText);

		Button submitButton = (Button) view
				.findViewById(R.id.forgotPassword_submitForgotPassword_button);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		registerReceivers();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceivers();
	}

	@Override
	public void onClick(View view) {
		// The email is trimmed before both the check and the request, so surrounding spaces
		// neither fail validation nor reach the request.
		if (view.getId() == R.id.forgotPassword_submitForgotPassword_button) {
			if (DisplayUtils.isValidEmail(emailEditText.getText().toString()
					.trim())) {
				ActivityUtil.showProgressDialog(getActivity());
				UserManager.getInstance().requestStoreGroup(
						emailEditText.getText().toString().trim());
			} else {
				// An invalid email only shows an alert; no progress dialog is opened and no
				// request is sent.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(R.string.message_emailInvalid);
				builder.setPositiveButton(R.string.alert_ok, null);
				builder.create().show();
			}
		}
	}

	private void registerReceivers() {

		// Receivers and filters are created on the first onResume and reused later, so each resume
		// registers the same objects that the previous onPause unregistered.
		if (recoverySuccessReceiver == null) {
			recoverySuccessReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setMessage(R.string.recovery_successAlert_message);
					builder.setPositiveButton(R.string.alert_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									emailEditText.setText("");
									ActivityUtil.dismissDialog(getActivity());
									// Acknowledging success leaves the screen through the
									// activity's back handling.
									getActivity().onBackPressed();
								}
							});
					builder.create().show();
				}
			};
		}
		if (successFilter == null) {
			successFilter = new IntentFilter(BusinessConstants.RECOVER_PASSWORD_SUCCESS_ACTION);
		}

		if (recoveryErrorReceiver == null) {
			recoveryErrorReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// A missing ExtraErrorCode yields -1 and falls into the generic
					// connection-error branch; only 404 gets the email-not-found message.
					int errorCode = intent.getIntExtra("ExtraErrorCode", -1);
					if (errorCode == 404) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setMessage(R.string.message_recoverEmailNotFound);
						builder.setPositiveButton(R.string.alert_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										ActivityUtil.dismissDialog(getActivity());
									}
								});
						builder.create().show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setMessage(R.string.message_genericConnectionError);
						builder.setPositiveButton(R.string.alert_retry,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Retry sends the request again with the field's current
										// trimmed text, and its result comes back through these
										// same receivers.
										UserManager.getInstance().requestStoreGroup(
												emailEditText.getText()
														.toString().trim());
									}
								});
						builder.setNegativeButton(R.string.alert_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Cancel calls ActivityUtil.dismissDialog and leaves the
										// user on this screen with the email still in the field.
										ActivityUtil.dismissDialog(getActivity());
									}
								});
						builder.create().show();
					}
				}
			};
		}
		if (errorFilter == null) {
			errorFilter = new IntentFilter(BusinessConstants.RECOVER_PASSWORD_ERROR_ACTION);
		}

		// Both receivers are registered with the activity, so the unregister calls in onPause must
		// pass the same activity and receiver objects.
		getActivity().registerReceiver(recoverySuccessReceiver, successFilter);
		getActivity().registerReceiver(recoveryErrorReceiver, errorFilter);
	}

	private void unregisterReceivers() {
		ActivityUtil.unregisterReceiver(getActivity(), recoverySuccessReceiver);
		ActivityUtil.unregisterReceiver(getActivity(), recoveryErrorReceiver);
	}
}
