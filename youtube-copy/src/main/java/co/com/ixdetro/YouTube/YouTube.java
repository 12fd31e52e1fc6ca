/*
 * Shows a YouTube video in a WebView laid over the current App Inventor screen, and lets blocks
 * animate that video frame. StartVideo sizes a 16:9 black frame to the screen width and places a
 * WebView inside it. It wraps the frame in a full-screen transparent layout, adds that above the
 * form, and loads an HTML page that builds an IFrame API player. The fields relative, videoFrame
 * and webview hold the overlay from the latest StartVideo call. animar works on that videoFrame,
 * so it has an effect only after StartVideo has run, and it reports progress through the
 * AnimationStart and AnimationEnd events, tagged with the caller's id.
 */
package co.com.ixdetro.YouTube;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.PropertyCategory;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;

import java.io.FileOutputStream;

/**
 * Registers the class as a non-visible extension; the permission names are joined into one
 * comma-separated string.
 */
@DesignerComponent(version = YouTube.VERSION,
    description = "",
    category = ComponentCategory.EXTENSION,
    nonVisible = true,
    iconName = "images/extension.png")
@SimpleObject(external = true)
@UsesPermissions(permissionNames = "android.permission.INTERNET," +
    "android.permission.WRITE_EXTERNAL_STORAGE," +
    "android.permission.READ_EXTERNAL_STORAGE," +
    "android.permission.WAKE_LOCK," +
    "android.permission.INTERNET," +
    "android.permission.ACCESS_NETWORK_STATE")
public class YouTube extends AndroidNonvisibleComponent implements Component {
  /*
Version
*/
  public static final int VERSION = 1;
  private ComponentContainer container;
  private Context context;
  /**
   * The black 16:9 frame that animar moves; it stays null until the first StartVideo.
   */
  private LinearLayout videoFrame;
  /**
   * The full-screen overlay of the current video; when it is non-null, StartVideo removes it
   * before building a new one.
   */
  private RelativeLayout relative;
  /**
   * The screen's context cast to Activity; it supplies the display metrics and the addContentView
   * call.
   */
  private Activity Acty;
  private FileOutputStream outputStream;
  private String filePath;
  /**
   * Player of the current overlay, destroyed when a later StartVideo replaces it.
   */
  private WebView webview;
  private Interpolator interpolador;
  /**
   * Constructor.
   */
  public YouTube(final ComponentContainer container) {
    super(container.$form());

    this.container = container;

    context = container.$context();

    // The cast throws ClassCastException if the form's context is not an Activity.
    Acty = (Activity) context;

  }

  @SimpleFunction(description = "")
  public void StartVideo(String youtubeId, boolean autoStart, boolean delayStop, final int timeDelayStop) {

    DisplayMetrics dm = new DisplayMetrics();
    Acty.getWindowManager().getDefaultDisplay().getMetrics(dm);
    int width = dm.widthPixels;
    // Multiplying before dividing keeps precision, and the integer division truncates: a 1080 px
    // width gives 1080*9/16 = 607.
    int alto = (width * 9) / 16;

    LinearLayout.LayoutParams paraVideo = new LinearLayout.LayoutParams(width, alto);

    int elevationdp = 2;
    float scale = context.getResources().getDisplayMetrics().density;
    // Converts 2 dp to pixels by screen density; at density 3.0 this is 6 px, and the int cast
    // drops any fraction.
    int pixelsElevation = (int) (elevationdp * scale);

    // A new call replaces the earlier overlay and releases its player.
    if (relative != null) {
      ((ViewGroup) relative.getParent()).removeView(relative);
      // The old WebView is destroyed only after its overlay has left the view tree, so its player
      // stops and its resources are released.
      webview.destroy();
    }

    videoFrame = new LinearLayout(context);
    videoFrame.setOrientation(LinearLayout.HORIZONTAL);
    videoFrame.setLayoutParams(paraVideo);
    videoFrame.setGravity(Gravity.CENTER);
    videoFrame.setBackgroundColor(Color.BLACK);

    // setElevation exists only from API 21, so older devices show the frame without a shadow.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      videoFrame.setElevation(pixelsElevation);
    }

    int widthRe = ViewGroup.LayoutParams.MATCH_PARENT;
    int heightRe = ViewGroup.LayoutParams.MATCH_PARENT;

    webview = new WebView(context);
    webview.getSettings().setJavaScriptEnabled(true);
    // The WebView takes exactly the frame's size, so the player fills the 16:9 box.
    webview.setLayoutParams(new ViewGroup.LayoutParams(width, alto));

    videoFrame.addView(webview);

    relative = new RelativeLayout(Acty);
    ViewGroup.LayoutParams vp = new ViewGroup.LayoutParams(widthRe, heightRe);
    relative.setLayoutParams(vp);
    relative.setGravity(Gravity.TOP);
    // A transparent background and top gravity leave only the video frame visible, pinned to the
    // top of the screen.
    relative.setBackgroundColor(Color.TRANSPARENT);

    relative.addView(videoFrame);
    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    // Adds the new full-screen overlay above the form's content; videoFrame and webview point to
    // it.
    Acty.addContentView(relative, relativeParams);
    // The page inserts a script tag for the IFrame API, which calls onYouTubeIframeAPIReady once
    // it loads; that function builds the player in a fixed div that fills the WebView. youtubeId
    // is placed as is inside a JavaScript string literal.
    String src = "<!DOCTYPE html><html><head>" +
        " <meta charset=\"UTF-8\">" +
        " <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
        " </head><body><div style=\"width:100%; height:100%; position:fixed; left:0;top:0;overflow:hidden;\"" +
        " id=\"player\"></div><script>" +
        " " +
        "     var tag = document.createElement('script');" +
        "tag.src = \"https://www.youtube.com/iframe_api\";" +
        "var firstScriptTag = document.getElementsByTagName('script')[0];" +
        "firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);" +
        "var player;" +
        "function onYouTubeIframeAPIReady() {" +
        "player = new YT.Player('player', {" +
        "videoId: '" + youtubeId + "'," +
        "events: {";

