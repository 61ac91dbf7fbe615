/*
 * Shows a dialog that plays a looping tutorial video and asks the user to grant notification
 * policy access, then tells the hosting activity to continue startup once the dialog closes. The
 * host must implement DialogListener, which onAttach checks, and every dismissal goes through
 * onDismiss to callOnStartup. Both buttons mark the prompt as shown in the DataAccess config. The
 * positive button opens system settings, and the result callback recreates notification channels
 * before dismissing. The video player is created when the TextureView's surface becomes available
 * and released when that surface is destroyed.
 */
package com.tallera.secure.main

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Surface
import android.view.TextureView
import android.widget.Button
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.DialogFragment
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.R
import com.tallera.secure.firebase.NotificationHelper

class DoNotDisturbDialog : DialogFragment(), TextureView.SurfaceTextureListener {
    private lateinit var listener: DialogListener
    private lateinit var mediaPlayer: MediaPlayer
    private var videoSurface: Surface? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        activity?.let {
            val inflater = requireActivity().layoutInflater
            val dialogView = inflater.inflate(R.layout.do_not_disturb_dialog, null)

            val dialog = AlertDialog.Builder(it)
                .setTitle(R.string.do_not_disturb_dialog_title)
                .setMessage(R.string.do_not_disturb_dialog_message)
                .setView(dialogView)
                .create()

            // Setting the listener before the view is shown lets onSurfaceTextureAvailable start
            // playback as soon as the texture exists.
            dialogView.findViewById<TextureView>(R.id.dndVideoView)!!.surfaceTextureListener = this

            dialogView.findViewById<Button>(R.id.negativeButton)!!.setOnClickListener {
                DataAccess.Config().doNotDisturbPrompted = true
                dialog.dismiss()
            }

            // Registered during dialog creation, before the fragment starts, as the activity
            // result API requires. Returning from the settings screen, with or without access
            // granted, recreates the channels and closes the dialog.
            val notificationPrivilegesLauncher =
                registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                    NotificationHelper(requireContext()).createAllChannels()
                    dialog.dismiss()
                }

            // The flag is set right after launching, so the prompt counts as shown even if the
            // user backs out of settings.
            dialogView.findViewById<Button>(R.id.positiveButton)!!.setOnClickListener {
                launchDoNotDisturb(notificationPrivilegesLauncher)
                DataAccess.Config().doNotDisturbPrompted = true
            }

            onViewCreated(dialogView, savedInstanceState)
            return dialog
        }
        throw IllegalStateException("Activity cannot be null")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener.callOnStartup()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement DialogListener fails here, at attach time, rather than
        // later in onDismiss.
        try {
            listener = context as DialogListener
        } catch (_: ClassCastException) {
            throw ClassCastException(
                "$context must implement DoNotDisturb.DialogListener"
            )
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        val s = Surface(surface)
        videoSurface = s
        // Addresses the raw video by its numeric resource id under the app's package.
        val sampleVideoUri = Uri.parse(
            "android.resource://" +
                    MiSecureMessagesApplication.appContext.packageName +
                    "/" +
                    R.raw.do_not_disturb_tutorial
        )
        mediaPlayer = MediaPlayer.create(requireContext(), sampleVideoUri)
        mediaPlayer.setSurface(s)
        mediaPlayer.start()
        mediaPlayer.isLooping = true
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        mediaPlayer.release()
        videoSurface?.release()
        videoSurface = null
        surface.release()
        // Returning false tells TextureView not to release the SurfaceTexture itself, which is why
        // it is released on the line above.
        return false
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    private fun launchDoNotDisturb(doNotDisturbLauncher: ActivityResultLauncher<Intent>) {
        doNotDisturbLauncher.launch(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
    }

    interface DialogListener {
        fun callOnStartup()
    }
}
