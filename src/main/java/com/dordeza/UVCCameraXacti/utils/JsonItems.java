/*
 * Holds the fields Gson reads from the server's JSON text files, as one object for model and
 * display-version files or as a list for firmware info files. Each field is bound by its
 * @SerializedName key, so renaming a field leaves the JSON mapping unchanged.
 */
package com.dordeza.UVCCameraXacti.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class JsonItems {

    @Expose
    @SerializedName("RELEASENOTE")
    private String RELEASENOTE;

    @Expose
    @SerializedName("URL")
    private String URL;

    @Expose
    @SerializedName("MODEL")
    private String MODEL;

    /**
     * These boxed types leave VERSION, SIZE and both FIRST_ versions null when their key is
     * absent, so callers must check them before unboxing.
     */
    @Expose
    @SerializedName("VERSION")
    private Integer VERSION;

    @Expose
    @SerializedName("SIZE")
    private Long SIZE;

    /**
     * The JSON key is SHA1 while the field and its accessors say SHA; only the key has to match
     * the server text.
     */
    @Expose
    @SerializedName("SHA1")
    private String SHA;

    @Expose
    @SerializedName("FIRST_DISPLAY_VERSION")
    private Integer FIRST_DISPLAY_VERSION;

    @Expose
    @SerializedName("FIRST_PRIVATE_VERSION")
    private Integer FIRST_PRIVATE_VERSION;

    public String getRELEASENOTE() {return RELEASENOTE;}
    public void setRELEASENOTE(String RELEASENOTE) {this.RELEASENOTE = RELEASENOTE;}

    public String getURL() {return URL;}
    public void setURL(String URL) {this.URL = URL;}

    public String getMODEL() {return MODEL;}
    public void setMODEL(String MODEL) {this.MODEL = MODEL;}

    public Integer getVERSION() {return VERSION;}
    public void setVERSION(Integer VERSION) {this.VERSION = VERSION;}

    public Long getSIZE() {return SIZE;}
    public void setSIZE(Long SIZE) {this.SIZE = SIZE;}

    public String getSHA() {return SHA;}
    public void setSHA(String SHA) {this.SHA = SHA;}

    public Integer getFIRST_DISPLAY_VERSION() {return FIRST_DISPLAY_VERSION;}
    public void setFIRST_DISPLAY_VERSION(Integer FIRST_DISPLAY_VERSION) {this.FIRST_DISPLAY_VERSION = FIRST_DISPLAY_VERSION;}

    public Integer getFIRST_PRIVATE_VERSION() {return FIRST_PRIVATE_VERSION;}
    public void setFIRST_PRIVATE_VERSION(Integer FIRST_PRIVATE_VERSION) {this.FIRST_PRIVATE_VERSION = FIRST_PRIVATE_VERSION;}
}
