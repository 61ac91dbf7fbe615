/*
 * Builds the quick phrase settings dialog, where the user adds, edits, deletes and reorders
 * personal quick phrases. The add row and buttons are Compose, but the phrase list is a
 * RecyclerView hosted through AndroidView, so drag reordering can go through an ItemTouchHelper.
 * The adapter reports reorders through a Boolean callback into dialog state that shows a Save
 * button, and a new list from outside clears that flag. Every write goes to
 * SettingsViewModel.UpdateQuickPhraseSettings with an onSuccess callback, and local UI state such
 * as the new phrase text or edit mode is reset only inside those callbacks.
 */
package com.tallera.secure68.screens.settings.dialogs.quickPhrases

import android.view.MotionEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure68.networking.responseClasses.QuickPhrase
import com.tallera.secure68.screens.settings.SettingsDialogBase
import com.tallera.secure68.screens.settings.SettingsViewModel
import com.tallera.secure68.R

/**
 * Dialog body that routes each row action to the matching method of updateQuickPhraseSettings.
 * Cancel only calls navigateBack and sends nothing, so a reorder that was not saved is not
 * written.
 */
@Composable
fun EditQuickPhrasesDialog(quickPhrases: List<QuickPhrase>, navigateBack: () -> Unit, updateQuickPhraseSettings: SettingsViewModel.UpdateQuickPhraseSettings) {
    // Set to true or false by the adapter through the trailing lambda below. The list's update
    // block sets it false again whenever a different list arrives.
    var phrasesOrderChanged by remember { mutableStateOf(false) }
    SettingsDialogBase(stringResource(R.string.quick_phrases), null) {
        NewPhraseRow { text, onSuccess ->
            updateQuickPhraseSettings.newPersonalQuickPhrase(text, onSuccess)
        }
        Spacer(modifier = Modifier.size(8.dp))
        QuickPhraseRecyclerView(
            quickPhraseList = quickPhrases,
            updatePersonalQuickPhrase = { responseId, orderId, text, onSuccess ->
                updateQuickPhraseSettings.updatePersonalQuickPhrase(responseId, orderId, text, onSuccess)
            },
            deleteQuickPhrase = { orderId, onSuccess ->
                updateQuickPhraseSettings.deleteQuickPhrase(orderId, onSuccess)
            },
        ) { orderChanged ->
            phrasesOrderChanged = orderChanged
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            Button(
                onClick = {
                    navigateBack()
                },
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = MaterialTheme.colors.secondary,
                ),
            ) {
                Text("Cancel")
            }
            // Save appears only after a reorder. Its click handler is whatever
            // EditQuickPhrasesDialogReorder returns for the settings object, the list as last
            // passed in, and navigateBack. It is built again on each recomposition while shown.
            if (phrasesOrderChanged) {
                Button(onClick = EditQuickPhrasesDialogReorder(updateQuickPhraseSettings, quickPhrases, navigateBack)) {
                    Text("Save")
                }
            }
        }
    }
}

/**
 * Holds the typed phrase in local state. While the text is empty the add button is disabled, grey
 * and has no circle. For example, "" shows a grey Done icon, while "Hi" shows onPrimary on a
 * filled primary circle.
 */
@Composable
fun NewPhraseRow(newPersonalQuickPhrase: (String, () -> Unit) -> Unit) {
    var newQuickPhrase by remember { mutableStateOf("") }
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        OutlinedTextField(
            value = newQuickPhrase,
            onValueChange = { newQuickPhrase = it },
            modifier = Modifier.weight(1f),
            label = { Text("New quick phrase") },
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
        )
        Spacer(modifier = Modifier.width(4.dp))
        IconButton(
            onClick = {
                newPersonalQuickPhrase(
                    newQuickPhrase,
                ) {
                    // Runs only when the caller invokes onSuccess, so the field empties once the
                    // add is accepted and keeps its text otherwise.
                    newQuickPhrase = ""
                }
            },
            modifier = Modifier.then(if (newQuickPhrase.isNotEmpty()) Modifier.background(MaterialTheme.colors.primary, CircleShape) else Modifier),
            enabled = newQuickPhrase.isNotEmpty(),
        ) {
            Icon(
                Icons.Default.Done,
                "Add quick phrase",
                tint = if (newQuickPhrase.isNotEmpty()) MaterialTheme.colors.onPrimary else Color.Gray,
            )
        }
    }
}

