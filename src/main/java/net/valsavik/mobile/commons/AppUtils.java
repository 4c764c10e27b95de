/*
 * Gathers static helpers that the rest of the app calls directly: date and label formatting,
 * lazily built shared objects (three typefaces, one Volley request queue and an image loader on
 * top of it), dispatch of tasks onto executors, ad and WebView setup, and the building of feed
 * lists. Articles arriving as JSON are written to the database by parseAndStoreArticle. The list
 * builders then read them back through Article, Match, Video and Highlight queries, pull the top
 * article out, sort the rest and put the top back at index 0 before highlights are spliced in by
 * position. The shared caches are plain static fields filled on their first call, so the Context
 * given to that first call supplies the assets, cache directory and user agent for every later
 * caller.
 */
package net.valsavik.mobile.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.adtech.mobilesdk.publisher.BaseConfiguration;
import com.adtech.mobilesdk.publisher.LocationReportingMode;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.intentsoftware.addapptr.AATKit;
import com.intentsoftware.addapptr.AdNetwork;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.valsavik.mobile.R;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.push.tasks.RegisterPushTask;
import net.valsavik.mobile.push.tasks.UnregisterPushTask;
import net.valsavik.mobile.adapters.items.NewsItem;
import net.valsavik.mobile.adapters.items.TimedText;
import net.valsavik.mobile.objects.Article;
import net.valsavik.mobile.objects.Match;
import net.valsavik.mobile.objects.NativeAd;
import net.valsavik.mobile.objects.Video;
import net.valsavik.mobile.objects.AdvertisingValue;
import net.valsavik.mobile.objects.Championship;
import net.valsavik.mobile.objects.Country;
import net.valsavik.mobile.objects.Highlight;
import net.valsavik.mobile.objects.Player;
import net.valsavik.mobile.objects.PushSetting;
import net.valsavik.mobile.objects.Team;
import net.valsavik.mobile.objects.History;
import net.valsavik.mobile.objects.article.ArticleTeam;
import net.valsavik.mobile.objects.menu.Menu2;
import net.valsavik.mobile.objects.enums.TypeAdvertising;
import net.valsavik.mobile.objects.enums.TypeHighlight;
import net.valsavik.mobile.objects.enums.TypeHistory;
import net.valsavik.mobile.objects.enums.TypeNews;
import net.valsavik.mobile.objects.enums.TypePlayer;
import net.valsavik.mobile.objects.enums.TypePush;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for the differents modules of the app
 */
public final class AppUtils {

	/**
	 * Each typeface is loaded from assets on the first call of its getter and then reused for the
	 * life of the process; null means not loaded yet.
	 */
	private static Typeface regularTypeface;
	private static Typeface mediumTypeface;
	private static Typeface lightTypeface;

	/**
	 * Built once by getRequestQueue and shared; the image loader sends its requests through this
	 * same queue.
	 */
	private static RequestQueue volleyRequestQueue;
	private static ImageLoader imageLoader;

	/**
	 * Single-thread executors, so tasks given to one of them run one after another in the order
	 * they were submitted. executeTask sends RegisterPushTask here and UnregisterPushTask to the
	 * secondary one, so each kind keeps its own order, but the two kinds may run at the same time.
	 */
	public static Executor taskExecutor = Executors.newSingleThreadExecutor();
    public static Executor secondaryTaskExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Shared formatter instances fixed to English, so digits and separators do not follow the
	 * device locale. For example timeFormat gives 14:05 and dayMonthFormat gives 03/11.
	 */
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
	public static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	public static SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd/MM", Locale.ENGLISH);

	/**
	 * Format the hour:minute for European format (24h)
	 *
	 * @param time
	 * @return
	 */
	public static String formatTimeOrDate(long time) {
		// Today's day of year is read before the same Calendar is moved to the item time, so the
		// two numbers can be compared. A time on the current day prints as hour and minute, e.g.
		// 14:05; any other day prints as day and month, e.g. 03/11.
		Calendar currentCal = Calendar.getInstance();
		int currentDay = currentCal.get(Calendar.DAY_OF_YEAR);

		currentCal.setTimeInMillis(time);
		int itemDay = currentCal.get(Calendar.DAY_OF_YEAR);

		if(currentDay == itemDay) {
			return timeFormat.format(time);
		} else {
			return dayMonthFormat.format(time);
		}
	}

	public static String getYesterdayDate() {
		Calendar cal = Calendar.getInstance();
		// Moves one day back from now, keeping the time of day, and prints the result as
		// yyyy-MM-dd. The value is logged under the YESTERDAY tag before it is returned.
		cal.add(Calendar.DATE, -1);

		Log.d("YESTERDAY", isoDateFormat.format(cal.getTime()));
		return isoDateFormat.format(cal.getTime());
	}

	public static String getTomorrowDate() {
		Calendar cal = Calendar.getInstance();
		// Same as getYesterdayDate but one day forward, logged under the TOMORROW tag.
		cal.add(Calendar.DATE, 1);

		Log.d("TOMORROW", isoDateFormat.format(cal.getTime()));
		return isoDateFormat.format(cal.getTime());
	}

	public static long getDayStartMillis(int day) {
		// Maps day codes to a midnight in the device time zone: 0 is yesterday, 1 is today, 2 is
		// tomorrow, and any other value except -1 also stays on today. For -1 the fields are not
		// reset, so the current instant is returned unchanged. Example: day 2 at 15:30 first moves
		// to tomorrow 15:30, then the four set calls bring it to 00:00:00.000.
		Calendar cal = Calendar.getInstance();
		if(day == 0) { // Yesterday
			cal.add(Calendar.DATE, -1);
		} else if (day == 1) { // Today
			// Has no effect on the result; today needs no shift.
			cal.getTime();
		} else if (day == 2) { // Tomorrow
			cal.add(Calendar.DATE, 1);
		}

		if(day != -1) { // In case we don't want a day
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		}

		return cal.getTimeInMillis();
	}

	public static long getDayEndMillis(int day) {
		// Adds a fixed 86,400,000 ms (24 hours) to the start that getDayStartMillis gives for the
		// same code, so day 1 yields the midnight that follows today's.
		return getDayStartMillis(day) + 86400000L;
	}

	public static String formatYear(long time) {
		// Uses a fresh formatter on each call rather than a shared one, and prints the four-digit
		// year of the instant in the device time zone.
		return new SimpleDateFormat("yyyy", Locale.ENGLISH).format(time);
	}

	/**
	 * Set the color of the text placed inside the menu item
	 * which is not view-aware
	 * 
	 * @param item
	 * @param color
	 * @param title
	 */
	public static void setMenuTitleColor(MenuItem item, int color, String title) {
		// Menu items only take a CharSequence here, so the color is carried by a span that covers
		// the whole title, from index 0 to its length.
		SpannableString s = new SpannableString(title);
		s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
		item.setTitle(s);
	}

