/*
 * Declares the Retrofit interface for the event backend: each method maps one HTTP endpoint, and
 * calling it only builds a Call that the caller must execute or enqueue. Every method except login
 * sends the session cookie as a Cookie header. Query parameters go out under exactly the names
 * given, and POST bodies are serialized from the @Body object. Most responses are wrapped in
 * ServiceResponse, while a few return raw maps, plain objects or the model itself.
 */
package com.raltalix.digivents.application.services;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.raltalix.digivents.domain.models.DigiventsQuery;
import com.raltalix.digivents.domain.models.DigiventsQueryResult;
import com.raltalix.digivents.domain.models.EvtUser;
import com.raltalix.digivents.domain.models.EvtUserAgenda;
import com.raltalix.digivents.domain.models.EvtUserMinimal;
import com.raltalix.digivents.domain.models.ScambioBiglietti;
import com.raltalix.digivents.domain.models.Statistica;
import com.raltalix.digivents.domain.models.Valutazione;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DigiventsService {
    @GET("Auth.ashx?V=7")
    Call<ServiceResponse<EvtUser>> authenticateUser(@Header("Cookie") String cookie,
                                     @Query("IDEvento") long idEvent, @Query("user") String username, @Query("password") String password, @Query("UDID") String udid);

    /**
     * The parameter names differ in case from authenticateUser (IdEvento versus IDEvento) and are
     * sent exactly as written.
     */
    @GET("Auth.ashx?V=8")
    Call<ServiceResponse<EvtUser>> authenticateUserWithUserKey(@Header("Cookie") String cookie,
                                     @Query("IdEvento") long idEvent, @Query("UK") String userKey);

    @POST("/api/EvtUtenti.ashx?m=save")
    Call<ServiceResponse<EvtUser>> createUser(@Header("Cookie") String cookie, @Body EvtUser user);

    /**
     * The only method without a Cookie header; the response body is typed as a String.
     */
    @GET("/login.ashx?m=login")
    Call<ServiceResponse<String>> login(@Query("User") String username, @Query("Pass") String password);

    @GET("/api/EvtUtenti.ashx?m=get")
    Call<ServiceResponse<EvtUser>> getUser(@Header("Cookie") String cookie, @Query("ID_U") String username, @Query("ID_E") long idEvento);

    @POST("/api/EvtUtenti.ashx?m=save&UPDATE=1")
    Call<ServiceResponse<EvtUser>> updateUser(@Header("Cookie") String cookie, @Body EvtUser user);

    @POST("/api/EvtUtenti.ashx?UPDATE=1&m=saveExtraParameters")
    Call<ServiceResponse<EvtUser>> saveUserExtra(@Header("Cookie") String cookie, @Body LinkedTreeMap map);

    @POST("Leads/Handle.ashx?m=Add")
    Call<ServiceResponse<MyContactSendResponse>> sendContact(@Header("Cookie") String cookie, @Body LinkedTreeMap map);

    @POST("Leads/Handle.ashx?m=Delete")
    Call<ServiceResponse<Boolean>> deleteContact(@Header("Cookie") String cookie, @Body LinkedTreeMap map);

    @GET("/api/EvtUtenti.ashx?m=userDeletionFromApp")
    Call<ServiceResponse<String>> deleteUser(@Header("Cookie") String cookie, @Query("IdEvento") long idEvent, @Query("IdEvtUser") long idEvtUser);

    /**
     * Bookmarks come back as an untyped map rather than a ServiceResponse, so the caller reads the
     * fields by name.
     */
    @GET("/ExpEvtUserBookmark.ashx?action=list")
    Call<LinkedTreeMap> getBookmarks(@Header("Cookie") String cookie, @Query("IdEvento") long idEvent, @Query("IdEvtUser") long idEvtUser);

    /**
     * The list is sent as a JSON array, with each map becoming one object.
     */
    @POST("/ExpEvtUserBookmark.ashx?action=update")
    Call<LinkedTreeMap> sendBookmarks(@Header("Cookie") String cookie, @Query("IdEvento") long idEvent, @Query("IdEvtUser") long idEvtUser, @Body List<Map<String, Object>> list);

    @POST("ExportJson.ashx")
    Call<ServiceResponse<DigiventsQueryResult>> executeQuery(@Header("Cookie") String cookie, @Query("IdEvento") long idEvent, @Body DigiventsQuery query);

    @POST("/api/setRatings.ashx")
    Call<Object> sendRates(@Header("Cookie") String cookie, @Body List<Valutazione> valutazioni);

    @POST("/api/setStatistiche.ashx")
    Call<Object> sendStats(@Header("Cookie") String cookie, @Body List<Statistica> statistiche);

    @POST("/api/EvtUserMyAgenda.ashx?m=save")
    Call<EvtUserAgenda> saveSessionToMyAgenda(@Header("Cookie") String cookie, @Body EvtUserAgenda evtUserAgenda);

    /**
     * Both ids travel as query parameters; this POST has no body.
     */
    @POST("/api/EvtUserMyAgenda.ashx?m=delete")
    Call<ServiceResponse<Object>> removeSessionFromMyAgenda(@Header("Cookie") String cookie, @Query("IdAgenda") long idAgenda, @Query("IdEvtUser") long idEvtUser);

    class MyContactSendResponse {
        @SerializedName("Scambio")
        public ScambioBiglietti contact;

        @SerializedName("UtenteLetto")
        public EvtUserMinimal evtUser;
    }
}
