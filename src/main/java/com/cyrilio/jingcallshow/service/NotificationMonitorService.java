package com.cyrilio.jingcallshow.service;

import android.service.notification.NotificationListenerService;

/**
 * The app's notification listener: the permission repair asks the user to enable notification access for this
 * package (PermissionHelper.isNotificationListenerEnabled), which needs a listener of the app to enable.
 */
public class NotificationMonitorService extends NotificationListenerService {
}
