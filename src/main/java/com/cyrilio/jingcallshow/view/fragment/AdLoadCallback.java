/*
 * An AdListener subclass with no overrides, used by PreDrawAdLoader as the ad callback.
 */
package com.cyrilio.jingcallshow.view.fragment;

import com.demo.kuky.thirdadpart.AdListener;

final class AdLoadCallback extends AdListener {
}
