/*
 * Builds WebViews that render an HTML fragment styled with the app's bundled fonts and a given
 * text color, and clears WebView cookies using the API suited to the device's Android version.
 */
package fr.valretro.utility;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

public class WebViewUtils {

    /**
     * Each file name serves as both the CSS font-family name and the file name under the asset
     * font folder. Renaming one therefore changes both the lookup path and the family that the CSS
     * refers to.
     */
    public static final String fontAvenirLight = "avenir_lt_std_light.otf";
    public static final String fontAvenirBold = "avenir_lt_std_black.otf";

    public static WebView createWebViewWithCustomFonts(Context context, String textColor, String content) {
        WebView webview = new WebView(context);

        // Two @font-face rules load the light and black font files from the app assets. The body
        // uses the light font, and both body text and links take textColor, which must be a valid
        // CSS color string.
        String head = "<head>"
                + "<style>"
                + "@font-face {"
                    + "font-family: '" + fontAvenirLight + "'; "
                    + "src: url('file:///android_asset/font/" + fontAvenirLight + "');"
                + "}"
                + "@font-face {"
                    + "font-family: '" + fontAvenirBold + "'; "
                    + "src: url('file:///android_asset/font/" + fontAvenirBold + "');"
                + "}"
                + "body {"
                    + "font-family: '" + fontAvenirLight + "'; "
                    + "color:" + textColor + ";"
                + "}"
                + "a {"
                    + " color:" + textColor + "; "
                + "}"
                + "</style></head>";

        // content is inserted verbatim between the body tags, so it must already be valid HTML.
        String summary = "<html>" + head + "<body>" + content + "</body></html>";
        // The data is loaded with a base URL, so relative links and resources inside content
        // resolve against it.
        webview.loadDataWithBaseURL("http://www.trainapp.example", summary, "text/html", "UTF-8", null);

        return webview;
    }

    public static void clearCookies(Context c) {
        // From API 22 onward, removeAllCookies followed by flush is used. Older versions must wrap
        // the removal in CookieSyncManager start, stop and sync calls so the deletion is written
        // out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr =CookieSyncManager.createInstance(c);
            cookieSyncMngr.startSync();
            CookieManager cookieManager=CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }
}
