/*
 * Fetches club data from the server and keeps the local SQLite tables in step with it.
 * parseAndUpdateDB runs the main sync: it reads a list of current ids and a server timestamp,
 * deletes stored rows whose ids are missing, then turns each typed item into a model object with
 * Gson and inserts it through the matching ORM class. jsonObjectToString turns each item's content
 * back into text so Gson can read it. The beacon and notification methods store their own
 * responses, while the live and lottery methods only return what they read. JSONParserService
 * calls the three storing methods in turn from a background task.
 */
package com.valrelin.acperugia.parser;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.valrelin.acperugia.db.orm.BeaconORM;
import com.valrelin.acperugia.db.orm.CalciatoreORM;
import com.valrelin.acperugia.db.orm.ClassificaORM;
import com.valrelin.acperugia.db.orm.CoppaORM;
import com.valrelin.acperugia.db.orm.EventoORM;
import com.valrelin.acperugia.db.orm.GalleriaORM;
import com.valrelin.acperugia.db.orm.IntervistaORM;
import com.valrelin.acperugia.db.orm.LotteriaORM;
import com.valrelin.acperugia.db.orm.NewsORM;
import com.valrelin.acperugia.db.orm.NotificaORM;
import com.valrelin.acperugia.db.orm.OffertaORM;
import com.valrelin.acperugia.db.orm.StoriaORM;
import com.valrelin.acperugia.db.orm.VecchiaGloriaORM;
import com.valrelin.acperugia.model.Beacon;
import com.valrelin.acperugia.model.Calciatore;
import com.valrelin.acperugia.model.Classifica;
import com.valrelin.acperugia.model.Coppa;
import com.valrelin.acperugia.model.Evento;
import com.valrelin.acperugia.model.Galleria;
import com.valrelin.acperugia.model.Intervista;
import com.valrelin.acperugia.model.LiveMessage;
import com.valrelin.acperugia.model.Lotteria;
import com.valrelin.acperugia.model.News;
import com.valrelin.acperugia.model.Notifica;
import com.valrelin.acperugia.model.Offerta;
import com.valrelin.acperugia.model.Storia;
import com.valrelin.acperugia.model.VecchiaGloria;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class JSONParser {

	private static final String TAG_JSONPARSER = "JSONParser"; 
	/**
	 * The tags below are the keys of each item object in the main sync response, read in the inner
	 * loop of parseAndUpdateDB.
	 */
	private static final String TAG_ID = "id";
	private static final String TAG_TIPO = "tipo";
	private static final String TAG_CONTENUTO = "contenuto";
	
	/**
	 * parseAndUpdateDB appends the last stored timestamp to this, so the request carries the
	 * client's sync point as the ts query value.
	 */
	public static final String ACPERUGIA_URL = "https://club.example/APP20/appEP.php?ts=";
	public static final String ACPERUGIA_BEACON_URL = "https://club.example/APP20/appEPbeacon.php";
	public static final String ACPERUGIA_NOTIFICHE_URL = "https://club.example/APP20/appEPandroid.php";
	/**
	 * getLotteryNumber appends the device id directly, with no encoding, as the vendorID query
	 * value.
	 */
	public static final String ACPERUGIA_LOTTERY_URL = "https://club.example/APP20/appEPlotteria.php?vendorID=";
	public static final String ACPERUGIA_LIVE_URL = "https://club.example/APP20/appEPlive.php";
	
	/**
	 * Sentinel timestamp: JSONParserService uses it as the default stored timestamp and saves only
	 * results greater than it. When parseAndUpdateDB gets it back after the first run, it returns
	 * it at once and changes nothing.
	 */
	public static final long DEFAULT_TS = 2;
	
	// Creating service handler class instance
	private ServiceHandler _sh = null;
	
	public JSONParser(){
		_sh = new ServiceHandler();
	}
	
	/**
	 * Rebuilds the object the reader is positioned at as JSON text, consuming it up to and
	 * including its closing brace. Numbers are copied as written, and array elements that are not
	 * objects are written back as strings. On a read error the text built so far is returned.
	 */
	private String jsonObjectToString(JsonReader reader) {
		StringBuffer jsonObject = new StringBuffer();
		try {
			reader.beginObject();
			jsonObject.append("{");
			while (reader.hasNext()) {
				String name = reader.nextName();
				jsonObject.append("\""+name+"\":");

				JsonToken token = reader.peek();
				// Reading a number with nextString keeps the text exactly as sent, so a value such
				// as 1.50 reaches Gson as 1.50 and not as a reformatted double.
				if (token == JsonToken.NUMBER) {
					jsonObject.append(reader.nextString());
				} else if (token == JsonToken.STRING) {
					// quote adds the surrounding quotes and escapes characters such as quotes and
					// backslashes, so the rebuilt text stays valid JSON.
					jsonObject.append(JSONObject.quote(reader.nextString()));
				} else if (token == JsonToken.BOOLEAN) {
					jsonObject.append(reader.nextBoolean());
				} else if (token == JsonToken.NULL) {
					reader.skipValue();
					jsonObject.append("null");
				} else if (token == JsonToken.BEGIN_ARRAY) {
					reader.beginArray();
					jsonObject.append("[");
					while (reader.hasNext()) {
						JsonToken innerToken = reader.peek();
						if (innerToken == JsonToken.BEGIN_OBJECT) {
							// The recursive call consumes the nested object, including its closing
							// brace, so the loop resumes at the next array element.
							String innerObject = jsonObjectToString(reader);
							jsonObject.append(innerObject); // This is a JSONObject
						} else {
							jsonObject.append(JSONObject.quote(reader.nextString())); // Any other element is written as a string
						}
						// The comma is written only when another element follows. For example,
						// [1,2] is rebuilt as ["1","2"], with no trailing comma before the
						// bracket.
						if (reader.peek() != JsonToken.END_ARRAY) {
							jsonObject.append(",");
						}
					}
					reader.endArray();
					jsonObject.append("]");
				} else if (token == JsonToken.BEGIN_OBJECT) {
					jsonObject.append(jsonObjectToString(reader));
				}

				// After each member the reader peeks ahead. Any object with at least one member is
				// closed and returned here, so the code after the loop handles only empty objects.
				if (reader.peek() == JsonToken.END_OBJECT) {
					reader.endObject();
					jsonObject.append("}");
					return jsonObject.toString();
				}
				jsonObject.append(",");
			}
			// Only an object with no members gets here.
			reader.endObject();
			jsonObject.append("}");
		} catch (IOException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}
	
	/**
	 * Parse the json data and update the SQLite DB accordingly 
	 * @param context, the context used to interact with the db
	 * @param firstRun, true if this is the first time we are parsing json, false otherwise
	 * @param timeStamp, the last timestamp received from the server
	 * @return the new timestamp, or 0 if the data could not be read
	 * */
	public long parseAndUpdateDB(Context context, boolean firstRun, long timeStamp) {
		Log.i(TAG_JSONPARSER, "Parsing JSON and updating DB...");
		// The ids are boxed as Long. contains(long) then autoboxes its argument and compares by
		// value, so the membership checks below work on numbers, not references.
		ArrayList<Long> currentIds = new ArrayList<Long>();
		long currentTimeStamp = 0L;
		
		ServiceHandler sh = new ServiceHandler();
		String jsonStr = sh.makeServiceCall(ACPERUGIA_URL+timeStamp, ServiceHandler.GET);
		if (jsonStr != null) {
			// The expected response is one array: first an array of every current id, then the new
			// timestamp, then one object per item carrying id, tipo and contenuto.
			JsonReader reader = new JsonReader(new StringReader(jsonStr));
			try {
				reader.beginArray(); // open array
				reader.beginArray(); // open array with all ids
				while (reader.hasNext()) {
					// On the first run the table rows are not checked, so the ids only need to be
					// skipped to reach the timestamp.
					if (!firstRun) {
						currentIds.add(reader.nextLong());
					}
					else {
						reader.skipValue();
					}
				}
				reader.endArray();
				currentTimeStamp = reader.nextLong();
				
				// For example, with a stored timestamp of 500 and a reply of 2, this returns 2,
				// nothing is deleted or inserted, and the service keeps 500.
				if (!firstRun && currentTimeStamp == JSONParser.DEFAULT_TS) { // first run has been already done, app update has not been done
					return DEFAULT_TS;
				}
				
				// One id list covers every table, so a row survives if its id appears anywhere in
				// the list. For example, with ids [3, 7] and stored news 3 and 5, only news 5 is
				// deleted.
				if (!firstRun) { // check for deleted items from the json: when first run the DB will be empty there will be nothing to delete 
					List<Calciatore> calciatori = CalciatoreORM.getCalciatori(context);
					long id;
					for (Calciatore calciatore : calciatori) {
						id = calciatore.getId();
						if (!currentIds.contains(id)) {
							CalciatoreORM.deleteCalciatoreById(context, id);
						}
					}
					List<Classifica> classifiche = ClassificaORM.getClassifica(context);
					for (Classifica classifica : classifiche) {
						id = classifica.getId();
						if (!currentIds.contains(id)) {
							ClassificaORM.deleteClassificaById(context, id);
						}
					}
					List<Coppa> coppe = CoppaORM.getCoppa(context);
					for (Coppa coppa : coppe) {
						id = coppa.getId();
						if (!currentIds.contains(id)) {
							CoppaORM.deleteCoppaById(context, id);
						}
					}
					List<Evento> eventi = EventoORM.getEventi(context);
					for (Evento evento : eventi) {
						id = evento.getId();
						if (!currentIds.contains(id)) {
							EventoORM.deleteEventoById(context, id);
						}
					}
					List<Intervista> interviste = IntervistaORM.getInterviste(context);
					for (Intervista intervista : interviste) {
						id = intervista.getId();
						if (!currentIds.contains(id)) {
							IntervistaORM.deleteIntervistaById(context, id);
						}
					}
					List<Lotteria> lotterie = LotteriaORM.getLotterie(context);
					for (Lotteria lotteria : lotterie) {
						id = lotteria.getId();
						if (!currentIds.contains(id)) {
							LotteriaORM.deleteLotteriaById(context, id);
						}
					}
					List<News> news = NewsORM.getNews(context);
					for (News new_ : news) {
						id = new_.getId();
						if (!currentIds.contains(id)) {
							NewsORM.deleteNewsById(context, id);
						}
					}
					List<Offerta> offerte = OffertaORM.getOfferte(context);
					for (Offerta offerta : offerte) {
						id = offerta.getId();
						if (!currentIds.contains(id)) {
							OffertaORM.deleteOffertaById(context, id);
						}
					}
					List<Storia> storie = StoriaORM.getStorie(context);
					for (Storia storia : storie) {
						id = storia.getId();
						if (!currentIds.contains(id)) {
							StoriaORM.deleteStoriaById(context, id);
						}
					}
					List<VecchiaGloria> vecchieGlorie = VecchiaGloriaORM.getVecchieGlorie(context);
					for (VecchiaGloria vecchiaGloria : vecchieGlorie) {
						id = vecchiaGloria.getId();
						if (!currentIds.contains(id)) {
							VecchiaGloriaORM.deleteVecchiaGloriaById(context, id);
						}
					}
					List<Galleria> galleria = GalleriaORM.getGalleria(context);
					for (Galleria g : galleria) {
						id = g.getId();
						if (!currentIds.contains(id)) {
							GalleriaORM.deleteGalleriaById(context, id);
						}
					}
				}
				
				String tipo;
				String contenuto;
				long id;
				// The timestamp has been consumed, so each remaining element of the outer array is
				// one item object.
				while (reader.hasNext()) {
					// The fields are reset for each item, so an item without an id gets 0 and one
					// without tipo matches no branch.
					id = 0;
					tipo = "";
					contenuto = "";
					reader.beginObject();
					while (reader.hasNext()) {
						String name = reader.nextName();
						if (name.equals(TAG_ID)) {
							id = reader.nextLong();
						}
						else if (name.equals(TAG_TIPO)){
							tipo = reader.nextString();
						}
						else if (name.equals(TAG_CONTENUTO)){
							// contenuto must be an object, since jsonObjectToString begins by
							// opening one. Its text form is what Gson parses below.
							contenuto = jsonObjectToString(reader);
						}
					}
					// Items whose tipo matches none of the names below are still fully read and
					// then dropped.
					Gson gson = new Gson();
					if (tipo.equals("Calciatore")) {
						Calciatore calciatore = gson.fromJson(contenuto, Calciatore.class);
						// The id from the wrapper object overrides anything Gson read from
						// contenuto.
						calciatore.setId(id);
						if (CalciatoreORM.insertCalciatore(context, calciatore)) {
							Log.i(TAG_JSONPARSER, "calciatore correctly inserted.");
						}
						else {
							Log.e(TAG_JSONPARSER, "Immpossible to insert calciatore.");
						}
					}
					else if (tipo.equals("Classifica")) {
						Classifica classifica = gson.fromJson(contenuto, Classifica.class);
						classifica.setId(id);
						if (ClassificaORM.insertClassifica(context, classifica)) {
							Log.i(TAG_JSONPARSER, "classifica correctly inserted.");
						}
						else {
							Log.e(TAG_JSONPARSER, "Immpossible to insert classifica.");
						}
					}
					else if (tipo.equals("Coppa")) {
						Coppa coppa = gson.fromJson(contenuto, Coppa.class);
						coppa.setId(id);
						if (CoppaORM.insertCoppa(context, coppa)) {
							Log.i(TAG_JSONPARSER, "coppa correctly inserted.");
						}
						else {
							Log.e(TAG_JSONPARSER, "Immpossible to insert coppa.");
						}
					}
					else if (tipo.equals("Evento")) {
						Evento evento = gson.fromJson(contenuto, Evento.class);
						evento.setId(id);
						if (EventoORM.insertEvento(context, evento)) {
							Log.i(TAG_JSONPARSER, "evento correctly inserted.");
						}
						else {
							Log.e(TAG_JSONPARSER, "Immpossible to insert evento.");
						}
					}
					else if (tipo.equals("Intervista")) {
						Intervista intervista = gson.fromJson(contenuto, Intervista.class);
						intervista.setId(id);
						if (IntervistaORM.insertIntervista(context, intervista)) {
							Log.i(TAG_JSONPARSER, "intervista correctly inserted.");
						}
						else {
							Log.e(TAG_JSONPARSER, "Immpossible to insert intervista.");
						}
					}
					else if (tipo.equals("Lotteria")) {
						Lotteria lotteria = gson.fromJson(contenuto, Lotteria.class);
						lotteria.setId(id);
						if (LotteriaORM.insertLotteria(context, lotteria)) {
							Log.i(TAG_JSONPARSER, "lotteria correctly inserted.");
						}
						else {
							Log.e(TAG_JSONPARSER, "Immpossible to insert lotteria.");
						}
					}
					else if (tipo.equals("News")) {
						News news = gson.fromJson(contenuto, News.class);
						news.setId(id);
						if (NewsORM.insertNews(context, news)) {
							Log.i(TAG_JSONPARSER, "news correctly inserted.");
						}
						else {
							Log.e(TAG_JSONPARSER, "Immpossible to insert news.");
						}
					}
					else if (tipo.equals("Offerta")) {
						Offerta offerta = gson.fromJson(contenuto, Offerta.class);
						offerta.setId(id);
						if (OffertaORM.insertOfferta(context, offerta)) {
							Log.i(TAG_JSONPARSER, "offerta correctly inserted.");
						}
						else {
							Log.e(TAG_JSONPARSER, "Immpossible to insert offerta.");
						}
					}
					else if (tipo.equals("Storia")) {
						Storia storia = gson.fromJson(contenuto, Storia.class);
						storia.setId(id);
						if (StoriaORM.insertStoria(context, storia)) {
							Log.i(TAG_JSONPARSER, "storia correctly inserted.");
						}
						else {
							Log.e(TAG_JSONPARSER, "Immpossible to insert storia.");
						}
					}
					else if (tipo.equals("VecchiaGloria")) {
						VecchiaGloria vecchiaGloria = gson.fromJson(contenuto, VecchiaGloria.class);
						vecchiaGloria.setId(id);
						if (VecchiaGloriaORM.insertVecchiaGloria(context, vecchiaGloria)) {
							Log.i(TAG_JSONPARSER, "vecchiaGloria correctly inserted.");
						}
						else {
							Log.e(TAG_JSONPARSER, "Immpossible to insert vecchiaGloria.");
						}
					}
					else if (tipo.equals("Galleria")) {
						Galleria galleria = gson.fromJson(contenuto, Galleria.class);
						galleria.setId(id);
						if (GalleriaORM.insertGalleria(context, galleria)) {
							Log.i(TAG_JSONPARSER, "Galleria correctly inserted.");
						}
						else {
							Log.e(TAG_JSONPARSER, "Immpossible to insert galleria.");
						}
					}
					reader.endObject();
				}		
			} catch (IOException e) {
				e.printStackTrace();
				currentTimeStamp = 0L;
			}
		}
		return currentTimeStamp;
	}
	
	/**
	 * Inserts every beacon in the array returned by the server; nothing is deleted here. A null
	 * or empty response counts as success and changes nothing.
	 */
	public boolean parseBeaconAndUpdateDB(Context context) {
		List<Beacon> beacons = new ArrayList<Beacon>();
		ServiceHandler sh = new ServiceHandler();
		String jsonStr = sh.makeServiceCall(ACPERUGIA_BEACON_URL, ServiceHandler.GET);
		if (jsonStr != null && !jsonStr.equals("")) {
			Gson gson = new Gson();
			try {
				// Gson reads a top-level JSON array of beacon objects. Each is passed to
				// insertBeacon, whose result is not checked.
				beacons = Arrays.asList(gson.fromJson(jsonStr, Beacon[].class));
			} catch (IllegalStateException | JsonParseException e) {
				e.printStackTrace();
				return false;
			}
		}
		else {
			return true;
		}
		for (Beacon b: beacons) {
			BeaconORM.insertBeacon(context, b);
		}
		return true;
	}
	
	/**
	 * Stores one notification object from the server, unless a notification with its id is already
	 * stored. A null or empty reply returns true and changes nothing; a reply Gson cannot parse
	 * returns false.
	 */
	public boolean parseNotificheAndUpdateDB(Context context) {
		Notifica notifica;
		ServiceHandler sh = new ServiceHandler();
		String jsonStr = sh.makeServiceCall(ACPERUGIA_NOTIFICHE_URL, ServiceHandler.GET);
		if (jsonStr != null && !jsonStr.equals("")) {
			Gson gson = new Gson();
			try {
				notifica = gson.fromJson(jsonStr, Notifica.class);
				// A new notification always starts as not shown, which is what JSONParserService
				// checks before it posts the notification.
				notifica.setNotified(false);
			} catch (IllegalStateException | JsonParseException e) {
				e.printStackTrace();
				return false;
			}
		}
		else {
			return true;
		}
		
		// If the id is already stored, nothing changes. Its notified flag is then kept, so it is
		// not posted a second time.
		Notifica storedNotifica = NotificaORM.findNotificaById(context, notifica.getId()); 
		if (storedNotifica == null) {
			// delete previous notifications from the db and add the new one with notification
			NotificaORM.deleteNotifiedNotifiche(context);
			NotificaORM.insertNotifica(context, notifica);
		}
		
		return true;
	}
	
	/**
	 * Returns the live messages from a top-level JSON array. A null, empty or unparsable reply
	 * gives an empty list, and a parsed reply gives a fixed-size list that callers cannot add to.
	 */
	public List<LiveMessage> parseLiveStream(Context context) {
		List<LiveMessage> liveMessages = new ArrayList<LiveMessage>();
		ServiceHandler sh = new ServiceHandler();
		String jsonStr = sh.makeServiceCall(ACPERUGIA_LIVE_URL, ServiceHandler.GET);
		if (jsonStr != null && !jsonStr.equals("")) {
			Gson gson = new Gson();
			try {
				liveMessages = Arrays.asList(gson.fromJson(jsonStr, LiveMessage[].class));
			} catch (IllegalStateException | JsonParseException e) {
				e.printStackTrace();
				return new ArrayList<LiveMessage>();
			}
		}
		else {
			return liveMessages;
		}
		
		return liveMessages;
	}
	
	/**
	 * Expects a one-element array such as [42] and returns 42. Returns 0 when there is no reply or
	 * the reply cannot be read as that shape.
	 */
	public long getLotteryNumber(Context context, String deviceId) {
		long lotteryNumber = 0;
		// get lotteryNumber
		ServiceHandler sh = new ServiceHandler();
		String jsonStr = sh.makeServiceCall(ACPERUGIA_LOTTERY_URL + deviceId, ServiceHandler.GET);
		if (jsonStr != null) {
			JsonReader reader = new JsonReader(new StringReader(jsonStr));
			try {
				reader.beginArray(); // open array
				lotteryNumber = reader.nextLong();
				reader.endArray();
			} catch (IOException e) {
				e.printStackTrace();
				return 0;
			}
		}
		return lotteryNumber;
	}

}
