package com.cyrilio.jingcallshow.event;

/** Asks an open drawer to close (posted before the tools popup shows). */
public class CloseDrawerEvent {}
