/*
 * Builds one YouTube component on this screen when the Activity is created. It records each event
 * the component dispatches, keeping it in events and printing it.
 */
package co.com.ixdetro.YouTube.example;

import android.os.Bundle;

import co.com.ixdetro.YouTube.YouTube;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An app's screen, as App Inventor makes it: it builds its component and receives its events. */
public class Screen1 extends Form {
  public YouTube YouTube1;
  public final List<String> events = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    YouTube1 = new YouTube(this);
  }

  @Override
  public void dispatchEvent(Component component, String eventName, Object... args) {
    // An event is recorded as its name and its bracketed arguments, so AnimationEnd with 7 gives
    // "AnimationEnd [7]".
    String event = eventName + " " + Arrays.toString(args);
    events.add(event);
    System.out.println("event: " + event);
  }
}
