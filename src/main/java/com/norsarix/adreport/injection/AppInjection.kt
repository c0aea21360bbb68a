/*
 * Builds the app's object graph once from a Context: HTTP clients, one shared Moshi, one Retrofit
 * per API host, and then the repositories that wrap those APIs and share storage and error
 * handling. The Google and Yandex report clients add token interceptors, while the auth Retrofits
 * use the plain client. The order of steps in init matters because each field is used by later
 * steps. The token interceptors get function references to reach storageRepository and the Google
 * auth Retrofit, which are assigned later in init.
 */
package com.norsarix.adreport.injection

import android.content.Context
import android.os.Environment
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.norsarix.adreport.data.local.LocalStorage
import com.norsarix.adreport.data.remote.ErrorHandler
import com.norsarix.adreport.data.remote.api.AdmobApi
import com.norsarix.adreport.data.remote.api.AdsenseApi
import com.norsarix.adreport.data.remote.api.GoogleAuthApi
import com.norsarix.adreport.data.remote.api.YandexApi
import com.norsarix.adreport.data.remote.api.YandexAuthApi
import com.norsarix.adreport.data.remote.factories.EnumConverterFactory
import com.norsarix.adreport.data.remote.interceptors.GoogleTokenInterceptor
import com.norsarix.adreport.data.remote.interceptors.YandexTokenInterceptor
import com.norsarix.adreport.data.repositories.AdmobRepository
import com.norsarix.adreport.data.repositories.AdsenseRepository
import com.norsarix.adreport.data.repositories.GoogleAuthRepository
import com.norsarix.adreport.data.repositories.ReportRepository
import com.norsarix.adreport.data.repositories.StorageRepository
import com.norsarix.adreport.data.repositories.YandexAuthRepository
import com.norsarix.adreport.data.repositories.YandexRepository
import com.norsarix.adreport.utils.AssetsUtils
import com.norsarix.adreport.utils.Logger
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Callers read the public repositories, logger and isShowAds once the constructor returns.
 */
class AppInjection(context: Context) {
    private val errorHandler: ErrorHandler
    private val filesDir: String
    private val documentsDir: File?
    private val assetsUtils: AssetsUtils
    private val moshi: Moshi
    private val googleAuthRetrofit: Retrofit
    private val admobRetrofit: Retrofit
    private val adsenseRetrofit: Retrofit
    private val yandexAuthRetrofit: Retrofit
    private val yandexRetrofit: Retrofit
    private val loggingInterceptor: HttpLoggingInterceptor
    private val okHttpClient: OkHttpClient
    private val okHttpGoogleClient: OkHttpClient
    private val okHttpYandexClient: OkHttpClient

    val localStorage: LocalStorage
    val storageRepository: StorageRepository
    val googleAuthRepository: GoogleAuthRepository
    val adsenseRepository: AdsenseRepository
    val admobRepository: AdmobRepository
    val yandexAuthRepository: YandexAuthRepository
    val yandexRepository: YandexRepository
    val reportRepository: ReportRepository
    /**
     * Holds a copy of localStorage.isShowAds taken at construction; nothing in this class writes a
     * change back to localStorage.
     */
    var isShowAds: Boolean
    val logger = Logger()

    init {
        // Level NONE keeps the interceptor attached but logs nothing. All three clients share this
        // instance, so raising the level turns on logging for every API.
        loggingInterceptor = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }

        okHttpClient = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .build()
        // Token interceptors resolve their dependencies lazily, as these are created further below
        okHttpGoogleClient = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .addInterceptor(GoogleTokenInterceptor(context, logger, ::provideGoogleAuthRetrofit, ::provideStorageRepository))
            .build()
        // The Yandex interceptor only needs the storage repository, not an auth Retrofit.
        okHttpYandexClient = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .addInterceptor(YandexTokenInterceptor(logger, ::provideStorageRepository))
            .build()

        // KotlinJsonAdapterFactory maps Kotlin classes by reflection. This single instance backs
        // every converter and is also handed to StorageRepository and YandexRepository.
        moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

        // Uses the plain client, so the token requests made through this Retrofit pass through no
        // token interceptor.
        googleAuthRetrofit = Retrofit.Builder()
            .baseUrl(baseUrl("https://www.googleapis.com/oauth2/"))
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

        // Retrofit tries converter factories in the order they are added, so Moshi is asked first
        // and EnumConverterFactory comes after it.
        admobRetrofit = Retrofit.Builder()
            .baseUrl(baseUrl(AdmobApi.BASE_URL))
            .client(okHttpGoogleClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .addConverterFactory(EnumConverterFactory())
            .build()

        adsenseRetrofit = Retrofit.Builder()
            .baseUrl(baseUrl(AdsenseApi.BASE_URL))
            .client(okHttpGoogleClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .addConverterFactory(EnumConverterFactory())
            .build()

        // Like the Google auth Retrofit, this uses the plain client, without the Yandex token
        // interceptor.
        yandexAuthRetrofit = Retrofit.Builder()
            .baseUrl(baseUrl(YandexAuthApi.BASE_URL))
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

        yandexRetrofit = Retrofit.Builder()
            .baseUrl(baseUrl(YandexApi.BASE_URL))
            .client(okHttpYandexClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

        // These helpers are built after the Retrofits but before the repositories that take them
        // as arguments.
        errorHandler = ErrorHandler(context, logger)
        filesDir = context.filesDir.absolutePath
        // getExternalFilesDir may return null when shared storage is unavailable, which is why
        // this field is nullable.
        documentsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        assetsUtils = AssetsUtils(context, logger)

        localStorage = LocalStorage(context)
        isShowAds = localStorage.isShowAds
        // Once this assignment runs, the provideStorageRepository reference held by both token
        // interceptors can return the repository. This holds as long as no request is sent during
        // construction.
        storageRepository = StorageRepository(filesDir, errorHandler, moshi)
        googleAuthRepository = GoogleAuthRepository(
            context,
            storageRepository,
            errorHandler,
            googleAuthRetrofit.create(GoogleAuthApi::class.java)
        )
        // AdSense and AdMob repositories both read settings from localStorage and cache through
        // storageRepository.
        adsenseRepository =
            AdsenseRepository(localStorage, storageRepository, errorHandler, adsenseRetrofit.create(AdsenseApi::class.java))
        admobRepository =
            AdmobRepository(localStorage, storageRepository, errorHandler, admobRetrofit.create(AdmobApi::class.java))
        yandexAuthRepository =
            YandexAuthRepository(context, storageRepository, errorHandler, yandexAuthRetrofit.create(YandexAuthApi::class.java))
        yandexRepository =
            YandexRepository(context, moshi, errorHandler, assetsUtils, yandexRetrofit.create(YandexApi::class.java))
        // Built last because it combines the three report repositories with storage.
        reportRepository =
            ReportRepository(admobRepository, adsenseRepository, yandexRepository, storageRepository)
    }

    /**
     * Exists so the interceptors created at the top of init can reach a field that is assigned
     * further down.
     */
    internal fun provideStorageRepository(): StorageRepository = storageRepository

    /**
     * Gives GoogleTokenInterceptor access to the auth Retrofit, which is built after the client
     * that holds the interceptor.
     */
    internal fun provideGoogleAuthRetrofit(): Retrofit = googleAuthRetrofit

    /**
     * With the system property adreport.api.server set (for example http://127.0.0.1:8090/), every API goes to
     * that server, under a path named after its original host. Unset, the URL stays as written.
     */
    private fun baseUrl(url: String): String =
        System.getProperty("adreport.api.server")?.let { url.replace("https://", it.trimEnd('/') + "/") } ?: url
}
