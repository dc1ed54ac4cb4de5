package network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The app's one Retrofit client; requests name whole addresses, so the base address is a placeholder. */
object ApiClient {
    lateinit var retrofit: Retrofit

    fun initialize() {
        if (!this::retrofit.isInitialized) {
            retrofit = Retrofit.Builder()
                .baseUrl("https://localhost/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
    }
}
