/*
 * A TextView that appends retailer terms-of-use and privacy-policy links to its own layout text
 * when it is built. Which links appear depends on whether the two URLs in the app configuration
 * are blank. With both, the text gets terms, the joint word, then policy; with one, it gets that
 * link alone; with neither, the view is hidden. Each link is a ClickableSpan that reads its URL
 * when tapped. LinkMovementMethod makes those spans react to touches.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

public class RetailerTermsAndConditionsView extends TextView {
    private boolean hasTerms;
    private boolean hasPolicy;

    public RetailerTermsAndConditionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The builder starts with the text from the layout, so setText keeps that text and adds
        // the links after it.
        setText(buildLinks(getText().toString()));
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void updateLinkFlags() {
        hasTerms = !DataUtils.isBlank(ConfigurationManager.getInstance().getAppProperty("RetailerTermsOfUse"));
        hasPolicy = !DataUtils.isBlank(ConfigurationManager.getInstance().getAppProperty("RetailerPolicyLink"));

        if (!hasPolicy && !hasTerms) {
            setVisibility(GONE);
        }
    }

    private SpannableStringBuilder buildLinks(String text) {
        updateLinkFlags();

        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        // When neither URL is set, the final else still appends the policy link, but
        // updateLinkFlags has already hidden the view by then.
        if (hasTerms && hasPolicy) {
            builder.append(buildLinkPart(R.string.retailer_termsOfUse, "RetailerTermsOfUse"));

            builder.append(buildLinkPart(R.string.retailer_termsAndConditions_joint_word, null));

            builder.append(buildLinkPart(R.string.retailer_privacyPolicy, "RetailerPolicyLink"));
        } else if (hasTerms) {
            builder.append(buildLinkPart(R.string.retailer_termsOfUse, "RetailerTermsOfUse"));
        } else {
            builder.append(buildLinkPart(R.string.retailer_privacyPolicy, "RetailerPolicyLink"));
        }

        return builder;
    }

    /**
     * A null or blank configKey always yields the plain joint word, whatever textResourceId is
     * passed. Only the joint-word call here passes null.
     */
    private SpannableStringBuilder buildLinkPart(int textResourceId, String configKey) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if(!DataUtils.isBlank(configKey)) {
            builder.append(makeLinkSpan(textResourceId, configKey));
        } else {
            builder.append(getResources().getString(R.string.retailer_termsAndConditions_joint_word));
        }
        return builder;
    }

    private SpannableString makeLinkSpan(int textResourceId, final String configKey) {
        SpannableString linkSpan =
                new SpannableString(getContext().getString(textResourceId));
        // The span covers the whole string, from 0 to its length. With SPAN_EXCLUSIVE_EXCLUSIVE,
        // text inserted at either edge does not join the link.
        linkSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openLink(configKey);
            }
        }, 0, getContext().getString(textResourceId).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return linkSpan;
    }

    /**
     * The URL is read at tap time, so a configuration change after construction reaches the link.
     * Which links are shown is not recomputed.
     */
    final void openLink(String configKey) {
        String link =
                ConfigurationManager.getInstance().getAppProperty(configKey);
        ActivityUtil.viewUrl(getContext(), link);
    }
}