/**
 * weight(1f, false) lets the list take at most the height left over by the add row and buttons,
 * without stretching it when it has few items.
 */
@Composable
fun ColumnScope.QuickPhraseRecyclerView(
    quickPhraseList: List<QuickPhrase>,
    updatePersonalQuickPhrase: (Int, Int, String, () -> Unit) -> Unit,
    deleteQuickPhrase: (Int, () -> Unit) -> Unit,
    setOrderChanged: (Boolean) -> Unit,
) {
    // The factory runs once, when the view is created. The adapter keeps the list and the three
    // callbacks from that composition, and the ItemTouchHelper is both attached to the view and
    // handed to it. The update block runs on later recompositions. If the incoming list equals the
    // adapter's by List equality, nothing changes. Otherwise the adapter takes the new list,
    // redraws everything, and the order flag is cleared, which hides Save.
    AndroidView(
        factory = { context ->
            val view = ItemTouchRecyclerView(context)
            val adapter = QuickPhrasesAdapter(
                quickPhraseList,
                view,
                updatePersonalQuickPhrase,
                deleteQuickPhrase,
                setOrderChanged,
            )
            val itemTouchHelper = ItemTouchHelper(
                PhraseTouchHelperCallback(adapter)
            ).apply { attachToRecyclerView(view) }
            view.setItemTouchHelper(itemTouchHelper)
            view.layoutManager = LinearLayoutManager(context)
            view.adapter = adapter
            view
        },
        modifier = Modifier.weight(1f, false),
        update = { view ->
            if ((view.adapter as QuickPhrasesAdapter).quickPhraseList == quickPhraseList) return@AndroidView
            (view.adapter as QuickPhrasesAdapter).quickPhraseList = quickPhraseList
            (view.adapter as QuickPhrasesAdapter).notifyDataSetChanged()
            setOrderChanged(false)
        },
    )
}

/**
 * Read-only form of a row: a drag handle, the phrase text, which switches to edit mode on tap, and
 * delete with confirmation. pointerInteropFilter is what needs ExperimentalComposeUiApi.
 */
@ExperimentalComposeUiApi
@Composable
fun RowScope.DisplayQuickPhraseRow(quickPhrase: QuickPhrase, deleteQuickPhrase: (Int, () -> Unit) -> Unit, touchListener: (MotionEvent) -> Unit, setEnableEdit: (Boolean) -> Unit) {
    // Dialog state is kept per row. DialogDisplay has to be composed on every pass so that a
    // dialog set by the delete button actually appears.
    val msmDialogState = remember { MsmDialogState() }
    msmDialogState.DialogDisplay()
    IconButton(
        onClick = {
            // onClick function is required to turn it into touchable button
        },
        modifier =
        Modifier.pointerInteropFilter {
            touchListener(it)
            true
        },
    ) {
        Icon(Icons.Default.Menu, "Reorder quick phrase")
    }

    Text(
        text = quickPhrase.text,
        modifier =
        Modifier
            .weight(1f)
            .clickable {
                // Flips the parent's enableEdit, so QuickPhraseRowItem replaces this display row
                // with EditableQuickPhraseRow.
                setEnableEdit(true)
            }
            .sizeIn(24.dp, minHeight = 24.dp),
        textAlign = TextAlign.Center,
    )

    // Only opens the confirmation dialog. Nothing is deleted until its Delete button runs the
    // handler built by DisplayQuickPhraseRowDelete.
    IconButton(
        onClick = {
            msmDialogState.setDialog(
                title = "Delete quick phrase",
                text = "Are you sure you want to delete this quick phrase?",
                DialogButton(
                    text = "Cancel",
                    onClick = { msmDialogState.dismiss() },
                ),
                DialogButton(
                    text = "Delete",
                    // The confirmation dialog closes only once the delete succeeds.
                    onClick = DisplayQuickPhraseRowDelete(deleteQuickPhrase, quickPhrase, msmDialogState),
                ),
            )
        },
        modifier = Modifier,
    ) {
        Icon(Icons.Default.Delete, "Delete quick phrase")
    }
}

/**
 * One card per phrase that switches between the display and edit forms on enableEdit. The flag and
 * the focus requester are remembered here, above both forms, so they survive the switch. The
 * requester is created once per item and handed to the editable form.
 */
