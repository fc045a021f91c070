/*
 * Shows the logged-in user's chat messages in a RecyclerView and lets them send a picked image.
 * Both requests go through Retrofit, with a JSON body built from AppAPI and passed through
 * AppAPI.encode. onCreate sets up the views and binds the adapter to the messages list.
 * loadMessages later refills that same list in place and notifies the adapter. onResume checks
 * login, runs a first load and schedules refreshRunnable, which reloads every four seconds until
 * onPause or onDestroy removes it. onActivityResult uploads the first picked image and, on
 * success, plays a sound and reloads the list.
 */
package com.fennerix.app.activity

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.model.InertClickListener
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.fennerix.app.R
import com.fennerix.app.adapter.ChatAdapter
import com.fennerix.app.databinding.ActivityChatBinding
import com.fennerix.app.include.AppAPI
import com.fennerix.app.include.AppConstant
import com.fennerix.app.include.AppFunctions
import com.fennerix.app.include.ZyroLocale
import com.fennerix.app.response.ChatRP
import com.fennerix.app.response.SendImageRP
import com.fennerix.app.rest.ApiClient
import hani.momanii.supernova_emoji_library.Actions.EmojIconActions
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.util.ArrayList
import org.nguyenhoanglam.imagepicker.model.Image

class ActivityChat : AppCompatActivity() {

    lateinit var binding: ActivityChatBinding
    lateinit var functions: AppFunctions
    /**
     * Created once in onCreate and passed to both functions and adapter, so they share the same
     * instance.
     */
    private lateinit var clickListener: InertClickListener
    private var layoutAnimation : LayoutAnimationController? = null
    private var emptyView: ConstraintLayout? = null
    var emojiActions: EmojIconActions? = null

    /* Chat */
    private lateinit var messages: ArrayList<Any>
    private lateinit var adapter: ChatAdapter
    private var imagePath = ""
    private lateinit var selectedImages: ArrayList<Image>

    /* Periodic refresh of the chat while the screen is visible. */
    private val handler = Handler()
    /**
     * Holds the size of the last list applied. It starts at -1, which no real count can equal, so
     * the first auto-refresh always applies. After that, a poll is ignored when the new size
     * matches this value, even if the contents differ.
     */
    private var lastCount = -1
    /**
     * The runnable reposts itself on every run, even when offline, so polling continues until
     * removeCallbacks is called. The isInitialized check keeps it from reading functions before
     * onCreate assigns it.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {
            if (::functions.isInitialized && functions.isNetworkAvailable()) {
                loadMessages(functions.getProfileId(), true)
            }
            handler.postDelayed(this, 4000L)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /* ================= LOAD MESSAGES ================= */
    fun loadMessages(id: String?, autoRefresh: Boolean) {

        // A null, blank or "0" id counts as no user. The request is skipped and only the empty
        // view is shown; for example, id "0" returns here.
        if (id == null || id.trim().isEmpty() || id == "0") {
            AppFunctions.dismissDialog()
            if (emptyView != null) {
                emptyView!!.visibility = View.VISIBLE
            }
            return
        }

        val mainObject = Gson().toJsonTree(AppAPI()) as JsonObject
        mainObject.addProperty(AppConstant.METHOD_NAME, AppConstant.METHOD_CHAT_LIST)
        mainObject.addProperty(AppConstant.USER_ID, id)

        // The token is sent only when it is non-blank.
        if (functions.getAuthToken().trim().isNotEmpty()) {
            mainObject.addProperty("token", functions.getAuthToken())
        }

        val apiInterface = ApiClient.getInstance().getApiService()
        val call: Call<ChatRP> = apiInterface.getChat(AppAPI.encode(mainObject.toString()))

        // On Android, Retrofit delivers these callbacks on the main thread, which is why views and
        // the adapter are changed directly inside them.
        call.enqueue(object : Callback<ChatRP> {

            override fun onResponse(call: Call<ChatRP>, response: Response<ChatRP>) {
                try {
                    val res = response.body()
                    // A missing body or a non-success status leaves the current list as it is. The
                    // empty view appears only if nothing is already shown.
                    if (res == null || AppConstant.SUCCESS != res.getStatus()) {
                        if (emptyView != null && messages.isEmpty()) {
                            emptyView!!.visibility = View.VISIBLE
                        }
                        AppFunctions.dismissDialog()
                        return
                    }
                    try {
                        val count = if (res.getChatLists() == null) 0 else res.getChatLists().size
                        // Example: lastCount is 12 and a poll returns 12 items, so nothing changes
                        // and the scroll position is kept. If the poll returns 13 items, the list
                        // is replaced and scrolled to position 0.
                        if (autoRefresh && count == lastCount) {
                            AppFunctions.dismissDialog()
                            return
                        }
                        // lastCount is updated on manual loads as well, so the next poll compares
                        // against whatever is currently displayed.
                        lastCount = count
                        messages.clear()
                        if (count != 0) {
                            messages.addAll(res.getChatLists())
                            if (emptyView != null) emptyView!!.visibility = View.GONE
                            // The banner is reloaded only on manual loads, not on every
                            // four-second poll.
                            if (!autoRefresh) functions.loadBannerAd(binding.bannerAd.bannerContainer)
                        } else {
                            if (emptyView != null) emptyView!!.visibility = View.VISIBLE
                        }
                        // The adapter holds this same list object, which was cleared and refilled
                        // in place, so it must be told that all of its data changed.
                        adapter.notifyDataSetChanged()
                        if (autoRefresh && messages.isNotEmpty()) {
                            // Because of reverseLayout, position 0 is drawn at the bottom of the
                            // screen.
                            binding.recyclerView.scrollToPosition(0)
                        }
                    } catch (_: Exception) {
                        if (emptyView != null && messages.isEmpty()) {
                            emptyView!!.visibility = View.VISIBLE
                        }
                    }
                } catch (_: Exception) {
                    if (emptyView != null && messages.isEmpty()) {
                        emptyView!!.visibility = View.VISIBLE
                    }
                }
                // This is reached after both inner catch paths. The early returns above dismiss
                // the dialog themselves.
                AppFunctions.dismissDialog()
            }

            override fun onFailure(call: Call<ChatRP>, t: Throwable) {
                AppFunctions.dismissDialog()
                if (emptyView != null && messages.isEmpty()) {
                    emptyView!!.visibility = View.VISIBLE
                }
            }
        })
    }

