/*
 * Adds contact lookup by id through recipientsRepo on top of photo loading, returning the repo's
 * ListContact or null.
 */
package com.tallera.secure70.controllers

import com.tallera.secure70.networking.resultClasses.ListContact
import com.tallera.secure70.repositories.RecipientsRepo

interface ContactOrRoleIconController : ContactImageController {
    val recipientsRepo: RecipientsRepo
    fun findContact(contactId: Int): ListContact? {
        return recipientsRepo.findContact(contactId)
    }
}
