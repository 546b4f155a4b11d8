/*
 * Lets a controller be handed the action bar it shows and hides.
 */
package com.valnevan.mac.sjhtbook.widget.media;

import android.support.v7.app.ActionBar;

/**
 * A controller whose shown state an action bar follows.
 */
public interface ActionBarHost {
    void setSupportActionBar(ActionBar actionBar);
}
