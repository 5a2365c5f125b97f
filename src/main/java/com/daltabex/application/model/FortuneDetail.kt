/*
 * Holds one fortune record's details as mutable nullable fields, mostly strings, plus integer
 * counters that default to 0. Fields marked @JvmField are public fields to Java callers, who read
 * and write them directly; the others are reached through generated getters and setters.
 */
package com.daltabex.application.model

class FortuneDetail {
    var fID: String? = null
    var fTYPE_adi: String? = null
    var fTYPE: String? = null
    var uSERNAME: String? = null
    var sTATUS: String? = null
    var yDATE: String? = null
    @JvmField
    var mesaji: String? = null
    var yORUM: String? = null
    var tRCID: String? = null
    var fALCID: String? = null
    @JvmField
    var fal_statu_text: String? = null
    @JvmField
    var selectedEmojis: ArrayList<String>? = null
    @JvmField
    var tekrar_gonderilebilir_mi: String? = null
    @JvmField
    var ses_url: String? = null
    var oy = 0
    @JvmField
    var voice = 0
    @JvmField
    var avatar: String? = null
    var uLIKE = 0
    @JvmField
    var neden_oy_veremez: String? = null
    @JvmField
    var oylanabilir_mi: String? = null
    @JvmField
    var neden_yorum_yapamaz: String? = null
    @JvmField
    var kullanici_yorum_yapilabilir_mi: String? = null
    @JvmField
    var falcida_kacinci_sirada_bekliyor = 0
}
