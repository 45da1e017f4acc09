/*
 * Declares the Retrofit endpoints that fetch a model database entry, firmware listings and display
 * versions for a model, and download a file by address. Each call takes its full Authorization
 * header value and puts the model name into the path. The dev and pref variants read the same file
 * names under dev/ and pref/ subfolders. Calls are only declared here; the caller sets the base
 * URL and runs them.
 */
package com.dordeza.UVCCameraXacti.utils;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface RetrofitInterface {
    /*
	Basic Authentication
    make variable encoded
    (1) plain text
        username:password
    (2) base64 encoded
        <BASE64_CREDENTIALS>
    (3)
        Authorization: Basic <BASE64_CREDENTIALS>
     */

    @GET("/apps/{strModel}/Model_DataBase.txt")
    Call<JsonItems> getModelDataBase(@Header("Authorization")String postdata, @Path(value="strModel") String strModel);

    /**
     * Sends the same path as getModelDataBase, so the server it reaches depends only on the base
     * URL of the Retrofit instance that builds it.
     */
    @GET("/apps/{strModel}/Model_DataBase.txt")
    Call<JsonItems> getModelDataBaseDev(@Header("Authorization")String postdata, @Path(value="strModel") String strModel);

    /**
     * Firmware info files are parsed as a JSON array of JsonItems, while display_version.txt is
     * parsed as a single object.
     */
    @GET("/apps/firmware/{strModel}/firmware_info.txt")
    Call<List<JsonItems>> getFirmwareInfo(@Header("Authorization")String postdata, @Path(value="strModel") String strModel);

    @GET("/apps/firmware/{strModel}/firmware_info2.txt")
    Call<List<JsonItems>> getFirmwareInfo2(@Header("Authorization")String postdata, @Path(value="strModel") String strModel);

    @GET("/apps/firmware/dev/{strModel}/firmware_info.txt")
    Call<List<JsonItems>> getFirmwareInfoDev(@Header("Authorization")String postdata, @Path(value="strModel") String strModel);

    @GET("/apps/firmware/dev/{strModel}/firmware_info2.txt")
    Call<List<JsonItems>> getFirmwareInfoDev2(@Header("Authorization")String postdata, @Path(value="strModel") String strModel);

    @GET("/apps/firmware/pref/{strModel}/firmware_info.txt")
    Call<List<JsonItems>> getFirmwareInfoPref(@Header("Authorization")String postdata, @Path(value="strModel") String strModel);

    @GET("/apps/firmware/pref/{strModel}/firmware_info2.txt")
    Call<List<JsonItems>> getFirmwareInfoPref2(@Header("Authorization")String postdata, @Path(value="strModel") String strModel);

    @GET("/apps/firmware/{strModel}/display_version.txt")
    Call<JsonItems> getFirmwareVersion(@Header("Authorization")String postdata, @Path(value="strModel") String strModel);

    @GET("/apps/firmware/dev/{strModel}/display_version.txt")
    Call<JsonItems> getFirmwareVersionDev(@Header("Authorization")String postdata, @Path(value="strModel") String strModel);

    @GET("/apps/firmware/pref/{strModel}/display_version.txt")
    Call<JsonItems> getFirmwareVersionPref(@Header("Authorization")String postdata, @Path(value="strModel") String strModel);

    @Streaming
    @GET
    Call<ResponseBody> downloadFileByUrl(@Header("Authorization")String postdata, @Url String url);
}
