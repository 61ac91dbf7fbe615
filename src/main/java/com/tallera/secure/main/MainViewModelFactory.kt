/*
 * Builds MainViewModel instances that carry the dialog callback, which a no-argument factory
 * cannot pass to the constructor.
 */
package com.tallera.secure.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.models.DialogButton

class MainViewModelFactory(
    private val setMaterialDialog: (title: String, message: String, primaryButton: DialogButton) -> Unit
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast holds only when modelClass is MainViewModel or one of its supertypes.
        @Suppress("UNCHECKED_CAST")
        return MainViewModel(setMaterialDialog) as T
    }
}
