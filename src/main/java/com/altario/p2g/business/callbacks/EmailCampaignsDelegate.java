/*
 * Declares callbacks receiving the retrieved EmailCampaign list, or an error signal that carries
 * no data.
 */
package com.altario.p2g.business.callbacks;

import com.altario.CircularData.p2g.data.EmailCampaign;

import java.util.List;

public interface EmailCampaignsDelegate {
    void onEmailCampaignsRetrieved(List<EmailCampaign> campaigns);
    void onEmailCampaignsError();
}
