/*
 * Stamps every outgoing request with a User-Agent built from the app's package name, version name
 * and version code and the device SDK level. These values are read again from the package info on
 * each request.
 */
package com.tallera.common.networking

import android.os.Build
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.dataAccess.Config.getPackageInfo
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

//the userAgent is as follows
//<package>/<version name>+(build:<version code>;+Android+<SDK level>)+okhttp/4.10.0
//example:  "com.tallera.mis/1.5.0+(build:18;+Android+29)+okhttp/4.10.0"

internal class UserAgentInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val packageName = MiSecureMessagesApplication.appContext.packageName
        val packageVersion = MiSecureMessagesApplication.appContext.getPackageInfo().versionName
        //get build version
        val buildVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            MiSecureMessagesApplication.appContext.getPackageInfo().longVersionCode
        } else {
            (MiSecureMessagesApplication.appContext.getPackageInfo().versionCode)
        }
        val androidVersion = Build.VERSION.SDK_INT
        val sb = StringBuilder()
        sb.append(packageName)
        sb.append("/")
        sb.append(packageVersion)
        sb.append("+(build:")
        sb.append(buildVersionCode)
        sb.append(";+Android+")
        sb.append(androidVersion)
        sb.append(")+okhttp/4.10.0")
        val userAgent = sb.toString()
        val builder = chain.request().newBuilder()
            .header("User-Agent", userAgent)
        return chain.proceed(builder.build())
    }
}
