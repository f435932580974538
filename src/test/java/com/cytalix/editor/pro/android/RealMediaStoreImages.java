package com.cytalix.editor.pro.android;

import android.provider.MediaStore;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's own shadow of MediaStore.Images.Media answers getBitmap with a blank 100x100
 * bitmap whatever the uri. This empty shadow (registered in robolectric.properties) replaces it,
 * so the framework's real getBitmap decodes the file, as on a phone.
 */
@Implements(MediaStore.Images.Media.class)
public class RealMediaStoreImages {
}
