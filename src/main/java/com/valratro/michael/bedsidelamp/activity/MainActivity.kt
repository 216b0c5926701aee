/*
 * Shows a full-screen lamp that wakes the screen, appears over the lock screen and plays a chosen
 * video, still image or timed image slideshow, with an optional message, clock and sleep
 * countdown. onCreate runs a fixed chain: wake lock and lock-screen flags, finishing the instance
 * kept in the companion, view binding, listeners, then configureView, which reads
 * SharedPreferences, checks the saved sleep radio button and routes the saved resource to the
 * right widget, and finally ad setup and the hour check. The radio buttons and drawer items write
 * back to the same preference keys that configureView reads, so the next launch restores the last
 * choice. Three CountDownTimers (sleep, slideshow, interstitial) and the wake lock live in fields
 * and are cancelled or released in onDestroy.
 */
package com.valratro.michael.bedsidelamp.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.DigitalClock
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.valratro.michael.bedsidelamp.R
import com.valratro.michael.bedsidelamp.constants.Constants.Companion.ARRAY
import com.valratro.michael.bedsidelamp.constants.Constants.Companion.CLOCK_R
import com.valratro.michael.bedsidelamp.constants.Constants.Companion.HTTP
import com.valratro.michael.bedsidelamp.constants.Constants.Companion.MESSAGE
import com.valratro.michael.bedsidelamp.constants.Constants.Companion.MESSAGE_R
import com.valratro.michael.bedsidelamp.constants.Constants.Companion.MP4
import com.valratro.michael.bedsidelamp.constants.Constants.Companion.PREFS_FILENAME
import com.valratro.michael.bedsidelamp.constants.Constants.Companion.RESOURCE
import com.valratro.michael.bedsidelamp.constants.Constants.Companion.TIME_OFF
import com.valratro.michael.bedsidelamp.constants.Constants.Companion.TIME_ON
import com.valratro.michael.bedsidelamp.constants.Constants.Companion.TIME_R
import com.valratro.michael.bedsidelamp.constants.Constants.Companion.TIME_SLIDE_IMAGES
import com.valratro.michael.bedsidelamp.constants.Constants.Companion.TIME_TO_OFF_SLEEP
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxBanner
import com.tappx.sdk.android.TappxBannerListener

import java.util.Calendar
import java.util.Date

/**
 * Also acts as the drawer's item listener; setListeners registers it on navigationView.
 */
class MainActivity : BaseUi(), NavigationView.OnNavigationItemSelectedListener {


