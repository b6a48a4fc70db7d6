/*
 * Member-less annotation kept in source only, absent from compiled classes.
 */
package com.vivo.carlink.kit.impl.media;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CarMediaSdkInfo$CarPlaybackState {}