    // The player calls onPlayerReady, and so starts playback by itself, only when autoStart
    // registers it here; the trailing comma is valid in a JavaScript object literal.
    if (autoStart) {
      src += "'onReady': onPlayerReady,";
    }
    if (delayStop){
      src += "'onStateChange': onPlayerStateChange";
    }
    // Closes the events object and the player options; onPlayerReady is always defined, even when
    // it is never registered.
    src += "}" +
        "});" +
        "}" +
        "function onPlayerReady(event) {" +
        "event.target.playVideo();" +
        "}";
    if (delayStop) {
      // The done flag arms the timer only at the first PLAYING state; setTimeout counts
      // milliseconds, so 5000 stops the video five seconds after playback first begins.
      src += "var done = false;" +
          "function onPlayerStateChange(event) {" +
          "if (event.data == YT.PlayerState.PLAYING && !done) {" +
          "setTimeout(stopVideo," + timeDelayStop + " ) ;done = true;}}";
    }
    // stopVideo is defined in every case, because the delayed timer refers to it by name.
    src += "function stopVideo() {" +
        "player.stopVideo();}" +
        "</script></body></html>";

    webview.getSettings().setPluginState(WebSettings.PluginState.ON);
    webview.setWebChromeClient(new WebChromeClient());
    webview.getSettings().setJavaScriptEnabled(true);
    webview.setHorizontalScrollBarEnabled(false);
    webview.setVerticalScrollBarEnabled(false);
    webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    webview.getSettings().setJavaScriptCanOpenWindowsAutomatically (true);
    webview.getSettings().setBuiltInZoomControls(false);
    webview.getSettings().setAppCacheEnabled(true);
    // With scale 0 the WebView uses its default scale, and overview mode with a wide viewport fits
    // the page to the view's width.
    webview.setInitialScale(0);
    webview.getSettings().setLoadWithOverviewMode(true);
    webview.getSettings().setUseWideViewPort(true);
    // Without this, the playVideo call in onPlayerReady would wait for a user tap.
    webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
    webview.loadData(src,"text/html", "UTF-8" );

  }

  /**
   * Animates the video frame to absolute targets rather than by steps: alpha from 0 to 1,
   * translations in pixels, rotation in degrees, and scale in percent. For example, scaleX 50
   * becomes 0.5, half width.
   */
  @SimpleFunction(description = "")
  public void animar(final int duration,
                     final int startDelay,
                     final float scaleX,
                     final float scaleY,
                     final float alpha,
                     final int translationY,
                     final int translationX,
                     final int rotation,
                     final String interpolator,
                     final int pixelsElevation,
                     final int id) {

    // Scale values are given as percentages
    final float ScaleX = scaleX / 100f;
    final float ScaleY = scaleY / 100f;

    // videoFrame is only assigned in StartVideo, so before it animar does nothing. Elevation is
    // skipped below API 21, where the method does not exist.
    if (videoFrame == null) {
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Elevation is set at once; it is not part of the animation.
      videoFrame.setElevation(pixelsElevation);
    }

    Interpolator inter;
    // Names that match no case fall back to linear, and a null name makes the switch throw
    // NullPointerException.
    switch (interpolator) {
      case "BounceInterpolator":
        inter = new BounceInterpolator();
        break;

      case "LinearInterpolator":
        inter = new LinearInterpolator();
        break;

      case "AccelerateDecelerateInterpolator":
        inter = new AccelerateDecelerateInterpolator();
        break;
      default:
        inter = new LinearInterpolator();
        break;

    }
    // Each call sets new targets and a new listener on the frame's shared animator, so a later
    // call starts from wherever the frame is at that moment.
    videoFrame.animate().scaleX(ScaleX)
        .scaleY(ScaleY)
        .alpha(alpha)
        .rotation(rotation)
        .translationY(translationY)
        .translationX(translationX)
        .setInterpolator(inter)
        .setDuration(duration)
        .setStartDelay(startDelay)
        .setListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
            // Passes on the caller's id so that blocks can tell apart several running animations.
            AnimationStart(id);
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            AnimationEnd(id);
          }

          @Override
          public void onAnimationCancel(Animator animation) {

          }

          @Override
          public void onAnimationRepeat(Animator animation) {

          }
        });

  }

  @SimpleProperty(
      category = PropertyCategory.BEHAVIOR,
      description = "")
  public String BounceInterpolator() {
    // Returns a name that one of animar's cases matches, so blocks need not type it.
    return "BounceInterpolator";
  }

  @SimpleProperty(
      category = PropertyCategory.BEHAVIOR,
      description = "")
  public String AccelerateDecelerateInterpolator() {
    return "AccelerateDecelerateInterpolator";
  }

  @SimpleEvent
  public void AnimationStart(int id) {
    // Raises the AnimationStart block event with the given id.
    EventDispatcher.dispatchEvent(this, "AnimationStart", id);
  }

  @SimpleEvent
  public void AnimationEnd(int id) {
    // Raises the AnimationEnd block event with the given id.
    EventDispatcher.dispatchEvent(this, "AnimationEnd", id);
  }
}