    /**
     * Executes a task on the executor matching its type
     *
     * @param task     the task to execute
     * @param params   the params of the task
     * @param <Params> the params for the given task
     */
    @SuppressLint("NewApi")
    @SafeVarargs
    public static <Params, Progress, Result> void executeTask(AsyncTask<Params, Progress, Result> task, Params... params) {
        // executeOnExecutor exists only above API 10, hence the check; older devices go through
        // AsyncTaskCompat instead. Tasks are matched by exact class, so a subclass of either push
        // task would go to the shared thread pool. Example: a RegisterPushTask queued while
        // another one is running waits on taskExecutor until the first one finishes.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (task.getClass().equals(RegisterPushTask.class)) {
                task.executeOnExecutor(taskExecutor, params);
            } else if (task.getClass().equals(UnregisterPushTask.class)) {
                task.executeOnExecutor(secondaryTaskExecutor, params);
            } else {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            }
        } else {
            AsyncTaskCompat.executeParallel(task, params);
        }
    }


	/**
	 * Formats the date from a unix timestamp
	 * 
	 * @param time
	 * @return
	 */
	public static String formatDate(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Prints the instant as dd/MM/yyyy with the shared dateFormat, in the device time zone.
		return dateFormat.format(time);
	}

	/**
	 * Returns the regular typeface
	 * 
	 * @param context
	 * @return
	 */
	public static Typeface getRegularTypeface(Context context) {
		// Read from the fonts folder in assets on first use only; later calls ignore the context
		// and return the cached instance.
		if(regularTypeface == null) {
			regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		}
		
		return regularTypeface;
	}

	/**
	 * Returns the medium typeface
	 * 
	 * @param context
	 * @return
	 */
	public static Typeface getMediumTypeface(Context context) {
		// Same lazy loading as the regular typeface, from the medium font file.
		if(mediumTypeface == null) {
			mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
		}
		
		return mediumTypeface;
	}

	/**
	 * Returns the light typeface
	 */
	public static Typeface getLightTypeface(Context context) {
		// Same lazy loading as the regular typeface, from the light font file.
		if(lightTypeface == null) {
			lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		}
		
		return lightTypeface;
	}

	public static String getMinuteLabel(Context context, Match match) {
		String minuteLabel = "";
		// When the period text equals the middle_time string, ignoring case, the abbreviation is
		// shown instead of a minute. Otherwise a minute of 0 or below gives an empty label, and
		// extra time is added after a plus sign. For example, minute 45 with extra 2 gives 45+2',
		// and minute 30 with extra 0 gives 30'.
		if(match.getPeriod().equalsIgnoreCase(context.getString(R.string.middle_time))) {
			minuteLabel = context.getString(R.string.middle_time_abrv);
		} else {
			if (match.getMinute() > 0) {
				minuteLabel = match.getMinute() + "";
				if (match.getMinuteExtra() > 0) {
					minuteLabel += "+" + match.getMinuteExtra() + "'";
				} else {
					minuteLabel += "'";
				}
			}
		}

		return minuteLabel;
	}

	public static String getProlongationLabel(Context context, Match match) {
		String prolongationLabel = "";

		// Only a match whose prolongation flag is 1 gets a label. Without penalties the label is
		// the abbreviation alone. With penalties both shootout scores surround the penalty
		// abbreviation, so scores 4 and 3 give 4, a space, the abbreviation, a space and 3. Any
		// other flag values return the empty string.
		if(match.getWithProlongation() == 1 && match.getWithPenalty() == 0) {
			prolongationLabel = context.getString(R.string.after_prolongations_abrv);
		} else if(match.getWithProlongation() == 1 && match.getWithPenalty() == 1) {
			prolongationLabel = match.getPenaltyScore1() + " " + context.getString(R.string.penalties_abrv) + " " + match.getPenaltyScore2();
		}

		return prolongationLabel;
	}

	/**
	 * Joins a list of ids into a comma-separated string
	 * 
	 * @param teamIds
	 * @return
	 */
	public static String joinIds(ArrayList<Long> teamIds) {
		String output = "";

		// A comma is written after every id except the last one, so [3, 7, 9] gives 3,7,9. A
		// single id gives just that id, and an empty list gives the empty string.
		for (int i = 0; i < teamIds.size(); i++) {
			output += String.valueOf(teamIds.get(i));
			
			if(i < teamIds.size() - 1) {
				output += ",";
			}
		}
		
		return output;
	}

	/**
	 * Returns the version name of the application
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		// Falls back to unknown when the package manager cannot find this app's own package; the
		// stack trace is printed and no exception leaves the method.
		String appVersionName = "unknown";
		
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return appVersionName;
	}

	public static AdtechBannerView configureAdtechBanner(Context context, AdtechBannerView adtechBanner, boolean isArticle) {
		// The configuration is named after the app_name string and uses the article or non-article
		// alias that isArticle chooses; the remaining settings are fixed values. The location
		// reporting mode is a global SDK setting and is set again on every call. The banner passed
		// in is changed in place and returned as it is.
		AdtechAdConfiguration adConfig = new AdtechAdConfiguration(context.getString(R.string.app_name));
		BaseConfiguration.setLocationReportingMode(LocationReportingMode.SDK);

		if (isArticle) {
			adConfig.setAlias(context.getString(R.string.adtech_tag_article));
		} else {
			adConfig.setAlias(context.getString(R.string.adtech_tag_other));
		}

		adConfig.setDomain("a.adtech.de");
		adConfig.setNetworkId(1640);
		adConfig.setSubnetworkId(1);
		adConfig.enableImageBannerResize(true);

		adtechBanner.setAdConfiguration(adConfig);

		return adtechBanner;
	}

	/**
	 * Initializes the Volley request queue and starts its dispatchers
	 *
	 * @param context
	 * @return
	 */
	public static RequestQueue getRequestQueue(final Context context) {
		if (volleyRequestQueue == null) {
	        // Built only once, so later calls return the same started queue whatever context they
	        // pass. The system properties are set before the HurlStack is created so that its
	        // connections send the app's user agent; keep-alive is turned off only below API 8.
	        // The disk cache lives in the first caller's cache directory, and start() launches the
	        // dispatcher threads so that requests added later get handled.
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
	            System.setProperty("http.keepAlive", "false");
	        }
			System.setProperty("http.agent", getUserAgent(context));

			DiskBasedCache cache = new DiskBasedCache(context.getCacheDir());
			BasicNetwork network = new BasicNetwork(new HurlStack());
			volleyRequestQueue = new RequestQueue(cache, network);

			volleyRequestQueue.start();
		}

		return volleyRequestQueue;
	}

	/**
	 * Returns a (pre)configured image loader. Reserves 1/8 of the memory available
	 * for the VM to faster pre-caching and others
	 * 
	 * @param context
	 * @return 
	 */
	public static ImageLoader getImageLoader(final Context context) {
		if(imageLoader == null) {
			// Created once on top of the shared request queue; the anonymous cache keeps the first
			// context it sees for its asset lookups.
			imageLoader = new ImageLoader(getRequestQueue(context), new ImageLoader.ImageCache() {
				final Context cacheContext = context;
				// The capacity is one eighth of the VM's maximum heap counted in kilobytes: a 64
				// MB heap gives 65536 / 8 = 8192, and that is the value handed to LruCache.
				final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);

				final int cacheSize = maxMemoryKb / 8;
				private final LruCache<String, Bitmap> bitmapCache = new LruCache<>(cacheSize) ;
				// Group 1 captures the trailing numeric file name. For example, a URL ending in
				// /images/team/small/42.png matches and yields 42.png. Matching ignores case and
				// the whole URL has to fit the pattern.
				private final Pattern teamPattern = Pattern.compile(".*/images/team/.*/([0-9]+\\.png)",
						Pattern.CASE_INSENSITIVE);
				private final Pattern countryPattern = Pattern.compile(".*/images/country/.*/([0-9]+\\.png)",
						Pattern.CASE_INSENSITIVE);

				@Override
				public final Bitmap getBitmap(String s) {
					// Team and country images come from bundled assets (the teams or countries
					// folder plus the captured name) before the memory cache is checked. If the
					// URL fits neither pattern, or the asset is missing, the bitmap stays null and
					// the LRU entry for the full URL is returned, which may itself be null; Volley
					// then treats the lookup as a miss and fetches the image.
					Bitmap bitmap = null;
					Matcher teamMatcher = teamPattern.matcher(s);
					Matcher countryMatcher = countryPattern.matcher(s);
					if (teamMatcher.matches()) {
						bitmap = loadBitmapFromAssets(cacheContext, teamMatcher.group(1), "teams");
					} else {
						if (countryMatcher.matches()) {
							bitmap = loadBitmapFromAssets(cacheContext, countryMatcher.group(1), "countries");
						}
					}

					return (bitmap == null) ? this.bitmapCache.get(s) : bitmap;
				}

				@Override
				public final void putBitmap(String url, Bitmap bitmap) {
					// Stores network results under their full URL. getBitmap does not store the
					// bitmaps it reads from assets, so those are read from assets again on each
					// lookup.
					bitmapCache.put(url, bitmap);
				}
			});
		}

		return imageLoader;
	}

	/**
	 * Configures the required settings for the embedded WebView to work as expected
	 * 
	 * @param webView view instance
	 */
	public static void configureWebView(WebView webView) {
		// JavaScript and DOM storage are turned on and every load skips the cache. The user agent
		// is the same string that getUserAgent gives the network stack. Each later setting is only
		// called on API levels where its method exists: mixed content from 21, content access from
		// 11, and the two file-URL limits from 16. Those limits stop pages loaded from file URLs
		// from reading other files or other origins.
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setUserAgentString(AppUtils.getUserAgent(webView.getContext()));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.getSettings().setAllowContentAccess(true);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
	}

	/**
	 * Parses the data of an article and persists it into the database
	 * 
	 * @param context
	 * @param articleData
	 * @param baseUrlLink
	 * @param baseUrlImage
	 * @param topId
	 */
	public static void parseAndStoreArticle(Context context, JSONObject articleData, String baseUrlLink, String baseUrlImage, String baseUrlThumb, String baseIconUrlImage, long topId) {
		// Keys read with a get method are required: if id, typ, dt, tit or url is missing, the
		// JSONException ends the method before anything is written. The opt keys default to an
		// empty string or 0, so a missing img still leaves the image URLs equal to their base
		// URLs.
		try {
			// Either array may be absent: the loops at the end then skip it.
			JSONArray articleTeams = articleData.optJSONArray("tea");
			JSONArray articlePlayers = articleData.optJSONArray("pla");

			long id = articleData.getLong("id");
			String type = articleData.getString("typ");
			// The feed gives seconds, so multiplying by 1000 turns e.g. 1500000000 into
			// 1500000000000 ms, the unit that Calendar and the formatters in this class use.
			long date = articleData.getLong("dt") * 1000L;
			String title = articleData.getString("tit");
			String subtitle = articleData.optString("sub");
			String content = articleData.optString("con");
			String author = articleData.optString("aut");
			String url = articleData.getString("url");
			String imageUrl = articleData.optString("img");
			String imageValue = articleData.optString("cap");
			int commentCount = articleData.optInt("nco");
			long championshipId = articleData.optLong("rub");
            long pictoId = articleData.optLong("pic");
            // Any non-zero red value means true; a missing key defaults to 0 and so to false.
            boolean redirect = articleData.optInt("red", 0) != 0 ? true : false;

			// A stored row is updated in place rather than replaced, so only the fields set below
			// change.
			Article storedArticle = Article.getById(context, id);
			boolean newTop = false;

			if(storedArticle == null) { // New article
				Article article;
				// A new article becomes TOP only when its typ is the NEWS string and its id equals
				// topId. Other NEWS items stay NEWS and every other typ becomes FLASH; the isTop
				// argument is 1 only for the top.
				if (type.equals(TypeNews.NEWS.toString())) {
					if (topId == id) { // Really a top
						article = new Article(id,
								TypeNews.TOP,
								date,
								title,
								subtitle,
								content,
								author,
								baseUrlLink + url,
								baseUrlImage + imageUrl,
								baseUrlThumb + imageUrl,
								imageValue,
								commentCount,
								championshipId,
								1,
                                pictoId,
                                redirect);
						newTop = true;
					} else {
						article = new Article(id,
								TypeNews.NEWS,
								date,
								title,
								subtitle,
								content,
								author,
								baseUrlLink + url,
								baseUrlImage + imageUrl,
								baseUrlThumb + imageUrl,
								imageValue,
								commentCount,
								championshipId,
								0,
                                pictoId,
                                redirect);
					}
				} else { // Just a flash
					article = new Article(id,
							TypeNews.FLASH,
							date,
							title,
							subtitle,
							content,
							author,
							baseUrlLink + url,
							baseUrlImage + imageUrl,
							baseUrlThumb + imageUrl,
							imageValue,
							commentCount,
							championshipId,
							0,
                            pictoId,
                            redirect);
				}

				// Insert runs only for ids that the lookup above did not find, so this path never
				// inserts the same id twice.
				article.insert(context);
			} else { // Only update the data
				// For stored rows, a typ of either NEWS or TOP counts as news. The top flag still
				// depends only on topId, so a stored former top whose id no longer matches is
				// turned back into NEWS here.
				if(type.equals(TypeNews.NEWS.toString()) || type.equals(TypeNews.TOP.toString())) {
					if(topId == id) { // Really a top
						newTop = true;
						storedArticle.setNewsType(TypeNews.TOP);
						storedArticle.setIsTop(1);
					} else {
						storedArticle.setNewsType(TypeNews.NEWS);
						storedArticle.setIsTop(0);
					}
				} else {
					storedArticle.setNewsType(TypeNews.FLASH);
					storedArticle.setIsTop(0);
				}

				storedArticle.setDate(date);
				storedArticle.setTitle(title);
				storedArticle.setSubtitle(subtitle);
				storedArticle.setContent(content);
				storedArticle.setAuthor(author);
				storedArticle.setUrl(baseUrlLink + url);
				storedArticle.setImageUrl(baseUrlImage + imageUrl);
				storedArticle.setImageThumbUrl(baseUrlThumb + imageUrl);
				storedArticle.setImageLabel(imageValue);
				storedArticle.setCommentsCount(commentCount);
                storedArticle.setPictoId(pictoId);
				storedArticle.setChampionshipId(championshipId);
                storedArticle.setRedirect(redirect);
				storedArticle.update(context);
			}

			Log.d("ARTICLE DATE: " + id, String.valueOf(date));

			// When this article has just become the top, every other stored top returned by
			// getOldTops is turned back into plain news, which leaves a single top.
			if(newTop) {
				ArrayList<Article> oldTops = Article.getOldTops(context, topId);
				for(Article oldTop : oldTops) {
					oldTop.setNewsType(TypeNews.NEWS);
					oldTop.setIsTop(0);
					oldTop.update(context);
				}
			} else {
				// Fetch the top article on its own
				ApiCalls.fetchSingleArticle(context, topId, TypeNews.NEWS.toString());
			}

			// Each linked team id becomes an ArticleTeam row tagged team; the players below go
			// into the same table tagged player. The code makes no check for an existing link.
			for(int i = 0; articleTeams != null && i < articleTeams.length(); i++) {
				long idTeam = articleTeams.getLong(i);
				ArticleTeam articleTeam = new ArticleTeam(idTeam, id, "team");

				articleTeam.insert(context);
			}

			// Every player key is required, so a bad entry throws and ends the loop. The teams and
			// earlier players already inserted stay in the database.
			for(int i = 0; articlePlayers != null && i < articlePlayers.length(); i++) {
				JSONObject playerData = articlePlayers.getJSONObject(i);

				long idPlayer =  playerData.getLong("id");
				String namePlayer =  playerData.getString("nam");
				String lastname = playerData.getString("nal");
				String firstname = playerData.getString("naf");
				int agePlayer = playerData.getInt("age");
				int matchesPlayer = playerData.getInt("nma");
				int goalsPlayer = playerData.getInt("ngo");
				String imageUrlPlayer = playerData.getString("img");
				int orderPlayer = playerData.getInt("ord");

				// A known player keeps its stored type and other fields, and only the listed
				// values are overwritten. An unknown player is created as TypePlayer.OTHER with
				// the remaining fields set to zero or fixed defaults.
				Player player = Player.getPlayerById(context, idPlayer);

				if(player == null) {
					Player newPlayer = new Player(idPlayer,
							TypePlayer.OTHER,
							namePlayer,
							baseIconUrlImage + imageUrlPlayer,
							agePlayer,
							matchesPlayer,
							goalsPlayer,
							0,
							0L,
							orderPlayer,
							firstname,
							lastname,
                            0,
                            0,
                            0L,
                            ", ",
                            "");

					newPlayer.save(context);

				} else {
					player.name = namePlayer;
					player.image = baseIconUrlImage + imageUrlPlayer;
					player.age = agePlayer;
					player.nbMatch = matchesPlayer;
					player.nbGoals = goalsPlayer;
					player.firstName = firstname;
					player.lastName = lastname;
					player.order = orderPlayer;
					player.update(context);
				}

				ArticleTeam articleTeam = new ArticleTeam(idPlayer, id, "player");
				articleTeam.insert(context);
			}
		} catch (JSONException e) {
			// JSON errors are only printed, so callers get no signal that parsing stopped partway.
			e.printStackTrace();
		}
	}

	/**
	 * Get all the news and highlights for menu
	 * 
	 * @param c
	 * @param menuId
	 */
	public static ArrayList<Article> getNewsWithHighlights(Context c, long menuId) {
		// If several stored articles carry the top flag, the last one seen wins and the earlier
		// ones are left out of the list. The others are sorted by their natural ordering and the
		// top goes in front.
		ArrayList<Article> news = new ArrayList<>();
		ArrayList<Article> articles = Article.getNews(c);
		Article topArticle = null;
		for(Article article : articles) {
			if(article.getIsTop() == 1) {
				topArticle = article;
			} else {
				news.add(article);
			}
		}

		Collections.sort(news);
		if(topArticle != null) {
			news.add(0, topArticle);
		}

		ArrayList<Highlight> highlights = Highlight.listByMenu(c, menuId);
		for(Highlight highlight : highlights) {
			if(highlight.type.equals(TypeHighlight.NEWS)) {
				Article highlightedArticle = Article.getById(c, highlight.idTarget);
				// Highlight positions count from 1. Only indexes strictly between 0 and the list
				// size are applied, so position 1 never moves the top and a position past the end
				// is ignored. Example: position 3 on a list of 10 gives index 2; any existing copy
				// of the article is removed first and it is then inserted at index 2.
				int index = highlight.position - 1;

				if(highlightedArticle != null && news.size() > index && index > 0) {
					for(int i = 0; i < news.size(); i++) {
						if(news.get(i).getId() == highlight.idTarget) {
							news.remove(i);
							break;
						}
					}

					news.add(index, highlightedArticle);
				}
			}
		}

		return news;
	}

	/**
	 * Get all the home news only (including top and flash)
	 *
	 * @param c
	 * @return
	 */
	public static ArrayList<Article> getHomeNews(Context c, int limit) {
		// Falls back to the latest top stored in the database when these articles have none.
		ArrayList<Article> allNews = Article.getAll(c, limit);
		ArrayList<Article> news = new ArrayList<>();
		Article topArticle = null;
		boolean newTopDetected = false;
		// Same split as getNewsWithHighlights: the last flagged article becomes the top and the
		// rest are collected for sorting.
		for(Article article : allNews) {
			if(article.getIsTop() == 1) {
				newTopDetected = true;
				topArticle = article;
			} else {
				news.add(article);
			}
		}

		// If no top is detected in those, we try to find the last top available in DB
		if(!newTopDetected) {
			topArticle = Article.getTopNews(c);
		}

		Collections.sort(news);
		if (topArticle != null) {
			news.add(0, topArticle);
		}

		// Highlights come from the home menu item and are applied after the top is already in
		// place.
		return applyHomeHighlights(c, news);
	}

	private static ArrayList<Article> applyHomeHighlights(Context context, ArrayList<Article> news) {
		// Apply highlights
		Menu2 homeMenuItem;
		// Without a home menu item the list is returned unchanged. The list passed in is modified
		// in place and also returned.
		homeMenuItem = Menu2.findByCode(context, context.getString(R.string.menu_item_home));

		if (homeMenuItem != null) {
			ArrayList<Highlight> highlights = Highlight
					.listByMenu(context, homeMenuItem.id);
			for (Highlight highlight : highlights) {
				if (highlight.type.equals(TypeHighlight.NEWS)) {
					Article highlightedArticle = Article.getById(context, highlight.idTarget);
					// Same 1-based rule as getNewsWithHighlights: the index must be above 0 and
					// below the size, which keeps index 0 for the top.
					int index = highlight.position - 1;
					if (highlightedArticle != null && news.size() > index && index > 0) {
						for (int i = 0; i < news.size(); i++) {
							if (news.get(i).getId() == highlight.idTarget) {
								news.remove(i);
								break;
							}
						}

						news.add(index, highlightedArticle);
					}
				}
			}
		}

		return news;
	}

	/**
	 * Adds in a list of items the highlights defined in the database
	 * 
	 * @param context
	 * @param items
	 */
	public static ArrayList<NewsItem> insertHighlights(Context context,
			long menuId, ArrayList<NewsItem> items) {
		// The highlight position is used here directly as a 0-based index and must be below the
		// list size, so position 0 puts an item first. Highlights are applied in listing order,
		// and each insertion shifts the items after it, so later positions count the items already
		// inserted.
		ArrayList<Highlight> highlights = Highlight
				.listByMenu(context, menuId);
		for (Highlight highlight : highlights) {
			if (items.size() > highlight.position) {
				if (highlight.type.equals(TypeHighlight.NEWS)) {
					Article highlightedArticle = Article.getById(context, highlight.idTarget);
					if (highlightedArticle != null) {
						// Only articles have duplicates removed, with any existing copy taken out
						// before the insert. Videos and URL items are added without that check.
						for(int i = 0; i < items.size(); i++) {
							if(items.get(i).getId() == highlight.idTarget) {
								items.remove(i);
								break;
							}
						}

						items.add(highlight.position, highlightedArticle);
					} else {
						// Fetch the missing article on its own
						ApiCalls.fetchSingleArticle(context, highlight.idTarget, TypeNews.NEWS.toString());
					}
				} else if (highlight.type.equals(TypeHighlight.VIDEO)) {
					Video highlightedVideo = Video.getById(context, highlight.code);
					if (highlightedVideo != null) {
						items.add(highlight.position, highlightedVideo);
					} else {
						// Fetch the missing video on its own
						ApiCalls.fetchSingleVideo(context, highlight.code);
					}
				} else if (highlight.type.equals(TypeHighlight.URL)) {
					// URL highlights need no lookup; they are wrapped as a NativeAd of type URL
					// built from the highlight's own fields.
					NativeAd highlightedUrl = new NativeAd(highlight.title, highlight.subtitle,
							highlight.image, highlight.url, TypeNews.URL);
					items.add(highlight.position, highlightedUrl);
				}
			}
		}

		return items;
	}

	/**
	 * Adds in a list of items the highlights defined in the database
	 * 
	 * @param context
	 * @param items
	 */
	public static ArrayList<NewsItem> insertHighlightsIndexed(Context context,
			long menuId, ArrayList<NewsItem> items) {
		// Same as insertHighlights except that positions count from 1: position 1 inserts at index
		// 0, and the check is size > position - 1. Example: with 5 items, position 5 inserts at
		// index 4 and position 6 is skipped.
		ArrayList<Highlight> highlights = Highlight
				.listByMenu(context, menuId);
		for (Highlight highlight : highlights) {
			if (items.size() > highlight.position - 1) {
				if (highlight.type.equals(TypeHighlight.NEWS)) {
					Article highlightedArticle = Article.getById(context, highlight.idTarget);
					if (highlightedArticle != null) {
						for(int i = 0; i < items.size(); i++) {
							if(items.get(i).getId() == highlight.idTarget) {
								items.remove(i);
								break;
							}
						}

						items.add(highlight.position - 1, highlightedArticle);
					} else {
						// Fetch the missing article on its own
						ApiCalls.fetchSingleArticle(context, highlight.idTarget, TypeNews.NEWS.toString());
					}
				} else if (highlight.type.equals(TypeHighlight.VIDEO)) {
					Video highlightedVideo = Video.getById(context, highlight.code);
					if(highlightedVideo != null) {
						items.add(highlight.position - 1, highlightedVideo);
					} else {
						// Fetch the missing video on its own
						ApiCalls.fetchSingleVideo(context, highlight.code);
					}
				} else if (highlight.type.equals(TypeHighlight.URL)) {
					NativeAd highlightedUrl = new NativeAd(highlight.title,
							highlight.subtitle, highlight.image, highlight.url, TypeNews.URL);
					items.add(highlight.position - 1, highlightedUrl);
				}
			}
		}

		return items;
	}

	/**
	 * Get all the home news and live matches and return them sorted
	 * 
	 * @param context
	 */
	public static ArrayList<NewsItem> getHomeItems(Context context, int limit) {
		// A null context yields an empty list. The home_live_match_to_display preference controls
		// all matches, and none are added when it is empty. Matches from getMatchsOfMyFm are used
		// when there are any. Only when there are none are home highlight matches added, skipping
		// repeated ids, and only if a home menu item exists.
		ArrayList<NewsItem> homeItems = new ArrayList<NewsItem>();

		if(context != null) {
			Menu2 homeMenuItem = Menu2.findByCode(context,
					context.getResources().getString(R.string.menu_item_home));
			ArrayList<Article> articles = Article.getAll(context, limit);
			String matchId = FmPreferences.getString(context, "home_live_match_to_display", "");
			boolean newTopDetected = false;
			Article topArticle = null;

			if(!matchId.equals("")) {
				ArrayList<Match> matches = Match.getMatchsOfMyFm(context, matchId);
				ArrayList<Long> matchIds = new ArrayList<>();
				if (matches.size() > 0) {
					for (Match match : matches) {
						matchIds.add(match.getId());
						homeItems.add(match);
					}
				} else {
					matches = homeMenuItem == null ? new ArrayList<Match>() : Match.getHighlightMatchsForHome(context,
							homeMenuItem.id, matchId);

					if (matches.size() > 0) {
						for (Match match : matches) {
							if (!matchIds.contains(match.getId())) {
								matchIds.add(match.getId());
								homeItems.add(match);
							}
						}
					}
				}
			}

			// Unlike getHomeNews, this sets the top's type to TOP. Matches and articles are sorted
			// together by their natural ordering before the top is put first, and the stored top
			// from getTopNews is used when this batch had none.
			for (Article article : articles) {
				if(article.getIsTop() == 1) {
					article.setNewsType(TypeNews.TOP);
					newTopDetected = true;
					topArticle = article;
				} else {
					homeItems.add(article);
				}
			}

			// If no top is detected in those, we try to find the last top available in DB
			if(!newTopDetected) {
				topArticle = Article.getTopNews(context);
			}

			Collections.sort(homeItems);
			if(topArticle != null) {
				homeItems.add(0, topArticle);
			}
		}

		return homeItems;
	}

	/**
	 * Get all the rubric articles and highlighted matches for a menu
	 *
	 * @param context
	 */
	public static ArrayList<NewsItem> getMenuRubricItems(Context context, long menuId, int limit) {
		// Highlighted matches for this menu are added first, with repeated ids dropped, and the
		// rubric articles follow. A single sort then mixes both by natural ordering; no article is
		// treated as the top here.
		ArrayList<NewsItem> items = new ArrayList<NewsItem>();

		if (context != null) {
			ArrayList<Article> articles = Article.getForMenuRubric(context, menuId, limit);

			ArrayList<Match> matches = Match.getHighlightMatchs(context, menuId);

			ArrayList<Long> matchIds = new ArrayList<>();

			if (matches.size() > 0) {
				for (Match match : matches) {
					if(!matchIds.contains(match.getId())) {
						matchIds.add(match.getId());
						items.add(match);
					}
				}
			}

			for (Article article : articles) {
				items.add(article);
			}

			Collections.sort(items);
		}

		return items;
	}

	/**
	 * Get all the rubric articles and highlights for a menu
	 *
	 * @param context
	 */
	public static ArrayList<Article> getMenuRubricArticles(Context context, long menuId, int limit) {
		// The highlights applied afterwards belong to the home menu item whatever menuId was
		// passed; menuId only selects the articles.
		ArrayList<Article> items = new ArrayList<Article>();

		if (context != null) {
			ArrayList<Article> articles = Article.getForMenuRubric(context, menuId, limit);

			for (Article article : articles) {
				items.add(article);
			}

			Collections.sort(items);
		}

		items = applyHomeHighlights(context, items);

		return items;
	}

	/**
	 * Get all the news for a specific series of teams
	 * 
	 * @param context
	 * @param teamIds
	 * @return the data
	 */
	public static ArrayList<NewsItem> getTeamNewsItems(Context context,
			ArrayList<Long> teamIds) {
		// Copies the Article list into a NewsItem list so it can be sorted and shown with other
		// item types; no limit is applied.
		ArrayList<NewsItem> teamNewsItems = new ArrayList<>();

		ArrayList<Article> articles = Article.getTeamNews(context, teamIds);
		
		for (Article article : articles) {
			teamNewsItems.add(article);
		}
		
		Collections.sort(teamNewsItems);
		
		return teamNewsItems;
	}

	/**
	 * Get the news for a specific team, limited to count when it is positive
	 *
	 * @param context
	 * @param teamId
	 * @return the data
	 */
	public static ArrayList<NewsItem> getTeamNewsWithCount(Context context,
														   long teamId, int count) {
		ArrayList<NewsItem> teamNewsItems = new ArrayList<>();

		ArrayList<Article> articles;
		// A count of 0 or below means no limit.
		if(count > 0) {
			articles = Article.getNewsForTeam(context, teamId, count);
		} else {
			articles = Article.getNewsForTeam(context, teamId);
		}

		for(Article article : articles) {
			teamNewsItems.add(article);
		}

		Collections.sort(teamNewsItems);

		return teamNewsItems;
	}

	/**
	 * Get max 10 news for a specific team
	 *
	 * @param context
	 * @param teamId
	 * @return the data
	 */
	public static ArrayList<NewsItem> getTeamNews(Context context,
			long teamId) {
		ArrayList<NewsItem> teamNewsItems = new ArrayList<>();

		// A fixed limit of 10 is passed to the query.
		ArrayList<Article> articles = Article.getNewsForTeam(context, teamId, 10);

		for (Article article : articles) {
			teamNewsItems.add(article);
		}

		Collections.sort(teamNewsItems);

		return teamNewsItems;
	}
	
	/**
	 * Records a new article consultation
	 * 
	 * @param context context
	 * @param articleId article id
	 */
	public static void recordNewsConsulted(Context context, long articleId) {
		// Each call inserts a new History row stamped with the current time, with 1 as its third
		// argument and typed as a single-news view. getChampionshipMenuItems reads the
		// championship type from the same table.
		History historyItem = new History(articleId, System.currentTimeMillis(), 1, TypeHistory.CONSULTED_SINGLE_NEWS);
		historyItem.insert(context);
	}

	/**
	 * Returns a Google Analytics tracker
	 * 
	 * @param context
	 * @return
	 */
	public static Tracker getAnalyticsTracker(Context context) {
		// Asks GoogleAnalytics for a new Tracker on every call, using the analytics_id string
		// resource.
		return GoogleAnalytics.getInstance(context).newTracker(context.getResources().getString(R.string.analytics_id));
	}

	/**
	 * Retrieves all the live matches for home page
	 */
	public static ArrayList<NewsItem> getHomeLiveMatches(Context context) {
		// Uses the same match selection as getHomeItems, without articles. An empty preference
		// gives an empty list, matches from getMatchsOfMyFm win when present, and otherwise home
		// highlight matches are added once per id. The highlight query runs even when its result
		// ends up unused.
		Menu2 homeMenuItem = Menu2.findByCode(context,
				context.getString(R.string.menu_item_home));

		String matchId = FmPreferences
				.getString(context, "home_live_match_to_display", "");
		ArrayList<NewsItem> items = new ArrayList<>();

		if(!matchId.equals("")) {
			ArrayList<Match> matches = Match.getMatchsOfMyFm(context, matchId);

			ArrayList<Match> liveMatches =
					homeMenuItem == null ? new ArrayList<Match>() : Match.getHighlightMatchsForHome(context, homeMenuItem.id, matchId);

			ArrayList<Long> liveMatchIds = new ArrayList<Long>();

			if (matches.size() > 0) {
				for (Match match : matches) {
					liveMatchIds.add(match.getId());
					items.add(match);
				}
			} else {
				if (liveMatches.size() > 0) {
					for (Match match : liveMatches) {
						if (!liveMatchIds.contains(match.getId())) {
							liveMatchIds.add(match.getId());
							items.add(match);
						}
					}
				}
			}
		}

		return items;
	}

	/**
	 * Returns if an user has an Internet connection
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Returns true whenever an active network is reported, without checking that it is
	    // connected; null means there is none.
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null;
	}

	public static ArrayList<NewsItem> getVideoItems(Context context, long menuId) {
		ArrayList<NewsItem> videoItems = new ArrayList<>();
		Article topArticle = null;

		// Nothing is returned unless a home menu item exists, although the highlights read belong
		// to menuId. Video highlights whose Video is not stored are skipped. Videos and non-top
		// video articles are sorted together, and the top video article, if any, is then put
		// first.
		Menu2 homeMenuItem = Menu2.findByCode(context, context.getString(R.string.menu_item_home));
		if (homeMenuItem != null) {
			ArrayList<Highlight> highlights = Highlight.listByMenu(context, menuId);
			ArrayList<Article> videoArticles = Article.getVideoNews(context);

			// Adds the video highlights to the list
			for (Highlight highlight : highlights) {
				if (highlight.type.equals(TypeHighlight.VIDEO)) {
					Video highlightVideo = Video.getById(context, highlight.code);
					if (highlightVideo != null) {
						videoItems.add(highlightVideo);
					}
				}
			}

			// Adds the video news to the list
			if (videoArticles != null) {
				for (Article article : videoArticles) {
					if (article.getIsTop() == 1) {
						topArticle = article;
					} else {
						videoItems.add(article);
					}
				}
			}

			Collections.sort(videoItems);
			if (topArticle != null) {
				videoItems.add(0, topArticle);
			}
		}

		return videoItems;
	}

	public static ArrayList<Article> getVideoNewsSorted(Context context) {
		ArrayList<Article> videoItems = new ArrayList<>();
		Article topArticle = null;

		ArrayList<Article> videoArticles = Article.getVideoNews(context);

		// Adds the video news to the list
		if (videoArticles != null) {
			// Same top-first rule as getVideoItems but without highlights, and here the top's type
			// is also set to TOP. If several articles are flagged, the last one wins.
			for (Article article : videoArticles) {
				if (article.getIsTop() == 1) {
					article.setNewsType(TypeNews.TOP);
					topArticle = article;
				} else {
					videoItems.add(article);
				}
			}
		}

		Collections.sort(videoItems);
		if (topArticle != null) {
			videoItems.add(0, topArticle);
		}

		return videoItems;
	}

	/**
	 * All the personalized news and live matches ("My FM")
	 *
	 * @param limit
	 */
	public static ArrayList<NewsItem> getMyFmItems(Context context, int limit) {
		// Articles come from the user's personal selection, capped by limit. Matches follow the
		// same preference rule as getHomeItems, but the highlight matches come from the My FM menu
		// item. Matches and articles are sorted together and no top is pulled out.
		ArrayList<NewsItem> myFmItems = new ArrayList<>();

		Menu2 myFmMenuItem = Menu2.findByCode(context, context.getResources().getString(R.string.menu_item_myfm));
		ArrayList<Article> userNews = Article.getAllFromMyFm(context, limit);

		String matchId = FmPreferences
				.getString(context, "home_live_match_to_display", "");

		if(!matchId.equals("")) {
			ArrayList<Match> matches = Match.getMatchsOfMyFm(context, matchId);

			ArrayList<Long> liveMatchIds = new ArrayList<Long>();

			if (matches.size() > 0) {
				for (Match match : matches) {
					liveMatchIds.add(match.getId());
					myFmItems.add(match);
				}
			} else {
				ArrayList<Match> liveMatches =
						Match.getHighlightMatchsForHome(context, myFmMenuItem.id, matchId);

				if (liveMatches.size() > 0) {
					for (Match match : liveMatches) {
						if (!liveMatchIds.contains(match.getId())) {
							liveMatchIds.add(match.getId());
							myFmItems.add(match);
						}
					}
				}
			}
		}

		for(Article article : userNews) {
			myFmItems.add(article);
		}

		Collections.sort(myFmItems);

		return myFmItems;
	}

	/**
	 * Gets all the news without highlights in chronological order
	 *
	 * @param context context
	 * @return the sorted news, top first
	 */
	public static ArrayList<NewsItem> getNewsSorted(Context context) {
		// Pulls out the top the same way as getNewsWithHighlights but applies no highlights.
		ArrayList<NewsItem> news = new ArrayList<>();
		ArrayList<Article> articles = Article.getNews(context);

		Article topArticle = null;

		for(Article article : articles) {
			if(article.getIsTop() == 1) {
				topArticle = article;
			} else {
				news.add(article);
			}
		}

		Collections.sort(news);
		if(topArticle != null) {
			news.add(0, topArticle);
		}

		return news;
	}

	/**
	 * Get the locally stored comments template, updated with the given identifier
	 *
	 * @param context context
	 * @param articleUrl the article url
	 * @return the compiled HTML comments data
	 */
	public static String loadCommentsHtml(Context context, String articleUrl) {
		InputStream is = null;
		String commentsHtml = null;

		// The comments.html asset is read as UTF-8 and used as a format string with three
		// arguments in order: the language string, the fb_app_id string and the article URL. Any
		// failure, including a template whose placeholders do not fit, is printed and null is
		// returned; the stream is closed in every case.
		try {
			is = context.getAssets().open("comments.html");
			String commentsTemplate = IOUtils.toString(is, "UTF-8");
			context.getResources().getDisplayMetrics();
			commentsHtml = String.format(Locale.US, commentsTemplate,
					context.getString(R.string.language),
					context.getString(R.string.fb_app_id),
					articleUrl);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(is);
		}

		return commentsHtml;
	}

	/**
	 * Get the locally stored taboola HTML template, updated with the url
	 */
	public static String loadTaboolaHtml(Context context, String url) {
		InputStream is = null;
		String taboolaHtml = null;

		// Same pattern with a single format argument, the URL; null is returned if the asset
		// cannot be read or formatted.
		try {
			is = context.getAssets().open("taboola.html");
			String commentsTemplate = IOUtils.toString(is, "UTF-8");
			taboolaHtml = String.format(Locale.US, commentsTemplate, url);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(is);
		}

		return taboolaHtml;
	}

	/**
	 * Retrieve a list of flash news
	 *
	 * @param context context
	 */
	public static ArrayList<NewsItem> getFlashNews(Context context) {
		// Copies and sorts the flash articles, with no top handling and no highlights.
		ArrayList<NewsItem> flashNews = new ArrayList<>();
		ArrayList<Article> articles = Article.getFlashs(context);

		for (Article article : articles) {
			flashNews.add(article);
		}

		Collections.sort(flashNews);

		return flashNews;
	}

	/**
	 * Generates a custom string for user agent
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserAgent(Context context) {
	    // The result has the form model manufacturer app_os/release app_name/versionName, with
	    // single spaces between the parts. The same string is used for Volley's http.agent and for
	    // WebViews.
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    String appOS = context.getString(R.string.app_os);
	    String androidVersion = Build.VERSION.RELEASE;
	    
	    String phoneName = model + " " + manufacturer;
	    String appName = context.getString(R.string.app_name);
	    String appVersion = AppUtils.getAppVersionName(context);
	    
	    String userAgentString = phoneName + " " + appOS + "/" + androidVersion + " " + appName + "/" + appVersion;
	    
	    return userAgentString;
	}

	/**
	 * Configures an action bar of an activity
	 *
	 * @param c activity
	 * @param title title
	 * @param color background color
	 * @param hasBackButton does the activity have a back button?
	 */
	public static void configureActionBar(Context c, String title, int color, boolean hasBackButton) {
		// The context must be an AppCompatActivity with a support action bar, or the casts and
		// calls fail. A color of 0 leaves the background as it is. A non-null title is shown and
		// the home icon hidden. With a null title the bar changes only when hasBackButton is true,
		// which hides the title and enables the home button.
		if (color != 0) {
			ColorDrawable backgroundColor = new ColorDrawable(color);
			((AppCompatActivity) c).getSupportActionBar().setBackgroundDrawable(backgroundColor);
		}

		if(title != null) {
			((AppCompatActivity) c).getSupportActionBar().setTitle(title);
			((AppCompatActivity) c).getSupportActionBar().setDisplayShowTitleEnabled(true);
			((AppCompatActivity) c).getSupportActionBar().setDisplayShowHomeEnabled(false);
		} else {
			if(hasBackButton) {
				((AppCompatActivity) c).getSupportActionBar().setDisplayShowTitleEnabled(false);
				((AppCompatActivity) c).getSupportActionBar().setDisplayShowHomeEnabled(true);
				((AppCompatActivity) c).getSupportActionBar().setHomeButtonEnabled(true);
			}
		}
	}
	
	/**
	 * Should we show the interstitial advertising?
	 * 
	 * @param context app context
	 * @return returns true if an interstitial ad can be displayed on screen
	 */
	public static boolean shouldShowInterstitial(Context context) {
		// Compares the time since last_pause with the INTER_DISPLAY_FREQUENCY value read as
		// seconds; a missing last_pause defaults to 0 and so gives a very large gap. With a value
		// of 300 the limit is 300000 ms, so a gap of 120000 ms returns false and a gap of 400000
		// ms returns true. Without a stored value the ad is always allowed.
		long lastPause = FmPreferences.getLong(context, "last_pause", 0L);
		long downTime = System.currentTimeMillis() - lastPause;

		boolean canDisplayAd = true;

		AdvertisingValue adFrequencyValue = AdvertisingValue.getByType(context, TypeAdvertising.INTER_DISPLAY_FREQUENCY);

		if(adFrequencyValue != null) {
			long downTimeMs = adFrequencyValue.value * 1000;
			Log.d("FM", "Downtime=" + downTime + ", DownTimeLimit=" + downTimeMs);
			if(downTime <= downTimeMs) {
				canDisplayAd = false;
			}
		}

		return canDisplayAd;
	}

	/**
	 * Loads a bitmap from the application's assets
	 * 
	 * @param context the context
	 * @param filename the name of the bitmap file in assets
	 * @param assetsDirectory assets sub-directory
	 * @return bitmap if it could be found, null otherwise
	 */
	public static Bitmap loadBitmapFromAssets(Context context, String filename, String assetsDirectory) {
		// The path is the folder, a slash and the file name, e.g. teams/42.png. A stream that
		// opens but cannot be decoded also yields null, because BitmapFactory returns null instead
		// of throwing.
		AssetManager assetManager = context.getAssets();
		Bitmap bitmap = null;

		InputStream istr;
		try {
			istr = assetManager.open(assetsDirectory + "/" + filename);
			bitmap = BitmapFactory.decodeStream(istr);
		} catch (IOException e) {
			// Missing asset: null is returned
		}

		return bitmap;
	}

	/**
	 * Apply the user's selected favorites for himself
	 * 
	 * @param context
	 * @param favs
	 */
	public static void syncFavorites(Context context, HashMap<Long, Boolean> favs) {
		// All changes for the map are made inside one database transaction that is committed at
		// the end. For each team id, an existing setting is deleted when the new value is false. A
		// missing one is created as a TEAM setting with both flags false when the value is true,
		// after an analytics event with the team name is sent. An existing setting with true, or a
		// missing one with false, is left alone.
		FmDatabase.getInstance(context);
		FmDatabase.beginTransaction();

		PushSetting.getAll(context);

		for(Map.Entry<Long, Boolean> favorite : favs.entrySet()) {
			PushSetting oldSettings = PushSetting.getTeamById(context, favorite.getKey());
			if(oldSettings != null) {
				if(!favorite.getValue()) { //The new one is not favorite
					oldSettings.delete(context);
				}
			} else {
				if(favorite.getValue()) { // favorite team
					Tracker tracker = AppUtils.getAnalyticsTracker(context);
					Team team = Team.findById(context, favorite.getKey());

					HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
					eventBuilder.set("Mon FM", team.name);
					eventBuilder.setCategory("Mon FM");
					eventBuilder.setAction(context.getString(R.string.analytics_add_to_my_fm));
					eventBuilder.setLabel(team.name);
					tracker.send(eventBuilder.build());

					PushSetting newSettings = new PushSetting(favorite.getKey(), false, false, TypePush.TEAM);
					newSettings.save(context);
				}
			}
		}

		FmDatabase.commitTransaction();
	}

	/**
	 * Shares an arbitrary text in different apps
	 * 
	 * @param context
	 * @param text
	 */
	public static void shareText(Context context, String text) {
		// Opens a system chooser titled with action_share so the user picks the receiving app; the
		// text goes in EXTRA_TEXT with a plain-text type.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		intent.setType("text/plain");
		context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.action_share)));
	}

	/**
	 * Gets all the championships sorted for a best user experience
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<TimedText> getChampionshipMenuItems(Context context) {
		// Visited championships come from History and are keyed by visit timestamp in a
		// reverse-ordered TreeMap, so the most recent visit is listed first. Top championships not
		// found in History are keyed by position in ascending order. Equal keys overwrite each
		// other, so two visits with the same timestamp, or two championships with the same
		// position, keep only the last one put.
		ArrayList<TimedText> choices = new ArrayList<>();

		boolean hasVisitedChampionships = false;
		ArrayList<Championship> championships = Championship.listTop(context);
		TreeMap<Long, Championship> allowedChampionships = new TreeMap<>(Collections.reverseOrder());
		TreeMap<Long, Championship> otherChampionships = new TreeMap<>();
		ArrayList<History> consultedChampionships = History.findAll(context, TypeHistory.CONSULTED_SINGLE_CHAMPIONSHIP);
		for(int i = 0; i < consultedChampionships.size(); i++) {
			hasVisitedChampionships = true;
			allowedChampionships.put(consultedChampionships.get(i).timestamp, Championship.findById(context, consultedChampionships.get(i).historyId));
		}

		for(int i = 0; i < championships.size(); i++) {
			if(History.find(context, championships.get(i).id, TypeHistory.CONSULTED_SINGLE_CHAMPIONSHIP) == null) {
				otherChampionships.put(Long.valueOf(championships.get(i).position), championships.get(i));
			}
		}

		if(hasVisitedChampionships) {
			// Each section starts with a header built with 1 as its second argument, followed by
			// entries that read country name, a dash, then championship name.
			choices.add(new TimedText(context.getString(R.string.myfm_selection_championship_visited), 1));

			for (Map.Entry<Long, Championship> championship : allowedChampionships.entrySet()) {
				Country country = Country.findById(context, championship.getValue().idCountry);
				choices.add(new TimedText(country.name + " - " + championship.getValue().name, championship.getValue().id));
			}
		}

		// At this point choices holds either nothing or the visited header plus one entry per
		// visit. The second section is added while that count is below the number of top
		// championships plus one. For example, 3 top and 2 visited give 3 < 4, so it is added;
		// with no visits it is always added.
		if(choices.size() < championships.size() + 1) {
			choices.add(new TimedText(context.getString(R.string.myfm_selection_other_championship), 1));

			for (Map.Entry<Long, Championship> championship : otherChampionships.entrySet()) {
				Country country = Country.findById(context, championship.getValue().idCountry);
				choices.add(new TimedText(country.name + " - " + championship.getValue().name, championship.getValue().id));
			}
		}

		// The closing item uses 2 as its second argument, unlike the section headers.
		choices.add(new TimedText(context.getString(R.string.button_all_championships), 2));

		return choices;
	}

	/**
	 * Build the rows for a suspended or injured players table in the MyFM tab
	 * 
	 * @param header the table (players) name
	 * @param result the results array in which to append the title rows
	 * @param players the players (potentially from both teams)
	 * @param idTeamHome the id of the team playing at home
	 * @return results the results list with header and rows added to it
	 */
	public static ArrayList<net.valsavik.mobile.adapters.items.TitleItem> buildPlayerItems(String header, ArrayList<net.valsavik.mobile.adapters.items.TitleItem> result, ArrayList<Player> players, long idTeamHome) {
		// Nothing is added for an empty player list, not even the header. Players whose teamId
		// equals idTeamHome go in the left column and all others in the right, and each row pairs
		// the nth player of each side. Example: 3 home and 1 guest give 3 rows, with the guest
		// cell empty in rows 2 and 3. Home cells read number then name, and guest cells name then
		// number.
		if(players.size() > 0) {
			result.add(new net.valsavik.mobile.adapters.items.TitleItem(header));
			ArrayList<Player> listHost = new ArrayList<>();
			ArrayList<Player> listGuest = new ArrayList<>();
			
			for(int i = 0; i < players.size(); i++) {
				if(players.get(i).teamId == idTeamHome) {
					listHost.add(players.get(i));
				} else {
					listGuest.add(players.get(i));
				}
			}
			
			int maxRows = (listHost.size() > listGuest.size()) ? listHost.size() : listGuest.size();
			
			for(int i = 0; i < maxRows; i++) {
				String statusHost = (listHost.size() > i) ? listHost.get(i).number + " " + listHost.get(i).name : "";
				String statusGuest = (listGuest.size() > i) ? listGuest.get(i).name + " " + listGuest.get(i).number : "";
				
				result.add(new net.valsavik.mobile.adapters.items.TitleItem(statusHost, statusGuest));
			}
		}
		
		return result;
	}

	/**
	 * Retrieve all the live matches to display in the 'Home' menu
	 *
	 * @param context context
	 * @param menuId menu id
	 *
	 * @return list of matches
	 */
	public static ArrayList<Match> getLiveMatches(Context context, int menuId) {
		// The user's live matches come first, then the highlight matches of menuId. One id list
		// covers both, so a match that appears in both, or twice in one, is listed once at its
		// first position.
		ArrayList<Match> LiveItems = new ArrayList<>();

		ArrayList<Match> userLiveMatches = Match.getMatchsOfMyFmForLive(context);
		ArrayList<Match> highlightMatches = Match.getHighlightMatchs(context, menuId);

		ArrayList<Long> userLiveMatchIds = new ArrayList<>();

		if (userLiveMatches.size() > 0) {
			for (Match m : userLiveMatches) {
				if(!userLiveMatchIds.contains(m.getId())) {
					userLiveMatchIds.add(m.getId());
					LiveItems.add(m);
				}
			}
		}

		if (highlightMatches.size() > 0) {
			for (Match m : highlightMatches) {
				if (!userLiveMatchIds.contains(m.getId())) {
					userLiveMatchIds.add(m.getId());
					LiveItems.add(m);
				}
			}
		}

		return LiveItems;
	}

	/**
	 * Converts AATKit native ad data to a NewsItem object
	 *
	 * @param n native ad data
	 *
	 * @return the news item
	 */
	public static NewsItem toNativeAdItem(com.intentsoftware.addapptr.ad.d n) {
		// A null input, or any exception from the getters, returns null. Each missing text becomes
		// the empty string, and an empty icon URL falls back to the image URL. Ads from the ADMOB
		// or DFP network constants map to the content or install news type by their ad type;
		// everything else maps to the generic AD type.
		NativeAd nativeAd = null;

		try {
			if(n != null) {
				String title = (AATKit.getNativeAdTitle(n) == null) ? "" : AATKit.getNativeAdTitle(n);
				String desc = (AATKit.getNativeAdDescription(n) == null) ? "" : AATKit.getNativeAdDescription(n);
				String iconUrl = (AATKit.getNativeAdIconUrl(n) == null) ? "" : AATKit.getNativeAdIconUrl(n);
				String cta = (AATKit.getNativeAdCallToAction(n) == null) ? "" : AATKit.getNativeAdCallToAction(n);

				if(iconUrl == null || iconUrl.isEmpty()) {
					iconUrl = (AATKit.getNativeAdImageUrl(n) == null) ? "" : AATKit.getNativeAdImageUrl(n);
				}

				if(AATKit.getNativeAdNetwork(n) == AdNetwork.ADMOB || AATKit.getNativeAdNetwork(n) == AdNetwork.DFP) {
					if(AATKit.getNativeAdType(n) == com.intentsoftware.addapptr.ad.NativeAd.Type.CONTENT) {
						nativeAd = new NativeAd(title, desc, iconUrl, cta, TypeNews.AD_ADMOB_CONTENT);
					} else if (AATKit.getNativeAdType(n) == com.intentsoftware.addapptr.ad.NativeAd.Type.APP_INSTALL) {
						nativeAd = new NativeAd(title, desc, iconUrl, cta, TypeNews.AD_ADMOB_INSTALL);
					} else {
						nativeAd = new NativeAd(title, desc, iconUrl, cta, TypeNews.AD);
					}
				} else {
					nativeAd = new NativeAd(title, desc, iconUrl, cta, TypeNews.AD);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return nativeAd;
	}
}