    /* ================= LANGUAGE ================= */
    override fun attachBaseContext(newBase: Context) {
        // The saved locale has to be applied here, before any resources are resolved for this
        // activity.
        super.attachBaseContext(ZyroLocale.applySavedLocale(newBase))
    }

    /* ================= IMAGE RESULT ================= */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 777 && resultCode == RESULT_OK && data != null) {

            // The !! throws if the result has no list under this key.
            selectedImages = data.getParcelableArrayListExtra<Image>("ImagePickerImages")!!

            // Only the first picked image is uploaded; any others are ignored.
            if (selectedImages.size == 0) return

            Uri.fromFile(File(selectedImages[0].c))
            imagePath = selectedImages[0].c

            val profileId = functions.getProfileId()

            // With no profile id, the upload is not attempted. Instead the redirect flag is set, a
            // message is shown and LoginActivity is opened.
            if (profileId == null || profileId.trim().isEmpty() || profileId == "0") {

                AppFunctions.returnAfterLogin = true
                functions.showOnUiThread(
                    getString(2132017936)
                )

                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                return
            }

            // Both callbacks below dismiss this dialog, whatever the outcome.
            AppFunctions.showLoadingDialog(this)

            val mainObject = Gson().toJsonTree(AppAPI()) as JsonObject
            mainObject.addProperty(AppConstant.METHOD_NAME, AppConstant.METHOD_SEND_IMAGE)
            mainObject.addProperty(AppConstant.USER_ID, profileId)

            if (functions.getAuthToken().trim().isNotEmpty()) {
                mainObject.addProperty("token", functions.getAuthToken())
            }

            // The request is multipart: the encoded JSON is sent as one part and the file as a
            // second part named "image", using the file's own name.
            val mediaType = "multipart/form-data".toMediaTypeOrNull()
            val file = File(imagePath)
            val requestFile = file.asRequestBody(mediaType)

            val fileName = File(imagePath).name

            val imagePart = MultipartBody.Part.createFormData("image", fileName, requestFile)

            val requestBody: RequestBody =
                AppAPI.encode(mainObject.toString()).toRequestBody(
                    "multipart/form-data".toMediaTypeOrNull()
                )

            val api = ApiClient.getInstance().getApiService()
            val call = api.sendImage(requestBody, imagePart)

            call.enqueue(object : Callback<SendImageRP> {

                override fun onResponse(
                    call: Call<SendImageRP>,
                    response: Response<SendImageRP>
                ) {
                    try {
                        val res = response.body()

                        // On success, imagePath is cleared and the list is reloaded with
                        // autoRefresh false. That load always replaces the list, even if its size
                        // is unchanged, and also reloads the banner.
                        if (res != null &&
                            AppConstant.SUCCESS == res.getStatus()
                        ) {

                            functions.showOnUiThread(res.getMessage())
                            imagePath = ""

                            /* Notification Sound */
                            try {
                                // MediaPlayer.create returns null when it cannot build a player,
                                // hence the safe calls below; the player is released once the
                                // sound has played. Any other error is ignored so that the chat
                                // still reloads.
                                val mp = MediaPlayer.create(
                                    this@ActivityChat,
                                    R.raw.message
                                )
                                mp?.setOnCompletionListener { it.release() }
                                mp?.start()
                            } catch (_: Exception) {
                            }

                            /*  REFRESH CHAT */
                            loadMessages(profileId, false)

                        } else {
                            // When there is no body, a fixed string resource is shown instead of a
                            // server message.
                            functions.showOnUiThread(
                                res?.getMessage()
                                    ?: getString(2132017504)
                            )
                        }
                    } catch (_: Exception) {
                        functions.showOnUiThread(
                            getString(2132017504)
                        )
                    }
                    AppFunctions.dismissDialog()
                }

                override fun onFailure(call: Call<SendImageRP>, t: Throwable) {
                    AppFunctions.dismissDialog()
                    functions.showOnUiThread(
                        getString(2132017504)
                    )
                }
            })
        }
    }

    /* ================= ON CREATE ================= */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChatBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Both lists must exist before the adapter is built, because the adapter receives messages
        // directly.
        messages = ArrayList()
        selectedImages = ArrayList()

        clickListener = InertClickListener(28)
        functions = AppFunctions(this, clickListener)

        binding.toolbar.setTitle(2132017327)
        setSupportActionBar(binding.toolbar)
        // Safe to dereference because setSupportActionBar has just installed the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.show()

        /* Empty View */
        emptyView = findViewById(R.id.emptyViewContainer)
        // The id passed is null, so loadMessages only shows the empty view again and makes no
        // request.
        emptyView?.setOnClickListener {
            loadMessages(null, false)
        }
        // The animation is optional. If loading it fails, the field stays null and the
        // RecyclerView keeps its default behaviour.
        try {
            layoutAnimation = AnimationUtils.loadLayoutAnimation(
                this,
                R.anim.layout_animation_from_bottom
            )
        } catch (_: Exception) {}

        /* RecyclerView */
        val manager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        binding.recyclerView.layoutManager = manager
        // With reverseLayout, items fill from the bottom upward and position 0 is the lowest row.
        manager.reverseLayout = true

        adapter = ChatAdapter(this, messages, clickListener)
        binding.recyclerView.adapter = adapter
        if (layoutAnimation != null) {
            binding.recyclerView.layoutAnimation = layoutAnimation
        }

        /*  LOAD ADS ONLY */
        functions.loadBannerAd(binding.bannerAd.bannerContainer)

        /* EMOJI */
        try {
            val emojiButton = binding.imageViewEmoji
            val emojiEditText = binding.editTextMessage
            val rootView = binding.rootLayout

            // Links the emoji button and popup to the message field, using rootView for keyboard
            // handling. Both keyboard callbacks are left empty.
            emojiActions =
                EmojIconActions(this, rootView, emojiEditText, emojiButton)

            emojiActions!!.setKeyboardListener(object :
                EmojIconActions.KeyboardListener {
                override fun onKeyboardOpen() {}
                override fun onKeyboardClose() {}
            })

            binding.imageViewEmoji.setOnClickListener(ChatClickListener(this, 2))

        } catch (e: Exception) {
            e.message
        }

        /* SEND TEXT / PICK IMAGE */
        binding.imageViewSend.setOnClickListener(ChatClickListener(this, 0))
        binding.imageViewAttach.setOnClickListener(ChatClickListener(this, 3))

        // Closes the screen outright rather than going back.
        binding.imageViewClose.setOnClickListener { finish() }

        /* BACK BUTTON */
        binding.imageViewBack.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onDestroy() {
        // Removing the callbacks ends the polling loop. Otherwise the handler would keep reposting
        // the runnable and loading after the activity is destroyed.
        handler.removeCallbacks(refreshRunnable)
        super.onDestroy()
    }

    override fun onPause() {
        // Polling stops while the screen is not in the foreground; onResume starts it again.
        handler.removeCallbacks(refreshRunnable)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        val textView = findViewById<TextView>(R.id.textViewToolbarTitle)

        /* Guest / Not Login */
        if (!functions.isLoggedIn() ||
            functions.getProfileId().trim().isEmpty()
        ) {

            // Guests return before polling is scheduled, so no requests are made until a later
            // resume with a valid login.
            AppFunctions.dismissDialog()

            if (emptyView != null) {
                emptyView!!.visibility = View.VISIBLE
            }

            textView?.text = getString(
                2132017326,
                getString(2132017936)
            )

            return
        }

        textView?.setText(2132017328)

        // When offline, an alert is shown but polling is still scheduled. Because the runnable
        // checks the network on each tick, loading resumes once the connection returns.
        if (functions.isNetworkAvailable()) {
            loadMessages(functions.getProfileId(), false)
        } else {
            functions.showHtmlAlert(
                getString(2132017631)
            )
        }

        /* Start periodic refresh. */
        handler.removeCallbacks(refreshRunnable)
        // The removeCallbacks on the line above ensures that repeated resumes never queue two
        // loops at once. The first poll runs four seconds after the initial load.
        handler.postDelayed(refreshRunnable, 4000L)
    }

    companion object {
        const val NO_REQUEST = 0
    }
}
