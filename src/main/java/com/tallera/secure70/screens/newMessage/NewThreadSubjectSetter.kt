/*
 * A (String) -> Unit callback that passes each subject string to NewThreadViewModel.setSubject.
 */
package com.tallera.secure70.screens.newMessage

private class NewThreadSubjectSetter(
    private val viewModel: NewThreadViewModel,
) : (String) -> Unit {
    override fun invoke(subject: String) {
        viewModel.setSubject(subject)
    }
}
