/*
 * An App Inventor extension that lays a full-width 16:9 WebView over the current activity and
 * loads an HTML page into it. The page pulls in the YouTube IFrame API and builds a player for the
 * given video id. StartVideo creates the overlay and keeps its root, frame and WebView in fields;
 * animar reads the frame, so it does nothing until StartVideo has run, and each later StartVideo
 * call removes the earlier overlay first. The animation listener turns start and end callbacks
 * into AnimationStart and AnimationEnd events that carry the caller's id. The two string
 * properties return the exact names that animar's switch matches.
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

@DesignerComponent(
        version = YouTube.VERSION,
        description = "",
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        iconName = "images/extension.png")
@SimpleObject(external = true)
@UsesPermissions(
        permissionNames = "android.permission.INTERNET," +
                "android.permission.WRITE_EXTERNAL_STORAGE," +
                "android.permission.READ_EXTERNAL_STORAGE," +
                "android.permission.WAKE_LOCK," +
                "android.permission.INTERNET," +
                "android.permission.ACCESS_NETWORK_STATE")




public class YouTube extends AndroidNonvisibleComponent implements Component {
    public static final int VERSION = 1;
    private ComponentContainer container;
    private Context context;
    private Activity Acty;
    private FileOutputStream outputStream;
    private String filePath;
    /**
     * Player for the current overlay; StartVideo destroys it before making a new one.
     */
    private WebView webview;
    private LinearLayout videoFrame;
    /**
     * Root of the overlay. A non-null value is how StartVideo knows an earlier overlay is still
     * attached and must be removed.
     */
    private RelativeLayout relative;
    /**
     * Replaced on each animar call with the interpolator chosen by name.
     */
    private Interpolator interpolador;
    public YouTube(ComponentContainer container) {
        super(container.$form());
        this.container = container;
        this.context = container.$context();
        // Requires the container's context to be an Activity, or the cast throws
        // ClassCastException. The Activity supplies the window metrics and addContentView.
        this.Acty = (Activity)context;
    }



    @SimpleFunction(
        description = ""
    )
    public void StartVideo(String youtubeId, boolean autoStart, boolean delayStop, int timeDelayStop) {


        DisplayMetrics metrics = new DisplayMetrics();
        Acty.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // 16:9 player height for the full screen width
        int alto = (width * 9) / 16;
        // The frame uses the screen width in pixels and the derived height. For example, a width
        // of 1080 gives 9720 / 16 = 607 after integer truncation.
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(width,alto);

        int elevationdp = 2;
        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts the 2 dp shadow to pixels; at density 3.0 this gives 6 px.
        int pixelsElevation = (int) (elevationdp * scale);

        // A new call replaces the earlier overlay and releases its player.
        if (relative != null){
            ((ViewGroup) relative.getParent()).removeView(relative);
            webview.destroy();
        }

        videoFrame = new LinearLayout(context);
        videoFrame.setOrientation(LinearLayout.HORIZONTAL);

        videoFrame.setLayoutParams(mLayoutParams);
        videoFrame.setGravity(Gravity.CENTER);
        videoFrame.setBackgroundColor(Color.BLACK);

        // setElevation exists only from API 21, so older devices show no shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            videoFrame.setElevation(pixelsElevation);
        }

        // The root fills the whole content area, while videoFrame inside it stays width by alto at
        // the top.
        int ANCHO = RelativeLayout.LayoutParams.MATCH_PARENT;
        int ALTO = RelativeLayout.LayoutParams.MATCH_PARENT;


        webview = new WebView(context);
        webview.getSettings().setJavaScriptEnabled(true);

        // Same size as videoFrame, so the player fills its black frame.
        webview.setLayoutParams(new ViewGroup.LayoutParams(width, alto));

        videoFrame.addView(webview);
        relative = new RelativeLayout(context);
        ViewGroup.LayoutParams relparams = new ViewGroup.LayoutParams(ANCHO, ALTO);
        relative.setLayoutParams(relparams);
        relative.setGravity(Gravity.TOP);
        relative.setBackgroundColor(Color.TRANSPARENT);
        relative.addView(videoFrame);

        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ANCHO, ALTO);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Adds the overlay over the activity content; videoFrame and webview point to it.
        Acty.addContentView(relative, layoutParam);

        // The page holds a fixed full-viewport div with id player and injects the iframe_api
        // script tag. The API then calls the global onYouTubeIframeAPIReady, which builds
        // YT.Player in that div. The id goes through escapeJsString so it cannot end the
        // single-quoted literal.
        String src = "<!DOCTYPE html><html><head> <meta charset=\"UTF-8\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> </head>" +
                "<body><div style=\"width:100%; height:100%; position:fixed; left:0;top:0;overflow:hidden;\" id=\"player\"></div>" +
                "<script>" +
                "      var tag = document.createElement('script');" +
                "tag.src = \"https://www.youtube.com/iframe_api\";" +
                "var firstScriptTag = document.getElementsByTagName('script')[0];" +
                "firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);" +
                "var player;" +
                "function onYouTubeIframeAPIReady() {" +
                "player = new YT.Player('player', {" +
                "videoId: '" + escapeJsString(youtubeId) + "'," +
                "events: {";


                // Builds the events object. With only autoStart it ends in a trailing comma, which
                // JavaScript object literals allow. With neither flag it is empty and the player
                // only loads the video.
                if (autoStart){
                    src = src + "'onReady': onPlayerReady,";
                }

                if (delayStop){
                    src = src + "'onStateChange': onPlayerStateChange";
                }

                // onPlayerReady is always defined but runs only when autoStart has registered it.
                src = src  + "}" +
                "});" +
                "}" +
                "function onPlayerReady(event) {" +
                "event.target.playVideo();" +
                "}";


                // the state-change handler stops playback once after the given delay
                if (delayStop){
                        // timeDelayStop goes to setTimeout as milliseconds, counted from the first
                        // PLAYING state. The done flag keeps later plays from being stopped.
                        src = src +"var done = false;" +
                        "function onPlayerStateChange(event) {" +
                        "if (event.data == YT.PlayerState.PLAYING && !done) {" +
                        "setTimeout(stopVideo,"+ timeDelayStop +" ) ;" +
                        "done = true;" +
                        "}" +
                        "}" ;
                }

                // stopVideo is always emitted because the delayed timeout calls it by name.
                src = src +
                "function stopVideo() {" +
                "player.stopVideo();" +
                "}" +
                "</script></body></html>";

        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.setWebChromeClient(new WebChromeClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setAppCacheEnabled(true);
        webview.setInitialScale(0);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        // Lets playVideo in onPlayerReady start without a tap, which autoStart relies on.
        webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // The page has no base URL. The player script is fetched from the network, hence the
        // INTERNET permission.
        webview.loadData(src, "text/html", "UTF-8");

    }

    @SimpleFunction(
            description = ""
    )
    public void animar(final int duration, int startDelay, float scaleX, float scaleY, float alpha, int translationY,int translationX,int rotation, String interpolator,  int pixelsElevation,final int id) {

        // Scale arrives as a percentage, so 50 becomes 0.5. Alpha is used as given, in the 0 to 1
        // range; rotation is in degrees and translations in pixels.
        final float ScaleX = scaleX / 100;
        final float ScaleY = scaleY / 100;

        // Before StartVideo there is no container to animate.
        if (videoFrame == null){
            return;
        }

        // Elevation is set at once in pixels, not animated, and only on API 21 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            videoFrame.setElevation(pixelsElevation);
        }

       // Any name other than the two shown falls back to linear. A null name makes the String
       // switch throw NullPointerException.
       switch(interpolator)
        {
            case "BounceInterpolator":
                interpolador = new BounceInterpolator();
                break;
            case "AccelerateDecelerateInterpolator":
                interpolador = new AccelerateDecelerateInterpolator();
                break;
            default:
                interpolador = new LinearInterpolator();
                break;
        }


        // Acts on videoFrame as created by the last StartVideo call. A new animate() call on the
        // same view replaces the running property animation.
        videoFrame.animate()
                .scaleX(ScaleX)
                .scaleY(ScaleY)
                .alpha(alpha)
                .rotation(rotation)
                .translationY(translationY)
                .translationX(translationX)
                .setInterpolator(interpolador)
                .setDuration(duration)
                .setStartDelay(startDelay)
                .setListener(new Animator.AnimatorListener() {
            // Passes along the id given to this animar call, so blocks can tell which animation
            // started.
            @Override public void onAnimationStart(Animator animation) {
                AnimationStart(id);

            }
            // The id is the one captured from this call, since each call installs a fresh
            // listener.
            @Override public void onAnimationEnd(Animator animation) {
                AnimationEnd(id);
            }
            // Cancel raises no event of its own: Android still calls onAnimationEnd after a cancel,
            // so AnimationEnd fires then too.
            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
        });
    }

    /**
     * Returns the exact case label that animar's switch matches, so blocks avoid typing the name.
     */
    @SimpleProperty(
            description = "",
            category = PropertyCategory.BEHAVIOR
    )

    public String BounceInterpolator() {
        return "BounceInterpolator";
    }
    /**
     * Same pattern as BounceInterpolator, for the AccelerateDecelerateInterpolator case.
     */
    @SimpleProperty(
            description = "",
            category = PropertyCategory.BEHAVIOR
    )
    public String AccelerateDecelerateInterpolator() {
        return "AccelerateDecelerateInterpolator";
    }


    @SimpleEvent
    public void AnimationStart(int id){
            // Raises the block event with id as its single argument.
            EventDispatcher.dispatchEvent(this, "AnimationStart",id);
    }
    @SimpleEvent
    public void AnimationEnd(int id){
            EventDispatcher.dispatchEvent(this, "AnimationEnd",id);
    }

    /**
     * Makes any value safe inside a single-quoted JavaScript literal in an HTML script. A null
     * value becomes the text "null" through String.valueOf.
     */
    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The c < 128 test is needed because isLetterOrDigit also accepts non-ASCII letters.
            // ASCII letters, digits, '-' and '_' pass through unchanged.
            if ((c < 128 && Character.isLetterOrDigit(c)) || c == '-' || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
