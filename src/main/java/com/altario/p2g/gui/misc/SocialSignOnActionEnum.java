package com.altario.p2g.gui.misc;

/**
 * Steps and outcomes of the sign in flows, carried by SignInFlowEvent and handed from one
 * authentication screen to the next.
 */
public enum SocialSignOnActionEnum {
    ACTION_STANDARD_LOGIN,
    ACTION_SOCIAL_LOGIN,
    ACTION_REGISTER,
    ACTION_LINK_ACCOUNTS_EMAILS_MATCH,
    ACTION_LINK_ACCOUNTS_NO_MATCH,
    ACTION_LINK_ACCOUNTS_OPTIONS,
    SUCCESS_LOGIN,
    SUCCESS_CHECK_CLUBS,
    ERROR_BAD_TOKEN,
    ERROR_DIFFERENT_ACCOUNT,
    ERROR_PUT_CREDENTIALS,
    ERROR_GET_USER,
    ERROR_UPDATE_USER,
    ERROR_PROVIDER,
    ERROR_UNKNOWN
}
