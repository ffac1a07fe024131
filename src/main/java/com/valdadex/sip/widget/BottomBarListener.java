package com.valdadex.sip.widget;

/**
 * Handler of a BottomBar implementation
 * <p>
 * Object implementing this interface is used by BottomBar class to do the
 * following:
 * <ul>
 *     <li>Get resource IDs that are used in layout file and application logic
 *     of this bottom bar</li>
 *     <li>Receive notification that the bottom bar has been inflated (e.g.
 *     to set initial button states and properly initialize other application
 *     logic</li>
 *     <li>Handle user clicks on various buttons</li>
 * </ul>
 * </p>
 */
public interface BottomBarListener {

    /**
     * Return identifier of the layout resource to use in this bottom bar.
     * 
     * @return layout resource identifier, or zero if there is no layout
     */
    int getLayoutId();
    
    /**
     * Return identifiers of the buttons that we're going to work with
     * @return array of button ids
     */
    int[] getButtonIds();

    /**
     * Bottom bar has been inflated.
     * <p>
     * This method is called just after the bottom bar has been inflated from
     * the layout file, and should be used to initialize component's logic
     * (such as setting correct button state as per component's state at the
     * moment).
     * </p>
     * 
     * @param bottomBar inflated bottom bar
     */
    void onBottomBarInflated(BottomBar bottomBar);

    /**
     * One of the buttons has been clicked by the user.
     * <p>
     * This method is called whenever the user presses (and then lifts finger
     * above) one of the buttons that has been added to the bottom bar.
     * </p>
     *
     * @param button button that was clicked
     */
    void onButtonClicked(Button button);
}
