/*
 * Builds a new HttpClient on every call, each with its own MultiThreadedHttpConnectionManager so
 * one client can serve several threads.
 */
package fr.ralvito.comdevice.utils;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionParams;

public final class HttpClientFactory {

    private HttpClientFactory(){

    }

    public static HttpClient getHttpClientInstance(){
        HttpConnectionManager connectionManager=new MultiThreadedHttpConnectionManager();
        // Both timeouts are in milliseconds: 10000 gives ten seconds to connect and ten seconds of
        // read inactivity.
        HttpConnectionParams params=connectionManager.getParams();
        // Set a default socket timeout (SO_TIMEOUT):
        params.setConnectionTimeout(10000);
        params.setSoTimeout(10000);

        return new HttpClient(connectionManager);
    }
}
