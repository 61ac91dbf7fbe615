/*
 * Lets the user manage personal quick phrases in a settings dialog: add one, edit or delete one,
 * and drag items into a new order. The list is a RecyclerView hosted through AndroidView, with an
 * ItemTouchHelper for dragging, and each row is drawn by Compose as either a display row or an
 * inline editor. Changes go out through the SettingsViewModel.UpdateQuickPhraseSettings callbacks,
 * and success callbacks clear or close the local UI state. The adapter reports reorders through a
 * boolean flag, and that flag decides whether the save-order button appears.
 */
package com.tallera.secure67.screens.settings.dialogs.quickPhrases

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
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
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
import androidx.compose.material.icons.filled.List
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.unit.dp
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure67.R
import com.tallera.secure67.networking.responseClasses.QuickPhrase
import com.tallera.secure67.screens.settings.SettingsDialogBase
import com.tallera.secure67.screens.settings.SettingsViewModel

@Composable
fun EditQuickPhrasesDialog(quickPhrases: List<QuickPhrase>, navigateBack: () -> Unit, updateQuickPhraseSettings: SettingsViewModel.UpdateQuickPhraseSettings) {

    // Set by the adapter through setOrderChanged when items are dragged, and reset to false
    // whenever a new list reaches the RecyclerView.
    val isOrderChanged = remember { mutableStateOf(false) }

    // Container column
    SettingsDialogBase(stringResource(R.string.quick_phrases), null) {

        NewPhraseRow { phrase, onAdded -> updateQuickPhraseSettings.newPersonalQuickPhrase(phrase, onAdded) }

        Spacer(modifier = Modifier.size(8.dp))

        // Method references are passed rather than the whole settings object, so the list only
        // sees the update and delete operations.
        QuickPhraseRecyclerView(quickPhrases, updateQuickPhraseSettings::updatePersonalQuickPhrase, updateQuickPhraseSettings::deleteQuickPhrase) { changed ->
            isOrderChanged.value = changed
        }


        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
            Button(
                onClick = { navigateBack() },
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = MaterialTheme.colors.secondary
                ),
            ) {
                Text(
                    text = stringResource(R.string.cancel),
                    color = Color.Red
                )
            }

            // The save button is only shown after a reorder; with no reorder, Cancel is the only
            // way to leave the dialog.
            if (isOrderChanged.value) {
                Button(
                    onClick = ReorderQuickPhrasesAction(updateQuickPhraseSettings, quickPhrases, navigateBack),
                ) {
                    Text(stringResource(R.string.save_order_and_close))
                }
            }

        }

    }
}

@Composable
fun NewPhraseRow(newPersonalQuickPhrase: (newQuickPhrase: String, onAdded: () -> Unit) -> Unit) {

    // Kept local to this row, so the typed text survives recomposition but is not part of the view
    // model's state.
    val newQuickPhrase = remember { mutableStateOf("") }

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {

        OutlinedTextField(
            value = newQuickPhrase.value,
            onValueChange = { value -> newQuickPhrase.value = value },
            modifier = Modifier.weight(1f),
            label = { Text(stringResource(R.string.new_quick_phrase)) },
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences)
        )

        Spacer(Modifier.width(4.dp))

        // A string of only spaces counts as non-empty here, so the button is enabled for it.
        val buttonEnabled = newQuickPhrase.value.isNotEmpty()

        IconButton(
            enabled = buttonEnabled, // Disable the button if the field is empty
            onClick = {
                newPersonalQuickPhrase(newQuickPhrase.value) { newQuickPhrase.value = "" }
            },
            modifier = Modifier.then(
                if (buttonEnabled) Modifier.background(
                    MaterialTheme.colors.primary,
                    CircleShape
                )
                else Modifier
            ),
        ) {
            Icon(Icons.Default.Done, contentDescription = "Add quick phrase", tint = if (newQuickPhrase.value.isNotEmpty()) MaterialTheme.colors.onPrimary else Color.Gray)
        }

    }

}

