/*
 * Sends a JSON-bodied Volley request whose header map carries a JSON content type.
 */
package com.zalladex.blikapp.services

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

class SubscriptionRequest(method: Int, url: String?, jsonRequest: JSONObject?,
                          listener: Response.Listener<JSONObject>?, errorListener: Response.ErrorListener?)
    : JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {

        /**
         * A fresh map is returned on each call, holding only Content-Type, so no other default
         * headers are added here.
         */
        override fun getHeaders(): MutableMap<String, String> {
            val headers = HashMap<String, String>()
            headers["Content-Type"] = "application/json"
            return headers
        }
}