    /**
     * Built once in banner and reused for the interstitial, for each interstitial reload and for
     * the fallback AdMob banner; being lateinit, reading it before banner runs throws.
     */
    lateinit var adRequest: AdRequest
    /**
     * Null until banner creates it; openInterstitial returns early while it is null or not yet
     * loaded.
     */
    var mInterstitialAd: InterstitialAd? = null
    /**
     * Filled only by initImageArray, which appends without clearing; setTimerSlider reads it at
     * indexSlider.
     */
    private var arraySlider: ArrayList<String> = arrayListOf()// se guardan las url de las imagenes del slider
    private var indexSlider: Int = 0// variable para indicar que imagen en el index actual
    private var timerSlider: CountDownTimer? = null// timer usado para hacer change de las imagenes del slider
    private var timerBanner: CountDownTimer? = null// timer usado para mostrar el banner
    private var llBannerContent:LinearLayout?=null
    private var banner: TappxBanner?=null
    private var btnMenu: ImageButton? = null
    private var reloj: DigitalClock? = null
    private var video: VideoView? = null
    private var imgGif: ImageView? = null
    private var btnSalir: ImageButton? = null
    private var message:TextView?=null
    private var llTime:LinearLayout?=null
    private lateinit var drawer: DrawerLayout
    private var rbOne: AppCompatRadioButton? = null
    private var rbFive: AppCompatRadioButton? = null
    private var rbNever: AppCompatRadioButton? = null
    private var timer: CountDownTimer? = null
    private var prefs: SharedPreferences? = null
    /**
     * Read in openInterstitial as milliseconds since the epoch; while it is null, a loaded
     * interstitial shows without the elapsed-time check.
     */
    private var timeLast:Float?=null
    /**
     * Held from activeOnLockPhone until onDestroy releases it.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    private lateinit var navigationView:NavigationView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        activeOnLockPhone()
        Log.d("estatus","main create.")
        // Runs before any view work, so a new launch ends the instance that was in front before
        // this one sets itself up.
        destroyLast()
        setView()
        setListeners()
        // Must run after setListeners: the setChecked calls below fire the radio listeners. Those
        // listeners use prefs!!, which this method assigns before any radio button is checked.
        configureView()
        banner()
        // The preview from the settings shows the lamp at any hour.
        if (!intent.getBooleanExtra("ispreview", false)) {
            // Outside the saved on/off window this finishes the activity right after setup, so the
            // views and ads above are still prepared first.
            checkHour()
        }
    }

    fun activeOnLockPhone() {
        val pm = (getSystemService(Context.POWER_SERVICE)) as PowerManager
        // The lock is acquired with no timeout, so it stays held until onDestroy calls release.
        val wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, " myapp:mywakelocktak")
        wl.acquire()
        wakeLock = wl
        // From API 27 the activity-level setters replace the window flags, and
        // requestDismissKeyguard asks the system to dismiss the keyguard; no callback is passed,
        // so the result is not observed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, null)
        } else {
            // Below API 27 the same effect comes from window flags; FLAG_FULLSCREEN is added only
            // on this branch.
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                        WindowManager.LayoutParams.FLAG_FULLSCREEN or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
    }

    /**
     * Finishes the activity held in the companion, ignoring any exception, then stores this
     * instance there, so each new MainActivity ends the one shown before it. The onAdOpened
     * callback in banner depends on this to swap in a fresh instance.
     */
    fun destroyLast(){
        if (Companion.activityFront!= null){
            try {
                Companion.activityFront!!.finish()
            }catch (e:Exception){

            }
        }
        MainActivity.activityFront = this
    }

