/*
 * Sends JSON, form and GET requests to the server through HttpURLConnection and returns the
 * response body as a string, or null when there is no body or the call fails. Each public method
 * records the outcome in the static Constant.STATUS_CODE, or Constant.GET_STATUS_CODE for the
 * second GET variant, so callers read that status after the call returns. In its finally block,
 * any result other than 200 is passed to initSupportCallAPI, which posts a description of the
 * failed request to the support endpoint before the caller gets its result. Every call blocks on
 * the network, so callers must run it off the Android main thread.
 */
package com.welvozo.workpulse.util;

import android.content.Context;
import android.util.Log;

import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.preference.APIPreference;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConnection {
	
	private String TAG = "UrlConnection";
	/**
	 * Timeouts in milliseconds (50000 ms = 50 s) for the main requests; they are static and not
	 * final, so every instance shares them.
	 */
	static int timeoutConnection = 50000;
	static int timeoutSocket = 50000;
	/**
	 * Starts the errorMessage text built in each catch block, which later goes into the support
	 * report's "error" field.
	 */
	private String ExceptionPrefix = "Client Error : ";
	private Context context;

	/**
	 * Resets the shared status to 200 so a stale failure code from an earlier instance is not read
	 * as this one's; GET_STATUS_CODE is not reset here. The context is kept only to look up the
	 * API base URL for support reports.
	 */
	public ServerConnection(Context context) {
		super();
		Constant.STATUS_CODE=HttpURLConnection.HTTP_OK;
		this.context=context;
	}
	
	/**
	 * Posts jsonObject as UTF-8 JSON and returns the body of a 200 or error reply. jsonObject must
	 * not be null: both the body write and the failure report in finally call its toString.
	 */
	public String makePostRequest(String URL, String token,
                                  JSONObject jsonObject) throws Exception {
		String methodType="";
    	String errorMessage="";
    	String ResponseBody="";
    	int statusCode=0;
		HttpURLConnection connection = null;
		try {

			URL serviceURL = new URL(URL);
			connection = (HttpURLConnection) serviceURL.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(timeoutConnection);
			connection.setReadTimeout(timeoutSocket);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Language", "en-US");
			connection.setRequestProperty("x-wp-version", "2.0");
			connection.setRequestProperty("x-wp-appversion", "4.4.0");

			// A null token sends no Authorization header; any other value is sent exactly as
			// given.
			if (token != null) {
				connection.setRequestProperty("Authorization", token);

			}
			DataOutputStream dos = new DataOutputStream(
					connection.getOutputStream());
			dos.write(jsonObject.toString().getBytes("UTF-8"));

			dos.flush();
			dos.close();

			// Reading the response code sends the request and waits for the reply, up to the
			// connect and read timeouts.
			statusCode = connection.getResponseCode();
			Constant.STATUS_CODE=statusCode;

			InputStream inputStream;

			// Only exactly 200 counts as success; any other code, including other 2xx codes, reads
			// the error stream and is reported to support in finally.
			if (statusCode == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();

			} else {
				inputStream = connection.getErrorStream();
			}
			// an error reply without a body has no error stream
			if (inputStream == null) {
				return null;
			}
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			StringBuffer stringBuffer = new StringBuffer();
			String line = null;

			// readLine drops line terminators, so a body of "{" newline "}" is returned as "{}".
			while ((line = bufferedReader.readLine()) != null) {
				stringBuffer.append(line);

			}
			bufferedReader.close();
			ResponseBody=stringBuffer.toString();
			return stringBuffer.toString();
		} catch (Exception e) {
			// The shared status becomes 500, but the local statusCode keeps its last value; a
			// failure before any reply, such as a connect timeout, leaves it at 0, so the report
			// shows httpStatus 0.
			Constant.STATUS_CODE=HttpURLConnection.HTTP_INTERNAL_ERROR;
			errorMessage= ExceptionPrefix + e.getMessage() + ": Cause : "
					+ e.getCause();
			Log.d(TAG, "Exception " +errorMessage);
			return null;
		}finally{
			// The finally block runs after each return above; the method name is read before
			// disconnect, and the try's return value is kept.
			if(connection!=null){
				methodType=connection.getRequestMethod();
				connection.disconnect(); 
			}
			Log.d("Connection", URL+" statusCode..."+statusCode);
			// The report is sent on this thread, so a failed call can block for up to two more
			// 5-second timeouts.
			if(!(statusCode == HttpURLConnection.HTTP_OK)){
				initSupportCallAPI(URL, statusCode,token,ResponseBody,errorMessage,jsonObject.toString(),methodType);
			}
			
		}
	}

	/**
	 * Sends a GET with the same headers as the JSON posts and no body, and records the outcome in
	 * Constant.STATUS_CODE. Unlike the posts, it also logs the successful response body.
	 */
	public String makeGetRequestWithoutRequestBody(String URL, String token)throws Exception {
		
		HttpURLConnection connection = null;
		 String errorMessage="";
			String ResponseBody="";
		int statusCode = 0;
		 String methodType="";
		try {

			URL serviceURL = new URL(URL);
			connection = (HttpURLConnection) serviceURL.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(timeoutConnection);
			connection.setReadTimeout(timeoutSocket);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Language", "en-US");
			connection.setRequestProperty("x-wp-version", "2.0");
			connection.setRequestProperty("x-wp-appversion", "4.4.0");

			if (token != null) {
				connection.setRequestProperty("Authorization", token);

			}

			// With no body to write, getResponseCode is what opens the connection and sends the
			// request.
			statusCode = connection.getResponseCode();
			Constant.STATUS_CODE=statusCode;

			InputStream inputStream;

			if (statusCode == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();

			} else {
				inputStream = connection.getErrorStream();
			}
			// an error reply without a body has no error stream
			if (inputStream == null) {
				return null;
			}
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			StringBuffer stringBuffer = new StringBuffer();
			String line = null;

			while ((line = bufferedReader.readLine()) != null) {
				stringBuffer.append(line);

			}
			bufferedReader.close();
			ResponseBody=stringBuffer.toString();
			Log.d(TAG, "Result " + stringBuffer.toString());
			return stringBuffer.toString();
		} catch (Exception e) {
			Constant.STATUS_CODE=HttpURLConnection.HTTP_INTERNAL_ERROR;
			errorMessage= ExceptionPrefix + e.getMessage() + ": Cause : "
					+ e.getCause();
			
			// This catch does not return, so after finally the method falls through to the final
			// return null.
			Log.d(TAG, "Exception " +errorMessage);
		} finally {
			if(connection!=null){
				methodType=connection.getRequestMethod();
				connection.disconnect(); 
			}
			Log.d("Connection", URL+" statusCode..."+statusCode);
			if(!(statusCode == HttpURLConnection.HTTP_OK)){
				initSupportCallAPI(URL, statusCode,token,ResponseBody,errorMessage,"",methodType);
			}
		}
		return null;
	}
	
	/**
	 * Same GET as makeGetRequestWithoutRequestBody, but it records the outcome in
	 * Constant.GET_STATUS_CODE and leaves STATUS_CODE untouched. It does not log the response
	 * body.
	 */
	public String makeGetRequestWithoutRequestBody1(String URL, String token)throws Exception {
		
		HttpURLConnection connection = null;
		 String errorMessage="";
			String ResponseBody="";
		int statusCode = 0;
		 String methodType="";
		try {

			URL serviceURL = new URL(URL);
			connection = (HttpURLConnection) serviceURL.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(timeoutConnection);
			connection.setReadTimeout(timeoutSocket);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Language", "en-US");
			connection.setRequestProperty("x-wp-version", "2.0");
			connection.setRequestProperty("x-wp-appversion", "4.4.0");

			if (token != null) {
				connection.setRequestProperty("Authorization", token);

			}

			statusCode = connection.getResponseCode();
			Constant.GET_STATUS_CODE=statusCode;

			InputStream inputStream;

			if (statusCode == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();

			} else {
				inputStream = connection.getErrorStream();
			}
			// an error reply without a body has no error stream
			if (inputStream == null) {
				return null;
			}
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			StringBuffer stringBuffer = new StringBuffer();
			String line = null;

			while ((line = bufferedReader.readLine()) != null) {
				stringBuffer.append(line);

			}
			bufferedReader.close();
			ResponseBody=stringBuffer.toString();
			return stringBuffer.toString();
		} catch (Exception e) {
			// 500 is stored here even when the reply itself was never received.
			Constant.GET_STATUS_CODE=HttpURLConnection.HTTP_INTERNAL_ERROR;
			errorMessage= ExceptionPrefix + e.getMessage() + ": Cause : "
					+ e.getCause();
			
			Log.d(TAG, "Exception " +errorMessage);
		} finally {
			if(connection!=null){
				methodType=connection.getRequestMethod();
				connection.disconnect(); 
			}
			Log.d("Connection", URL+" statusCode..."+statusCode);
			if(!(statusCode == HttpURLConnection.HTTP_OK)){
				initSupportCallAPI(URL, statusCode,token,ResponseBody,errorMessage,"",methodType);
			}
		}
		return null;
	}

	/**
	 * Posts a form-encoded body with no Authorization, Accept or Content-Language header.
	 */
	public String makeFormPostRequest(String URL, String requestBody)
			throws Exception {
		HttpURLConnection connection = null;
		String methodType="";
		 String errorMessage="";
			String ResponseBody="";
		int statusCode = 0;
		try {

			URL serviceURL = new URL(URL);
			connection = (HttpURLConnection) serviceURL.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(timeoutConnection);
			connection.setReadTimeout(timeoutSocket);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("x-wp-version", "2.0");
			connection.setRequestProperty("x-wp-appversion", "4.4.0");
			DataOutputStream dos = new DataOutputStream(
					connection.getOutputStream());
			// writeBytes keeps only the low eight bits of each char, so requestBody must already
			// be URL-encoded ASCII.
			dos.writeBytes(requestBody.toString());

			dos.flush();
			dos.close();

			statusCode = connection.getResponseCode();
			Constant.STATUS_CODE=statusCode;

			InputStream inputStream;

			if (statusCode == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();

			} else {
				inputStream = connection.getErrorStream();
			}
			// an error reply without a body has no error stream
			if (inputStream == null) {
				return null;
			}
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			StringBuffer stringBuffer = new StringBuffer();
			String line = null;

			while ((line = bufferedReader.readLine()) != null) {
				stringBuffer.append(line);

			}
			bufferedReader.close();
			ResponseBody=stringBuffer.toString();
			return stringBuffer.toString();

		} catch (Exception e) {
			Constant.STATUS_CODE=HttpURLConnection.HTTP_INTERNAL_ERROR;
			errorMessage= ExceptionPrefix + e.getMessage() + ": Cause : "
					+ e.getCause();
			Log.d(TAG, "Exception " +errorMessage);
		} finally {
			if(connection!=null){
				methodType=connection.getRequestMethod();
				connection.disconnect(); 
			}
			Log.d("Connection", URL+" statusCode..."+statusCode);
			// Unlike the other methods, the body of a failed reply is checked before reporting,
			// and the report sends an empty token.
			if(!(statusCode == HttpURLConnection.HTTP_OK)){
				
				JSONObject jsonResult;
				try {
					jsonResult = new JSONObject(ResponseBody);
				} catch (JSONException e) {
					// an empty or non-JSON body is reported like any other error
					jsonResult = new JSONObject();
				}
				
				// "invalid_grant" errors are not reported to support
				if (!jsonResult.isNull("error")) {
					// Example: a 400 reply of {"error":"invalid_grant"} sends no report, while
					// {"error":"invalid_request"} or an empty body does.
					String sResult = jsonResult.getString("error");
					if (!"invalid_grant".equalsIgnoreCase(sResult)) {
						initSupportCallAPI(URL, statusCode,"",ResponseBody,errorMessage,"",methodType);
					}
				}else{
					initSupportCallAPI(URL, statusCode,"",ResponseBody,errorMessage,"",methodType);
				}
				
			}
		}

		return null;
	}

	/**
	 * Same JSON post as makePostRequest, with jsonObject before token in the parameters. The body
	 * is written through a UTF-8 writer, which yields the same bytes as makePostRequest's
	 * getBytes("UTF-8").
	 */
	public String makePostAuthRequest(String URL, JSONObject jsonObject,
                                      String token) throws Exception {
		HttpURLConnection connection = null;
		 String errorMessage="";
			String ResponseBody="";
		int statusCode = 0;
		 String methodType="";
		try {

			URL serviceURL = new URL(URL);
			connection = (HttpURLConnection) serviceURL.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(timeoutConnection);
			connection.setReadTimeout(timeoutSocket);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Language", "en-US");

			connection.setRequestProperty("x-wp-version", "2.0");
			
			 connection.setRequestProperty("x-wp-appversion", "4.4.0");

			if (token != null) {
				connection.setRequestProperty("Authorization", token);

			}

			// Closing the writer also closes the connection's output stream, which ends the
			// request body before the response code is read.
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(connection.getOutputStream(),
							"UTF-8"));
			writer.write(jsonObject.toString());
			writer.flush();
			writer.close();

			statusCode = connection.getResponseCode();
			Constant.STATUS_CODE=statusCode;

			InputStream inputStream;

			if (statusCode == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();
			} else {
				inputStream = connection.getErrorStream();
			}
			// an error reply without a body has no error stream
			if (inputStream == null) {
				return null;
			}
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			StringBuffer stringBuffer = new StringBuffer();
			String line = null;

			while ((line = bufferedReader.readLine()) != null) {
				stringBuffer.append(line);

			}
			bufferedReader.close();
			ResponseBody=stringBuffer.toString();
			return stringBuffer.toString();
		} catch (Exception e) {
			Constant.STATUS_CODE=HttpURLConnection.HTTP_INTERNAL_ERROR;
			errorMessage= ExceptionPrefix + e.getMessage() + ": Cause : "
					+ e.getCause();
			Log.d(TAG, "Exception " +errorMessage);
			return null;
		}finally{
			if(connection!=null){
				methodType=connection.getRequestMethod();
				connection.disconnect(); 
			}
			Log.d("Connection", URL+" statusCode..."+statusCode);
			if(!(statusCode == HttpURLConnection.HTTP_OK)){
				initSupportCallAPI(URL, statusCode,token,ResponseBody,errorMessage,jsonObject.toString(),methodType);
			}
		}
	}



	/**
	 * Builds a JSON report of a failed request and posts it to the support endpoint. Failures here
	 * are only logged, so they never change what the calling method returns.
	 */
	private void initSupportCallAPI(String URL,int statusCode ,String Token,String Response,String errorMessage,String jsonBody,String methodType){
		
		HttpURLConnection connection = null;
        JSONObject jsonBodyRequest = new JSONObject();
        
		 try {
			
			// These fixed fields identify the app and platform; the failed request goes under
			// "body".
			jsonBodyRequest.put("client_secret", "YOUR_CLIENT_SECRET");
			jsonBodyRequest.put("device", "Android");
			jsonBodyRequest.put("appName", "WorkpulseWelvozo");
			jsonBodyRequest.put("appVersion", "4.4.0");
			
			// jsonBody is the original JSON text, or an empty string for GET and form requests;
			// Response is empty when no body was read.
			JSONObject failedRequest = new JSONObject();
			failedRequest.put("url", URL);
			failedRequest.put("body", jsonBody);
			failedRequest.put("httpStatus", statusCode);
			failedRequest.put("response", Response);
			failedRequest.put("method", methodType);
			failedRequest.put("error", errorMessage);
			
			
			jsonBodyRequest.put("body", failedRequest);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {

			 // The path is appended to the stored base URL with no separator added.
			 URL serviceURL = new URL(new APIPreference(context).getAPIUrl() + "api/support/email");
			connection = (HttpURLConnection) serviceURL.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Much shorter timeouts (5 s) than the main requests, which limits how long the report
			// adds to a failing call.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);

			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Language", "en-US");
			
			connection.setRequestProperty("x-wp-version", "2.0");
			 connection.setRequestProperty("x-wp-appversion", "4.4.0");

			// The caller's token is reused so the report is sent with the same authorization as
			// the failed request.
			if (Token != null) {
				connection.setRequestProperty("Authorization", Token);

			}

			DataOutputStream dos = new DataOutputStream(
					connection.getOutputStream());
			dos.write(jsonBodyRequest.toString().getBytes("UTF-8"));

			dos.flush();
			dos.close();
			 // Reading the response code forces the request to be sent; the code itself is
			 // ignored.
			 connection.getResponseCode();

		} catch (Exception e) {
			// Any failure is only logged and is not rethrown to the caller.
			e.printStackTrace();
			Log.e(TAG, "Message " + e.getMessage());
			Log.e(TAG, "LocalizedMessage " + e.getLocalizedMessage());
			Log.e(TAG, "Exception Cause " + e.getCause());
			Log.e(TAG, "StackTrace " + e.getStackTrace().toString());
		} finally {
			
			if(connection!=null){
				connection.disconnect(); 
			}
		}
		
	}

}
