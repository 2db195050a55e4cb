/*
 * Keeps recent search keywords as one comma-joined string in shared preferences under a single
 * key, newest first. addKeyword reads that string, moves or inserts the keyword at the front and
 * writes it back through saveHistory. getHistory splits the string again and returns null when
 * nothing is stored.
 */
package com.cyrilio.jingcallshow.util

import android.content.Context
import android.text.TextUtils
import com.cyrilio.jingcallshow.dao.SharedPrefsHelper

object SearchHistory {

    fun getHistory(context: Context): ArrayList<String>? {
        val historyString = SharedPrefsHelper.getString(context, "ringtone.search.history")
        // With no comma, the whole stored string is a single keyword.
        return if (historyString.contains(",")) {
            val array = historyString.split(",")
            array as ArrayList<String>
        } else {
            if (historyString.isBlank()) {
                null
            } else {
                arrayListOf(historyString)
            }
        }
    }

    fun addKeyword(context: Context, keyword: String) {
        val historyString = SharedPrefsHelper.getString(context, "ringtone.search.history")
        // 关键词中的逗号会破坏存储格式，替换为空格
        var word = keyword
        if (word.contains(",")) {
            // A comma would split one keyword into two on the next read.
            word = word.replace(",", " ")
        }
        val history = if (historyString.contains(",")) {
            val array = historyString.split(",") as ArrayList<String>
            // 输入内容与历史内容的关键词相同只修改位置
            if (array.contains(word)) {
                array.remove(word)
            }
            array.add(0, word)
            array
        } else {
            if (historyString.isBlank()) {
                arrayListOf(word)
            } else if (!TextUtils.equals(word, historyString)) {
                arrayListOf(word, historyString)
            } else {
                arrayListOf(word)
            }
        }
        saveHistory(context, history)
    }

    fun clearHistory(context: Context) {
        SharedPrefsHelper.putString(context, "ringtone.search.history", "")
    }

    private fun saveHistory(context: Context, keywordList: List<String>) {
        val sb = StringBuilder()

        keywordList.forEach {
            sb.append(it)
            sb.append(",")
        }

        // Drops the trailing comma; an empty list gives an empty string, which getHistory reads as
        // null.
        val str = if (sb.contains(",")) {
            sb.substring(
                0, sb.length - 1
            )
        } else {
            sb.toString()
        }

        SharedPrefsHelper.putString(context, "ringtone.search.history", str)
    }
}
