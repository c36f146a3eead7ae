package com.lenovo.content.base;

/** Stand-in for the Lenovo share SDK's content kinds (not served). */
public enum ContentType { MUSIC, VIDEO, PHOTO, FILE, APP }
