/*
 * Enum of content kinds; AUDIO_PROFILES is its one constant.
 */
package com.ls.iris.common;

public enum ContentType {
	AUDIO_PROFILES;
}
