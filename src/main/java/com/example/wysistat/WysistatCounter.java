package com.example.wysistat;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class WysistatCounter
{
	/*
	 * CONFIG
	 */

	
	// URL du compteur
	String counterUrl = "";
	
	// URL de la requete
	String requestUrl = "";

	// taille maxima du stock de requetes
	int maxStoredEntries = 500;
	
	// nom du round site
	String siteName = "";

	// parametres wysistat
	String frame 				= "0"; 			// frame o/1
	String paraWysistat 		= "0"; 			// ParaWysistat
	String compteurExtranet 	= "0"; 			// CompteurExtranet
	public String paraPage 		= "0"; 			// ParaPage
	String paraRoi 				= "0"; 			// ParaRoi
	String paraProfiling 		= "0"; 			// ParaProfiling 
	String paraCompte 			= "0"; 			// ParaCompte
	
	// largeur de l'ecran
	int screenWidth = 0; 

	// version du compteur
	int ojdVersion = 2;

	// gestion du cookie

	int cookieFlag = 1; // cookie 

	String idInt = "";
	int dejaCookieFlag = 0; // Déja_cookie o/1
	int version = 3; // version 
	int compteurJour = 0; // compteur_jours 
	int compteurMois = 0; // compteur_mois 
	int dejaId = 0; // deja_id 
	String id = "";
	
	int spareCounterY = 0;
	int spareCounterZ = 0;

	// cookie
	LineStore stockStore; // requetes non envoyees
	LineStore cookieStore; // les donnees du cookie

	// id de session
	String sessionTimestamp = "";
	String vuTimePrec = "";

	// referer
	String referer = "http://www.mobile-wysistat.com";
	
	Context context;
	
	//constructeur
	public WysistatCounter(Context pContext, String pSiteName)
	{
		super();

		// nom du site et contexte
		siteName = pSiteName;
		context = pContext;
	
			// dimension de l'ecran
		screenWidth = getScreenWidth();
	
	
	
		// URL du compteur
		counterUrl = "http://dc1wrr.wysistat.com/images/" + siteName + "/compteur.php";
	
		stockStore = new LineStore();
		cookieStore = new LineStore("cookie.txt");
		
	}
	
	/* recupere les informations 
	 * ecrit et echange avec le cookie
	 * envoie de la requete 
	 */
	public final void track()
	{
		try
		{
			// recupere le cookie avec les informations du compteur
			List<String> infos = cookieStore.readLines(context);
			for(String info : infos)
			{
				// decoupe le resultat par separateur ";"
				String[] details = info.split(";");
				// Cookie lines come in two layouts. The five-field one starts with the internal
				// id, while the six-field one written below starts with the session id and ends
				// with the internal id.
				if(details.length == 5)
				{
					dejaCookieFlag = 1;
					idInt = details[0];
					compteurJour = Integer.parseInt(details[1]);
					compteurMois = Integer.parseInt(details[2]);
					sessionTimestamp = details[3]; // last access time
					vuTimePrec = details[4];

				}
				if(details.length == 6)
				{
					dejaCookieFlag = 1;
					idInt = details[5];
					compteurJour = Integer.parseInt(details[1]);
					compteurMois = Integer.parseInt(details[2]);
					sessionTimestamp = details[3]; // last access time
					vuTimePrec = details[4];

					id = details[0];
				}
				
				// Only the first cookie line is read. A malformed number there throws, and the
				// outer catch then returns before anything is written or sent.
				break;
			}
			
			// recupere la valeur du timestamp du systeme
			long newSessTimeMillis = System.currentTimeMillis();
			String newSessTimeString = String.valueOf(newSessTimeMillis);
			
			// verifie si le cookie ne contient pas de session en cours
			boolean newSess = false;
			dejaId = 0;
			if(vuTimePrec == null || vuTimePrec.equalsIgnoreCase(""))
			{
				vuTimePrec = newSessTimeString;
			}
			if(sessionTimestamp == null || sessionTimestamp.equalsIgnoreCase(""))
			{
				newSess = true;
				sessionTimestamp = newSessTimeString;
			}
			
			// si pas d'id on initialise une avec le random
			if(id == null || id.equalsIgnoreCase(""))
			{
				id = Math.random() + "_" + newSessTimeString;
			}
			
			// pas d'id interne on lui donne la valeur de l'id
			if(idInt == null || idInt.equalsIgnoreCase(""))
			{
				idInt = id;
			}
			
			// date actuelle
			Calendar newSessTime = Calendar.getInstance();
			newSessTime.setTimeInMillis(newSessTimeMillis);
			int newMonth = newSessTime.get(Calendar.MONTH);
			int newDay = newSessTime.get(Calendar.DAY_OF_MONTH);
			int newYear = newSessTime.get(Calendar.YEAR);
			int newSecond = newSessTime.get(Calendar.SECOND);
			int newMinute = newSessTime.get(Calendar.MINUTE);
				
			// convertir sessionTimestamp en Long
			long sync_ts = Long.parseLong(sessionTimestamp);
			
			// si la session est superieur a 30 minutes 
			if((newSessTimeMillis) > (sync_ts + (30 * 60 * 1000)))
			{
				id = Math.random() + "_" + newSessTimeString;
			}
			
			// date sessionTimestamp (valeur recupere du cookie)
			Calendar oldSessTime = Calendar.getInstance();
			oldSessTime.setTimeInMillis(sync_ts);
			int oldMonth = oldSessTime.get(Calendar.MONTH);
			int oldDay = oldSessTime.get(Calendar.DAY_OF_MONTH);

			// si meme mois
			if(newYear == oldSessTime.get(Calendar.YEAR))
			{
				if(newMonth == oldMonth)
				{
					// Counters only grow on a new session. A hit within 30 minutes of the previous
					// one is flagged as deja_id, unless the cookie had no timestamp at all.
					if((newSessTimeMillis) > (sync_ts + (30 * 60 * 1000)))
					{
						++compteurMois;
						
						// si meme jour
						if(newDay == oldDay)
						{
							++compteurJour;
						}
						else
						{
							compteurJour = 1;
						}
					}
					else
					{
						// si pas de nouvelle session
						if(!newSess)
						{
							dejaId = 1;
						}
					}
				}
				else
				{
					compteurMois = 1;
					compteurJour = 1;
					// A new month restarts the reference time used for vu_diff_jour.
					vuTimePrec = newSessTimeString;
				}
			}
			else
			{
				compteurMois = 1;
				compteurJour = 1;
				vuTimePrec = newSessTimeString;
			}
			
			// si compteur 0
			if(compteurJour == 0)
			{
				compteurJour = 1;
			}
			if(compteurMois == 0)
			{
				compteurMois = 1;
			}
			
			// calcul du nombre de jours depuis la visite precedente
			long diff = (Long.parseLong(newSessTimeString) - Long.parseLong(vuTimePrec));
			// Integer division already truncates here, so the rounding changes nothing: 36 hours
			// gives 1 day, not 2.
			Long diffL = diff / (24*60*60*1000);
			long fin = Math.round((double) diffL);
			
			// si negatif
			int finInt = Long.valueOf(fin).intValue();
			// A clock set backwards gives a negative gap, which is clamped to 0.
			if(finInt < 0)
			{
				finInt = 0;
			}
			
			// ecriture des x std_option
			String stdOptions = "";
			stdOptions += id;
			stdOptions += ";"+compteurJour;
			stdOptions += ";"+compteurMois;
			stdOptions += ";"+newSessTimeString;
			stdOptions += ";"+vuTimePrec;
			stdOptions += ";"+idInt;
			
			//ecriture
			cookieStore.write(context, stdOptions);
			
			/*
			 * RECUPERE LES INFORMATIONS DE L'UTILISATEUR
			 */
			try
			{
				// The fields are replaced by their encoded form. A second call to track() encodes
				// them again, turning "a b" into "a+b" and then "a%2Bb".
				paraPage = URLEncoder.encode(paraPage, "UTF-8");
				paraWysistat = URLEncoder.encode(paraWysistat, "UTF-8");
				compteurExtranet = URLEncoder.encode(compteurExtranet, "UTF-8");
				paraProfiling = URLEncoder.encode(paraProfiling, "UTF-8");
				paraCompte = URLEncoder.encode(paraCompte, "UTF-8");
				frame = URLEncoder.encode(frame, "UTF-8");
				paraRoi = URLEncoder.encode(paraRoi, "UTF-8");
			}
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
			
			// ecriture de la requete a envoyer
			requestUrl = counterUrl;
			requestUrl += "?nom="			+ siteName;
			// Seconds and minutes are concatenated without padding, so second 5 of minute 42 gives
			// "542".
			requestUrl += "&tps="			+ (new StringBuilder(String.valueOf(newSecond)).append(newMinute));
			requestUrl += "&ecran=" 		+ screenWidth;
			requestUrl += "&origine="		+ "";
			requestUrl += "&origine_force="	+ "";
			requestUrl += "&frame=" 		+ frame; 			// o/1					
			requestUrl += "&ParaWysistat=" 	+ paraWysistat;		// ParaWysistat			
			requestUrl += "&CompteurExtranet="  + compteurExtranet;	// CompteurExtranet	
			requestUrl += "&ParaPage=" + paraPage; 					// ParaPage			
			requestUrl += "&ParaProfiling=" + paraProfiling;  		// ParaProfiling	
			requestUrl += "&ParaCompte=" + paraCompte; 				// ParaCompte		
			requestUrl += "&ParaRoi=" + paraRoi;					// ParaRoi
			requestUrl += "&ojd_version=" + ojdVersion; 			// ojd_version

			requestUrl += "&cookie=" + cookieFlag; 			// cookie
			requestUrl += "&deja_cookie=" + dejaCookieFlag; // Déja_cookie o/1
			requestUrl += "&version=" + version; 				// version 
			requestUrl += "&id=" + id; 						// id ext
			requestUrl += "&id_int=" + idInt;				// id interne 
			requestUrl += "&compteur_mois=" + compteurMois; // compteur_mois 
			requestUrl += "&compteur_jour=" + compteurJour;	// compteur_jours 
			requestUrl += "&deja_id=" + dejaId;				// deja_id 
			requestUrl += "&vu_diff_jour=" + finInt;	// vu_diff_jours
			requestUrl += "&vu_time_prec=" + vuTimePrec;	// vu_time_prec
			requestUrl += "&page_js=" + referer;	        // referer

		} 
		catch (Exception e)
		{
			Log.d("Wysistat", "Erreur initialisiation cookie");
			e.printStackTrace();
			return;
		}

		// envoie de la requete
		SendRequestTask sendRequest = new SendRequestTask(requestUrl, "");
		sendRequest.execute();
		
	}
	
	/*
	 * RECUPERE LA TAILLE DE L'ECRAN
	 */
	private static int getScreenWidth()
	{
		// Falls back to 0 when the system display metrics cannot be read.
		int width = 0;
		
		try 
		{
			DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
			width = metrics.widthPixels;
		} 
		catch (Exception e)
		{
			Log.d("Wysistat", "Erreur taille écran");
		}
		
		return width;
	}
		
	/*
	 * ASYNCTASK  : requete url
	 */
	private final class SendRequestTask extends AsyncTask
	{
		String url = "";
		String timestamp = "";
		
		public SendRequestTask(String pUrl, String pTimestamp)
		{
			url = pUrl ;
			timestamp = pTimestamp;
		}
		
		@Override
		protected final Object doInBackground(Object... arg0) 
		{
			return postRequest();
		}
		
		@Override
		protected final void onPostExecute(Object pResult)
		{
			String result = (String)pResult;
			
			// si le resultat est vide
			if(result == null)
			{
				Log.d("Wysistat : Envoie donnée", "FAIL");
				
				// sauvegarde la requete dans le wysiststock
				try
				{
					// recupere le timestamp actuelle
					long currentTimestampMilliseconds = System.currentTimeMillis();
					if(!timestamp.equalsIgnoreCase(""))
					{
						// A retried request keeps its original timestamp, so repeated failures do
						// not make it look newer.
						currentTimestampMilliseconds = Long.parseLong(timestamp);
					}
					String currentRequest = url; 
					
					// timestamp en secondes
					long currentTimestampSeconds = Math.round((double) (currentTimestampMilliseconds/1000));
					
					// si on a pas comme timestamp dans la requete on l'ajoute
					if(!currentRequest.contains("timestamp="))
					{
						currentRequest += "&timestamp=" + String.valueOf(currentTimestampSeconds);
					}
					
					// verifie si on a pas depasse les x entries
					List<String> infos = stockStore.readLines(context);
					// Once 500 lines are stored, further failed hits are dropped, not queued.
					if(infos.size() < maxStoredEntries)
					{
						String addLine = "";
						// The stored line is millis, then ";;;", then the URL, and the resend loop
						// splits it on the same separator.
						addLine += String.valueOf(currentTimestampMilliseconds) + ";;;" + currentRequest;

						// ajout de la ligne a la fin du stock
						FileOutputStream fOut = null;
						OutputStreamWriter osw = null;
						try
						{
							fOut = context.openFileOutput(stockStore.fileName, Context.MODE_APPEND);
							osw = new OutputStreamWriter(fOut);
							osw.write(addLine + "\n");
							osw.flush();
						}
						catch (Exception e)
						{
							// l'ecriture a echoue, on ferme quand meme
						}
						finally
						{
							try
							{
								osw.close();
								fOut.close();
							}
							catch (IOException e)
							{
							}
						}

						Log.d("Wysistat : sauvegarde", addLine);
					}
					else
					{
						Log.d("Wysistat : sauvegarde", "Limite atteinte");
					}
				}
				catch(Exception e)
				{
					// ca marche pas...
				}
				
			}
			else
			{
				Log.d("Wysistat : Envoie donnée", "OK");
				
				// recupere le nouveau timestamp
				try
				{
					long newTimestamp = System.currentTimeMillis();
					
					// recupere les informations de stockStore
					List<String> infos = stockStore.readLines(context);
						
					// il y a des entrees
					boolean breakBoolean = true;
					for(String info : infos)
					{					
						if(breakBoolean)
						{
							// decoupe le resultat par separateur ";;;"
							String[] details = info.split(";;;");
							
							// supprime l'entree du tableau
							String saveString = "";
							FileInputStream fIn = null;
							InputStreamReader isr = null;
							BufferedReader input = null;
							try 
							{
								// Every examined entry is rewritten out of the stock file before
								// it is checked. Lines equal to it, ignoring case, are removed
								// too.
								if(context.getFileStreamPath(stockStore.fileName).exists())
								{			
									fIn = context.openFileInput(stockStore.fileName);
									isr = new InputStreamReader(fIn);
									input = new BufferedReader(isr);
									
									String myString;
									while ((myString = input.readLine()) != null) 
									{
										if(!myString.equalsIgnoreCase(info))
										{
											saveString += myString +"\n";
										}
									}
									
									// ecriture
									stockStore.write(context, saveString);
								}
							} 
							catch (Exception e)
							{
								// entree non supprimee
							}
							finally
							{
								try
								{
									if(fIn != null)
									{
										fIn.close();
									}
								}
								catch (IOException e)
								{
								}
							}
														
							// Entries that do not split into exactly two parts, or are older than
							// 604,800,000 ms (7 days), are deleted without being resent. The loop
							// then moves on to the next one.
							if(details.length == 2)
							{
								if(newTimestamp - Long.parseLong(details[0]) < 604800000)
								{
									SendRequestTask sendRequest = new SendRequestTask(details[1], details[0]);
									sendRequest.execute();
									
									// At most one stored entry is resent per success. That
									// resend's own success triggers the next, so the stock drains
									// one request at a time.
									breakBoolean = false;
								}
							}
						}
						else
						{
							break;
						}
						
						
					}
				}
				catch(Exception e)
				{
					Log.d("Wysistat", "Erreur sendStock");
					e.printStackTrace();
				}
			}
		}
		
		private String postRequest()
		{
			try
			{

				HttpParams myParams = new BasicHttpParams();
				// Connect and read time out after 1 second each. A slow network therefore counts
				// as a failure and the hit is stored.
				HttpConnectionParams.setConnectionTimeout(myParams, 1000);
				HttpConnectionParams.setSoTimeout(myParams, 1000);

				// user agent
				myParams.setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
				// HttpClient ignores the JVM's proxy settings unless they are handed to it
				String proxyHost = System.getProperty("http.proxyHost");
				if (proxyHost != null)
				{
					ConnRouteParams.setDefaultProxy(myParams, new HttpHost(proxyHost, Integer.getInteger("http.proxyPort", 80)));
				}
				HttpClient httpclient = new DefaultHttpClient(myParams);

				Log.d("Envoie de la requête", url);
				// The data travels in the query string, and the POST has no body.
				HttpPost httpPost = new HttpPost(url);
				httpPost.setHeader("Referer", referer);
				HttpResponse response = httpclient.execute(httpPost);	

				// The body is read and discarded. Any HTTP status, including errors, returns "1"
				// and counts as delivered.
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				StringBuilder builder = new StringBuilder();
				for (String line = null; (line = reader.readLine()) != null;) 
				{
					builder.append(line);
				}
				reader.close();
				return "1";	
			}
			catch(ConnectTimeoutException ex)
			{
				Log.d("Timeout Exception: " , ex.toString());
			}
			catch(SocketTimeoutException ex)
			{
				Log.d("Timeout Exception: " , ex.toString());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Null is what onPostExecute treats as a failed send.
			return null;
		}

	}
	
}
