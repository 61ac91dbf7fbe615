/*
 * Shows annotated message text whose link annotations respond to taps and long presses, with a
 * dialog for copying or opening a single link. A long press finds the annotation at the pressed
 * character offset and checks its tag against the copy permissions. If copying is allowed, it
 * hands the caller a callback that stores the range in remembered dialog state, and that state
 * alone decides whether the dialog is composed. A tap forwards the annotation at the offset, or
 * null, to `onClick`. ClickableTextWithOffset supplies the offsets to both handlers.
 */
package com.tallera.secure70.composables

import android.os.Build
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.tallera.common.composables.ClickableTextWithOffset
import com.tallera.secure70.models.AllowedLinkTypesToCopy
import com.tallera.secure70.utils.launchers.PhoneCallLauncher
import com.tallera.secure70.utils.messageLinksOnClick

@Composable
fun CopyLinkText(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyle.Default,
    allowedLinkTypesToCopy: AllowedLinkTypesToCopy,
    phoneCallLauncher: PhoneCallLauncher,
    onLongPress: (((() -> Unit)?) -> Unit),
    onClick: (AnnotatedString.Range<String>?) -> Unit
) {
    // Holds the range whose dialog is open, and null means no dialog. Dismissing or copying sets
    // it back to null, which removes the dialog on the next recomposition.
    val dialogState: MutableState<AnnotatedString.Range<String>?> = remember { mutableStateOf(null) }
    val clipboardManager = LocalClipboardManager.current
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current

    dialogState.value?.let { range ->
        val link = range.item
        Dialog(onDismissRequest = { dialogState.value = null }) {
            Surface(shape = RoundedCornerShape(8.dp)) {
                Column {
                    Text(
                        link,
                        modifier = Modifier.fillMaxWidth().padding(8.dp),
                        textDecoration = TextDecoration.Underline
                    )
                    Text(
                        "Copy to clipboard",
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                clipboardManager.setText(AnnotatedString(link))
                                // S_V2 is API 32, so the toast appears only up to Android 12L.
                                // Android 13 and later show their own clipboard confirmation.
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                                    Toast.makeText(context, "Copied to clipboard.", Toast.LENGTH_SHORT).show()
                                }
                                // Closing the dialog here means one tap both copies the link and
                                // dismisses the dialog.
                                dialogState.value = null
                            }
                            .padding(8.dp)
                    )
                    Text(
                        "Open",
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Delegates to messageLinksOnClick with the annotation range
                                // itself, passing an empty lambda as its second argument.
                                range.messageLinksOnClick(
                                    phoneCallLauncher,
                                    {},
                                    context,
                                    uriHandler
                                )
                            }
                            .padding(8.dp)
                    )
                }
            }
        }
    }

    // Passing start and end as the same offset returns every annotation covering that character.
    // `firstOrNull` picks the first of them, or null over plain text.
    val onLongPressAtOffset = { offset: Int ->
        // With regard to long press, only these link types can be copied (when allowed):
        //  - phone
        //  - email
        //  - pasted web urls
        val clickedMessageLink: AnnotatedString.Range<String>? = text.getStringAnnotations(
            start = offset,
            end = offset
        ).firstOrNull()

        if (clickedMessageLink != null) {
            // For example, a "phone" tag with allowCopyPhone false fails this test and gets the
            // "Not allowed to copy phone links" toast. A "spectrumLink" tag gets neither the
            // dialog nor a toast.
            if ((clickedMessageLink.tag == "phone" && allowedLinkTypesToCopy.allowCopyPhone)
                || (clickedMessageLink.tag == "email" && allowedLinkTypesToCopy.allowCopyEmail)
                || (clickedMessageLink.tag == "web" && allowedLinkTypesToCopy.allowCopyWeb)
            ) {
                // The dialog is not opened directly. `onLongPress` receives the opener and decides
                // whether and when to call it.
                onLongPress { dialogState.value = clickedMessageLink }
            } else if (clickedMessageLink.tag != "spectrumLink") {
                Toast.makeText(context, "Not allowed to copy ${clickedMessageLink.tag} links", Toast.LENGTH_SHORT).show()
            }
        } else {
            // A long press outside any link still reaches the caller, with null in place of an
            // opener.
            onLongPress(null)
        }
    }
    // Keyed on `onClick` and `text`, so the handler keeps its identity across recompositions but
    // is rebuilt when either changes. A tap off any link calls onClick(null).
    val onClickReg = remember(onClick, text) { { offset: Int ->  onClick(text.getStringAnnotations(
        start = offset,
        end = offset
    ).firstOrNull()) } }
    ClickableTextWithOffset(
        text = text,
        modifier = modifier,
        style = style,
        onLongPress = onLongPressAtOffset,
        onClick = onClickReg,
    )
}
