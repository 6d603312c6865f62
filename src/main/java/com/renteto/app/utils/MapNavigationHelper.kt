/*
 * Opens a location string in an external map app. It builds a geo: ACTION_VIEW intent and pins it
 * to BAIDU_MAP_PACKAGE or AMAP_PACKAGE when AppUtil reports that package installed; otherwise it
 * opens a web URL built from the mapNavigationUrl string. Blank input only shows a Toast, and
 * failures go to LogUtils, which stays silent while its flag is off.
 */
package com.renteto.app.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import unnamed.AppStrings

object MapNavigationHelper {

    private const val BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap"
    private const val AMAP_PACKAGE = "com.autonavi.minimap"

    /**
     * A null or empty package name leaves the intent unrestricted, and any Throwable from
     * setPackage is logged and swallowed.
     */
    private fun safeSetPackage(intent: Intent?,packageName:String?) {
        try {
            if (intent != null && packageName != null && packageName.isNotEmpty()){
                intent.setPackage(packageName)
            }
        } catch (e: Throwable) {
            LogUtils.e("MapNavigationHelper", "intent set package error:$e")
        }
    }

    fun openMapNavigation(context: Context, location:String?) {
        if (location.isNullOrBlank()) {
            Toast.makeText(context, "位置信息为空", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // The 0,0 point with a q parameter asks the map app to search for the text, and
            // Uri.encode keeps spaces and symbols from breaking the URI.
            intent.data = Uri.parse("geo:0,0?q=${Uri.encode(location)}")
            // NEW_TASK lets startActivity work from a context that is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Order of preference: BAIDU_MAP_PACKAGE, then AMAP_PACKAGE, then the mapNavigationUrl
            // string formatted with the encoded location and opened as a URL.
            when {
                AppUtil.isAppInstalled(context,BAIDU_MAP_PACKAGE) -> {
                    safeSetPackage(intent,BAIDU_MAP_PACKAGE)
                    context.startActivity(intent)
                }
                AppUtil.isAppInstalled(context,AMAP_PACKAGE) -> {
                    safeSetPackage(intent, AMAP_PACKAGE)
                    context.startActivity(intent)
                }
                else -> {
                    val url= context.resources.getString(AppStrings.mapNavigationUrl,Uri.encode(location))
                    AppUtil.openUrl(context, url)
                }
            }
        } catch (e: Exception) {
            LogUtils.e("MapNavigationHelper", "openMap  error:$e")
        }
    }

}
