package pl.belmefen.angularowo.network

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    /** The game server's web API; a run points it at another server by setting it. */
    var baseUrl = "http://localhost:8080/"

    fun getClient(): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        // Retrofit delivers on the main thread only on Dalvik; AppViewModel sets LiveData values there.
        .callbackExecutor(Handler(Looper.getMainLooper())::post)
        .build()
}
