/*
 * Shows a full-width dialog that records microphone audio into a given file, along with a round
 * record button and an animated waveform. AudioRecordDialog creates one MediaRecorder and
 * configures it for AAC audio in an MPEG-4 container when the dialog enters composition. It
 * releases the recorder when the dialog leaves composition. The recorder, two shared boolean
 * states and the callbacks go to AudioRecordDialogContent. AnimatedPlay draws a waveform in the
 * onSurface color and sweeps a primary-colored copy over it from left to right while playing.
 */
package com.tallera.common.composables

import android.media.MediaRecorder
import android.os.Build
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.tallera.common.R
import java.io.File

@Composable
fun AudioRecordDialog(
    outputFile: File,
    closeDialog: () -> Unit,
    saveAudio: (File) -> Unit,
) {
    val context = LocalContext.current
    // remember keeps a single recorder across recompositions; the Context constructor is used on
    // API level S and above, and the no-argument one below it.
    val recorder: MediaRecorder = remember {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(context)
        } else {
            MediaRecorder()
        }
    }
    // These are passed down as MutableState objects rather than plain values, so the content can
    // change them and the dialog keeps the changes across recompositions.
    val hasRecording = remember { mutableStateOf(false) }
    val currentlyRecording = remember { mutableStateOf(false) }

    // Keyed on Unit, this setup runs once per entry into composition, in the order MediaRecorder
    // needs: source, then format, then encoder, then file. onDispose releases the recorder when
    // the dialog leaves composition, so the recorder is not usable after that.
    DisposableEffect(Unit) {
        recorder.apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(outputFile)
        }
        onDispose {
            recorder.release()
        }
    }

    // This is remembered per closeDialog, so Dialog gets the same lambda instance as long as
    // closeDialog does not change.
    val onDismiss = remember(closeDialog) { { closeDialog() } }

    // With usePlatformDefaultWidth set to false, the content decides its own width instead of
    // taking the platform's dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        MsmGenericDialogContent {
            AudioRecordDialogContent(
                currentlyRecording = currentlyRecording,
                hasRecording = hasRecording,
                recorder = recorder,
                context = context,
                outputFile = outputFile,
                saveAudio = saveAudio,
                closeDialog = closeDialog
            )
        }
    }
}

/**
 * A 72 dp floating action button whose content can be any composable.
 */
@Composable
fun MainRecordButton(
    onClick: () -> Unit,
    icon: @Composable () -> Unit,
    backgroundColor: Color
) {
    FloatingActionButton(
        onClick = onClick,
        modifier = Modifier.size(72.dp),
        backgroundColor = backgroundColor
    ) {
        icon()
    }
}

/**
 * This overload wraps an ImageVector in a 30 dp Icon and delegates to the other MainRecordButton.
 */
@Composable
fun MainRecordButton(
    onClick: () -> Unit,
    imageVector: ImageVector,
    contentDescription: String,
    backgroundColor: Color
) {
    MainRecordButton(
        onClick = onClick,
        icon = {
            Icon(
                imageVector = imageVector,
                contentDescription = contentDescription,
                modifier = Modifier.size(30.dp)
            )
        },
        backgroundColor = backgroundColor
    )
}

@Composable
fun AnimatedPlay(durationMillis: Int, isPlayerPlaying: Boolean) {
    val animateShape = remember { Animatable(0.0f) } // From 0 to 1
    // The two branches are separate call sites, so flipping isPlayerPlaying starts the matching
    // effect again. When true, the value goes linearly from its current value to 1 over
    // durationMillis; when false, it snaps back to 0.
    if (isPlayerPlaying) {
        LaunchedEffect(animateShape) {
            animateShape.animateTo(
                1.0f,
                tween(
                    durationMillis = durationMillis,
                    easing = LinearEasing,
                ),
            )
        }
    } else {
        LaunchedEffect(Unit) {
            animateShape.snapTo(0.0f)
        }
    }

    // The clip box is 96 dp times the progress wide, and the oversized 96 dp image inside it would
    // be centered. The offset cancels that centering. For example, at progress 0.5 the box is 48
    // dp, the centered image would start at -24 dp, and the +24 dp offset puts it back at 0, so
    // the left half appears in primary over the base image.
    Box(modifier = Modifier.width(96.dp)) {
        Image(
            painter = painterResource(id = R.drawable.ic_android_recorder),
            contentDescription = "waveform",
            modifier = Modifier.size(96.dp),
            colorFilter = ColorFilter.tint(MaterialTheme.colors.onSurface)
        )
        // Clipping box of waveform (ClipToBounds)
        Box(
            modifier = Modifier
                .clipToBounds()
                .width(96.dp * animateShape.value)
                .height(96.dp)
        ) {
            // Waveform
            Image(
                painter = painterResource(id = R.drawable.ic_android_recorder),
                contentDescription = "waveform",
                modifier = Modifier.offset(-(96.dp * animateShape.value / 2 - 48.dp), 0.dp).requiredSize(96.dp),
                contentScale = ContentScale.Crop,
                colorFilter = ColorFilter.tint(MaterialTheme.colors.primary)
            )
        }
    }
}
