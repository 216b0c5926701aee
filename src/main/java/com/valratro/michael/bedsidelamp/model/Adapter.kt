/*
 * RecyclerView adapter that shows a list of Model items, each cell as either an image or a muted,
 * looping video, chosen from the item's name string. onBindViewHolder sends each name through
 * getImage, which calls setImageUrl, setImageRaw or showVideo; each of these shows one of the two
 * views and hides the other. The selected flag picks the card colour, and taps and long taps are
 * passed to the ClickImage callback. setList swaps in a new backing list and redraws every row.
 */
package com.valratro.michael.bedsidelamp.model

import android.content.Context
import android.net.Uri
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.valratro.michael.bedsidelamp.R
import com.valratro.michael.bedsidelamp.constants.Constants
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class Adapter(
    private val ctx: Context,
    private var imageModelArrayList: ArrayList<Model>,
    private val mylistener: ClickImage
) :
    RecyclerView.Adapter<Adapter.MyViewHolder?>() {
    private val inflater: LayoutInflater = LayoutInflater.from(ctx)
    private var listener: View.OnClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Adapter.MyViewHolder {
        val view = inflater.inflate(R.layout.rv_item, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Stores the given list reference without copying it; notifyDataSetChanged then rebinds every
     * visible row.
     */
    fun setList(imageModelArrayList: ArrayList<Model>) {
        this.imageModelArrayList = imageModelArrayList
        notifyDataSetChanged()
    }

    /**
     * Returns the same list the adapter reads, so edits made through it appear only after a notify
     * call.
     */
    val list: ArrayList<Model>?
        get() = imageModelArrayList

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = imageModelArrayList[position]

        getImage(model,holder.image,holder.video)

        // The else branch matters for recycled holders: it resets a card that was highlighted when
        // it last showed a selected item.
        if(imageModelArrayList[position].isSelected){
            holder.rlCard.setBackgroundColor(ctx.resources.getColor(R.color.colorAccent))
        }else{
            holder.rlCard.setBackgroundColor(ctx.resources.getColor(R.color.cardview_light_background))
        }


        if (mylistener != null) {
            // The click reads the list at the position captured when this row was bound and passes
            // that Model to the callback.
            holder.rlRoot.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (mylistener != null) {
                        mylistener.onClick(imageModelArrayList[position])
                    }
                }
            })
        }
        if (mylistener != null) {
            holder.rlRoot.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    if (mylistener != null) {
                        // Returning true marks the long press as consumed, so no ordinary click
                        // fires after it.
                        mylistener.onClickLong(imageModelArrayList[position],position,v)
                    }
                    return true
                }
            })
        }


    }



    // Chooses video or image display depending on whether the name is a web URL,
    // a local file path or a raw resource id
    fun getImage(
        model: Model,
        image: ImageView,
        video: VideoView
    ) {

        // For example, a name that starts with http and ends with .mp4 goes to showVideo, while
        // the same kind of name ending in .gif is loaded by Glide as a URL.
        if(model.names.startsWith(Constants.HTTP)){
            if(model.names.endsWith(Constants.MP4)){
                showVideo(video,model.names,image)
            }else{
                setImageUrl(model.names,image,video)
            }
        }else{
            // A name ending in "]" gets no branch, so this holder's views are not reloaded.
            if(!model.names.endsWith(Constants.ARRAY)){
                // Only these two prefixes count as file paths; Glide loads them as strings, and
                // VideoView parses them as URIs.
                if(model.names.startsWith("/storage/") || model.names.startsWith("/data/")){
                    if(model.names.endsWith(Constants.MP4)){
                        showVideo(video,model.names,image)
                    }else{
                        setImageUrl(model.names,image,video)
                    }
                }else{

                    // Any other name must be an integer resource id: toInt throws
                    // NumberFormatException otherwise, and getValue throws if no resource has that
                    // id.
                    val value = TypedValue()
                    ctx.getResources().getValue(model.names.toInt(), value, true)
                    // With resolveRefs true, value.string holds the resource's file path, so a
                    // path ending in mp4 marks a raw video.
                    if(value.string.toString().endsWith("mp4")){
                        showVideo(video,"android.resource://${ctx.packageName}/"+model.names,image)
                    }else{
                        setImageRaw(model.names,image,video)
                    }

                }
            }
        }
        
    }

    fun setImageUrl(urlImage: String, imgGif: ImageView,video: VideoView) {
        Glide.with(ctx)
            .load(urlImage)
            .listener(object : RequestListener<String?, GlideDrawable?> {
                override fun onException(
                    e: Exception?,
                    model: String?,
                    target: Target<GlideDrawable?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: GlideDrawable?,
                    model: String?,
                    target: Target<GlideDrawable?>?,
                    isFromMemoryCache: Boolean,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }
            }).into(imgGif)
        // Visibility is switched right after the request is queued and before the image arrives,
        // so a video left over from a recycled row is hidden at once.
        imgGif.visibility = View.VISIBLE
        video.visibility = View.GONE
    }

    fun showVideo(video: VideoView?, urlWeb: String,
                  image: ImageView){
        video?.setVideoURI(Uri.parse(urlWeb))
        // Unlike BaseUi.showVideo, start runs only from the prepared listener, so the cell begins
        // playing, muted and looping, once the media is ready.
        video?.setOnPreparedListener {
            video?.start()
            it.setVolume(0F,0F)
            it.isLooping = true
        }
        video?.setMediaController(null)
        image.visibility = View.GONE
        video?.visibility = View.VISIBLE
    }

    /**
     * urlImage must be a numeric resource id string; toInt throws otherwise.
     */
    fun setImageRaw(urlImage: String, imgGif: ImageView,video: VideoView) {
        Glide.with(ctx)
            .load(urlImage.toInt())
            .into(imgGif)

        imgGif.visibility = View.VISIBLE
        video.visibility = View.GONE

    }

    override fun getItemCount(): Int {
        return imageModelArrayList.size
    }

    /**
     * Looks up the four child views once per holder; the properties are non-null, so an rv_item
     * layout missing any of these ids makes construction throw.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var image: ImageView = itemView.findViewById(R.id.iv)
        var video: VideoView = itemView.findViewById(R.id.RvVideoo)
        var rlRoot: RelativeLayout = itemView.findViewById(R.id.RlRoot)
        var rlCard: RelativeLayout = itemView.findViewById(R.id.RlCard)

    }

    interface ClickImage {
        fun onClick(model:Model)
        /**
         * Besides the model, also gives the row position and the pressed view.
         */
        fun onClickLong(model:Model,position: Int,v:View)
    }

}
