/*
 * Callback interfaces through which HttpConnect delivers a response body or an error message.
 */
package com.ly.adpoymer.http;

public class Response {

    public interface Listener {
        void onResponse(String response);
    }

    public interface ErrorListener {
        void onErrorResponse(String msg);
    }
    
   
    
}
