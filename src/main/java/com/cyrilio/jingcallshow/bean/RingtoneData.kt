package com.cyrilio.jingcallshow.bean

import java.io.Serializable

/**
 * Serializable, so it can be put in a Bundle.
 */
data class RingtoneData(
    val operator: String,
    val audiourl: String,
    val aword: String?,
    val charge: String,
    val deadline: String,
    val duration: String,
    val fee: String,
    val icon: String,
    val id: String,
    val imgurl: String,
    val isnew: String,
    val listencount: String,
    val mmido: String,
    val mobileMusicID: String,
    val mp3sz: String,
    val singer: String,
    val tcmid: String,
    val tcurl: String,
    val tfns: String,
    val title: String
): Serializable
