/*
 * Lets the user set what MainActivity shows: a message, a slide interval in seconds, and either
 * one built-in raw image or a set of gallery images, all kept in one SharedPreferences file.
 * onCreate binds the views, then builds two adapters, fills them from the stored keys and restores
 * the controls, so later handlers can rely on prefs and both adapters existing. Gallery images
 * live in RESOURCE_LOCAL as one comma-joined path string. Choosing the gallery tab copies that
 * string, in brackets, into RESOURCE, which otherwise holds a raw resource id as text. The screen
 * also locks the device through device admin, schedules an evening notification and sends a
 * broadcast to a receiver.
 */
package com.valratro.michael.bedsidelamp.activity

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valratro.michael.bedsidelamp.R
import com.valratro.michael.bedsidelamp.constants.Constants
import com.valratro.michael.bedsidelamp.model.Adapter
import com.valratro.michael.bedsidelamp.model.Model
import com.valratro.michael.bedsidelamp.notification.ScheduleNotification
import com.valratro.michael.bedsidelamp.receiber.AdminReceiver
import com.valratro.michael.bedsidelamp.receiber.BootReceiver
import com.valratro.michael.bedsidelamp.utils.CustomToolBar
import com.valratro.michael.bedsidelamp.utils.FileUtils
import com.valratro.michael.bedsidelamp.utils.Utils
import com.google.android.gms.ads.MobileAds

import java.util.Calendar

/**
 * Keeps its settings under the RESOURCE, RESOURCE_LOCAL, MESSAGE and TIME_SLIDE_IMAGES keys in the
 * Constants.PREFS_FILENAME file.
 */
class Configuration : AppCompatActivity() {

    lateinit var tvPredefined: TextView
    lateinit var tvLocals: TextView
    /**
     * Set in setViews; every handler reads it with !!, so setViews must run before any listener
     * can fire.
     */
    private var prefs: SharedPreferences? = null

    lateinit var recyclerView: RecyclerView
    lateinit var recyclerViewLocal: RecyclerView

    lateinit var edtMessage: EditText
    private var tvSeekBarValue: TextView? = null
    private var btnUseNow: Button? = null
    private var seekBar: SeekBar? = null
    private var btnPreview: Button? = null

    var adapterLocal: Adapter? = null
    var adapter: Adapter? = null
    private var rlImages: RelativeLayout? = null
    private var rlImagesLocal: RelativeLayout? = null

    /**
     * Request code used by the write-settings request in youDesirePermissionCode and checked again
     * in onActivityResult and onRequestPermissionsResult.
     */
    val RECORD_REQUEST_CODE = 101


