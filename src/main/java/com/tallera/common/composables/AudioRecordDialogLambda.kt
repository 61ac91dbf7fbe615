/*
 * Records a voice take with MediaRecorder inside a dialog, then lets the user play it back, delete
 * it or hand it on for saving. Two shared booleans, currentlyRecording and hasRecording, pick one
 * of three views on each recomposition: idle with a record button, recording with a stop button,
 * or playback with delete, play/pause and save. A one-second counter kept in composition animates
 * the recording label and also stores the take's length, which the playback view reuses as its
 * total time. The recorder must be ready to prepare when the idle button is pressed, and
 * PrepareRecorderAction readies it again after a discarded or failed take.
 */
package com.tallera.common.composables

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.text.format.DateUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Stop
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import java.io.File

/**
 * Holds no state of its own: every value the views change lives in the two passed MutableStates or
 * in state remembered inside invoke.
 */
internal class AudioRecordDialogLambda(
    private val currentlyRecording: MutableState<Boolean>,
    private val hasRecording: MutableState<Boolean>,
    private val mediaRecorder: MediaRecorder,
    private val context: Context,
    private val outputFile: File,
    private val saveAudio: (File) -> Unit,
    private val closeDialog: () -> Unit,
) {

    /**
     * Reads currentlyRecording and hasRecording on each recomposition, so flipping either one from
     * a button's onClick swaps the view shown.
     */
    @Composable
    operator fun invoke(dialogScope: ColumnScope) {
        Column(
            modifier = Modifier
                .padding(8.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            
            // Seconds elapsed while recording. It is not cleared when recording stops, so it then
            // holds the take's length for the playback view. Only PrepareRecorderAction, which is
            // handed this state, sets it back.
            val recordingSeconds = remember { mutableStateOf(0) }
            var dotsTick by recordingSeconds
            if (currentlyRecording.value) {
                // Keyed on Unit, so it starts once per recording session. When the flag turns
                // false this branch leaves composition and the effect is cancelled, so counting
                // stops at the last whole second.
                LaunchedEffect(key1 = Unit) {
                    while (currentlyRecording.value) {
                        delay(1000)
                        dotsTick++
                    }
                }
                // One to three dots cycle each second: tick 4 gives 4 mod 3 + 1 = 2 dots,
                // "Recording..".
                val dots = ".".repeat(dotsTick.mod(3) + 1)
                Text(text = "Recording$dots")
            }

            if (!currentlyRecording.value&&!hasRecording.value) {
                // derivedStateOf reads dotsTick, so the text follows the counter; 65 ticks format
                // as "01:05", and after a reset it shows "00:00".
                val dateText by remember {
                    derivedStateOf {
                        DateUtils.formatElapsedTime(dotsTick.toLong())
                    }
                }

                Text(text = dateText)
                // MediaRecorder needs prepare before start. The flag is set only after start
                // returns, so if either call throws the view stays idle.
                MainRecordButton(
                    onClick = {
                        mediaRecorder.prepare()
                        mediaRecorder.start()
                        currentlyRecording.value = true
                    },
                    icon = {
                        Icon(
                            imageVector = Icons.Default.Mic,
                            contentDescription = "Record",
                            tint = MaterialTheme.colors.surface
                        )
                    },
                    backgroundColor = MaterialTheme.colors.primary
                )
            } else if(!currentlyRecording.value&&hasRecording.value){
                // Playback state lives only while this branch is composed, so each new take starts
                // paused at zero.
                var isPlaying by remember {mutableStateOf(false)}
                var playerTicks by remember {mutableStateOf(0)}
                // Restarted whenever isPlaying flips; it counts whole seconds only while playing.
                // Pausing keeps playerTicks, so resuming continues the count from there.
                LaunchedEffect(key1 = isPlaying){
                    while (isPlaying) {
                        delay(1000)
                        playerTicks++
                    }
                }
                // Created once for this branch from the recorded file. At the end of playback the
                // listener returns the view to not playing at 0 and rewinds, so the next Play
                // starts from the beginning.
                val player = remember {
                    MediaPlayer.create(context, Uri.fromFile(outputFile))
                        .apply {
                            setOnCompletionListener {
                                isPlaying = false
                                playerTicks = 0
                                it.seekTo(0)
                            }
                        }
                }
                // Releases the player when this branch leaves composition, as after Delete or when
                // the dialog content is removed.
                DisposableEffect(player) {
                    onDispose { player.release() }
                }
                // Shows played time over recorded time: 3 seconds of playback against a 10-second
                // take reads "00:03 / 00:10".
                val seconds by remember {
                    derivedStateOf {
                        "${DateUtils.formatElapsedTime(playerTicks.toLong())} / ${DateUtils.formatElapsedTime(dotsTick.toLong())}"
                    }
                }
                Text(text = seconds)

                // Passes the recording length in seconds times 1000, so a 10-second take passes
                // 10000.
                AnimatedPlay(dotsTick * 1000, isPlayerPlaying = isPlaying)

                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Discards the take. The file is removed, and PrepareRecorderAction resets the
                    // recorder, sets it up again for the next take and puts the timer back to zero
                    // for the idle view.
                    IconButton(
                        onClick = {
                            outputFile.delete()
                            PrepareRecorderAction(mediaRecorder, outputFile, hasRecording, recordingSeconds)()
                        },
                        modifier = Modifier
                            .background(color = MaterialTheme.colors.primary, shape = CircleShape)
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Delete,
                            tint = MaterialTheme.colors.surface,
                            contentDescription = "Delete"
                        )
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    // Only one of Play and Pause shows at a time. Pausing keeps the player's
                    // position, and start resumes from it.
                    if (!isPlaying) {
                        MainRecordButton(
                            onClick = {
                                player.start()
                                isPlaying = true
                            },
                            imageVector = Icons.Filled.PlayArrow,
                            contentDescription = "Play recording",
                            backgroundColor = MaterialTheme.colors.primary
                        )
                    } else {
                        MainRecordButton(
                            onClick = {
                                player.pause()
                                isPlaying = false
                            },
                            imageVector = Icons.Default.Pause,
                            contentDescription = "Pause recording",
                            backgroundColor = MaterialTheme.colors.primary
                        )
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    // Hands the file over before closing the dialog.
                    IconButton(
                        onClick = {
                            saveAudio(outputFile)
                            closeDialog()
                        },
                        modifier = Modifier
                            .background(color = MaterialTheme.colors.primary, shape = CircleShape)
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Save,
                            tint = MaterialTheme.colors.surface,
                            contentDescription = "Save"
                        )
                    }
                }
            } else if(currentlyRecording.value){
                val dateText by remember {
                    derivedStateOf {
                        DateUtils.formatElapsedTime(dotsTick.toLong())
                    }
                }

                Text(text = dateText)
                // Clearing currentlyRecording after the try runs on both paths. After a good stop,
                // hasRecording is true and the view moves to playback. After a failed stop,
                // hasRecording was never set, so the view returns to idle.
                MainRecordButton(
                    onClick = {
                        try {
                            // stop() throws RuntimeException when no valid audio was captured, for
                            // example when it is called right after start. In that case the
                            // partial file is deleted and the recorder is readied again, so a
                            // broken take is never offered for playback.
                            mediaRecorder.stop()
                            hasRecording.value = true
                        } catch (e: RuntimeException) {
                            outputFile.delete()
                            PrepareRecorderAction(mediaRecorder, outputFile, hasRecording, recordingSeconds)()
                        }
                        currentlyRecording.value = false
                    },
                    imageVector = Icons.Default.Stop,
                    contentDescription = "Stop recording",
                    backgroundColor = Color.Red
                )
            }

        }
    }
}

/**
 * Body of the audio record dialog, drawn by [AudioRecordDialogLambda] with the dialog's states.
 */
@Composable
internal fun ColumnScope.AudioRecordDialogContent(
    currentlyRecording: MutableState<Boolean>,
    hasRecording: MutableState<Boolean>,
    recorder: MediaRecorder,
    context: Context,
    outputFile: File,
    saveAudio: (File) -> Unit,
    closeDialog: () -> Unit,
) {
    // Builds the wrapper again on each recomposition, which loses nothing because the class keeps
    // no state, and passes this column scope to it.
    AudioRecordDialogLambda(currentlyRecording, hasRecording, recorder, context, outputFile, saveAudio, closeDialog)(this)
}
