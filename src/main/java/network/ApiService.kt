package network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {
    /** The file at [url], streamed rather than read into memory. */
    @Streaming
    @GET
    fun loadFile(@Url url: String): Call<ResponseBody>
}
