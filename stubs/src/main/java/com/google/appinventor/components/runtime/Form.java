// Stand-in for the App Inventor runtime, the host program that loads this extension.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** A screen: the Activity that holds its components and runs their event blocks. */
public class Form extends Activity implements ComponentContainer {
  @Override
  public Activity $context() {
    return this;
  }

  @Override
  public Form $form() {
    return this;
  }

  /** Receives an event raised by one of this screen's components; an app's screen overrides it. */
  public void dispatchEvent(Component component, String eventName, Object... args) {
  }
}
