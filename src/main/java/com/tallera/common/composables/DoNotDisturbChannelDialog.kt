/*
 * Shows a dialog explaining a notification channel's Do Not Disturb setting, with scrollable
 * message text, an illustration and two buttons. When enabled is false nothing is drawn. Otherwise
 * it passes channelId to the config's prompted record, then renders the dialog. The positive
 * button opens the system settings screen for that channel and then calls dismiss. The negative
 * button only calls dismiss, so the caller controls visibility through enabled and dismiss.
 */
package com.tallera.common.composables

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.TextView

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import com.tallera.common.R
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.DialogButton

@Composable
fun DndChannelDialog(enabled: Boolean, channelId: String, dismiss: () -> Unit) {
    if (enabled) {
        // Keyed on Unit, so the config call runs once when the dialog enters composition, not on
        // every recomposition.
        LaunchedEffect(Unit) {
            DataAccess.Config().addToDoNotDisturbChannelPrompted(channelId)
        }
    } else {
        // Returning before any content means a disabled dialog neither records the prompt nor
        // draws anything.
        return
    }

    MsmGenericDialog(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        onDismissRequest = dismiss,
        title = stringResource(R.string.do_not_disturb_channel_title),
    ) {
        // Weight with fill=false lets this column shrink to its content and take only the leftover
        // height. The button row below stays visible while long text scrolls.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.weight(1.0f, fill = false)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
        ) {
            // getText keeps any styled spans from the resource, which is why a platform TextView
            // is used instead of a Compose Text.
            val messageText = LocalContext.current.resources.getText(
                R.string.do_not_disturb_channel_message
            )
            // Read here in composition because the update lambda is not composable and cannot
            // access the theme.
            val onContentColor = MaterialTheme.colors.onBackground
            AndroidView(
                factory = { context -> TextView(context) },
                update = { textView ->
                    textView.text = messageText
                    textView.setTextColor(onContentColor.toArgb())
                }
            )
            Spacer(modifier = Modifier.height(16.dp))

            Image(
                painter = painterResource(R.drawable.dnd_channel_setting),
                contentDescription = "Override channel setting",
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .fillMaxWidth(fraction = 0.9f)
                    .shadow(elevation = 8.dp),
                contentScale = ContentScale.FillWidth,
            )
        }
        Spacer(modifier = Modifier.height(16.dp))

        // Captured during composition since the onClick lambda cannot read LocalContext itself.
        val context = LocalContext.current
        AlertDialogButtonRow(
            DialogButton(
                text=stringResource(R.string.do_not_disturb_dialog_negative),
                onClick={ dismiss() }),
            DialogButton(
                text=stringResource(R.string.do_not_disturb_dialog_positive),
                onClick={
                    // Opens the system notification settings for this channel
                    @SuppressLint("InlinedApi")
                    val intent =
                        Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                            .putExtra(
                                android.provider.Settings.EXTRA_APP_PACKAGE,
                                context.packageName
                            )
                    intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, channelId)
                    context.startActivity(intent)
                    dismiss()
                })
        )
    }
}
