/*
 * Runs two HTTP lookups for a theme, triggered by intent actions: a latest-APK version check and a
 * query for the launchers that support a template. Each intent is passed from the IntentService
 * worker to a cached thread pool, so requests run in parallel and onHandleIntent returns at once.
 * Each request does a GET through CHttpClient and reads the JSON "data" object. The result goes
 * out as a local broadcast that always carries http_status_code and server_code, with 0 meaning
 * there was no response or no parsable code. Receivers must register through LocalBroadcastManager
 * in the same process to see these results.
 */
package com.zenlanor.cma.clauncher.theme;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zenlanor.cma.clauncher.net.CHttpClient;
import com.zenlanor.cma.clauncher.net.Request;
import com.zenlanor.cma.clauncher.net.Response;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeApiService extends IntentService {

    private ExecutorService mPoolExecutor;

    public ThemeApiService() {
        super("ThemeApiService");
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public ThemeApiService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The pool lives as long as this service instance; onDestroy shuts it down, which still
        // lets tasks already submitted finish.
        mPoolExecutor = Executors.newCachedThreadPool();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mPoolExecutor.execute(new ThemeApiRunnable(intent));
    }

    /**
     * Sends templateId and versionCode as query parameters and broadcasts the raw body for the
     * receiver to parse.
     */
    private void getSupportLauncher(String templateId, String templateVersionCode) {
        String httpUrl = "http://api.theme-host.example/client/themetemplate/get.do";
        Request httpRequest = new Request(Request.Method.GET, httpUrl);
        httpRequest.param("templateId", templateId);
        httpRequest.param("versionCode", templateVersionCode);
        CHttpClient cHttpClient = new CHttpClient();
        Response response = cHttpClient.get(httpRequest);
        
        Intent result = new Intent();
        result.setAction("cyou.cma.clauncher.theme.support.launcher.info.callback");
        
        // These stay 0 when the client returns null, which tells the receiver that no HTTP
        // exchange completed.
        int httpStatusCode = 0;
        int serverStatusCode = 0;
        
        if (response != null) {
            httpStatusCode = response.status;
            // 2xx - ok
            if(httpStatusCode / 100 == 2) {
                try {
                    String body = new String(response.body, "UTF-8");
                    JSONObject entireObject = new JSONObject(body);
                    
                    // getJSONObject throws when "data" is missing; the empty catches then leave
                    // server_code at 0 and omit the body extra.
                    JSONObject subObject = entireObject.getJSONObject("data");
                    // optInt yields 0 when "code" is absent or not numeric.
                    serverStatusCode = subObject.optInt("code");
                    
                    result.putExtra("supportLauncherInfos", body);
                } catch (UnsupportedEncodingException e) {
                } catch (JSONException e) {
                }
            }
        }
        result.putExtra("http_status_code", httpStatusCode);
        result.putExtra("server_code", serverStatusCode);
        
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    /**
     * Every extra of the incoming intent becomes a query parameter, and paramsStr echoes them back
     * as "key:value " pairs; e.g. {pkg=a, ver=3} gives "pkg:a ver:3 " in bundle key order.
     */
    private void checkVersion(Bundle params) {
        String httpUrl = "http://api.theme-host.example/client/apk/getLastestApk.do";
        String paramsStr = "";
        Request httpRequest = new Request(Request.Method.GET, httpUrl);
        for (String key : params.keySet()) {
            httpRequest.param(key, params.get(key));
            paramsStr = paramsStr + key + ":" + params.get(key) + " ";
        }
        CHttpClient cHttpClient = new CHttpClient();
        Response response = cHttpClient.get(httpRequest);
        
        Intent result = new Intent();
        result.setAction("cyou.cma.clauncher.theme.version.callback");
        
        int httpStatusCode = 0;
        int serverStatusCode = 0;
        
        if (response != null) {
            httpStatusCode = response.status;
            // 2xx - ok
            if(httpStatusCode / 100 == 2) {
                try {
                    String body = new String(response.body, "UTF-8");
                    JSONObject entireObject = new JSONObject(body);
                    
                    JSONObject subObject = entireObject.getJSONObject("data");
                    serverStatusCode = subObject.optInt("code");
                    
                    // Only server code 100 adds md5, size and url; any other code sends just the
                    // status codes and the params echo.
                    if (serverStatusCode == 100) {
                        // 校验值MD5
                        String md5 = subObject.optString("md5");
                        // 软件包大小
                        int size = subObject.optInt("size");
                        // APK包下载地址
                        String apkUrl = subObject.optString("url");
                        
                        result.putExtra("md5", md5);
                        result.putExtra("size", size);
                        result.putExtra("url", apkUrl);
                    }
                } catch (UnsupportedEncodingException e) {
                } catch (JSONException e) {
                }
            }
        }
        
        result.putExtra("http_status_code", httpStatusCode);
        result.putExtra("server_code", serverStatusCode);
        result.putExtra("params", paramsStr);
        
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
    
    @Override
    public void onDestroy() {
        if (mPoolExecutor != null) {
            mPoolExecutor.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Holds one intent for a pool thread; a null or unrecognised action ends the task without
     * sending any broadcast.
     */
    private class ThemeApiRunnable implements Runnable {

        private Intent mIntent;

        public ThemeApiRunnable(Intent intent) {
            mIntent = intent;
        }

        @Override
        public void run() {
            String action = mIntent.getAction();
            if (action == null) {
                return;
            }

            if (action.equals("cyou.cma.clauncher.theme.check.version")) {
                Bundle args = mIntent.getExtras();
                checkVersion(args);
            } else if (action.equals("cyou.cma.clauncher.theme.get.support.launcher")) {
                String templateId = mIntent.getStringExtra("templateId");
                String templateVersionCode = mIntent.getStringExtra("templateVersionCode");
                
                getSupportLauncher(templateId, templateVersionCode);
            }
        }
    }
}
