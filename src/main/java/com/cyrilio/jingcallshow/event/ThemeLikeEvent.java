package com.cyrilio.jingcallshow.event;

/** The local favourites have changed. */
public class ThemeLikeEvent {}
