/*
 * Builds the quick-phrase settings dialog: a row for adding a phrase, a RecyclerView list (hosted
 * in Compose through AndroidView) whose rows can be dragged into a new order, and Close/Save
 * buttons. Each phrase row is a Compose card that switches between a display form, with drag
 * handle and delete button, and an inline edit form. Every change goes through the
 * UpdateQuickPhraseSettings methods, each of which takes a completion lambda that the UI uses to
 * reset its own state: clear the input, dismiss the dialog or leave edit mode. The dialog shares
 * one order-changed flag with the list's adapter: the adapter sets it, and a fresh list from
 * outside clears it.
 */
package com.tallera.secure70.screens.settings.dialogs.quickPhrases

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
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material.icons.filled.Remove
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.tallera.common.R
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure70.networking.resultClasses.QuickPhrase
import com.tallera.secure70.screens.settings.SettingsDialogBase
import com.tallera.secure70.screens.settings.SettingsViewModel

@Composable
fun EditQuickPhrasesDialog(
    quickPhrases: List<QuickPhrase>,
    navigateBack: () -> Unit,
    updateQuickPhraseSettings: SettingsViewModel.UpdateQuickPhraseSettings
) {
    // Holds the State object itself, not its value, so the lambda passed to the list below can
    // write it from the adapter; it decides whether Save is shown.
    var phrasesOrderChanged = remember { mutableStateOf(false) }

    SettingsDialogBase(stringResource(R.string.quick_phrases), null) {

        NewPhraseRow(updateQuickPhraseSettings::newPersonalQuickPhrase)
        Spacer(modifier = Modifier.size(8.dp))
        // The adapter receives the view-model methods directly plus a setter for the order flag,
        // so rows report edits, deletes and reorders without going through this composable.
        QuickPhraseRecyclerView(
            quickPhrases,
            updateQuickPhraseSettings::updatePersonalQuickPhrase,
            updateQuickPhraseSettings::deleteQuickPhrase,
            { phrasesOrderChanged.value = it }
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            Button(
                onClick = {
                    navigateBack.invoke()
                },
                colors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.colors.secondary)
            ) {
                Text(text = "Close")
            }

            // Save only appears after a drag has changed the order; Close is always there.
            if (phrasesOrderChanged.value) {
                // The click handler is whatever EditQuickPhrasesReorder returns, built during
                // composition from the list that was current at that time.
                Button(
                    onClick = EditQuickPhrasesReorder(updateQuickPhraseSettings, quickPhrases, navigateBack)
                ) {
                    Text(text = "Save")
                }
            }
        }
    }
}

@Composable
fun NewPhraseRow(newPersonalQuickPhrase: (String, () -> Unit) -> Unit) {
    val newQuickPhrase = remember { mutableStateOf("") }

    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        OutlinedTextField(
            modifier = Modifier.weight(1f),
            value = newQuickPhrase.value,
            onValueChange = {
                newQuickPhrase.value = it
            },
            label = {
                Text(text = "New quick phrase")
            },
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences
            )
        )

        Spacer(modifier = Modifier.width(4.dp))

        // Any non-empty text enables the button, so a single space enables it too.
        val enabled = newQuickPhrase.value.isNotEmpty()

        IconButton(
            enabled = enabled,
            onClick = {
                newPersonalQuickPhrase.invoke(newQuickPhrase.value) {
                    newQuickPhrase.value = ""
                }
            },
            modifier = if (enabled) {
                Modifier.background(MaterialTheme.colors.primary, CircleShape)
            } else Modifier
        ) {
            Icon(
                imageVector = Icons.Default.Done,
                contentDescription = "Add quick phrase",
                tint = if (enabled) MaterialTheme.colors.onPrimary else Color.Gray
            )
        }
    }
}

/**
 * Declared on ColumnScope so the AndroidView can use weight inside the dialog's column.
 */
@Composable
fun ColumnScope.QuickPhraseRecyclerView(
    quickPhraseList: List<QuickPhrase>,
    updatePersonalQuickPhrase: (Int, Int, String, () -> Unit) -> Unit,
    deleteQuickPhrase: (Int, () -> Unit) -> Unit,
    setOrderChanged: (Boolean) -> Unit
) {
    AndroidView(
        modifier = Modifier.weight(1f, false),
        factory = { context ->
            val rv = ItemTouchRecyclerView(context)

            val adapter = QuickPhrasesAdapter(
                quickPhraseList,
                rv,
                updatePersonalQuickPhrase,
                deleteQuickPhrase,
                setOrderChanged
            )

            val touchCallback = PhraseTouchHelperCallback(adapter)
            val touchHelper = ItemTouchHelper(touchCallback)

            touchHelper.attachToRecyclerView(rv)
            rv.setItemTouchHelper(touchHelper)

            rv.layoutManager = LinearLayoutManager(context)

            rv.apply {
                this.adapter = adapter
            }
        },
        update = {
            // A new list from outside replaces the adapter's data and clears the pending reorder
            val adapter = it.adapter as QuickPhrasesAdapter
            if (adapter.quickPhraseList != quickPhraseList) {
                adapter.quickPhraseList = quickPhraseList
                // The whole list is rebound, which also discards any order the user dragged but
                // did not save.
                adapter.notifyDataSetChanged()
                setOrderChanged.invoke(false)
            }
        }
    )
}

/**
 * Each row keeps its own edit flag and FocusRequester, so only one card changes form when its text
 * is tapped.
 */
