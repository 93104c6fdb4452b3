/*
 * Shows a terms and conditions dialog built from a shared modal layout, with the terms content
 * inflated into its stub. Callers may set a positive and a negative click listener before the
 * dialog is shown. Each button runs its listener, if one is set, then dismisses the dialog.
 * onCreate picks the dialog theme, onCreateDialog removes the title bar, and onCreateView builds
 * the content and wires the buttons.
 */
package com.altario.p2g.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.altario.AcmeCircular.R;

public class TermsAndConditionsAgreementDialog extends DialogFragment {
    public static TermsAndConditionsAgreementDialog newInstance() {
        return new TermsAndConditionsAgreementDialog();
    }

    /**
     * Both may stay null, because the button handlers check for null before calling them. They are
     * plain fields, so a dialog recreated by the system starts without them.
     */
    View.OnClickListener positiveClickListener;
    View.OnClickListener negativeClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.p2g_retailer_custom_modal_alert, container, false);

        // Place the terms and conditions content into the modal's stub.
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.dialog_stub);
        stub.setLayoutResource(R.layout.common_retailer_terms_and_conditions);
        stub.inflate();

        TextView title = (TextView) rootView.findViewById(R.id.retailer_custom_modal_title);
        title.setText(R.string.terms_header);

        // Go by the id: this is the modal's positive button, labelled terms_positive and wired to
        // positiveClickListener.
        Button negativeButton = (Button) rootView.findViewById(R.id.retailer_custom_modal_positive_button);
        negativeButton.setText(R.string.terms_positive);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveClickListener != null) {
                    positiveClickListener.onClick(v);
                }
                // Dismisses after the listener, so the listener runs while the dialog is still
                // showing.
                dismiss();
            }
        });

        // Likewise, this is the modal's negative button, labelled terms_negative and wired to
        // negativeClickListener.
        Button positiveButton = (Button) rootView.findViewById(R.id.retailer_custom_modal_negative_button);
        positiveButton.setText(R.string.terms_negative);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeClickListener != null) {
                    negativeClickListener.onClick(v);
                }
                dismiss();
            }
        });

        return rootView;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BenefitDialogTheme);
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        return dialog;
    }

    public void setPositiveClickListener(View.OnClickListener positiveClickListener) {
        this.positiveClickListener = positiveClickListener;
    }

    public void setNegativeClickListener(View.OnClickListener negativeClickListener) {
        this.negativeClickListener = negativeClickListener;
    }
}
