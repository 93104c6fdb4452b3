package com.altario.p2g.business.callbacks;

import com.altario.CircularData.p2g.data.CircularPage;
import com.altario.CircularData.s2g.data.ErrorMessage;

import java.util.List;

/**
 * Circular pages callbacks: the pages of the selected circular, or the error that kept them.
 */
public interface CircularPagesDelegate {
    void onPagesRetrieved(List<CircularPage> pages);
    void onPagesError(ErrorMessage error);
}