@ExperimentalComposeUiApi
@Composable
fun QuickPhraseRowItem(
    quickPhrase: QuickPhrase,
    updatePersonalQuickPhrase: (Int, Int, String, () -> Unit) -> Unit,
    deleteQuickPhrase: (Int, () -> Unit) -> Unit,
    touchListener: (MotionEvent) -> Unit
) {
    // Destructured so the setter can be passed down; the display row turns editing on and the edit
    // row turns it off.
    val (enableEdit, setEnableEdit) = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }

    Card(
        shape = RoundedCornerShape(4.dp),
        backgroundColor = MaterialTheme.colors.primary,
        contentColor = MaterialTheme.colors.onPrimary,
        modifier = Modifier
            .padding(vertical = 4.dp)
            .fillMaxWidth()
    ) {
        Row(
            modifier = Modifier.padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            when (enableEdit) {
                true -> {
                    EditableQuickPhraseRow(
                        quickPhrase,
                        focusRequester,
                        updatePersonalQuickPhrase,
                        setEnableEdit
                    )
                }
                false -> {
                    DisplayQuickPhraseRow(
                        quickPhrase,
                        deleteQuickPhrase,
                        touchListener,
                        setEnableEdit
                    )
                }
            }
        }
    }
}

@ExperimentalComposeUiApi
@Composable
fun RowScope.DisplayQuickPhraseRow(
    quickPhrase: QuickPhrase,
    deleteQuickPhrase: (Int, () -> Unit) -> Unit,
    touchListener: (MotionEvent) -> Unit,
    setEnableEdit: (Boolean) -> Unit
) {
    // Each displayed row owns its own confirmation dialog state, remembered across recompositions.
    val msmDialogState = remember { MsmDialogState() }

    // The confirmation dialog is rendered from this state. setDialog and dismiss below change
    // what it shows.
    msmDialogState.DialogDisplay()

    IconButton(
        onClick = { },
        modifier = Modifier.pointerInteropFilter {
            touchListener.invoke(it)
            true
        }
    ) {
        Icon(
            imageVector = Icons.Default.DragHandle,
            contentDescription = "Drag to rearrange"
        )
    }
    Text(
        text = quickPhrase.text,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .weight(1f)
            .clickable {
                setEnableEdit.invoke(true)
            }
            .sizeIn(minWidth = 24.dp, minHeight = 24.dp)
    )

    // Deleting goes through a confirmation dialog; Cancel only dismisses it.
    IconButton(onClick = {
        msmDialogState.setDialog(
            title = "Delete quick phrase",
            text = "Are you sure you want to delete this quick phrase?",
            leftButton = DialogButton("Cancel") {
                msmDialogState.dismiss()
            },
            rightButton = DialogButton("Delete") {
                // The phrase is identified by responseId; the dialog is dismissed only when the
                // delete's completion lambda runs.
                deleteQuickPhrase(quickPhrase.responseId) {
                    msmDialogState.dismiss()
                }
            })
    }) {
        Icon(
            imageVector = Icons.Default.Remove,
            contentDescription = "Delete quick phrase"
        )
    }
}

@Composable
fun EditableQuickPhraseRow(
    quickPhrase: QuickPhrase,
    focusRequester: FocusRequester,
    updatePersonalQuickPhrase: (Int, Int, String, () -> Unit) -> Unit,
    setEnableEdit: (Boolean) -> Unit
) {
    // Starts with the phrase text and the caret at its end: for "Hello" the range is TextRange(5),
    // after the last letter. Since this composable leaves composition when editing stops, the next
    // edit starts again from quickPhrase.text.
    val textFieldValueState = remember {
        mutableStateOf(
            TextFieldValue(
                text = quickPhrase.text,
                selection = TextRange(quickPhrase.text.length)
            )
        )
    }

    // The field reports "not focused" as soon as it appears, before its focus request: only a
    // loss of the focus it had ends editing.
    val hadFocus = remember { mutableStateOf(false) }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CompositionLocalProvider(
            LocalTextSelectionColors provides TextSelectionColors(
                MaterialTheme.colors.onPrimary,
                MaterialTheme.colors.secondary.copy(alpha = 0.6f)
            )
        ) {
            OutlinedTextField(
                value = textFieldValueState.value,
                onValueChange = { textFieldValueState.value = it },
                modifier = Modifier
                    .focusRequester(focusRequester)
                    .onFocusChanged { focused ->
                        if (focused.isFocused) hadFocus.value = true
                        else if (hadFocus.value) {
                            // leave edit mode once the field loses focus
                            setEnableEdit(false)
                        }
                    },
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    cursorColor = MaterialTheme.colors.onPrimary,
                    focusedBorderColor = MaterialTheme.colors.onPrimary
                )
            )
        }

        // Runs once when the edit form enters composition; the focus it gains is what sets
        // hadFocus, so a later loss of focus ends editing.
        LaunchedEffect(Unit) { focusRequester.safeRequestFocus() }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // Cancel drops the typed text because the edited value lives only in this composable's
            // remembered state.
            Button(
                onClick = { setEnableEdit(false) },
                colors = ButtonDefaults.outlinedButtonColors(
                    Color.Red,
                    Color.White
                )
            ) {
                Text(text = "Cancel")
            }

            Button(
                onClick = {
                    updatePersonalQuickPhrase(
                        quickPhrase.responseId,
                        0,
                        textFieldValueState.value.text
                    ) { setEnableEdit(false) }
                },
                colors = ButtonDefaults.outlinedButtonColors(
                    MaterialTheme.colors.onPrimary,
                    MaterialTheme.colors.primary
                )
            ) {
                Text(text = "Save")
            }
        }
    }
}
