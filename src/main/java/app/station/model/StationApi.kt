/*
 * Retrofit interface of suspend calls to a station directory service; every call returns a
 * RadioResponse wrapping the parsed list.
 */
package app.station.model

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import easy.radio.scanner.tuner.fmradio.data.Country
import easy.radio.scanner.tuner.fmradio.data.Station
import easy.radio.scanner.tuner.fmradio.service.RadioResponse

interface StationApi {

    /**
     * list_type fills the path segment, while the trailing 100 is fixed in the path and not a
     * parameter.
     */
    @GET("json/stations/{list_type}/100")
    suspend fun getTopStations(@Path("list_type") listType: String): RadioResponse<List<Station>>

    /**
     * JvmSuppressWildcards keeps the body type as Map<String, Any> for Retrofit; search_mode and
     * query are path segments, while offset and limit are query parameters.
     */
    @POST("json/stations/{search_mode}/{query}")
    suspend fun searchStations(
        @Path("search_mode") searchMode: String,
        @Path("query") query: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): RadioResponse<List<Station>>

    @GET("json/countrycodes")
    suspend fun getCountryCodes(): RadioResponse<List<Country>>

    /**
     * The uuid goes into the path, so this asks for stations by that uuid one page at a time.
     */
    @GET("json/stations/byuuid/{station_uuid}")
    suspend fun getStationsByUuid(
        @Path("station_uuid") stationUuid: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): RadioResponse<List<Station>>
}
