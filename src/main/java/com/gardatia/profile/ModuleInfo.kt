/*
 * Gson fills ModuleInfo from one JSON module entry, with each property bound to the key named in
 * its annotation.
 */
package com.gardatia.profile

import com.google.gson.annotations.SerializedName

/**
 * Every key matches its property name except "update", which fills updateUrl.
 */
data class ModuleInfo(@SerializedName("name") val name:String,
                      @SerializedName("tag")val tag:String,
                      @SerializedName("implementations")val implementations:List<Implementation>?,
                      @SerializedName("update") val updateUrl:String?,
                      @SerializedName("value")
                      val value: String?,
                      @SerializedName("defaultValue")
                      val defaultValue: String?
                      ,@SerializedName("remove")
                      val remove: Boolean?
)
{

}
