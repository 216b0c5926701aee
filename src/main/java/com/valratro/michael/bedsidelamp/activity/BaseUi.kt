/*
 * Abstract activity base that gives subclasses shared screen helpers: a blocking progress dialog,
 * Glide image loading into an ImageView from a raw resource id or a URL string, and muted, looping
 * playback in a VideoView. showLoader and hideLoader share the progressDialog field, so they are
 * meant to be called in pairs. hideLoader dismisses only the dialog made by the latest showLoader
 * call, and does nothing if showLoader was never called.
 */
package com.valratro.michael.bedsidelamp.activity

import android.app.ProgressDialog
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

abstract class BaseUi : AppCompatActivity() {
    /**
     * Null until the first showLoader call; after that it holds only the newest dialog.
     */
    private var progressDialog: ProgressDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun showLoader(result: String?) {
        progressDialog = ProgressDialog(this)
        progressDialog?.setMessage("loading")
        // The back button cannot dismiss the dialog, so it stays on screen until hideLoader runs.
        progressDialog?.setCancelable(false)
        progressDialog?.show()
    }

    fun hideLoader() {
        progressDialog?.dismiss()
    }


    fun setImageLocal(rawID:Int,imgGif: ImageView){
        Glide.with(this)
            .load(rawID)
            .into(imgGif)
    }
     fun setImageUrl(urlImage: String, imgGif: ImageView) {
        Glide.with(this)
            .load(urlImage)
            .listener(object : RequestListener<String?, GlideDrawable?> {
                override fun onException(
                    e: Exception?,
                    model: String?,
                    target: Target<GlideDrawable?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false tells Glide the failure is not handled here, so its default
                    // error handling still runs.
                    return false
                }

                override fun onResourceReady(
                    resource: GlideDrawable?,
                    model: String?,
                    target: Target<GlideDrawable?>?,
                    isFromMemoryCache: Boolean,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide place the drawable into imgGif itself.
                    return false
                }
            }).into(imgGif)
    }

    fun showVideo(video: VideoView?, urlWeb: String){
        video?.setVideoURI(Uri.parse(urlWeb))

        // Muted, looping playback once the video is ready
        video?.setOnPreparedListener {
            video?.start()
            // it is the MediaPlayer, so volume and looping are set on the player rather than the
            // view; both channels are set to 0.
            it.setVolume(0F,0F)
            it.isLooping = true
        }
        // A null controller means no on-screen playback controls are shown.
        video?.setMediaController(null)
        // Playback is also requested at once; when the media is ready, the prepared listener
        // starts it again and applies mute and looping.
        video?.start()
        video?.visibility = View.VISIBLE

    }
}
