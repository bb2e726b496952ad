/*
 * Declares an empty class whose only member is an empty companion object.
 */
package com.zalladex.blikapp.utils

class SplashScreenHelper {

    companion object
}
