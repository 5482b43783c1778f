package app.station.model

import d0.i0.f
import d0.i0.o
import d0.i0.s_2
import d0.i0.t_2
import easy.radio.scanner.tuner.fmradio.data.Country
import easy.radio.scanner.tuner.fmradio.data.Station
import easy.radio.scanner.tuner.fmradio.service.RadioResponse

interface StationApi {

    /**
     * The last path segment is fixed at 100. Only listType varies.
     */
    @f("json/stations/{list_type}/100")
    suspend fun getTopStations(@s_2("list_type") listType: String): RadioResponse<List<Station>>

    /**
     * query is placed in the path, body is sent as a map, and offset and limit go as query
     * parameters.
     */
    @o("json/stations/{search_mode}/{query}")
    suspend fun searchStations(
        @s_2("search_mode") searchMode: String,
        @s_2("query") query: String,
        @d0.i0.a body: Map<String, @JvmSuppressWildcards Any>,
        @t_2("offset") offset: Int,
        @t_2("limit") limit: Int
    ): RadioResponse<List<Station>>

    @f("json/countrycodes")
    suspend fun getCountryCodes(): RadioResponse<List<Country>>

    /**
     * A lookup by UUID still carries offset and limit paging.
     */
    @f("json/stations/byuuid/{station_uuid}")
    suspend fun getStationsByUuid(
        @s_2("station_uuid") stationUuid: String,
        @t_2("offset") offset: Int,
        @t_2("limit") limit: Int
    ): RadioResponse<List<Station>>
}