    /**
     * Binds the view fields; drawer and navigationView are lateinit and must be set here before
     * setListeners and configureView touch them.
     */
    fun setView() {
        btnMenu = findViewById<ImageButton>(R.id.BtnMenu)
        reloj = findViewById<DigitalClock>(R.id.textClock)
        imgGif = findViewById<ImageView>(R.id.ImgGif)
        video=findViewById<VideoView>(R.id.videoView1)
        btnSalir = findViewById<ImageButton>(R.id.BtnSalir)
        rbFive=findViewById(R.id.CbFiveHour)
        rbOne=findViewById(R.id.CbOneHour)
        rbNever=findViewById(R.id.CbAlways)
        drawer= findViewById(R.id.drawer_layout)
        navigationView = findViewById(R.id.nav_view)
        message=findViewById(R.id.TvMessage)
        llTime=findViewById(R.id.LLtimeOff)
        llBannerContent=findViewById(R.id.LlBannerContent)
    }
    private fun setListeners() {
        btnMenu?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                drawer.openDrawer(Gravity.START)
            }
        })

        btnSalir?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        // Only the button becoming checked acts; the unchecked event from the previous choice is
        // ignored. One hour is 3600 seconds and is saved as 1, which configureView maps back to
        // rbOne.
        rbOne?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked){
                    setTimer(3600)
                    val edits=prefs!!.edit()
                    edits.putInt(TIME_TO_OFF_SLEEP,1)
                    edits.apply()
                }
            }

        })
        // Five hours is 18000 seconds, saved as 5 so configureView maps it back to rbFive.
        rbFive?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked){
                    setTimer(18000)
                    val edits=prefs!!.edit()
                    edits.putInt(TIME_TO_OFF_SLEEP,5)
                    edits.apply()
                }
            }

        })
        // Cancels any pending sleep countdown and re-adds FLAG_KEEP_SCREEN_ON, since an expired
        // countdown may already have cleared it; saved as 0, which is also the default.
        rbNever?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked){
                    timer?.cancel()
                    this@MainActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    val edits=prefs!!.edit()
                    edits.putInt(TIME_TO_OFF_SLEEP,0)
                    edits.apply()
                }
            }

        })

        navigationView.setNavigationItemSelectedListener(this)
    }
    /**
     * Applies every saved display setting in one pass: sleep mode, background source, message text
     * and the visibility of message, clock and time row.
     */
    private fun configureView(){
        prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        // 0, 1 and 5 select a radio button; any other stored value checks none, leaving no
        // countdown and the screen kept on.
        val timeToOff= prefs!!.getInt(TIME_TO_OFF_SLEEP,0)
        // The default is the id of R.raw.eframe written as a decimal string, so an unset
        // preference goes to the resource branch below.
        var resource=prefs!!.getString(RESOURCE,R.raw.eframe.toString())// R.raw.id
        val stringMessage=prefs!!.getString(MESSAGE,"")
        val messageShow=prefs!!.getBoolean(MESSAGE_R,true)
        val clockR=prefs!!.getBoolean(CLOCK_R,true)
        val timeR=prefs!!.getBoolean(TIME_R,true)

        // Added before the radio buttons are checked; a countdown started by rbOne or rbFive later
        // clears it in setTimer's onFinish.
        this@MainActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (timeToOff==0){
            rbNever?.setChecked(true)
        }else if (timeToOff==1){
            rbOne?.setChecked(true)
        }else if (timeToOff==5){
            rbFive?.setChecked(true)
        }
        // URLs, bracketed lists and absolute paths under /storage/ or /data/ are passed as-is with
        // resid 0, so hideShowVideoImage treats them as external sources.
        if(resource.toLowerCase().startsWith(HTTP)) {
            hideShowVideoImage(resource,0)
        }
        else if(resource.toLowerCase().startsWith("[")) {
            hideShowVideoImage(resource,0)
        }
        else if(resource.toLowerCase().startsWith("/storage/")) {
            hideShowVideoImage(resource,0)
        }
        else if(resource.toLowerCase().startsWith("/data/")) {
            hideShowVideoImage(resource,0)
        }
        else{
            // Any other value must parse as an integer resource id, since toInt throws
            // NumberFormatException otherwise. getValue fills typedValue.string with the
            // resource's file path, so its extension decides video or image while the numeric id
            // is passed on for loading.
            val typedValue=TypedValue()
            resources.getValue(resource.toInt(), typedValue, true)
            hideShowVideoImage(typedValue.string.toString(),resource.toInt())
        }
        // An empty saved message falls back to the app name.
        if ("".equals(stringMessage)){
            message?.setText(R.string.app_name)
        }else{
            message?.setText(stringMessage)
        }

        val menu = navigationView.menu

        val  nav_item_oclock= menu.findItem(R.id.nav_item_oclock)
        val  nav_item_time= menu.findItem(R.id.nav_item_time)
        val nav_item_string= menu.findItem(R.id.nav_item_string)
        // Each drawer title names the action opposite to the current state, so visible content
        // gets the hide title. onNavigationItemSelected reads the title to choose the toggle
        // direction, so title and visibility must stay in step.
        if (messageShow){
            nav_item_string.setTitle(getString(R.string.txt_hide_message))
            message?.setVisibility(View.VISIBLE)
        }else{
            nav_item_string.setTitle(getString(R.string.txt_show_message))
            message?.setVisibility(View.GONE)
        }
        if (clockR){
            nav_item_oclock.setTitle(R.string.txt_hide_clock)
            reloj?.setVisibility(View.VISIBLE)
        }else{
            nav_item_oclock.setTitle(R.string.txt_show_clock)
            reloj?.setVisibility(View.GONE)
        }
        if (timeR){
            nav_item_time.setTitle(R.string.txt_hide_time)
            llTime?.setVisibility(View.VISIBLE)
        }else{
            llTime?.setVisibility(View.GONE)
            nav_item_time.setTitle(R.string.txt_show_time)
        }
    }




    /**
     * Sets up a Tappx banner that falls back to an AdMob banner on load failure, plus an
     * interstitial that is preloaded, reloaded after each close and offered by the 18-minute
     * timer. Any Throwable is printed and swallowed; one thrown before setTimerBanner leaves no
     * interstitial timer.
     */
    fun banner() {
        try {
            // false gives a plain request with no test devices.
            adRequest = buildAdsRequest(false)

            MobileAds.initialize(this, getString(R.string.txt_admob_app_id))

            banner=findViewById<TappxBanner>(R.id.tappx_banner)
            banner!!.setListener(object : TappxBannerListener {

                override fun onBannerLoaded(arg0: TappxBanner?) {

                }
                // Fallback path: an AdView with the same request is added to llBannerContent and
                // the Tappx view is hidden.
                override fun onBannerLoadFailed(arg0: TappxBanner?, arg1: TappxAdError?) {
                    val adView = AdView(this@MainActivity)
                    adView.adSize = AdSize.BANNER
                    adView.adUnitId= getString(R.string.txt_admob_banner_id)
                    llBannerContent!!.addView(adView)
                    adView.loadAd(adRequest)
                    banner!!.setVisibility(View.GONE)
                }
                override fun onBannerClicked(arg0: TappxBanner?) {
                }
                override fun onBannerExpanded(arg0: TappxBanner?) {
                }
                override fun onBannerCollapsed(arg0: TappxBanner?) {
                }
            })

            mInterstitialAd = InterstitialAd(this);
            mInterstitialAd!!.setAdUnitId(getString(R.string.txt_admob_interastic_id));

            mInterstitialAd!!.loadAd(adRequest);

            mInterstitialAd!!.setAdListener(object : AdListener(){
                // Reloading on close keeps an ad ready for the next openInterstitial check, which
                // shows nothing while isLoaded is false.
                override fun onAdClosed() {
                    mInterstitialAd!!.loadAd(adRequest)
                }

                override fun onAdLoaded() {

                }
                override fun onAdOpened() {
                    super.onAdOpened()
                    try{
                        // Seven seconds after the ad opens, a new MainActivity is started; its
                        // onCreate runs destroyLast, which finishes this instance.
                        Handler(Looper.getMainLooper()).postDelayed({
                            val intent = Intent(this@MainActivity, MainActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        }, 7000)
                    }catch (t:Throwable){

                    }

                }

                override fun onAdFailedToLoad(errorCode: Int) {

                }
            })
            setTimerBanner()
        } catch (t: Throwable) {
            t.printStackTrace()
        }

    }

    fun setTimerBanner(){
        timerBanner?.cancel()
        // 18 minutes is 1,080,000 ms. The timer fires openInterstitial once and is not re-armed
        // here.
        timerBanner = object : CountDownTimer( (1000L *60)*18, (1000L *60)*18) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                openInterstitial()
            }
        }
        timerBanner?.start()
    }

    /**
     * Shows the interstitial only if it is loaded and the current time lies between 20:00 today
     * and 06:00 tomorrow. Example: at 21:30 both comparisons pass; at 07:00 the time is before c8,
     * so nothing is shown.
     */
    fun openInterstitial(){
        var canOpen = false;
        val c: Calendar = Calendar.getInstance()
        val c8: Calendar = Calendar.getInstance()
        val c6: Calendar = Calendar.getInstance()

        c8.set(Calendar.HOUR_OF_DAY,20)//calendarioInicio
        c8.set(Calendar.MINUTE,0)

        // c6 moves to the next day before its hour is set, so the window crosses midnight instead
        // of ending before it starts.
        c6.add(Calendar.DATE, 1)
        c6.set(Calendar.HOUR_OF_DAY,6)
        c6.set(Calendar.MINUTE,0)//calendarioFin


        if (mInterstitialAd != null) {
            if (mInterstitialAd!!.isLoaded()){

            }else{
                return
            }
        }else{
            return
        }


        // Calendar.compareTo returns -1, 0 or 1, so == -1 means strictly before c6.
        if ((c.compareTo(c8)) >= 0 && (c.compareTo(c6)) == -1) {
            canOpen=true
        } else {
            canOpen =false
        }
        if (canOpen){


            // While timeLast is null the ad shows at once; otherwise it shows only when the
            // computed minutos value exceeds 30.
            if (this.timeLast==null){
                mInterstitialAd!!.show()
            }else{
                val milliActual= Date().time.toFloat()                 // Obtener la hora actual
                val  ultima = milliActual -timeLast!!
                val minutos =  ( ultima / 2 / 60  ) // minutos
                if (minutos>30){
                    mInterstitialAd!!.show()
                }
            }
        }
    }

    /**
     * Returns a fresh request each call; banner passes false.
     */
    fun buildAdsRequest(isDebug: Boolean): AdRequest {
        var adRequest: AdRequest

        // Debug requests register a fixed set of test device ids with the builder.
        if (isDebug) {
            adRequest = AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("9C57E53E71E2B79C2F679209CCFC77C1")
                .addTestDevice("9CF08CE2621B55E0ECCDC5BEF2CFDD59")
                .addTestDevice("7A8C12BE0C1944C4BA470EB84D036DA5")
                .addTestDevice("63FDC2472823F524728466B5FE7E9A4D").build()
        } else {
            adRequest = AdRequest.Builder().build()
        }


        return adRequest
    }
    /**
     * Picks the widget by the resource's ending: MP4 plays in the VideoView, ARRAY starts the
     * slideshow, and anything else is a still image in imgGif. Only the matching widget is left
     * visible.
     */
    fun hideShowVideoImage(resource:String,resid: Int){
        if(resource.toLowerCase().endsWith(MP4)) {
            imgGif?.setVisibility(View.GONE)
            video?.setVisibility(View.VISIBLE)
            val resourceFinal :String
            if(resid != 0) {
                resourceFinal = "android.resource://" + this.packageName + "/" + resid
            }
            else{
                resourceFinal=resource
            }
            showVideo(video,resourceFinal)
        }
        else if(resource.toLowerCase().endsWith(ARRAY)){
            video?.setVisibility(View.GONE)
            imgGif?.setVisibility(View.VISIBLE)
            initImageArray(resource)
        }
        else{
            video?.setVisibility(View.GONE)
            imgGif?.setVisibility(View.VISIBLE)
            // Remote and on-device paths load through setImageUrl; otherwise the resid is handed
            // to setImageLocal.
            if (resource.toLowerCase().startsWith(HTTP)||resource.toLowerCase().startsWith("/storage/")||resource.toLowerCase().startsWith("/data/")) {
                setImageUrl(resource, imgGif!!)
            }
            else{
                setImageLocal(resid,imgGif!!)
            }
        }
    }

    /**
     * Strips every bracket, splits on commas and appends the non-empty entries. Example:
     * "[a.jpg,b.jpg,]" adds a.jpg and b.jpg and drops the trailing empty piece; spaces after
     * commas stay in the entries. The slideshow then starts with the saved interval, 5 seconds by
     * default, so prefs must already be set.
     */
    fun initImageArray(urls:String){
        val urlsTemp = urls.replace("[","").replace("]","")
        val ss: List<String> = urlsTemp.split(",")
        if(ss.size>0) {
            for (url in ss) {
                if("" != url) {
                    arraySlider.add(url)
                }
            }
            setTimerSlider(prefs!!.getInt(TIME_SLIDE_IMAGES, 5))
        }
    }

    /**
     * Keeps the activity only while now is within the range from start (today at TIME_ON:00) up to
     * but not including end (tomorrow at TIME_OFF:00). With the defaults 0 and 10 the range runs
     * from midnight today to 10:00 tomorrow, so any time today passes. With 20 and 7 at 22:00,
     * start is 20:00 today and end 07:00 tomorrow, so the lamp stays; otherwise finish closes it.
     */
    fun checkHour() {
        prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        val timeON= prefs!!.getInt(TIME_ON,0)
        val timeOFF= prefs!!.getInt(TIME_OFF,10)
        val c: Calendar = Calendar.getInstance()
        val start: Calendar = Calendar.getInstance()
        val end: Calendar = Calendar.getInstance()

        start.set(Calendar.HOUR_OF_DAY,timeON)//calendarioInicio
        start.set(Calendar.MINUTE,0)

        end.add(Calendar.DATE, 1)
        end.set(Calendar.HOUR_OF_DAY,timeOFF)
        end.set(Calendar.MINUTE,0)//calendarioFin
        if ((c.compareTo(start)) >= 0 && (c.compareTo(end)) == -1) {
            Log.e("entra a Main","s")
        } else {
            finish()
        }

    }

    fun setTimer(seconds:Int){
        timer?.cancel()
        // Interval equals duration, so only onFinish matters. It fires once, seconds*1000 ms
        // later. For example, 3600 gives one hour and 18000 gives five hours. Calling this again
        // cancels the earlier countdown.
        timer = object : CountDownTimer( seconds*1000L, seconds*1000L) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                // Clearing the flag hands the screen back to the system timeout; the activity
                // itself stays open.
                this@MainActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
        timer?.start()
    }
    /**
     * Wraps the index back to 0 once it reaches the list size. The image fades out over 2000 ms,
     * then the next image is loaded and made opaque. The method re-arms itself every seconds
     * seconds. With an empty list, no image changes, but the timer still repeats.
     */
    fun setTimerSlider(seconds:Int){

        if (arraySlider.size <= indexSlider){
            indexSlider=0
        }
        if (arraySlider.size > indexSlider) {
            imgGif!!.animate().alpha(0.0f).setDuration(2000).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        try {
                            // If setImageUrl throws IllegalArgumentException, alpha stays at 0 and
                            // indexSlider is not advanced, so the next round tries the same entry
                            // again.
                            setImageUrl(arraySlider[indexSlider],imgGif!!)

                                imgGif!!.alpha=1.0f
                                indexSlider+=1

                        } catch (e: IllegalArgumentException) {

                        }
                    }
            })
        }

        timerSlider?.cancel()
        // The 1000 ms tick is unused; only onFinish matters, re-entering setTimerSlider, which
        // cancels this timer and starts a new one.
        timerSlider = object : CountDownTimer(seconds *1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                setTimerSlider(seconds)
            }
        }
        timerSlider?.start()
    }



    /**
     * Opens Configuration or toggles one display element. The toggle direction comes from
     * comparing the item's current title with the show text, and the result is saved under the
     * same keys configureView reads.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val menu = navigationView.menu
        val nav_item_oclock=menu.findItem(R.id.nav_item_oclock)
        // One editor serves every branch, and apply runs after the when whichever item was picked;
        // prefs must already be set by configureView.
        val navPreferences=prefs!!.edit()
        when (item.itemId) {
            R.id.nav_item_conofig -> {
                val i = Intent(this, Configuration::class.java).apply {
                    // SINGLE_TOP with CLEAR_TOP reuses a Configuration already on the stack and
                    // closes activities above it instead of adding a second copy.
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                startActivity(i)
            }
            R.id.nav_item_oclock -> {

                if (item.title.equals(getString(R.string.txt_show_clock))) {
                    item.setTitle(R.string.txt_hide_clock)
                    reloj?.setVisibility(View.VISIBLE)
                    navPreferences.putBoolean(CLOCK_R,true)
                } else {
                    item.setTitle(R.string.txt_show_clock)
                    reloj?.setVisibility(View.GONE)
                    navPreferences.putBoolean(CLOCK_R,false)
                }

            }
            R.id.nav_item_string -> {
                if (item.title.equals(getString(R.string.txt_show_message))){
                    item.setTitle(R.string.txt_hide_message)
                    message?.setVisibility(View.VISIBLE)

                    navPreferences.putBoolean(MESSAGE_R,true)
                }else{
                    item.setTitle(R.string.txt_show_message)
                    message?.setVisibility(View.GONE)
                    navPreferences.putBoolean(MESSAGE_R,false)
                }
            }
            R.id.nav_item_time -> {
                if (item.title.equals(getString(R.string.txt_show_time))){
                    item.setTitle(R.string.txt_hide_time)
                    llTime?.setVisibility(View.VISIBLE)
                    navPreferences.putBoolean(TIME_R,true)
                }else{
                    item.setTitle(R.string.txt_show_time)
                    llTime?.setVisibility(View.GONE)
                    navPreferences.putBoolean(TIME_R,false)
                }
            }
            else ->{

            }
        }
        navPreferences.apply()
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(
            Gravity.START
        )
        // Returning true marks the item as selected and consumes the event.
        return true
    }

    /**
     * An open drawer absorbs the first back press; only a closed drawer lets back finish the
     * activity.
     */
    override fun onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Cancels all three countdowns so none fires on a finished activity, and releases the wake lock.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        timerSlider?.cancel()
        timerBanner?.cancel()
        wakeLock?.release()
    }


    /**
     * Shared by all instances; destroyLast reads it to finish the previous one and then overwrites
     * it with the new one.
     */
    companion object {
        var activityFront: Activity?= null
    }
}
