package com.altario.common.utils;

/**
 * A piece of work handed over to be run later, such as the page load event that a screen logs
 * once it is shown.
 */
public interface Callback {

    void run();
}