@Composable
fun ColumnScope.QuickPhraseRecyclerView(
    quickPhraseList: List<QuickPhrase>,
    updatePersonalQuickPhrase: (qId: Int, order: Int, newPhrase: String, onSuccess: () -> Unit) -> Unit,
    deleteQuickPhrase: (quickPhraseId: Int, onSuccess: () -> Unit) -> Unit,
    setOrderChanged: (orderChanged: Boolean) -> Unit
) {

    // The factory runs once, so the adapter keeps the callbacks captured on the first composition;
    // later compositions only reach the update block.
    AndroidView(
        factory = { context ->
            // Initialize the RecyclerView
            val recyclerView = ItemTouchRecyclerView(context)

            val adapter = QuickPhrasesAdapter(quickPhraseList, recyclerView, updatePersonalQuickPhrase, deleteQuickPhrase, setOrderChanged)

            // Set up the ItemTouchHelper
            val callback = PhraseTouchHelperCallback(adapter)
            val itemTouchHelper = ItemTouchHelper(callback)
            itemTouchHelper.attachToRecyclerView(recyclerView)

            recyclerView.setItemTouchHelper(itemTouchHelper)

            // Set the layout manager and adapter for the RecyclerView
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = adapter
            recyclerView
        },
        modifier = Modifier.weight(1f, false),
        update = { rv ->
            // Update the RecyclerView's data here if needed
            if ((rv.adapter as QuickPhrasesAdapter).quickPhraseList != quickPhraseList) {
                (rv.adapter as QuickPhrasesAdapter).quickPhraseList = quickPhraseList
                (rv.adapter as QuickPhrasesAdapter).notifyDataSetChanged()
                // A fresh list from the caller reflects the stored order, so any pending reorder
                // flag is reset and the save button hides.
                setOrderChanged(false)
            }
        }
    )

}

@ExperimentalComposeUiApi
@Composable
fun RowScope.DisplayQuickPhraseRow(
    quickPhrase: QuickPhrase,
    deleteQuickPhrase: (quickPhraseId: Int, onSuccess: () -> Unit) -> Unit,
    touchListener: (MotionEvent) -> Unit,
    setEnableEdit: (Boolean) -> Unit
) {
    // The remembered state holds the confirmation dialog for this row; DialogDisplay must run on
    // every composition so that a dialog set from onClick is shown.
    val dialogState = remember { MsmDialogState() }
    dialogState.DialogDisplay()

    // The filter returns true, so it consumes every pointer event and onClick never fires; the
    // button only forwards raw MotionEvents to touchListener.
    IconButton(
        onClick = {},
        modifier = Modifier.pointerInteropFilter { motionEvent ->
            touchListener(motionEvent)
            true
        },
    ) {
        Icon(Icons.Default.List, contentDescription = "Move quick phrase up or down")
    }

    // Tapping the text switches the parent item into edit mode; the minimum size keeps a short or
    // empty phrase tappable.
    Text(
        text = quickPhrase.text,
        modifier = Modifier
            .weight(1f)
            .clickable { setEnableEdit(true) }
            .sizeIn(minWidth = 24.dp, minHeight = 24.dp),
        textAlign = TextAlign.Center
    )

    // Delete goes through a confirmation; the dialog is dismissed only from deleteQuickPhrase's
    // success callback, so it stays open if the delete fails.
    IconButton(
        onClick = {
            dialogState.setDialog(
                "Delete quick phrase",
                "Are you sure you want to delete this quick phrase?",
                DialogButton("Cancel") { dialogState.dismiss(); },
                DialogButton("Delete") { deleteQuickPhrase(quickPhrase.responseId) { dialogState.dismiss() } }
            )
        },
        modifier = Modifier,
    ) {
        Icon(Icons.Default.Delete, contentDescription = "Delete quick phrase")
    }
}

