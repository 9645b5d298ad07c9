/*
 * Fetches app content, settings, promos and vote counts from a remote JSON API over OkHttp, and
 * stores the results in KPSettings and KPDatabaseHelper. Each blocking method builds a URL from an
 * endpoint plus "api" and a path segment, sends a Code-Version header, and throws IOException on a
 * non-2xx status before parsing the body. App-data, vote and settings responses are parsed as
 * plain JSON first; if that fails they are decrypted with EConstants.java_aes_decrypt and parsed
 * again. App data from the network or from a bundled asset goes through one shared routine, which
 * imports categories and collections only when the server's app_data_date_time differs from the
 * stored one. Vote uploads and contact messages run on their own threads and report back to a
 * Handler with message codes 0, 1 or 2.
 */
package com.zalsator.libcommon;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalsator.libcommon.db.KPDatabaseHelper;
import com.zalsator.libcommon.db.models.KPCategory;
import com.zalsator.libcommon.db.models.KPCollection;
import com.zalsator.libcommon.models.SettingsEntity;
import com.zalsator.utils.EConstants;

import net.iharder.Base64;

import java.io.IOException;
import java.util.Iterator;
import java.util.Objects;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class KPApiManager {
	public static final String TAG = "KPApiManagerBase";

	public  final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	/**
	 * Base client; every request derives a client from it with newBuilder().build(), so
	 * configuration set here carries over to each call.
	 */
	private final OkHttpClient client = new OkHttpClient();

	/**
	 * Used directly by getPromo, getSettings and onUploadContactUs, and as the fallback when the
	 * API_END_POINT setting is absent in onUpVote; other methods take their endpoint as a
	 * parameter.
	 */
	public static final String MAIN_END_POINT = "https://api.service.example";
	/**
	 * Path segments appended after "api" to form each request URL.
	 */
	private static final String GET_SETTINGS = "get_settings";
	private static final String GET_APP_DATA = "get_app_data";
	private static final String UPDATE_LIKE_COUNT = "update_like_count";
	private static final String GET_LIKE_COUNT = "get_like_count";
	private static final String NEW_INSTALL = "new_install";
	private static final String GET_PROMO = "get_promo";
	private static final String CONTACT_FROM_USER = "contact_from_user";


	private Gson mGson;
	/**
	 * Created on first use; the pretty printing also shapes the query_summary text that
	 * onUploadContactUs sends.
	 */
	public Gson getGson() {
		if(mGson==null){
			mGson = new GsonBuilder().setPrettyPrinting().create();
		}
		return mGson;
	}

	protected KPApiManager() {



	}

	/**
	 * Volatile so the unlocked first check in getInstance sees a fully constructed instance.
	 */
	private volatile static KPApiManager sSoleInstance = null;

	/**
	 * Checks the network on every call, so callers get an exception whenever there is no
	 * connection, even after an instance exists; creation uses double-checked locking.
	 */
	public static KPApiManager getInstance(Context mContext) throws Exception {
		if(!KPUtils.isNetworkPresent(mContext)){
			throw new Exception("No network");
		}
		if (sSoleInstance == null) {
			synchronized (KPSingleton.class) {
				if (sSoleInstance == null)
					sSoleInstance = new KPApiManager();
			}
		}
		return sSoleInstance;
	}

	/**
	 * Sent as the package_name parameter by most requests, so the server can tell which app is
	 * calling.
	 */
	private String _getPackageName(Context mContext){
		return mContext.getApplicationContext().getPackageName();
	}

	/**
	 * Blocking; runs only while FIRST_RUN is false and posts package_name as a multipart form to
	 * api/new_install. If the server does not answer with success true, the flag stays false and
	 * the request is sent again on the next call.
	 */
	void onNewInstall(Context mContext, String end_point_main)throws Exception{
		boolean bRan = KPSettings.getInstance(mContext).getBoolValue("FIRST_RUN");
		if(!bRan){
			MultipartBody.Builder buildernew = new MultipartBody.Builder().setType(MultipartBody.FORM)
					.addFormDataPart("package_name", _getPackageName(mContext));

			RequestBody requestBody_new = buildernew
					.build();


			Uri.Builder builder = Uri.parse(end_point_main).buildUpon();
			builder.appendPath("api");
			builder.appendPath(NEW_INSTALL);
			Request request = new Request.Builder().header("Code-Version",BuildConfig.CODE_VERSION)
					.url(builder.toString())
					.post(requestBody_new)
					.build();
			Call call = client.newBuilder().build().newCall(request);
			Response response = call.execute();
			if (!response.isSuccessful()) {
				response.close();
				throw new IOException("Unexpected code " + response);
			}
			// Reads the whole body; a null body makes requireNonNull throw, which propagates to
			// the caller.
			String res = Objects.requireNonNull(response.body()).string();
			JSONObject jObj = new JSONObject(res);
			boolean status = jObj.optBoolean("success");
			if(status){
				// Reached only when FIRST_RUN was false, so the negation stores true (false
				// becomes !false = true) and later calls skip the request.
				KPSettings.getInstance(mContext).setBoolValue("FIRST_RUN",!KPSettings.getInstance(mContext).getBoolValue("FIRST_RUN"));
			}
			// Close failures are ignored, since the result has already been stored.
			try{
				Objects.requireNonNull(response.body()).close();
				response.close();
			}catch (Exception e){

			}
		}



	}


	/**
	 * Offline counterpart of getAppData that reads the bundled asset through
	 * KPUtils.loadJSONFromAsset. If neither plain parsing nor decryption yields JSON, jObj stays
	 * null and nothing is imported.
	 */
	public static void loadLocalAppData(Context mContext) throws Exception{
		JSONObject jObj = null;
		String json = KPUtils.loadJSONFromAsset(mContext);
		try{
			jObj = new JSONObject(json);
		}catch(Exception e){
			// not plain JSON, try the encrypted form
			try {

				// Key and IV are assembled the same way in getAppData and onCheckForVoteUpdate: a
				// decoded prefix, EConstants.APP_DATA_ENCRYPTION_KEY_MIDDLE and a decoded suffix.
				String key =  StringXORer.decode("", new String(Base64.decode("b1FnTUw="))) +
						EConstants.APP_DATA_ENCRYPTION_KEY_MIDDLE +
						StringXORer.decode("", new String(Base64.decode("YTlDM3g=")));

				String iv = StringXORer.decode("", new String(Base64.decode("WndtUW5u")));
				json = EConstants.java_aes_decrypt(json,key,iv);
				jObj = new JSONObject(json);

			}catch (Exception ee){

			}
		}

		// A missing or non-true "success" field means no import.
		boolean status = false;
		if(jObj!=null){
			status = jObj.optBoolean("success");
		}

		if(status){
			onAddOrUpdateCategoryCollection(mContext, jObj);
		}

	}

	/**
	 * Imports categories, then collections, only when the payload's app_data_date_time differs
	 * from the stored one, compared case-insensitively. For example, stored "A" and new "a" count
	 * as equal, so nothing is imported. If both are empty, because nothing is stored and the
	 * payload has no stamp, nothing is imported either. Payloads with "old_json" use capitalised
	 * array names and numbers stored as strings; other payloads use lowercase names and JSON
	 * numbers.
	 */
	private static void onAddOrUpdateCategoryCollection(final Context mContext,JSONObject jObj) throws Exception{
		boolean bPanda = false;
		boolean isPandaJson = jObj.has("application_type_id");


			bPanda = KPSettings.getInstance(mContext).getBoolValue("PANDA_JSON",false);
			String app_data_date_time = KPSettings.getInstance(mContext).getStringValue("app_data_date_time");
		// An old-format payload arriving after NEWEST_JSON_DATA is set clears the stored stamp
		// locally. This forces a change and, through the empty-stamp rule below, a table rebuild.
		boolean isOldJson = jObj.has("old_json");
		boolean isNewestJson = KPSettings.getInstance(mContext).getBoolValue("NEWEST_JSON_DATA",false);
			if(isOldJson && isNewestJson){
				app_data_date_time="";
			}
			String app_data_date_time_new = jObj.optString("app_data_date_time");
			boolean changed = false;

			if(!app_data_date_time_new.equalsIgnoreCase(app_data_date_time)){
				changed = true;
			}

			if(changed){
				// Tables are rebuilt when no stamp was stored before, or when the payload carries
				// application_type_id and PANDA_JSON was not yet set. Otherwise the rows are
				// passed to addKPCategory and addKPCollection on top of the existing tables.
				if(app_data_date_time.length()==0 || (!bPanda&&isPandaJson)){
					KPSettings.getInstance(mContext).setBoolValue("PANDA_JSON",true);
					KPDatabaseHelper.getInstance(mContext).onDropAndCreateTable();
				}
				JSONArray jArr = null;

				if(isOldJson){
					jArr = jObj.optJSONArray("Category");
				}else{
					jArr = jObj.optJSONArray("categories");
				}

				if(jArr!=null&&jArr.length()>0){
					int len = jArr.length();
					for(int i=0;i<len;i++){
						JSONObject catObj = jArr.getJSONObject(i);
						KPCategory category = new KPCategory();
						if(isOldJson){
							// optString returns "" for a missing field, and Long.parseLong then
							// throws NumberFormatException. That ends the whole import before the
							// new stamp is stored, so the next call sees a change again.
							category.ID = Long.parseLong(catObj.optString("id"));
							category.PARENT_ID = Long.parseLong(catObj.optString("parent_id"));
							category.ICON = catObj.optString("icon");
							category.TITLE = catObj.optString("title");
							category.SORT_WEIGHT = Long.parseLong(catObj.optString("sort_weight"));
						}else{
							// optLong yields 0 for a missing or non-numeric field instead of
							// throwing.
							category.ID = catObj.optLong("id");
							category.PARENT_ID = catObj.optLong("parent_id");
							category.ICON = catObj.optString("icon_url");
							category.TITLE = catObj.optString("title");
							category.SORT_WEIGHT = catObj.optLong("sort_weight");
						}

						KPDatabaseHelper.getInstance(mContext).addKPCategory(category);
					}
				}



				if(isOldJson){
					jArr = jObj.optJSONArray("Collection");
				}else{
					jArr = jObj.optJSONArray("collections");
				}
				if(jArr!=null&&jArr.length()>0){
					int len = jArr.length();
					for(int i=0;i<len;i++){
						JSONObject colObj = jArr.getJSONObject(i);
						KPCollection kpCollection = new KPCollection();
						if(isOldJson){
							kpCollection.ID = Long.parseLong(colObj.optString("id"));
							kpCollection.CATEGORY_ID = Long.parseLong(colObj.optString("category_id"));
							kpCollection.DESCR = colObj.optString("descr");
							kpCollection.ANSWER = colObj.optString("answer");
							kpCollection.TOTAL_UP_VOTE = Long.parseLong(colObj.optString("total_up_vote"));
							kpCollection.TOTAL_DOWN_VOTE = Long.parseLong(colObj.optString("total_down_vote"));
							// Vote and favourite flags are reset to the string "false" for every
							// imported row, in both formats.
							kpCollection.USER_VOTED = "false";
							kpCollection.USER_FAV = "false";
						}else{
							kpCollection.ID = colObj.optLong("id");
							kpCollection.CATEGORY_ID = colObj.optLong("category_id");
							kpCollection.DESCR = colObj.optString("description");
							kpCollection.ANSWER = colObj.optString("answer");
							kpCollection.TOTAL_UP_VOTE = colObj.optLong("total_up_vote");
							kpCollection.TOTAL_DOWN_VOTE = colObj.optLong("total_down_vote");
							kpCollection.USER_VOTED = "false";
							kpCollection.USER_FAV = "false";
						}
						KPDatabaseHelper.getInstance(mContext).addKPCollection(kpCollection);
					}
				}

				// Stored only after both loops finish, so a failed import is retried on the next
				// call.
				KPSettings.getInstance(mContext).setStringValue("app_data_date_time",app_data_date_time_new);

			}
	}


	/**
	 * Blocking GET that sends the stored stamp along with package_name, then parses the response
	 * with the same plain-then-decrypt fallback as loadLocalAppData and hands it to the shared
	 * import.
	 */
	void getAppData(final Context mContext, String end_point_main) throws Exception{
		Uri.Builder builder = Uri.parse(end_point_main).buildUpon();
		builder.appendPath("api");
		builder.appendPath(GET_APP_DATA);
		builder.appendQueryParameter("package_name", _getPackageName(mContext));
		builder.appendQueryParameter("app_data_date_time", KPSettings.getInstance(mContext).getStringValue("app_data_date_time"));
		Request request = new Request.Builder().header("Code-Version",BuildConfig.CODE_VERSION)
				.url(builder.toString())
				.build();

		Call call = client.newBuilder().build().newCall(request);
		Response response = call.execute();
		if (!response.isSuccessful()) {
			response.close();
			throw new IOException("Unexpected code " + response);
		}
		String json = Objects.requireNonNull(response.body()).string();

		JSONObject jObj = null;

		try{
			jObj = new JSONObject(json);
		}catch(Exception e){

			try{
				String key =  StringXORer.decode("", new String(Base64.decode("b1FnTUw="))) +
						EConstants.APP_DATA_ENCRYPTION_KEY_MIDDLE +
						StringXORer.decode("", new String(Base64.decode("YTlDM3g=")));

				String iv = StringXORer.decode("", new String(Base64.decode("WndtUW5u")));
				json = EConstants.java_aes_decrypt(json,key,iv);
				jObj = new JSONObject(json);

			}catch (Exception ee){

			}
		}

		boolean status = false;
		if(jObj!=null){

			status = jObj.optBoolean("success");
		}


		if(status){
			onAddOrUpdateCategoryCollection(mContext, jObj);
		}
		try{
			Objects.requireNonNull(response.body()).close();
			response.close();
		}catch (Exception e){

		}
	}

	/**
	 * Blocking GET of a fixed HTML page, whose raw text is stored under MORE_MATURE_APP. An empty
	 * body leaves the previously stored page in place.
	 */
	void loadMoreApps(final Context mContext)throws Exception{

		Uri.Builder builder = Uri.parse("https://apps.example").buildUpon();
		builder.appendPath("moreapps");
		builder.appendPath("mature");
		builder.appendPath("promote.html");
		Request request = new Request.Builder()
				.url(builder.toString())
				.build();
		Call call = client.newBuilder().build().newCall(request);
		Response response = call.execute();
		if (!response.isSuccessful()) {
			response.close();
			throw new IOException("Unexpected code " + response);
		}
		String json = Objects.requireNonNull(response.body()).string();

		if(json.length()>0){
			KPSettings.getInstance(mContext).setStringValue("MORE_MATURE_APP",json);
		}
		try{
			Objects.requireNonNull(response.body()).close();
			response.close();
		}catch (Exception e){

		}
	}


	/**
	 * Blocking GET with package_name and the upper-cased time zone. The raw body, which is not
	 * decrypted, is stored under PROMO_JSON, and KPSingleton then rebuilds its promo list from it;
	 * an empty body changes neither.
	 */
	void getPromo(final Context mContext)throws Exception{
		Uri.Builder builder = Uri.parse(MAIN_END_POINT).buildUpon();
		builder.appendPath("api");
		builder.appendPath(GET_PROMO);
		builder.appendQueryParameter("package_name", _getPackageName(mContext));
		builder.appendQueryParameter("timezone", KPUtils.getTimeZone().toUpperCase());
		Request request = new Request.Builder().header("Code-Version",BuildConfig.CODE_VERSION)
				.url(builder.toString())
				.build();

		Call call = client.newBuilder().build().newCall(request);
		Response response = call.execute();
		if (!response.isSuccessful()) {
			response.close();
			throw new IOException("Unexpected code " + response);
		}
		String json = Objects.requireNonNull(response.body()).string();

		if(json.length()>0){
			KPSettings.getInstance(mContext).setStringValue("PROMO_JSON",json);
			KPSingleton.getInstance().onReloadPromoList(mContext);
		}
		try{
			Objects.requireNonNull(response.body()).close();
			response.close();
		}catch (Exception e){

		}
	}


	/**
	 * Blocking GET that maps the response onto SettingsEntity with Gson, falling back to
	 * decryption with its own key built around EConstants.STRING_DATA_ENCRYPTION_KEY_MIDDLE. Each
	 * entry of appSettings is then copied into KPSettings under its own key.
	 */
	void getSettings(final Context mContext)throws Exception{


		Uri.Builder builder = Uri.parse(MAIN_END_POINT).buildUpon();
		builder.appendPath("api");
		builder.appendPath(GET_SETTINGS);
		builder.appendQueryParameter("package_name", _getPackageName(mContext));
		builder.appendQueryParameter("timezone", KPUtils.getTimeZone().toUpperCase());
		Request request = new Request.Builder().header("Code-Version",BuildConfig.CODE_VERSION)
				.url(builder.toString())
				.build();

		Call call = client.newBuilder().build().newCall(request);
		Response response = call.execute();
		if (!response.isSuccessful()) {
			response.close();
			throw new IOException("Unexpected code " + response);
		}
		String json = Objects.requireNonNull(response.body()).string();
		boolean status = false;
		SettingsEntity jObj = null;
		try{
			jObj = getGson().fromJson(json, SettingsEntity.class);
		}catch(Exception e){
			try{
				String key =  StringXORer.decode("", new String(Base64.decode("emQyOUk="))) +
						EConstants.STRING_DATA_ENCRYPTION_KEY_MIDDLE +
						StringXORer.decode("", new String(Base64.decode("cWY0YlY=")));

				String iv = StringXORer.decode("", new String(Base64.decode("ZUNTdHpS")));

				json = EConstants.java_aes_decrypt(json,key, iv);
				jObj = getGson().fromJson(json, SettingsEntity.class);

			}catch (Exception ee){

			}
		}
		// Saved even when both parse attempts fail; it holds the decrypted text only if decryption
		// succeeded.
		KPSettings.getInstance(mContext).setStringValue("SETTINGS_JSON",json);
		if(jObj!=null){

			try{
				status = jObj.isSuccess();
				if(status){
					// Relies on getAppSettings().toString() producing JSON array text; if it does
					// not, the outer catch skips every setting.
					JSONArray settingsArr = new JSONArray(jObj.getAppSettings().toString());
					int len = settingsArr.length();
					for(int i=0;i<len;i++){
						// A malformed element is skipped and the remaining elements are still
						// applied.
						try{
							JSONObject settingObj = settingsArr.getJSONObject(i);


							Iterator keys = settingObj.keys();

							// store each setting under its own key, typed by its JSON value
							while(keys.hasNext() ) {
								String currentKey = (String) keys.next();
								Object value = settingObj.get(currentKey);
								// With org.json, a whole number that fits in an int arrives as
								// Integer, a larger one as Long and a fraction as Double. For
								// example, {"A":5,"B":"x","C":true} calls setIntValue("A",5),
								// setStringValue("B","x") and setBoolValue("C",true); nested
								// objects, arrays and nulls are not stored.
								if (value instanceof Integer) {
									KPSettings.getInstance(mContext).setIntValue(currentKey, settingObj.getInt(currentKey));

								} else if (value instanceof String) {
									KPSettings.getInstance(mContext).setStringValue(currentKey, settingObj.getString(currentKey));

								}else if (value instanceof Boolean) {
									KPSettings.getInstance(mContext).setBoolValue(currentKey, settingObj.getBoolean(currentKey));

								}else if(value instanceof Long){
									KPSettings.getInstance(mContext).setLongValue(currentKey,settingObj.getLong(currentKey));

								}else if(value instanceof Double){
									KPSettings.getInstance(mContext).setDoubleValue(currentKey,settingObj.getDouble(currentKey));

								}
							}
						}catch(Exception e){

						}

					}
				}
			}catch(Exception e){

			}

		}


		try{
			Objects.requireNonNull(response.body()).close();
			response.close();
		}catch (Exception e){

		}
	}

	/**
	 * Blocking GET that sends the stored vote_sync_date_time and applies the returned up and down
	 * totals to the matching collections by id.
	 */
	void onCheckForVoteUpdate(final Context mContext, String end_point_main) throws Exception{

		String vote_sync_date_time = KPSettings.getInstance(mContext).getStringValue("vote_sync_date_time");
			Uri.Builder builder = Uri.parse(end_point_main).buildUpon();
			builder.appendPath("api");
			builder.appendPath(GET_LIKE_COUNT);
			builder.appendQueryParameter("package_name", _getPackageName(mContext));
			builder.appendQueryParameter("vote_sync_date_time", vote_sync_date_time);
			Request request = new Request.Builder().header("Code-Version",BuildConfig.CODE_VERSION)
					.url(builder.toString())
					.build();
			Call call = client.newBuilder().build().newCall(request);
			Response response = call.execute();
			if (!response.isSuccessful()) {
				response.close();
				throw new IOException("Unexpected code " + response);
			}
			String json = Objects.requireNonNull(response.body()).string();
			JSONObject jObj = null;
			try{
				jObj = new JSONObject(json);
			}catch(Exception e){
				try{
					String key =  StringXORer.decode("", new String(Base64.decode("b1FnTUw="))) +
							EConstants.APP_DATA_ENCRYPTION_KEY_MIDDLE +
							StringXORer.decode("", new String(Base64.decode("YTlDM3g=")));

					String iv = StringXORer.decode("", new String(Base64.decode("WndtUW5u")));
					json = EConstants.java_aes_decrypt(json,key,iv);
					jObj = new JSONObject(json);

				}catch (Exception ee){

				}
			}
			try{
				if(jObj!=null){
					boolean status = jObj.optBoolean("success");
					if(status){
						try {
							JSONArray jArr = jObj.optJSONArray("Collection");
							if (jArr != null&&jArr.length()>0) {
								int len = jArr.length();
								for (int i = 0; i < len; i++) {
									JSONObject colObj = jArr.getJSONObject(i);

									// Fields are numeric strings; a bad value throws, ending the
									// loop, and the rows already updated keep their new totals.
									long cID = Long.parseLong(colObj.optString("id"));

									long total_up_vote = Long.parseLong(colObj.optString("total_up_vote"));
									long total_down_vote = Long.parseLong(colObj.optString("total_down_vote"));
									KPDatabaseHelper.getInstance(mContext).updateVoteOfKPCollection(cID, total_up_vote, total_down_vote);
								}
								// Stored only after every row is updated and only when the array
								// is non-empty, so an empty or failed response keeps the old sync
								// stamp.
								String new_vote_sync_date_time = jObj.optString("vote_sync_date_time");
								KPSettings.getInstance(mContext).setStringValue("vote_sync_date_time",new_vote_sync_date_time);

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}catch(Exception e){

			}
			try{
				Objects.requireNonNull(response.body()).close();
				response.close();
			}catch (Exception e){

			}

	}




	/**
	 * Returns at once and sends the vote on a new thread. The Handler gets 0 when LIKE_SYNC is off
	 * or the endpoint is too short, 1 on an HTTP success and 2 on any error. The response body is
	 * not read.
	 */
	public void onUpVote(final Context mContext, final Handler mHandler, final String category_id,final String collection_id,final String is_up_vote) throws Exception
	{
		if(KPSettings.getInstance(mContext).getBoolValue("LIKE_SYNC")){
			String end_point_main = KPSettings.getInstance(mContext).getStringValue("API_END_POINT",MAIN_END_POINT);

			if(end_point_main.length()>7){
				new Thread(){
					@Override
					public void run() {
						Response response = null;
						try{
							Uri.Builder builder = Uri.parse(end_point_main).buildUpon();
							builder.appendPath("api");
							builder.appendPath(UPDATE_LIKE_COUNT);

							MultipartBody.Builder builder2 = new MultipartBody.Builder().setType(MultipartBody.FORM)
									.addFormDataPart("package_name", _getPackageName(mContext))
									.addFormDataPart("category_id",category_id)
									.addFormDataPart("collection_id",collection_id)
									.addFormDataPart("is_up_vote",is_up_vote);

							RequestBody requestBody = builder2
									.build();
							Request request = new Request.Builder().header("Code-Version",BuildConfig.CODE_VERSION)
									.url(builder.toString())
									.post(requestBody)
									.build();
							Call call = client.newBuilder().build().newCall(request);
							response = call.execute();
							if (!response.isSuccessful()) {
								response.close();
								throw new IOException("Unexpected code " + response);
							}else{
								if(mHandler!=null){
									mHandler.sendEmptyMessage(1);
								}
							}
						}catch(Exception e){
							// Covers both network exceptions and the IOException thrown above for
							// a non-2xx status.
							if(mHandler!=null){
								mHandler.sendEmptyMessage(2);
							}
							super.run();
							return;
						}
						try{
							Objects.requireNonNull(response.body()).close();
							response.close();
						}catch (Exception e){

						}
						super.run();
					}
				}.start();

			}else{
				if(mHandler!=null){
					mHandler.sendEmptyMessage(0);
				}
			}
		}else{
			if(mHandler!=null){
				mHandler.sendEmptyMessage(0);
			}
		}

	}



	/**
	 * Posts a contact message on a new thread and reports 1 when the server returns success true,
	 * 0 when it does not, and 2 on any exception, including a non-2xx status.
	 */
	public void onUploadContactUs(final ContactInfo contactInfo, final Handler mHandler) throws Exception
	{
        new Thread() {
            @Override
            public void run() {
            	try{
					String query_summary = getGson().toJson(contactInfo);
					// round-trip through a TreeMap so the keys are sorted
					TreeMap<String, String> sortedMap = getGson().fromJson(query_summary, TreeMap.class);
					query_summary = getGson().toJson(sortedMap);
					Uri.Builder builder = Uri.parse(MAIN_END_POINT).buildUpon();
					builder.appendPath("api");
					builder.appendPath(CONTACT_FROM_USER);

					// The package name comes from contactInfo rather than from a Context, since
					// this method takes none.
					MultipartBody.Builder buildernew = new MultipartBody.Builder().setType(MultipartBody.FORM)
							.addFormDataPart("package_name", contactInfo.getPackageName())
							.addFormDataPart("query_type",contactInfo.getQueryType())
							.addFormDataPart("query_summary",query_summary)
							.addFormDataPart("timezone",KPUtils.getTimeZone().toUpperCase());

					RequestBody requestBody_new = buildernew
							.build();


					Request request = new Request.Builder().header("Code-Version",BuildConfig.CODE_VERSION)
							.url(builder.toString())
							.post(requestBody_new)
							.build();
					Call call = client.newBuilder().build().newCall(request);
					Response response = call.execute();
					if (!response.isSuccessful()) {
						response.close();
						throw new IOException("Unexpected code " + response);
					}
					String res = Objects.requireNonNull(response.body()).string();
					JSONObject jObj = new JSONObject(res);
					boolean status = jObj.optBoolean("success");
					if(status){
						if(mHandler!=null){
							mHandler.sendEmptyMessage(1);
						}
					}else{
						if(mHandler!=null){
							mHandler.sendEmptyMessage(0);
						}
					}

					Objects.requireNonNull(response.body()).close();
					response.close();

				}catch (Exception e){
					if(mHandler!=null){
						mHandler.sendEmptyMessage(2);
					}
				}
                super.run();
            }
        }.start();

	}


}
