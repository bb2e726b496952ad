/*
 * An immutable pair of a message and a short code, with data-class equality and copy.
 */
package com.zalladex.blikapp.model

data class ApiResponse(val message: String, val shortCode: String)