    /**
     * Backs adapter; getListImages only appends to it, and it runs once per onCreate on this empty
     * list.
     */
    var listImages = ArrayList<Model>()
    var listImagesLocal = ArrayList<Model>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_configuration)

        MobileAds.initialize(this, getString(R.string.txt_admob_app_id))

        CustomToolBar(this)
                .setSubTitle(R.string.txt_configure)
                .setTitle(R.string.app_name)
                .build()

        startService()

        // Order matters here. setListeners creates adapter and adapterLocal, which getListImages
        // (adapter!!) and getListImagesLocals (setList) use straight away.
        setViews()
        setListeners()
        getListImages()
        getListImagesLocals()
        configureView()

        programeNotification()
    }

    /**
     * Asks for FOREGROUND_SERVICE under code 6666 when it is not held; onRequestPermissionsResult
     * calls this again after a denial.
     */
    fun permision() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED) {


            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.FOREGROUND_SERVICE),
                    6666
            )

        }
    }

    /**
     * Builds a calendar at 20:00:00 of the current day and hands it to ScheduleNotification,
     * together with the three notification strings and a PendingIntent that reopens this screen.
     */
    fun programeNotification() {

        val intent = Intent(this, Configuration::class.java)
        // NEW_TASK with CLEAR_TASK makes a tap on the notification start this screen as the only
        // activity in its task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, 0)
        val cal = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, 20)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)

        val title = getString(R.string.txt_notification_title)
        val text = getString(R.string.txt_notification_text)
        val textBig = getString(R.string.txt_notification_bigtext)

        ScheduleNotification.scheduleNotification(23,
                cal, this, title, text, textBig, pendingIntent, 0)

    }

    /**
     * Binds every view and the prefs file. Both lists scroll horizontally and keep a fixed size,
     * so changes to their items don't re-measure the RecyclerView.
     */
    fun setViews() {
        prefs = this.getSharedPreferences(Constants.PREFS_FILENAME, Context.MODE_PRIVATE)
        edtMessage = findViewById(R.id.EdtMessage)
        tvSeekBarValue = findViewById(R.id.TvInst7)
        btnUseNow = findViewById(R.id.BtnUseNow)
        seekBar = findViewById(R.id.SbSegundos)
        rlImages = findViewById(R.id.RlImages)
        rlImagesLocal = findViewById(R.id.RlImagesLocal)
        tvPredefined = findViewById(R.id.TvPredefined)
        tvLocals = findViewById(R.id.TvLocals)
        btnPreview = findViewById(R.id.BtnPreview)
        recyclerView = findViewById(R.id.RvLista)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        recyclerViewLocal = findViewById(R.id.RvListaLocal)
        recyclerViewLocal.setHasFixedSize(true)
        recyclerViewLocal.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    }

    /**
     * Registers all handlers and creates both adapters. The text and seek bar listeners are live
     * before configureView fills the fields, so restoring those fields also runs the handlers.
     */
    fun setListeners() {

        /**
         * Escuchador del mensaje
         */
        edtMessage.addTextChangedListener(object : TextWatcher {
            // Saves the message on every edit, then fades the preview button out over 1000 ms and
            // restores its colour and alpha to show that the change was stored.
            override fun afterTextChanged(s: Editable?) {
                prefs!!.edit {
                    putString(Constants.MESSAGE, edtMessage.text.toString())

                }

                btnPreview!!.animate()
                        .alpha(0f)
                        .setDuration(1000)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                btnPreview!!.setBackgroundColor(Utils.getColor(R.color.colorPrimary, this@Configuration))
                                btnPreview!!.alpha = 1f
                            }
                        })

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        /**
         * Use Now en modo Admin
         */
        btnUseNow?.setOnClickListener {
            // lockNow throws SecurityException unless this app is an active device admin. In that
            // case the dialog offers to enable it; otherwise MainActivity opens and this screen
            // finishes.
            val devicePolicyManager = getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

            try {
                devicePolicyManager.lockNow()
                val intents = Intent(this, MainActivity::class.java)
                intents.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intents)
                finish()
            } catch (exception: SecurityException) {
                showDialogAdmin()
            }

        }


        /**
         * button del preview
         */

        btnPreview?.setOnClickListener {

            // The ispreview extra is what separates this from Use Now: nothing is locked and this
            // screen stays open.
            val intents = Intent(this, MainActivity::class.java)
            intents.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intents.putExtra("ispreview", true)
            startActivity(intents)
        }

        // Switches to the gallery tab. saveFromLocal first points RESOURCE at the bracketed local
        // list, and that is what makes configureView open this tab on the next start.
        tvLocals.setOnClickListener {

            tvPredefined.setBackgroundColor(Utils.getColor(R.color.colorPrimary, this))
            tvLocals.setBackgroundColor(Utils.getColor(R.color.colorPrimaryDark, this))
            saveFromLocal()

            rlImages!!.setBackgroundColor(Utils.getColor(R.color.accent_material_dark, this))
            rlImages!!.visibility = View.GONE
            // Places the gallery panel one panel-width to the left, so animating translationX back
            // to 0 slides it in from the left.
            rlImagesLocal!!.x = rlImages!!.width.toFloat() * -1
            rlImagesLocal!!.visibility = View.VISIBLE

            rlImagesLocal!!.animate()
                    .translationX(0f)
                    .setDuration(1000)
                    .setListener(object : AnimatorListenerAdapter() {
                        // Resets the hidden predefined panel so it starts from its layout position
                        // when it is shown again.
                        override fun onAnimationEnd(animation: Animator) {
                            rlImages!!.visibility = View.GONE
                            rlImages!!.setBackgroundColor(Color.TRANSPARENT)
                            rlImages!!.x = 0f
                        }
                    })
        }

        // Switches back to the predefined tab without writing RESOURCE; the stored choice changes
        // only when a predefined image is tapped.
        tvPredefined.setOnClickListener {

            tvPredefined.setBackgroundColor(Utils.getColor(R.color.colorPrimaryDark, this))
            tvLocals.setBackgroundColor(Utils.getColor(R.color.colorPrimary, this))

            rlImagesLocal!!.setBackgroundColor(Utils.getColor(R.color.accent_material_dark, this))
            rlImagesLocal!!.visibility = View.GONE

            // Starts the predefined panel one panel-width to the right, so it slides in toward the
            // left.
            rlImages!!.x = rlImagesLocal!!.width.toFloat()
            rlImages!!.visibility = View.VISIBLE


            rlImages!!.animate()
                    .translationX(0f)
                    .setDuration(1000)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            rlImagesLocal!!.visibility = View.GONE
                            rlImagesLocal!!.setBackgroundColor(Color.TRANSPARENT)
                            rlImagesLocal!!.x = 0f
                        }
                    })
        }

        /**
         * Escuchador del seekBar
         */
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Values under 5 leave the label unchanged, so the label keeps the last value of 5 or
            // more. A drag from 9 down to 3 can leave 5 showing.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (progress < 5) {
                    return
                }
                tvSeekBarValue?.text = "$progress"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // Stores the label text rather than the raw progress, so a drag that ends at 3 saves
            // whatever the label last showed, such as 5.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {

                prefs!!.edit {
                    putInt(Constants.TIME_SLIDE_IMAGES, tvSeekBarValue!!.text.toString().toInt())

                }


            }
        })

        // The gallery adapter. Its first item is the add button, recognised by a name equal to the
        // ic_input_add id as text; every other item is a stored path.
        adapterLocal = Adapter(this, listImagesLocal, object : Adapter.ClickImage {
            override fun onClickLong(model: Model, position: Int, v: View) {
                if (model.names != android.R.drawable.ic_input_add.toString()) {
                    // si es diferente de nuestro boton para agregar una imagen
                    deleteModel(model, position, v)
                }
            }

            override fun onClick(model: Model) {

                if (model.names == android.R.drawable.ic_input_add.toString()) {

                    // Opens the picker at once when storage reading is granted. Otherwise it asks
                    // under 5555, and onRequestPermissionsResult opens the picker after a grant.
                    if (ContextCompat.checkSelfPermission(this@Configuration, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        getImage()
                    } else {
                        ActivityCompat.requestPermissions(
                                this@Configuration,
                                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                5555
                        )
                    }
                }
            }
        })

        // Predefined images ignore a long press. A tap stores the choice first and then updates
        // the highlight.
        adapter = Adapter(this, listImages, object : Adapter.ClickImage {
            override fun onClickLong(model: Model, position: Int, v: View) {
            }

            override fun onClick(model: Model) {
                setmodel(model)
                selectedModel(model)

            }
        })



        recyclerView.adapter = adapter

        recyclerViewLocal.adapter = adapterLocal
    }

    /**
     * The positive button opens the system screen that asks to activate AdminReceiver as a device
     * admin, after which lockNow in Use Now can succeed.
     */
    fun showDialogAdmin() {
        val dialogText = AlertDialog.Builder(this)
        dialogText.setTitle(getString(R.string.txt_warning))
        dialogText.setMessage(getString(R.string.txt_warning_polices))
        dialogText.setPositiveButton(getString(R.string.txt_warning_polices_ok)) { di, i ->
            val devAdmin = ComponentName(this, AdminReceiver::class.java)
            val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, devAdmin)
            startActivity(intent)
        }
        dialogText.show()
    }

    /**
     * Adds the seven built-in raw resources, each keyed by its id as text and marked selected when
     * it equals the stored RESOURCE. A bracketed gallery list matches none of them, so nothing is
     * highlighted.
     */
    fun getListImages() {

        val strImage = prefs!!.getString(Constants.RESOURCE, "")

        listImages.add(Model(R.raw.c.toString(), strImage == R.raw.c.toString()))
        listImages.add(Model(R.raw.e.toString(), strImage == R.raw.e.toString()))
        listImages.add(Model(R.raw.eframe.toString(), strImage == R.raw.eframe.toString()))
        listImages.add(Model(R.raw.fa.toString(), strImage == R.raw.fa.toString()))
        listImages.add(Model(R.raw.l.toString(), strImage == R.raw.l.toString()))
        listImages.add(Model(R.raw.ll.toString(), strImage == R.raw.ll.toString()))
        listImages.add(Model(R.raw.p.toString(), strImage == R.raw.p.toString()))

        adapter!!.notifyDataSetChanged()

    }

    /**
     * Rebuilds the gallery list from RESOURCE_LOCAL: the add button first, then each non-empty
     * comma piece. An empty key splits into one empty piece and gives just the button; ",/a.jpg"
     * gives the button and /a.jpg.
     */
    fun getListImagesLocals() {

        val strImage: String = prefs!!.getString(Constants.RESOURCE_LOCAL, "")
        val list = ArrayList<Model>()

        list.add(Model(android.R.drawable.ic_input_add.toString()))


        val listStrings = strImage.split(",").toTypedArray()


        if (listStrings.isNotEmpty()) {
            for (str in listStrings) {
                if ("" != str) {
                    list.add(Model(str))
                }
                adapterLocal?.setList(list)
            }
        }
    }

    /**
     * A RESOURCE that parses as an integer is a raw id and opens the predefined tab; anything
     * else, such as a bracketed list, opens the gallery tab. The default eframe id makes a first
     * run show the predefined tab.
     */
    fun configureView() {
        val strResources: String = prefs!!.getString(Constants.RESOURCE, R.raw.eframe.toString())

        if (strResources.toIntOrNull() != null) {
            tvPredefined.setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
            tvLocals.setBackgroundColor(resources.getColor(R.color.colorPrimary))

            rlImages!!.visibility = View.VISIBLE
            rlImagesLocal!!.visibility = View.GONE
        } else {
            tvPredefined.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            tvLocals.setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))

            rlImages!!.visibility = View.GONE
            rlImagesLocal!!.visibility = View.VISIBLE
        }

        // Defaults to 5, the lowest value the seek bar label ever shows.
        val time = prefs!!.getInt(Constants.TIME_SLIDE_IMAGES, 5)
        tvSeekBarValue?.text = time.toString()
        seekBar?.progress = time

        val msm = prefs!!.getString(Constants.MESSAGE, getString(R.string.app_name))
        // The TextWatcher is already registered, so this setText writes the message back to prefs
        // and runs the preview fade on every start.
        edtMessage.setText(msm)

    }


    /**
     * Copies the path list into RESOURCE wrapped in brackets, so "/a.jpg,/b.jpg" becomes
     * "[/a.jpg,/b.jpg]". The brackets keep it from parsing as an integer in configureView, and
     * setmodel refuses to store names that start with "[".
     */
    fun saveFromLocal() {
        val strImage: String = prefs!!.getString(Constants.RESOURCE_LOCAL, "")
        prefs!!.edit {
            putString(Constants.RESOURCE, "[$strImage]")

        }
    }

    /**
     * Opens a chooser for any image type; the result comes back to onActivityResult under code
     * 1234.
     */
    fun getImage() {
        val intent: Intent = Intent().apply {
            type = "image/*"
            action = Intent.ACTION_GET_CONTENT
        }
        startActivityForResult(Intent.createChooser(intent, getString(R.string.txt_select)), 1234)

    }

    /**
     * Actualizar iluminacion para las imagenes predefinidas
     */
    fun selectedModel(model: Model) {


        // Clears every predefined highlight, marks the tapped image and redraws, then flashes the
        // preview button in the accent colour for 1000 ms.
        model.selected = true
        adapter!!.list!!.forEach {
            it.selected = false
        }

        model.selected = true
        adapter!!.notifyDataSetChanged()


        btnPreview?.setBackgroundColor(resources.getColor(R.color.colorAccent))

        btnPreview!!.animate()
                .alpha(0f)
                .setDuration(1000)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        btnPreview!!.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                        btnPreview!!.alpha = 1f
                        adapterLocal!!.list!!.remove(model)
                        adapterLocal!!.notifyDataSetChanged()
                    }
                })

    }

    /**
     * Writes the tapped name to RESOURCE when its lowercase form starts with Constants.HTTP or
     * does not start with "[". A name that starts with "[" but not with that prefix is ignored.
     */
    fun setmodel(model: Model) {

        if (model.names.toLowerCase().startsWith(Constants.HTTP)) {
            prefs!!.edit {
                putString(Constants.RESOURCE, model.names)

            }
        } else if (!model.names.toLowerCase().startsWith("[")) {
            prefs!!.edit {
                putString(Constants.RESOURCE, model.names)

            }
        }
    }

    /**
     * Borrar el modelo selector si es imagen de galeria
     */
    fun deleteModel(model: Model, position: Int, v: View) {
        // Stops when the position falls outside the adapter's list, for example position 4 in a
        // list of 4 items.
        if (adapterLocal?.list == null || adapterLocal?.list!!.size <= position) {
            return
        }

        var strImage: String = prefs!!.getString(Constants.RESOURCE_LOCAL, "")

        // Empties the entries equal to the path. Deleting "/b.jpg" from "/a.jpg,/b.jpg,/c.jpg"
        // leaves "/a.jpg,,/c.jpg", and the empty piece is skipped when the list is loaded.
        strImage = strImage.split(",").map { if (it == model.names) "" else it }.joinToString(",")

        // Strips commas left at either end. Deleting /a.jpg from "/a.jpg,/b.jpg" yields ",/b.jpg",
        // which then becomes "/b.jpg".
        while (strImage.startsWith(",")) {
            strImage = strImage.substring(1)
        }

        while (strImage.endsWith(",")) {
            strImage = strImage.substring(0, strImage.length - 1)
        }



        prefs!!.edit {
            putString(Constants.RESOURCE_LOCAL, strImage)

        }


        // Keeps RESOURCE in step with the shortened list.
        saveFromLocal()

        // The item flashes and fades over 1000 ms. It leaves the adapter only when the fade ends,
        // after prefs have already changed.
        v.setBackgroundColor(resources.getColor(R.color.colorAccent))

        v.animate()
                .alpha(0f)
                .setDuration(1000)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        v.setBackgroundColor(Color.TRANSPARENT)
                        v.alpha = 1f
                        adapterLocal!!.list!!.remove(model)
                        adapterLocal!!.notifyDataSetChanged()
                    }
                })


    }

    /**
     * Checks whether the app may change system settings, through canWrite on API 23 and up or the
     * WRITE_SETTINGS permission below that. When it may not, it opens the per-app settings screen
     * or requests the permission under RECORD_REQUEST_CODE.
     */
    fun youDesirePermissionCode(context: Activity) {

        val writeSettingsPermission: Boolean

        writeSettingsPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            !Settings.System.canWrite(context)
        } else {
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED
        }
        if (writeSettingsPermission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:" + context.packageName)
                context.startActivityForResult(intent, RECORD_REQUEST_CODE)
            } else {
                ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.WRITE_SETTINGS), RECORD_REQUEST_CODE)
            }
        }
    }


    /**
     * NewApi is suppressed because Settings.System.canWrite needs API 23 and is called here
     * without a version check.
     */
    @SuppressLint("NewApi")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        if (requestCode == RECORD_REQUEST_CODE && Settings.System.canWrite(this)) {
            Log.d("TAG", "MainActivity.CODE_WRITE_SETTINGS_PERMISSION success")
        } else if (requestCode == 1234) {

            Log.d("TAG", "MainActivity.CODE_WRITE_SETTINGS_PERMISSION success")

            // A cancelled picker can return no Intent or no Uri; either case ends without saving
            // anything.
            if (data == null)
                return

            if (data.data == null)
                return

            // The path that FileUtils.getPath returns for the chosen Uri is what gets stored; a
            // null result is dropped in saveImageOwnImage.
            saveImageOwnImage(FileUtils.getPath(this, data.data!!))
        }

    }

    /**
     * Appends a new path to RESOURCE_LOCAL, then refreshes RESOURCE. With an empty key the result
     * is ",/a.jpg"; the leading empty piece is skipped on load and removed by the trimming in
     * deleteModel.
     */
    private fun saveImageOwnImage(pathImage: String?) {

        if (pathImage == null)
            return

        Log.d("TAG", "saveImageOwnImage")

        val strImage: String = prefs!!.getString(Constants.RESOURCE_LOCAL, "")

        // A path that is already a stored entry is not added a second time.
        if (!strImage.split(",").contains(pathImage)) {


            val str = "$strImage,$pathImage"

            prefs!!.edit {
                putString(Constants.RESOURCE_LOCAL, str)

            }

            btnPreview!!.setBackgroundColor(resources.getColor(R.color.colorAccent))

            btnPreview!!.animate()
                    .alpha(0f)
                    .setDuration(1000)
                    .setListener(object : AnimatorListenerAdapter() {
                        // The new item reaches the adapter only after the 1000 ms fade, and then
                        // the list scrolls to it at the end.
                        override fun onAnimationEnd(animation: Animator) {
                            btnPreview!!.alpha = 1f
                            adapterLocal!!.list!!.add(Model(pathImage))
                            adapterLocal!!.notifyDataSetChanged()
                            recyclerViewLocal.smoothScrollToPosition(adapterLocal!!.list!!.size - 1)
                            btnPreview!!.setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                        }
                    })

            saveFromLocal()

        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An interrupted request returns empty arrays.
        if (grantResults.isEmpty()) return
        // Code 101 needs nothing more. Code 5555 opens the picker once storage access is granted,
        // and 6666 asks again each time FOREGROUND_SERVICE is denied.
        if (requestCode == RECORD_REQUEST_CODE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        } else if (requestCode == 5555 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getImage()

        } else if (requestCode == 6666 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            permision()
        }
    }

    /**
     * Sends an explicit broadcast to BootReceiver with the action "startService"; that receiver
     * decides what happens next.
     */
    fun startService() {
        val intent = Intent(applicationContext, BootReceiver::class.java)
        intent.action = "startService"
        sendBroadcast(intent)

    }

}