@ExperimentalComposeUiApi
@Composable
fun QuickPhraseRowItem(
    quickPhrase: QuickPhrase,
    updatePersonalQuickPhrase: (qId: Int, order: Int, newPhrase: String, onSuccess: () -> Unit) -> Unit,
    deleteQuickPhrase: (quickPhraseId: Int, onSuccess: () -> Unit) -> Unit,
    touchListener: (MotionEvent) -> Unit
) {
    // Edit mode is per item and lives in this composable, so only the tapped row turns into an
    // editor.
    val (enableEdit, setEnableEdit) = remember { mutableStateOf(false) }

    // Created once per item and handed to the editor, which uses it to take focus when it appears.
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
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // Switching branches removes the other row from composition, so the editor's
            // remembered text is discarded on each exit from edit mode.
            if (enableEdit)
                EditableQuickPhraseRow(quickPhrase, focusRequester, updatePersonalQuickPhrase, setEnableEdit)
            else
                DisplayQuickPhraseRow(quickPhrase, deleteQuickPhrase, touchListener, setEnableEdit)
        }

    }
}

@Composable
fun EditableQuickPhraseRow(
    quickPhrase: QuickPhrase,
    focusRequester: FocusRequester,
    updatePersonalQuickPhrase: (qId: Int, order: Int, newPhrase: String, onSuccess: () -> Unit) -> Unit,
    setEnableEdit: (Boolean) -> Unit
) {
    // Seeded once per entry into edit mode, with the caret placed at the end: for the text "Hello"
    // the selection is TextRange(5), a collapsed caret after the last character. Changes to
    // quickPhrase while editing do not reach this state.
    var textFieldValueState by remember {
        mutableStateOf(
            TextFieldValue(
                text = quickPhrase.text,
                selection = TextRange(quickPhrase.text.length)
            )
        )
    }

    // Becomes true on the first focused event and stays true, so a later loss of focus can be told
    // apart from the field's initial unfocused report.
    val hadFocus = remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

        val textCursorHandleColor = MaterialTheme.colors.onPrimary
        val textSelectionColors = TextSelectionColors(
            handleColor = textCursorHandleColor,
            backgroundColor = MaterialTheme.colors.secondary.copy(alpha = 0.6f)
        )

        // The custom selection colors apply only inside this provider, so the handles and
        // highlight stay visible on the primary-coloured card without changing other text fields.
        CompositionLocalProvider(LocalTextSelectionColors provides textSelectionColors
        ) {
            OutlinedTextField(
                value = textFieldValueState,
                onValueChange = { textFieldValueState = it },
                modifier = Modifier
                    .focusRequester(focusRequester)
                    // the field first reports its unfocused start: only a loss of the focus it had ends editing
                    .onFocusChanged { if (it.isFocused) hadFocus.value = true else if (hadFocus.value) setEnableEdit(false) },
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    cursorColor = MaterialTheme.colors.onPrimary,
                    focusedBorderColor = MaterialTheme.colors.onPrimary,
                )
            )
        }

        // Set focus once when composable first enters the composition
        LaunchedEffect(Unit) {
            // The Unit key makes this run once each time the editor enters composition, so every
            // switch into edit mode focuses the field again.
            focusRequester.safeRequestFocus()
        }

        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {

            // Leaves edit mode without calling the update, so the typed text is dropped and the
            // row shows the unchanged phrase.
            Button(
                onClick = { setEnableEdit(false) },
                colors = ButtonDefaults.outlinedButtonColors(
                    backgroundColor = Color.Red,
                    contentColor = Color.White
                )
            ) {
                Text(stringResource(R.string.cancel))
            }

            Button(
                onClick = {
                    updatePersonalQuickPhrase(quickPhrase.responseId, quickPhrase.orderID, textFieldValueState.text) { setEnableEdit(false) }
                },
                colors = ButtonDefaults.outlinedButtonColors(
                    backgroundColor = MaterialTheme.colors.onPrimary,
                    contentColor = MaterialTheme.colors.primary
                )
            ) {
                Text(stringResource(R.string.save))
            }

        }
    }
}
