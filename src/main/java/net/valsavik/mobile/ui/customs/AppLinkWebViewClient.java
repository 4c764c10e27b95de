/*
 * Routes link taps inside a WebView. URLs containing the app-link marker are parsed for a numeric
 * id and passed to whichever listener interface the context implements. Other http(s) URLs either
 * load in the same WebView (championship pages carrying a round_id), open in an external browser
 * activity, or open in a WebViewDialogFragment. All remaining URLs fall through to WebViewClient's
 * default handling. The openExternalInBrowser flag, fixed at construction, chooses between the
 * browser and the dialog.
 */
package net.valsavik.mobile.ui.customs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.ChampionshipInfosActivity;
import net.valsavik.mobile.ui.dialogs.WebViewDialogFragment;
import net.valsavik.mobile.ui.host.IdActionListener;
import net.valsavik.mobile.ui.host.MatchActionListener;
import net.valsavik.mobile.ui.host.NamedValueListener;

public class AppLinkWebViewClient extends WebViewClient {

    /**
     * Defaults to true, so the two-argument constructor sends external links to a browser activity
     * rather than the dialog.
     */
    private boolean openExternalInBrowser = true;

    /**
     * Used for string resources, for starting the browser activity and for the listener casts;
     * those casts only succeed when this is the hosting Activity implementing the interfaces.
     */
    private Context context;
    private FragmentManager fragmentManager;

    public AppLinkWebViewClient(Context context, FragmentManager fragmentManager){
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    public AppLinkWebViewClient(Context context, FragmentManager fragmentManager, boolean openExternalInBrowser){
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.openExternalInBrowser = openExternalInBrowser;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        Log.d("url: ", url);
        boolean consumed;
        // This check comes before the "http" test, so an app link that is also an http URL is
        // handled in-app and never reaches the browser branch.
        if(url.contains(context.getString(R.string.webview_link_app))){
        try {

            // Markers are tested in order (match, results, team); a URL containing several markers
            // goes to the first branch that matches.
            if (url.contains(context.getString(R.string.webview_link_match))) {
                //clicked on a match
                String[] parts = url.split("/");
                // The id is the last path segment: ".../42" gives 42. String.split drops trailing
                // empty strings, so ".../42/" also yields 42, while a segment such as "42?x"
                // throws NumberFormatException.
                long match_id = Long.parseLong(parts[parts.length - 1]);
                if (context instanceof IdActionListener) {
                    ((IdActionListener) context).showMatch(match_id);
                } else if (context instanceof ChampionshipInfosActivity) {
                    ((ChampionshipInfosActivity) context).openMatch(match_id);
                }
            } else if (url.contains(context.getString(R.string.webview_link_results))) {

                // A results URL without the championship marker is consumed with no action.
                if (url.contains(context.getString(R.string.webview_link_championship))) {
                    String[] parts = url.split("/");
                    long championship_id = Long.parseLong(parts[parts.length - 1]);

                    if (context instanceof MatchActionListener) {
                        ((MatchActionListener) context).openChampionship(championship_id);
                    }
                }

            }else if (url.contains(context.getString(R.string.webview_link_team))) {

                String[] parts = url.split("/");
                long team_id = Long.parseLong(parts[parts.length - 1]);

                // If the context implements neither interface the tap is still consumed and does
                // nothing.
                if (context instanceof IdActionListener) {
                    ((IdActionListener) context).openTeam(team_id);
                } else if (context instanceof NamedValueListener) {
                    ((NamedValueListener) context).openTeam(team_id);
                }

            }
        } catch (NumberFormatException e) {
            // A non-numeric id is logged and the link still counts as consumed, so the WebView
            // does not navigate to the app-link URL.
            Log.w("url: ", "non-numeric id in " + url, e);
        }
        // App links are always reported as handled, whether or not any listener was found.
        consumed = true;


        } else if (url.startsWith("http")) {

            // Championship round pages stay inside this WebView instead of leaving it.
            if(url.contains("championship") && url.contains("round_id")){
                view.loadUrl(url);
            }else if (openExternalInBrowser) {
                // ACTION_VIEW lets the system pick an app for the URL; the context must be able to
                // start activities.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            }else{
                // The tag "external_link" identifies the dialog in the given FragmentManager.
                WebViewDialogFragment dialog = WebViewDialogFragment.newInstance(url);
                dialog.show(fragmentManager, "external_link");
            }

            consumed = true;
        }else{
            // Schemes other than http and https, such as mailto or tel, get the framework's
            // default decision.
            consumed = super.shouldOverrideUrlLoading(view, url);
        }
        return consumed;
    }
}
