// Stand-in for the App Inventor runtime, the host program that loads this extension.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** What a component is built in: the screen it belongs to and the Activity it runs in. */
public interface ComponentContainer {
  Activity $context();

  Form $form();
}
