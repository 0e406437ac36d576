/*
 * Sends a GET request to the service at API_URL and returns the response body as text. httpGet
 * builds the URL from a module name, a method name and fixed query fields, writes the parameter
 * map as JSON object text, URL-encodes it and appends it as the final "req" value. It then reads
 * the whole response line by line. Any exception is caught and turned into a JSON error string
 * instead of being thrown. formatDate only stamps the log lines.
 */
package com.dorbelio.service;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class WebService {

	public static String API_URL = "https://www.shop.example";   //连接服务的API根目录
	/**
	 * Returns the body with "\n" after each line read, or the error JSON from the catch block; it
	 * never throws to the caller.
	 */
	public static String httpGet(String _Fname,String _methodName,Map<String,Object> _mapPram,Context context) {
		String result = "";


		String region_id = "0";
		String region_name = "";

			try {
				//调用接口
				String getUrl = API_URL + "/req/" + _Fname + "/" + _methodName + "/?idevice=1"+"&region_id="+region_id+"&region_name="+region_name+"&req=";
				//拼接经度、纬度
				getUrl += "&ilongitude=";
				getUrl += "&ilatitude=";
				getUrl += "&region_id="+region_id;
				getUrl += "&region_name="+region_name;
				getUrl += "&req=";


				// Example: entries a="x" and b=JSONArray [1] give {"a":"x","b":[1]}, in keySet
				// order. A null or empty map gives "{}".
				String sItem = "{";
				if (_mapPram != null && _mapPram.size() > 0) {
					for (String key : _mapPram.keySet()) {

						// JSONArray and JSONObject values are inserted unquoted so nested JSON passes
						// through raw; other values are quoted and escaped as JSON strings. A null
						// value throws here and ends in the error result below.
						if(_mapPram.get(key) instanceof JSONArray){
							sItem += "\"" + key + "\":" + _mapPram.get(key).toString() + ",";
						}else if(_mapPram.get(key) instanceof JSONObject){
							sItem += "\"" + key + "\":" + _mapPram.get(key).toString() + ",";
						}else {
							sItem += "\"" + key + "\":" + JSONObject.quote(_mapPram.get(key).toString()) + ",";
						}
					}
					// Cuts the comma left after the last entry; the guard above ensures at least
					// one comma exists here.
					sItem = sItem.substring(0, sItem.lastIndexOf(','));
				}
				sItem += "}";

				// Encoding lets braces, quotes and commas travel as one query value after the last
				// "&req=".
				getUrl += URLEncoder.encode(sItem, "utf-8");

				// Passes seconds because formatDate multiplies by 1000.
				Log.e("REQUEST_URL","com.dorbelio.feizhu "+formatDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis() / 1000)+" "+getUrl);

				URL _getUrl = new URL(getUrl);
				HttpURLConnection urlConn = (HttpURLConnection) _getUrl.openConnection();
				// An HTTP error status makes getInputStream throw, so such replies end in the
				// error result.
				InputStreamReader in = new InputStreamReader(urlConn.getInputStream());
				BufferedReader buffer = new BufferedReader(in);
				String inputLine;
				while (((inputLine = buffer.readLine()) != null)) {
					result += inputLine + "\n";
				}
				Log.e("RESULT_STR","com.dorbelio.feizhu "+formatDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis() / 1000)+" "+result);
				in.close();
				urlConn.disconnect();

			} catch (Exception e) {
				e.printStackTrace();
				// quote escapes the message so the result stays parseable JSON; a null message
				// becomes "ERROR:null".
				result = "{\"R\":\"0\", \"V\":" + JSONObject.quote("ERROR:" + e.getMessage()) + "}";
			}

		return result;
	}


	/**
	 * Takes seconds, not milliseconds: 5 becomes new Date(5000). A zero timestamp gives an empty
	 * string.
	 */
	private static String formatDate(String dateFormat, long timeStamp) {
		if (timeStamp == 0) {
			return "";
		}
		SimpleDateFormat _simpFormat = new SimpleDateFormat(dateFormat);
		return _simpFormat.format(new Date(timeStamp * 1000));
	}
}
