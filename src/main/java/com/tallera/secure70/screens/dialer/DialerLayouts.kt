/*
 * Lays out the dialer in two arrangements, landscape and portrait, built from the same parts: the
 * dial string display, the keypad from DialerButtons, a call button and a backspace button. Each
 * screen keeps its own pasteVisible flag. A long press on the dial string sets it, so
 * DialStringText shows PastePopup, and choosing Paste or dismissing the popup clears it. The
 * composables never change the string themselves; they report keys, backspace, paste and call
 * through callbacks, and the caller passes the updated text back as displayString.
 */
package com.tallera.secure70.screens.dialer

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import com.tallera.common.composables.lightGraySurface
import com.tallera.common.composables.pxFromDp
import com.tallera.secure70.R

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LandscapeScreen(
    displayString: String,
    updateDialString: (String) -> Unit,
    backspacePressed: () -> Unit,
    makeDisaCall: () -> Unit,
    pasteClicked: () -> Unit ) {

    // The flag is held with remember, so it lives only while this screen stays in the composition
    // and resets to hidden when it leaves.
    var pasteVisible by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start) {
        // weight(1f) splits the row width equally with the keypad column. combinedClickable
        // requires an onClick, and the empty lambda makes a tap do nothing while a long press
        // opens the popup.
        DialStringText(
            modifier = Modifier
                .weight(1f)
                .combinedClickable(
                    onLongClick = { pasteVisible = true },
                    onClick = {}
                ),
            dialString = displayString,
            pasteVisible = pasteVisible,
            pasteClicked = pasteClicked,
            dismissPastePopup = { pasteVisible = false })
        Spacer(Modifier.width(16.dp))
        // The keypad scrolls vertically so that every key stays reachable when the landscape
        // height is too short to show the whole pad.
        Column (Modifier.verticalScroll(rememberScrollState()).weight(1f)){ //Col 2 is where dial pad lives
            DialerButtons(updateDialString)
        }
        Spacer(Modifier.width(16.dp))
        Column(
            horizontalAlignment = Alignment.CenterHorizontally //Col 3 is for backspace / call button
        ) {
            // The three children share the column height equally: the backspace slot, the call
            // button, then an empty spacer, which puts the call button in the middle third. The
            // Box keeps its share even when the string is blank, so the call button does not move
            // when backspace appears or disappears.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center
            ) { if (displayString.isNotBlank()) BackspaceIcon(backspacePressed) }
            CallingButton(Modifier.weight(1f), makeDisaCall)
            Spacer(Modifier.weight(1f)) //Used to push call button to the middle
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PortraitScreen(
    displayString: String,
    updateDialString: (String) -> Unit,
    backspacePressed: () -> Unit,
    makeDisaCall: () -> Unit,
    pasteClicked: () -> Unit ) {

    var pasteVisible by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize().padding(8.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // This is the only weighted child of the outer column, so it takes all spare height and
        // pushes the dial string and keypad toward the bottom.
        Spacer(Modifier.weight(1f))
        DialStringText(
            modifier = Modifier.combinedClickable(
                onLongClick = { pasteVisible = true },
                onClick = {}
            ),
            dialString = displayString,
            pasteVisible = pasteVisible,
            pasteClicked = pasteClicked,
            dismissPastePopup = { pasteVisible = false } )
        Spacer(Modifier.height(16.dp))
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.Start
        ) {
            DialerButtons(updateDialString)
            Spacer(Modifier.height(32.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The spacer, call button and backspace box each take a third of the row width, so
                // the call button stays centred whether or not the backspace icon is shown.
                Spacer(Modifier.weight(1f)) //Push button to middle
                CallingButton(Modifier.weight(1f), makeDisaCall)
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.Center
                ) { if (displayString.isNotBlank()) BackspaceIcon(backspacePressed) }
            }
            Spacer(Modifier.height(40.dp)) //Leave some extra space
        }
    }
}

@Composable
fun DialStringText(modifier: Modifier = Modifier,
                   dialString: String,
                   pasteVisible: Boolean,
                   pasteClicked: () -> Unit,
                   dismissPastePopup: () -> Unit ) {
    Box(modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center) {
        if (pasteVisible) { PastePopup(pasteClicked, dismissPastePopup) }
        // The font shrinks as the string grows. For example, 12 characters give 40sp, 15 give 36sp
        // and 20 give 30sp.
        Text(text = dialString,
            fontSize = when (dialString.length) {
                in 0..13 -> 40.sp

                in 14..16 -> 36.sp

                else -> 30.sp
            },
            textAlign = TextAlign.Center)
    }
}

@Composable
fun PastePopup(pasteClicked: () -> Unit, dismissPastePopup: () -> Unit) {
    // This holds the measured height of the Paste text in pixels. It is 0 until the first layout
    // pass reports the height, so the first frame lifts the popup only by the gap and the next
    // recomposition applies the full lift.
    var heightOffset by remember { mutableStateOf(0) }
    // Lift the popup above the dial string by its own height plus a small gap
    val offset = IntOffset(0, -(heightOffset + LocalDensity.pxFromDp(12.dp)).toInt())
    // The popup is aligned to the top centre of the dial string Box. A negative y offset moves it
    // upward.
    Popup(alignment = Alignment.TopCenter,
        offset = offset,
        onDismissRequest = dismissPastePopup) {
        // A tap first clears pasteVisible and then runs the paste callback. onDismissRequest above
        // clears the flag when the popup is dismissed without a choice.
        Surface(modifier = Modifier.clickable { dismissPastePopup(); pasteClicked() },
            shape = RoundedCornerShape(8.dp),
            color = MaterialTheme.colors.lightGraySurface,
            elevation = 4.dp
        ) {
            Text(text = "Paste",
                modifier = Modifier.onGloballyPositioned { heightOffset = it.size.height })
        }
    }
}

@Composable
fun CallingButton(modifier: Modifier, makeDisaCall: () -> Unit) {
    // The modifier is passed through so that each screen can give the button its weighted third.
    IconButton(onClick = makeDisaCall,
        modifier = modifier) {
        Icon(painterResource(R.drawable.start_standard), stringResource(R.string.desc_start_call))
    }
}

@Composable
fun BackspaceIcon(onBackspaceClicked: () -> Unit) {
    // Both screens create this button only when displayString is not blank.
    IconButton(onClick = onBackspaceClicked) {
        Icon(painterResource(R.drawable.backspace_clean),
            stringResource(R.string.desc_backspace_dial_string))
    }
}
