package com.norralix.eventsbox.interfaces;

/**
 * Implemented by the activity that holds the main menu.
 */
public interface MenuHomeClicked {
    void clickMenuMain();
}
