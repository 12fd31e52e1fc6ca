// Stand-in for the App Inventor runtime, the host program that loads this extension.
package com.google.appinventor.components.runtime;

/** Hands a component's events to the screen that the component was built on. */
public final class EventDispatcher {
  private EventDispatcher() {
  }

  /**
   * Unlike App Inventor's version, which returns a boolean, this returns nothing.
   */
  public static void dispatchEvent(Component component, String eventName, Object... args) {
    ((AndroidNonvisibleComponent) component).form.dispatchEvent(component, eventName, args);
  }
}
