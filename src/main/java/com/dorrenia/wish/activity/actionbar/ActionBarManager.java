package com.dorrenia.wish.activity.actionbar;

/**
 * Handed by BaseActivity to initializeActionBarManager() once the screen is created, so that a
 * screen can set up its bar there.
 */
public class ActionBarManager {
}