@ExperimentalComposeUiApi
@Composable
fun QuickPhraseRowItem(
    quickPhrase: QuickPhrase,
    updatePersonalQuickPhrase: (Int, Int, String, () -> Unit) -> Unit,
    deleteQuickPhrase: (Int, () -> Unit) -> Unit,
    touchListener: (MotionEvent) -> Unit,
) {
    val (enableEdit, setEnableEdit) = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }

    Card(
        modifier = Modifier
            .padding(vertical = 4.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(4.dp),
        backgroundColor = MaterialTheme.colors.primary,
        contentColor = MaterialTheme.colors.onPrimary,
    ) {
        Row(
            modifier = Modifier.padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (enableEdit) {
                EditableQuickPhraseRow(
                    quickPhrase = quickPhrase,
                    focusRequester = focusRequester,
                    updatePersonalQuickPhrase = updatePersonalQuickPhrase,
                    setEnableEdit = setEnableEdit,
                )
            } else {
                DisplayQuickPhraseRow(quickPhrase = quickPhrase, deleteQuickPhrase = deleteQuickPhrase, touchListener = touchListener, setEnableEdit = setEnableEdit)
            }
        }
    }
}

/**
 * Edit form of a row. All typed text lives in state remembered here. When setEnableEdit(false)
 * removes this composable, whether by Cancel, a successful save or lost focus, unsaved text is
 * discarded, and the next edit starts again from quickPhrase.text.
 */
@Composable
fun EditableQuickPhraseRow(
    quickPhrase: QuickPhrase,
    focusRequester: FocusRequester,
    updatePersonalQuickPhrase: (Int, Int, String, () -> Unit) -> Unit,
    setEnableEdit: (Boolean) -> Unit,
) {
    // Starts with the phrase and a collapsed selection at its end. For example, "Thanks" gives
    // TextRange(6), so the cursor sits after the last letter. It is remembered without a key, so
    // quickPhrase.text is read only when this form is first composed.
    val textFieldValueState =
        remember { mutableStateOf(TextFieldValue(text = quickPhrase.text, selection = TextRange(quickPhrase.text.length))) }
    // Kept across recompositions, so the field's first unfocused report is ignored while a later
    // blur still counts.
    val hadFocus = remember { mutableStateOf(false) }
    Column {
        // Overrides the selection handle and highlight colors for this field only, so they stand
        // out against the primary-colored card.
        CompositionLocalProvider(
            LocalTextSelectionColors provides TextSelectionColors(
                handleColor = MaterialTheme.colors.onPrimary,
                backgroundColor = MaterialTheme.colors.secondary.copy(alpha = 0.6f),
            ),
        ) {
            OutlinedTextField(
                value = textFieldValueState.value,
                onValueChange = { textFieldValueState.value = it },
                modifier =
                Modifier
                    .focusRequester(focusRequester)
                    .onFocusChanged { focusState ->
                        // The field first reports its unfocused start, before the focus request
                        // lands: only a loss of focus it had ends editing.
                        if (focusState.isFocused) hadFocus.value = true
                        else if (hadFocus.value) {
                            // Losing focus ends editing without saving, just like Cancel.
                            setEnableEdit(false)
                        }
                    },
                colors =
                TextFieldDefaults.outlinedTextFieldColors(
                    cursorColor = MaterialTheme.colors.onPrimary,
                    focusedBorderColor = MaterialTheme.colors.onPrimary,
                ),
            )
        }

        // Keyed on Unit, so focus is requested once each time the edit form enters composition,
        // not on every recomposition.
        LaunchedEffect(key1 = Unit) {
            focusRequester.safeRequestFocus()
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            // Leaves edit mode without calling updatePersonalQuickPhrase.
            Button(
                onClick = {
                    setEnableEdit(false)
                },
                colors =
                ButtonDefaults.outlinedButtonColors(
                    backgroundColor = Color.Red,
                    contentColor = Color.White,
                ),
            ) {
                Text("Cancel")
            }
            // Sends the phrase's responseId and orderID with the current text. Edit mode ends only
            // when updatePersonalQuickPhrase invokes onSuccess, so until then the form stays open
            // with the typed text.
            Button(
                onClick = {
                    updatePersonalQuickPhrase(
                        quickPhrase.responseId,
                        quickPhrase.orderID,
                        textFieldValueState.value.text,
                    ) {
                        setEnableEdit(false)
                    }
                },
                colors =
                ButtonDefaults.outlinedButtonColors(
                    backgroundColor = MaterialTheme.colors.onPrimary,
                    contentColor = MaterialTheme.colors.primary,
                ),
            ) {
                Text("Save")
            }
        }
    }
}
