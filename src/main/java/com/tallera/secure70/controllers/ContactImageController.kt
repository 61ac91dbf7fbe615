/*
 * Passes contact photo requests to contactImageRepo, and the result reaches the caller through
 * setPicture, which may receive a null bitmap.
 */
package com.tallera.secure70.controllers

import android.graphics.Bitmap

import com.tallera.secure70.models.ContactPictureData
import com.tallera.secure70.repositories.ContactImageRepo

interface ContactImageController {
    val contactImageRepo: ContactImageRepo
    suspend fun setContactPhoto(contactPictureData: ContactPictureData, setPicture: (Bitmap?) -> Unit) {
        contactImageRepo.setImage(contactPictureData, setPicture)
    }

}
