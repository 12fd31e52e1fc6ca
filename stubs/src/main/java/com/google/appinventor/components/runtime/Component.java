// Stand-in for the App Inventor runtime, the host program that loads this extension.
package com.google.appinventor.components.runtime;

public interface Component {
}
