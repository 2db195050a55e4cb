package com.cyrilio.jingcallshow.event;

/** The list of imported videos has changed. */
public class RefreshEvent {}
