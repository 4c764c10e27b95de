package net.valsavik.mobile.ui.listeners;

/**
 * Interface to listen to a page change event happening in a page viewer.
 */
public interface PageChangeListener {
    /**
     * Notifies interested objects that a new page of the viewer has been
     * selected.
     * 
     * @param page index of the selected page
     */
    void onPageSelected(final int page);

    /**
     * Counterpart to onPageSelected; it likewise receives a page index.
     */
    void onPageUnselected(final int page);
}
