/*
 * Requests and releases audio focus through one shared AudioManager, using the pre-O stream API or
 * the O+ AudioFocusRequest API depending on the SDK level. requestFocus fetches the system service
 * on its first call, then builds a listener or request object once and caches it in this
 * singleton, so later calls reuse the callback passed the first time. abandonFocus does nothing
 * until requestFocus has run, since it returns early while audioManager is null. Both listener
 * classes report focus-loss codes to onFailure and focus-gain codes to onSuccess of the
 * ResultCallback.
 */
package com.cyrilio.jingcallshow.util

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.AudioManager.OnAudioFocusChangeListener
import android.os.Build

object AudioFocusManager {

    /**
     * Created on the first pre-O request; abandonFocus must pass this same instance to release
     * focus.
     */
    private var focusListener: OnAudioFocusChangeListener? = null
    /**
     * Created on the first O+ request and reused by abandonFocus.
     */
    private var focusRequest: AudioFocusRequest? = null
    private var audioManager: AudioManager? = null

    fun requestFocus(context: Context, audioListener: ResultCallback): Int {
        if (null == audioManager) {
            audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }

        // Returns the requestAudioFocus result code, or -1 when audioManager is null.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestLegacyFocus(audioManager, audioListener)
        } else {
            requestModernFocus(audioManager, audioListener)
        }
    }

    fun abandonFocus() {
        audioManager ?: return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            focusListener?.let { audioManager?.abandonAudioFocus(it) }
        } else {
            focusRequest?.let { audioManager?.abandonAudioFocusRequest(it) }
        }
    }

    private fun requestLegacyFocus(
        audioManager: AudioManager?,
        callbackListener: ResultCallback
    ): Int {

        // Only the first callback is wrapped; callbacks given to later calls are ignored because
        // the cached listener is reused.
        if (null == focusListener) {
            focusListener = LegacyFocusListener(callbackListener)
        }

        // Asks for transient focus on the music stream, unlike the full gain requested on O and
        // later.
        return audioManager?.requestAudioFocus(
            focusListener!!, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
        ) ?: -1
    }

    private fun requestModernFocus(
        audioManager: AudioManager?,
        callbackListener: ResultCallback
    ): Int {

        if (null == focusRequest) {
            // Built once with full gain and delayed gain accepted, so the call may return
            // AUDIOFOCUS_REQUEST_DELAYED and grant focus later through the listener.
            focusRequest = AudioFocusRequest
                .Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                )
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(FocusRequestListener(callbackListener))
                .build()
        }

        return audioManager?.requestAudioFocus(focusRequest!!) ?: -1
    }

    private class LegacyFocusListener(private val callback: ResultCallback) :
        OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            when (focusChange) {
                // Every kind of loss, including the duckable one, counts as failure; any code not
                // listed is ignored.
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, AudioManager.AUDIOFOCUS_LOSS -> {
                    //失去焦点
                    callback.onFailure()
                }
                AudioManager.AUDIOFOCUS_GAIN, AudioManager
                    .AUDIOFOCUS_GAIN_TRANSIENT, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK -> {
                    //获取焦点
                    callback.onSuccess()
                }
                else -> {}
            }
        }
    }

    private class FocusRequestListener(private val callback: ResultCallback) :
        OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, AudioManager.AUDIOFOCUS_LOSS -> {
                    //失去焦点
                    callback.onFailure()
                }
                AudioManager.AUDIOFOCUS_GAIN, AudioManager
                    .AUDIOFOCUS_GAIN_TRANSIENT, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK -> {
                    //获取焦点
                    callback.onSuccess()
                }
                else -> {}
            }
        }
    }
}
