/*
 * A LinearLayout that inflates the MWG agreement layout into itself, binds its three text views
 * with ButterKnife, and can apply one text size from a styled attribute to all three. When
 * inflation finishes, it hides the "hosted by" line if that line's text is blank. It then routes
 * clicks on the policy and terms views to a single handler, which opens a URL read from the app
 * configuration.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

public class MwgTermsAndConditionsView extends LinearLayout implements View.OnClickListener {

    @InjectView(R.id.hosted_by_mwg)
    TextView hostedByMwgTextView;
    @InjectView(R.id.register_mwgPolicy_button)
    TextView policyTextView;
    @InjectView(R.id.register_mwgTerms_button)
    TextView termsTextView;

    public MwgTermsAndConditionsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // inflate attaches the layout to this view, so ButterKnife searches this view's own
        // children. The binding must come before the text size code below, which uses the bound
        // fields.
        ButterKnife.inject(this, inflate(getContext(), R.layout.p2g_mwg_agreement, this));

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, com.altario.R.styleable.MwgTermsAndConditionsView);
        try {
            // Index 0 is the first entry of the MwgTermsAndConditionsView styleable, read in
            // pixels. The default of 0 is the value the check below treats as not set.
            int textSize = styledAttrs.getDimensionPixelSize(0, 0);

            // Only override the layout's text size when one is given
            if (textSize != 0) {
                hostedByMwgTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                policyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                termsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        } finally {
            // Recycling in finally returns the TypedArray even when one of the setters throws.
            styledAttrs.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupViews();
    }

    private void setupViews() {
        if (DataUtils.isBlank(hostedByMwgTextView.getText().toString())) {
            hostedByMwgTextView.setVisibility(GONE);
        }

        policyTextView.setOnClickListener(this);
        termsTextView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the policy and terms views register this listener, so any click that does not come
        // from the policy view opens the terms link.
        if (v.getId() == R.id.register_mwgPolicy_button) {
            String link = ConfigurationManager.getInstance().getAppProperty("PrivacyPolicyLink");
            ActivityUtil.viewUrl(getContext(), link);
        } else {
            String link = ConfigurationManager.getInstance().getAppProperty("MWGTermsOfUseLink");
            ActivityUtil.viewUrl(getContext(), link);
        }
    }
}
