/*
 * Keeps an attached support action bar in step with the platform media controller: show and hide
 * call the superclass first, then mirror the change onto the bar if one is set. Each hide also
 * sets every view queued in hiddenViews to GONE and empties the queue, so a queued view is hidden
 * once.
 */
package com.valnevan.mac.sjhtbook.widget.media;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;

import java.util.ArrayList;
import java.util.Iterator;

public class AndroidMediaController extends MediaController implements ActionBarHost {
  private ActionBar actionBar;

  private ArrayList<View> hiddenViews = new ArrayList<>();

  public AndroidMediaController(Context context) {
    super(context);
  }

  public AndroidMediaController(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void hide() {
    super.hide();
    if (actionBar != null) {
      actionBar.hide();
    }
    Iterator<View> iterator = hiddenViews.iterator();
    while (iterator.hasNext()) {
      View view = iterator.next();
      view.setVisibility(View.GONE);
    }
    hiddenViews.clear();
  }

  /**
   * The argument must not be null, because unlike show and hide this method calls it without a
   * check; a new bar is matched to the current isShowing state at once.
   */
  public void setSupportActionBar(ActionBar actionBar) {
    this.actionBar = actionBar;
    if (isShowing()) {
      actionBar.show();
    } else {
      actionBar.hide();
    }
  }

  @Override
  public void show() {
    super.show();
    if (actionBar != null) {
      actionBar.show();
    }
  }
}
