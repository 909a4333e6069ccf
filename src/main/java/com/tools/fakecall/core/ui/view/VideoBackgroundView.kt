/*
 * Plays a video muted and looping in a TextureView and scales it to fill the view. The view is its
 * own SurfaceTexture listener: when the texture is available, it stores the size and wraps the
 * texture in a Surface for the player. prepare creates the MediaPlayer if needed, sets the source
 * from videoUri and prepares asynchronously. onPrepared then sets the crop transform, seeks to one
 * second and notifies the delegate, and only after that does play start the player. pause, play,
 * stop, reset and release swallow any exception the player throws.
 */
package com.tools.fakecall.core.ui.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import logging.Logger
import message.MessageUtils
import java.io.FileNotFoundException

class VideoBackgroundView(context: Context, attrs: AttributeSet?)
    : TextureView(context, attrs, 0, 0), TextureView.SurfaceTextureListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnVideoSizeChangedListener {

    var mediaPlayer: MediaPlayer? = null
        private set
    /**
     * Set in onPrepared and cleared by prepare, stop, release and onError; play starts the player
     * only while it is true.
     */
    var prepared = false
        private set
    var surfaceWidth = 0f
        private set
    var surfaceHeight = 0f
        private set
    private var delegate: PlaybackCallback? = null
    private var surface: Surface? = null
    /**
     * Read only by prepare, so setVideoUri has to come first.
     */
    private var videoUri = ""


    interface PlaybackCallback {
        fun onPlay()
        fun onError()
        fun onPause()
        fun onCompletion()
        fun onPrepared()
    }

    /**
     * Init Video Background
     */
    init {
        surfaceTextureListener = this
    }

    fun setDelegate(delegate: PlaybackCallback) {
        this.delegate = delegate
    }

    fun setVideoUri(uri: String?) {
        if (uri != null) {
            videoUri = uri
        }else{
            videoUri = ""
        }
    }

    fun isPlaying(): Boolean{
        try{
            // Any exception from the player, such as IllegalStateException, counts as not playing.
            val mp = mediaPlayer ?: return false
            return mp.isPlaying
        }catch (ex: Throwable){

        }
        return false
    }

    fun pause(){
        try{
            val mp = mediaPlayer
            if(mp!=null) {
                if (!isPlaying()) {//already stopped
                    return
                }
                mp.pause()
            }
            // Reached when there is no player or after a real pause; an already paused player
            // returns earlier without notifying.
            delegate?.onPause()
        }catch (ex: Throwable){

        }
    }

    fun prepare() {
        if (mediaPlayer == null) {
            // The surface is still null if the texture is not yet available;
            // onSurfaceTextureAvailable attaches it later.
            mediaPlayer = MediaPlayer().also { it.setSurface(surface) }
        }
        prepared = false
        try {
            // A reused player must be idle, as after reset; otherwise setDataSource throws
            // IllegalStateException and the first catch shows a message.
            mediaPlayer?.setDataSource(context, Uri.parse(videoUri))
            if(Build.VERSION.SDK_INT< Build.VERSION_CODES.O){
                mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            }else {
                mediaPlayer?.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                        .build()
                )
            }
            mediaPlayer?.isLooping = true
            mediaPlayer?.setOnPreparedListener(this)
            mediaPlayer?.setOnBufferingUpdateListener(this)
            mediaPlayer?.setOnCompletionListener(this)
            mediaPlayer?.setOnErrorListener(this)
            mediaPlayer?.setOnVideoSizeChangedListener(this)
            mediaPlayer?.setVolume(0.0f, 0.0f)
            // Returns at once; onPrepared or onError arrives later through the listeners set
            // above.
            mediaPlayer?.prepareAsync()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            MessageUtils.showMessage(context, "Something went wrong! Please try again")
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            MessageUtils.showMessage(context, "File not found!")
        } catch (e: Exception) {
            MessageUtils.showMessage(context, "Something went wrong! Please try again")
        }
    }

    fun release() {
        prepared = false
        if (mediaPlayer != null) {
            try {
                // The player is dropped even if either call throws, so the next prepare creates a
                // new one.
                mediaPlayer?.reset()
                mediaPlayer?.release()
            } catch (ex: Throwable) {
            }
        }
        mediaPlayer = null
    }

    fun reset(){
        try{
            // Unlike release, the player is kept and prepared is left as it is.
            mediaPlayer?.reset()
        }catch (ex: Throwable){

        }
    }

    fun play() {
        try{
            val mp = mediaPlayer
            if(mp!=null){
                if (mp.isPlaying) {// already playing
                    return
                }
                // onPlay still reaches the delegate when the player is missing or not prepared,
                // but not when it is already playing.
                if (prepared){
                    mp.start()
                }
            }
        }catch (ex: Throwable){

        }
        delegate?.onPlay()
    }

    fun stop() {
        if(mediaPlayer!=null) {
            try{
                val mp = mediaPlayer
                if (mp!!.isPlaying) {
                    mp.pause()
                }
                mp.stop()
                // A stopped player must be prepared again before it can start.
                prepared = false
            }catch (ex: Throwable){

            }
        }
        // Sent whether or not there is a player, and even if stopping threw.
        delegate?.onPause()
    }

    fun getDuration(): Int {
        // MediaPlayer reports milliseconds; the result is zero when there is no player.
        return mediaPlayer?.duration ?: 0
    }

    override fun onPrepared(mediaPlayer: MediaPlayer){
        Logger.log("onPrepared")

        prepared = true
        this.mediaPlayer?.let {
            val videoWidth = it.videoWidth
            val videoHeight = it.videoHeight
            var scaleX: Float
            var scaleY: Float

            // Scales are relative to the video already stretched to the surface. In every branch the
            // video's aspect ratio is kept and the excess is cropped around the centre, so a video
            // of the surface's aspect ratio is not scaled. Example: video 720x1280, surface
            // 1080x1080 takes the third branch: scaleX 1, scaleY 1.5 / 0.84375 ≈ 1.78.
            if (videoWidth > surfaceWidth && videoHeight > surfaceHeight
                || videoWidth < surfaceWidth && videoHeight < surfaceHeight) {
                // Taken when the video is larger or smaller in both sizes; for example, video
                // 1280x720 in surface 1080x600 gives scaleX max(1, 0.833 / 0.844) = 1 and scaleY
                // max(1, 0.844 / 0.833) ≈ 1.01.
                scaleX = maxOf(1f, surfaceHeight / videoHeight / (surfaceWidth / videoWidth))
                scaleY = maxOf(1f, surfaceWidth / videoWidth / (surfaceHeight / videoHeight))
            } else if (surfaceWidth > videoWidth) {
                scaleX = 1f
                scaleY = surfaceWidth / videoWidth / (surfaceHeight / videoHeight)
            } else {
                // Reached when the video is at least as wide as the surface; for example, video
                // 1920x1080 in surface 1080x1920 gives scaleX (1920 / 1080) / (1080 / 1920) ≈ 3.16
                // and scaleY 1.
                scaleX = if (surfaceHeight > videoHeight) surfaceHeight / videoHeight / (surfaceWidth / videoWidth) else 1f
                scaleY = 1f
            }
            val pivotPointX: Float = surfaceWidth / 2
            val pivotPointY: Float = surfaceHeight / 2

            Logger.log("videoWidth: $videoWidth - videoHeight: $videoHeight - scaleX: $scaleX - scaleY: $scaleY")

            val matrix = Matrix()
            getTransform(matrix)
            // setScale replaces what getTransform copied in, so the result is this scale alone.
            matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY)
            setTransform(matrix)
        }
        // Playback then begins one second (1000 ms) into the video.
        this.mediaPlayer?.seekTo(1000)
        delegate?.onPrepared()
    }

    override fun onBufferingUpdate(mediaPlayer: MediaPlayer, percent: Int) {
    }

    override fun onCompletion(mediaPlayer: MediaPlayer) {
        delegate?.onCompletion()
    }

    override fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int):Boolean {
        Logger.log("onError")
        delegate?.onError()
        prepared = false
        // Returning false makes MediaPlayer also call onCompletion, so the delegate gets onError
        // and then onCompletion.
        return false
    }

    override fun onVideoSizeChanged(mediaPlayer: MediaPlayer, width: Int, height: Int) {
        // Logs the view's size, not the width and height passed in.
        Logger.log("onVideoSizeChanged: ${getWidth()} - ${getHeight()}")
    }

    /**
     * The size is kept for the scaling done in onPrepared. The surface is kept for a player made
     * later and attached now if a player already exists.
     */
    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        surfaceWidth = width.toFloat()
        surfaceHeight = height.toFloat()
        Logger.log("onSurfaceTextureAvailable $width-$height")
        surface = Surface(surfaceTexture)
        mediaPlayer?.setSurface(surface)
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        // Only the stored size changes; the transform set in onPrepared is not recomputed.
        surfaceWidth = width.toFloat()
        surfaceHeight = height.toFloat()
        Logger.log("onSurfaceTextureSizeChanged $width-$height")
    }

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        // The player lets go of the surface, which is released; true lets the TextureView release
        // the SurfaceTexture.
        mediaPlayer?.setSurface(null)
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
    }
}
