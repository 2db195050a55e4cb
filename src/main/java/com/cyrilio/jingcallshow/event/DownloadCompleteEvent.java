package com.cyrilio.jingcallshow.event;

/** A video download of the app has completed and its file has its final name. */
public class DownloadCompleteEvent {}
