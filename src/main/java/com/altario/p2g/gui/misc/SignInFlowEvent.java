/*
 * Carries the outcome of a sign-in flow. Each event holds an action plus, depending on the
 * constructor used, a user, a message, or a message with a count.
 */
package com.altario.p2g.gui.misc;

import com.altario.CircularData.p2g.data.SocialUser;

//Generic event to send with results of the sign in flows
public class SignInFlowEvent {

    private SocialSignOnActionEnum action;
    /**
     * Starts as an empty string, so events built by the action-only or user constructors return ""
     * rather than null. Count defaults to 0 and user to null.
     */
    private String message = "";
    private int count;
    private SocialUser user;

    public SignInFlowEvent(SocialSignOnActionEnum action) {

        this.action = action;
    }

    public SignInFlowEvent(SocialSignOnActionEnum action, SocialUser user) {

        this.action = action;
        this.user = user;
    }

    public SignInFlowEvent(SocialSignOnActionEnum action, String message) {

        this.action = action;
        this.message = message;
    }

    public SignInFlowEvent(SocialSignOnActionEnum action, String message, int count) {
        this.action = action;
        this.message = message;
        this.count = count;
    }

    public SocialSignOnActionEnum getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }

    public int getCount() {
        return count;
    }

    public SocialUser getUser() {
        return user;
    }
}
