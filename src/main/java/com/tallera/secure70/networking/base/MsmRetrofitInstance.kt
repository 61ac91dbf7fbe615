/*
 * Builds the Retrofit client for the API_9 base path under the given url. Its Gson instance uses
 * custom adapters for MsmDate and ResultCodes. Its OkHttp client is derived from the shared
 * MsmOkHttpClient and adds TokenInterceptor plus a header interceptor.
 */
package com.tallera.secure70.networking.base

import com.tallera.common.constants.SupportedApiVersions
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.MsmResultCodeDeserializer
import com.tallera.common.networking.MsmOkHttpClient
import com.tallera.secure70.models.MsmDate
import com.tallera.secure70.models.MsmDateDeserializer
import com.tallera.secure70.networking.utils.TokenInterceptor
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.UUID

class MsmRetrofitInstance(
	url: String
) {
	private val gson = GsonBuilder()
		.registerTypeAdapter(MsmDate::class.java, MsmDateDeserializer())
		.registerTypeAdapter(ResultCodes::class.java, MsmResultCodeDeserializer())
		.create()
	private val gsonConverterFactory = GsonConverterFactory.create(gson)
	private val client = MsmOkHttpClient.getInstance().client.newBuilder()
		.addInterceptor(TokenInterceptor())
		.addInterceptor(object : Interceptor {
			override fun intercept(chain: Interceptor.Chain): Response {
				// Runs for every request sent, so each retry clone gets a new MsmTransactionId,
				// separate from MsmRequest's own transactionId.
				val request = chain.request().newBuilder()
					.addHeader("MsmTransactionId", UUID.randomUUID().toString())
					.build()
				return chain.proceed(request)
			}
		})
		.build()

	val retrofitInstance = Retrofit.Builder()
		.client(client)
		.baseUrl("$url${SupportedApiVersions.API_9.path}/")
		.addConverterFactory(gsonConverterFactory)
		.build()
}
