/*
 * Builds two Retrofit service proxies once per process. Both share the base URL and the 10 s
 * connect/write and 30 s read timeouts, but their OkHttp pipelines differ. getInstance creates the
 * single instance under a lock on the first call; later calls return it and ignore their
 * logging-interceptor argument. The TelenorAPI proxy adds ConnectIdRequestHeaderInterceptor, an HTTP logger
 * and the given logging interceptor, and it converts bodies with scalars and then Moshi. The
 * TelenorAPI2 proxy uses ConnectIdRequestHeaderInterceptor and converts with scalars only.
 */
package se.talrimex.one.v2.data.rest;

import com.squareup.moshi.Moshi;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import se.talrimex.one.common.data.rest.RestClient;
import se.talrimex.one.common.data.rest.TelenorAPI;
import se.talrimex.one.common.data.rest.TelenorAPI2;
import se.talrimex.one.common.data.rest.TelenorLoggingInterceptor;
import se.talrimex.one.common.util.NullPrimitiveAdapter;
import se.talrimex.one.constants.Constants;

/**
 * RestClient implementation that supports TelenorAPI and TelenorAPI2.
 * Both have a baseUrl to refer to but different interceptor around it.
 */
public class RestClientImpl implements RestClient {
  /**
   * Monitor that guards the lazy creation of instance in getInstance.
   */
  public static final Object lock = new Object();
  private final TelenorAPI telenorAPI;
  private final TelenorAPI2 telenorAPI2;

  /**
   * Written only inside the lock in getInstance.
   */
  public static RestClientImpl instance;

  /**
   * Return an instance of the RestClientImpl.
   *
   * @param telenorLoggingInterceptor The logging interceptor.
   * @return An instance of RestClientImpl.
   */
  public static RestClient getInstance(TelenorLoggingInterceptor telenorLoggingInterceptor) {
    // The null check and the assignment both run under the lock, so two concurrent first calls
    // build only one client.
    synchronized (lock) {
      if (instance == null) {
        instance = new RestClientImpl(telenorLoggingInterceptor);
      }
      return instance;
    }
  }

  private RestClientImpl(TelenorLoggingInterceptor loggingInterceptor) {
    this.telenorAPI = createTelenorAPI(loggingInterceptor);
    this.telenorAPI2 = createTelenorAPI2();
  }

  private TelenorAPI createTelenorAPI(TelenorLoggingInterceptor telenorLoggingInterceptor) {
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    // At level NONE this logger records nothing, although it stays in the chain.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

    ConnectIdRequestHeaderInterceptor requestHeaderInterceptor = new ConnectIdRequestHeaderInterceptor();

    final int connectionTimeout = 10; // seconds
    final int writeTimeout = connectionTimeout;
    final int readTimeout = 30; // seconds

    // Interceptors run in the order they are added. Headers are set first, so both loggers after
    // them see the final request.
    OkHttpClient client = new OkHttpClient.Builder()
        .connectTimeout(connectionTimeout, TimeUnit.SECONDS)
        .writeTimeout(writeTimeout, TimeUnit.SECONDS)
        .readTimeout(readTimeout, TimeUnit.SECONDS)
        .addInterceptor(requestHeaderInterceptor)
        .addInterceptor(loggingInterceptor)
        .addInterceptor(telenorLoggingInterceptor)
        .build();

    Moshi moshi = new Moshi.Builder()
        .add(new NullPrimitiveAdapter())
        .build();

    // Retrofit tries converters in the order they are added, so scalars handles String and
    // primitive bodies before Moshi parses JSON.
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(Constants.getBaseUrl())
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .client(client)
        .build();
    return retrofit.create(TelenorAPI.class);
  }

  private TelenorAPI2 createTelenorAPI2() {
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

    ConnectIdRequestHeaderInterceptor requestHeaderInterceptor = new ConnectIdRequestHeaderInterceptor();

    final int connectionTimeout = 10; // seconds
    final int writeTimeout = connectionTimeout;
    final int readTimeout = 30; // seconds

    OkHttpClient client = new OkHttpClient.Builder()
        .connectTimeout(connectionTimeout, TimeUnit.SECONDS)
        .writeTimeout(writeTimeout, TimeUnit.SECONDS)
        .readTimeout(readTimeout, TimeUnit.SECONDS)
        .addInterceptor(requestHeaderInterceptor)
        .addInterceptor(loggingInterceptor)
        .build();

    // There is no Moshi converter here, so TelenorAPI2 methods are limited to scalar types and
    // Retrofit's built-in body types.
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(Constants.getBaseUrl())
        .addConverterFactory(ScalarsConverterFactory.create())
        .client(client)
        .build();
    return retrofit.create(TelenorAPI2.class);
  }

  @Override
  public TelenorAPI getTelenorAPI() {
    return telenorAPI;
  }

  @Override
  public TelenorAPI2 getTelenorAPI2() {
    return telenorAPI2;
  }
}
