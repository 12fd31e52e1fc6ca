/*
 * Runs the YouTube component's StartVideo block, and optionally its animar block, from the command
 * line and prints the results. main checks the argument count, hands the arguments to the Blocks
 * test through one system property, runs that test with JUnitCore and turns its outcome into the
 * exit code. Blocks builds Screen1, calls StartVideo and prints the player container's size and
 * the page its WebView loaded. Given fifteen arguments, it then calls animar, advances the main
 * looper and prints the events received and the container's final properties.
 */
package co.com.ixdetro.YouTube.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts Screen1 under Robolectric, the Android host here, and runs the component's blocks with the
 * arguments given: StartVideo's four, then, where given, animar's eleven.
 */
public class Main {
  public static void main(String[] args) {
    // Only 4 or 15 arguments are accepted, which matches the indexes that Blocks.run reads; any
    // other count exits with status 2.
    if (args.length != 4 && args.length != 15) {
      System.err.println("arguments: youtubeId autoStart delayStop timeDelayStop [duration startDelay"
          + " scaleX scaleY alpha translationY translationX rotation interpolator elevation id]");
      System.exit(2);
    }
    // Robolectric runs the blocks in its own class loader, which sees system properties only.
    System.setProperty("blocks", String.join("\u001f", args));
    Result result = new JUnitCore().run(Blocks.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @RunWith(RobolectricTestRunner.class)
  public static class Blocks {
    @Test
    public void run() {
      // The limit of -1 keeps trailing empty fields, so the array length stays the 4 or 15 that
      // main checked.
      String[] a = System.getProperty("blocks").split("\u001f", -1);
      Screen1 screen = Robolectric.buildActivity(Screen1.class).setup().get();
      screen.YouTube1.StartVideo(a[0], Boolean.parseBoolean(a[1]), Boolean.parseBoolean(a[2]),
          Integer.parseInt(a[3]));
      ViewGroup content = screen.findViewById(android.R.id.content);
      // The last child of the content view is read as the overlay, and its first child as the
      // player container.
      ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
      ViewGroup player = (ViewGroup) overlay.getChildAt(0);
      System.out.println("container: " + player.getLayoutParams().width + " x "
          + player.getLayoutParams().height + " px");
      System.out.println("page: " + shadowOf((WebView) player.getChildAt(0)).getLastLoadData().data);
      if (a.length == 4) {
        return;
      }
      int duration = Integer.parseInt(a[4]);
      int startDelay = Integer.parseInt(a[5]);
      screen.YouTube1.animar(duration, startDelay, Float.parseFloat(a[6]), Float.parseFloat(a[7]),
          Float.parseFloat(a[8]), Integer.parseInt(a[9]), Integer.parseInt(a[10]),
          Integer.parseInt(a[11]), a[12], Integer.parseInt(a[13]), Integer.parseInt(a[14]));
      // Advances the clock by startDelay + duration + 100 ms, for example 50 + 300 + 100 = 450, so
      // that work posted on the main looper within that span runs before the results below are
      // read.
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(startDelay + duration + 100));
      System.out.println("events received: " + screen.events);
      System.out.println("container: scaleX " + player.getScaleX() + ", scaleY "
          + player.getScaleY() + ", alpha " + player.getAlpha() + ", rotation "
          + player.getRotation() + ", translationY " + player.getTranslationY() + ", translationX "
          + player.getTranslationX() + ", elevation " + player.getElevation());
    }
  }
}
