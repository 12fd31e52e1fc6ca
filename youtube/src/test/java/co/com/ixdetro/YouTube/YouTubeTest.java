package co.com.ixdetro.YouTube;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;

import co.com.ixdetro.YouTube.example.Screen1;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YouTubeTest {
  private Screen1 screen;
  private ViewGroup content;

  @Before
  public void createScreen() {
    screen = Robolectric.buildActivity(Screen1.class).setup().get();
    content = screen.findViewById(android.R.id.content);
  }

  /** The player container of the newest overlay. */
  private ViewGroup player() {
    ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    return (ViewGroup) overlay.getChildAt(0);
  }

  private String page() {
    return shadowOf((WebView) player().getChildAt(0)).getLastLoadData().data;
  }

  @Test
  public void startVideoOverlaysA16By9PlayerAndWiresTheHandlersThatTheFlagsAskFor() {
    int children = content.getChildCount();
    screen.YouTube1.StartVideo("dQw4w9WgXcQ", true, true, 3000);

    assertEquals(children + 1, content.getChildCount());
    int width = screen.getResources().getDisplayMetrics().widthPixels;
    assertEquals(width, player().getLayoutParams().width);
    assertEquals(width * 9 / 16, player().getLayoutParams().height);
    String page = page();
    assertTrue(page.contains("videoId: 'dQw4w9WgXcQ'"));
    assertTrue(page.contains("events: {'onReady': onPlayerReady,'onStateChange': onPlayerStateChange}"));
    assertTrue(page.contains("setTimeout(stopVideo,3000 )"));
  }

  @Test
  public void startVideoAgainReplacesTheEarlierPlayerAndReleasesIt() {
    int children = content.getChildCount();
    screen.YouTube1.StartVideo("dQw4w9WgXcQ", true, false, 0);
    WebView first = (WebView) player().getChildAt(0);
    screen.YouTube1.StartVideo("9bZkp7q19f0", true, false, 0);

    assertEquals(children + 1, content.getChildCount());
    assertTrue(shadowOf(first).wasDestroyCalled());
    assertTrue(page().contains("videoId: '9bZkp7q19f0'"));
  }

  @Test
  public void startVideoWithNoFlagsWiresNoHandlerAndEscapesTheId() {
    screen.YouTube1.StartVideo("a'b", false, false, 0);

    String page = page();
    assertTrue(page.contains("videoId: 'a\\u0027b'"));
    assertTrue(page.contains("events: {}"));
    assertFalse(page.contains("onPlayerStateChange"));
  }

  private void animate(String interpolator, int id) {
    screen.YouTube1.animar(300, 50, 50, 200, 0.5f, 40, 30, 90, interpolator, 8, id);
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
  }

  @Test
  public void animarMovesTheContainerToTheTargetsAndRaisesBothEvents() {
    screen.YouTube1.StartVideo("dQw4w9WgXcQ", false, false, 0);
    animate(screen.YouTube1.BounceInterpolator(), 7);

    ViewGroup player = player();
    assertEquals(0.5f, player.getScaleX(), 0.01f);
    assertEquals(2f, player.getScaleY(), 0.01f);
    assertEquals(0.5f, player.getAlpha(), 0.01f);
    assertEquals(90f, player.getRotation(), 0.1f);
    assertEquals(40f, player.getTranslationY(), 0.1f);
    assertEquals(30f, player.getTranslationX(), 0.1f);
    assertEquals(8f, player.getElevation(), 0f);
    assertEquals(Arrays.asList("AnimationStart [7]", "AnimationEnd [7]"), screen.events);
  }

  @Test
  public void animarBeforeStartVideoDoesNothing() {
    animate("", 3);

    assertEquals(Arrays.asList(), screen.events);
  }

  @Test
  public void animarWithAnEmptyInterpolatorNameAnimatesLinearly() {
    screen.YouTube1.StartVideo("dQw4w9WgXcQ", false, false, 0);
    animate("", 9);

    assertTrue(player().animate().getInterpolator() instanceof LinearInterpolator);
    assertEquals(Arrays.asList("AnimationStart [9]", "AnimationEnd [9]"), screen.events);
  }
}
