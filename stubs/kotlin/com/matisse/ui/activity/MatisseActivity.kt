// Stand-in for MatisseKotlin's picker screen, com.matisse.ui.activity.MatisseActivity (no registry
// here serves that library): a grid of the images in the public Pictures folder, newest first,
// drawn by the caller's ImageEngine; taps tick images up to maxSelectable, "确定" returns them, and
// "拍照" (with capture on) takes a photo with the camera app and returns it.
package com.matisse.ui.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.matisse.internal.entity.PickOptions
import com.matisse.internal.entity.SelectionSpec
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * This picker is a single grid screen, unlike Matisse's picker, which also offers album switching
 * and a full-size preview of the images.
 */
class MatisseActivity : AppCompatActivity() {

    companion object {
        private const val REQUEST_CODE_CAPTURE = 24
        private const val STATE_SELECTED = "state_selected"
        private const val STATE_CAPTURE_FILE = "state_capture_file"
    }

    private lateinit var options: PickOptions

    /** The images shown, newest first. */
    private val images = ArrayList<File>()

    /** The ticked images, in the order they were ticked. */
    private val selected = ArrayList<File>()

    /** The file the camera app is writing to, while it runs. */
    private var captureFile: File? = null

    private lateinit var countView: TextView
    private lateinit var confirmButton: Button
    private lateinit var adapter: ImageGridAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val current = SelectionSpec.options
        if (current == null || current.imageEngine == null) {
            // The options live in memory only; after the process was recreated there are none.
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        options = current
        if (options.orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            requestedOrientation = options.orientation
        }
        options.imageEngine?.init(this)

        loadImages()
        if (savedInstanceState != null) {
            savedInstanceState.getStringArrayList(STATE_SELECTED)?.forEach { path ->
                val file = File(path)
                if (images.contains(file)) {
                    selected.add(file)
                }
            }
            captureFile = savedInstanceState.getString(STATE_CAPTURE_FILE)?.let { File(it) }
        }
        setContentView(buildContent())
        updateBar()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList(STATE_SELECTED, ArrayList(selected.map { it.absolutePath }))
        captureFile?.let { outState.putString(STATE_CAPTURE_FILE, it.absolutePath) }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::options.isInitialized) {
            options.imageEngine?.cleanMemory(this)
        }
    }

    // ---- content ----

    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    @Suppress("DEPRECATION")
    private fun picturesRoot(isPublic: Boolean): File {
        val dir = if (isPublic) {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        } else {
            getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        }
        return dir ?: File(filesDir, Environment.DIRECTORY_PICTURES)
    }

    private fun loadImages() {
        val extensions = HashSet<String>()
        for (type in options.mimeTypes) {
            extensions.addAll(type.extensions)
        }
        images.clear()
        // Only files under the public Pictures folder are listed, matched by file extension rather
        // than by MIME type, unlike Matisse, which queries the MediaStore for the device's images.
        picturesRoot(true).walkTopDown()
            .filter { it.isFile && it.extension.lowercase(Locale.ROOT) in extensions }
            .sortedByDescending { it.lastModified() }
            .forEach { images.add(it) }
    }

    private fun buildContent(): View {
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)

        val bar = LinearLayout(this)
        bar.orientation = LinearLayout.HORIZONTAL
        bar.gravity = Gravity.CENTER_VERTICAL
        bar.setBackgroundColor(Color.parseColor("#1E1E1E"))
        bar.setPadding(dp(8), 0, dp(8), 0)
        root.addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)))

        val cancel = barButton("取消")
        cancel.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        bar.addView(cancel)

        countView = TextView(this)
        countView.setTextColor(Color.WHITE)
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        countView.gravity = Gravity.CENTER
        countView.maxLines = 1
        bar.addView(countView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

        if (options.capture) {
            val capture = barButton("拍照")
            capture.setOnClickListener { startCapture() }
            bar.addView(capture)
        }

        confirmButton = barButton("确定")
        confirmButton.setOnClickListener { returnSelection(selected) }
        bar.addView(confirmButton)

        val spanCount = spanCount()
        val cellSize = resources.displayMetrics.widthPixels / spanCount
        adapter = ImageGridAdapter(cellSize)

        if (images.isEmpty()) {
            val empty = TextView(this)
            empty.text = "没有图片"
            empty.setTextColor(Color.GRAY)
            empty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            empty.gravity = Gravity.CENTER
            root.addView(empty, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        } else {
            val grid = RecyclerView(this)
            grid.layoutManager = GridLayoutManager(this, spanCount)
            grid.adapter = adapter
            grid.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    val engine = options.imageEngine ?: return
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        engine.pause(this@MatisseActivity)
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        engine.resume(this@MatisseActivity)
                    }
                }
            })
            root.addView(grid, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        return root
    }

    private fun barButton(label: String): Button {
        val button = Button(this)
        button.text = label
        button.isAllCaps = false
        button.setTextColor(Color.WHITE)
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        button.setBackgroundColor(Color.TRANSPARENT)
        button.minWidth = 0
        button.minimumWidth = 0
        button.setPadding(dp(12), 0, dp(12), 0)
        return button
    }

    /** Columns so that a cell is about gridExpectedSize wide; 3 when no size was given. */
    private fun spanCount(): Int {
        if (options.gridExpectedSize <= 0) {
            return 3
        }
        val count = Math.round(resources.displayMetrics.widthPixels.toFloat() / options.gridExpectedSize)
        return if (count < 1) 1 else count
    }

    private fun updateBar() {
        countView.text = "已选 ${selected.size}/${options.maxSelectable}"
        confirmButton.isEnabled = selected.isNotEmpty()
        confirmButton.alpha = if (selected.isEmpty()) 0.5f else 1f
    }

    // ---- selection ----

    private fun toggle(position: Int) {
        val file = images[position]
        val index = selected.indexOf(file)
        if (index >= 0) {
            selected.removeAt(index)
            // The order numbers of the later ticks move down by one.
            adapter.notifyDataSetChanged()
        } else if (selected.size >= options.maxSelectable) {
            Toast.makeText(this, "最多只能选择${options.maxSelectable}张图片", Toast.LENGTH_SHORT).show()
        } else {
            selected.add(file)
            adapter.notifyItemChanged(position)
        }
        updateBar()
    }

    private fun returnSelection(files: List<File>) {
        if (files.isEmpty()) {
            return
        }
        val uris = ArrayList<Uri>()
        for (file in files) {
            // The result holds file: Uris, where Matisse returns content: Uris from the
            // MediaStore, so callers should accept either kind.
            uris.add(Uri.fromFile(file))
        }
        val data = Intent()
        data.putParcelableArrayListExtra(SelectionSpec.EXTRA_RESULT_SELECTION, uris)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    // ---- camera ----

    @Suppress("DEPRECATION")
    private fun startCapture() {
        val strategy = options.captureStrategy ?: return
        val dir = File(picturesRoot(strategy.isPublic), strategy.directory)
        if (!dir.isDirectory && !dir.mkdirs()) {
            Toast.makeText(this, "无法创建照片目录", Toast.LENGTH_SHORT).show()
            return
        }
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        var file = File(dir, "JPEG_$stamp.jpg")
        var n = 1
        while (file.exists()) {
            file = File(dir, "JPEG_${stamp}_$n.jpg")
            n++
        }
        val output = FileProvider.getUriForFile(this, strategy.authority, file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            captureFile = file
            startActivityForResult(intent, REQUEST_CODE_CAPTURE)
        } catch (e: ActivityNotFoundException) {
            captureFile = null
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show()
        } catch (e: SecurityException) {
            captureFile = null
            Toast.makeText(this, "没有相机权限", Toast.LENGTH_SHORT).show()
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CODE_CAPTURE) {
            return
        }
        val file = captureFile
        captureFile = null
        if (file == null) {
            return
        }
        if (resultCode == Activity.RESULT_OK && file.isFile && file.length() > 0) {
            MediaScannerConnection.scanFile(this, arrayOf(file.absolutePath), null, null)
            returnSelection(listOf(file))
        } else {
            // Cancelled, or the camera wrote nothing: drop the empty file.
            if (file.exists() && file.length() == 0L) {
                file.delete()
            }
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ---- grid ----

    private class Cell(
        val root: FrameLayout,
        val image: ImageView,
        val check: TextView
    ) : RecyclerView.ViewHolder(root)

    private inner class ImageGridAdapter(private val cellSize: Int) : RecyclerView.Adapter<Cell>() {

        private val placeholder = ColorDrawable(Color.parseColor("#EEEEEE"))

        override fun getItemCount(): Int = images.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Cell {
            val context = parent.context
            val root = FrameLayout(context)
            root.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize)
            root.setPadding(dp(1), dp(1), dp(1), dp(1))

            val image = ImageView(context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            root.addView(image, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

            val check = TextView(context)
            check.gravity = Gravity.CENTER
            check.setTextColor(Color.WHITE)
            check.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            val checkParams = FrameLayout.LayoutParams(dp(24), dp(24), Gravity.TOP or Gravity.END)
            checkParams.setMargins(0, dp(6), dp(6), 0)
            root.addView(check, checkParams)

            val cell = Cell(root, image, check)
            root.setOnClickListener {
                val position = cell.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    toggle(position)
                }
            }
            return cell
        }

        override fun onBindViewHolder(holder: Cell, position: Int) {
            val file = images[position]
            val uri = Uri.fromFile(file)
            val resize = (cellSize * options.thumbnailScale).toInt()
            val engine = options.imageEngine
            if (engine != null) {
                if (file.extension.equals("gif", ignoreCase = true)) {
                    engine.loadGifThumbnail(holder.image.context, resize, placeholder, holder.image, uri)
                } else {
                    engine.loadThumbnail(holder.image.context, resize, placeholder, holder.image, uri)
                }
            }

            val order = selected.indexOf(file)
            val badge = GradientDrawable()
            badge.shape = GradientDrawable.OVAL
            if (order >= 0) {
                badge.setColor(Color.parseColor("#1E8AE8"))
                badge.setStroke(dp(2), Color.WHITE)
                holder.check.text = if (options.countable) (order + 1).toString() else "✓"
                holder.image.alpha = 0.7f
                holder.root.contentDescription = file.name + " 已选"
            } else {
                badge.setColor(Color.parseColor("#44000000"))
                badge.setStroke(dp(2), Color.WHITE)
                holder.check.text = ""
                holder.image.alpha = 1f
                holder.root.contentDescription = file.name
            }
            holder.check.background = badge
        }
    }
}
