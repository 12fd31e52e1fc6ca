// Stand-in for the App Inventor runtime, the host program that loads this extension.
package com.google.appinventor.components.runtime;

/** A component with no view of its own, built on the screen that receives its events. */
public abstract class AndroidNonvisibleComponent implements Component {
  protected final Form form;

  protected AndroidNonvisibleComponent(Form form) {
    this.form = form;
  }
}
