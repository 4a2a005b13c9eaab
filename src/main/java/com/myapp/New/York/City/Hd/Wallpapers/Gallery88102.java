/*
 * Shows a grid of photos bundled as assets and lets the user open one in a detail screen, set it
 * as wallpaper, or share it. onCreate derives a square thumbnail size from the display, builds the
 * RecyclerView, and hands it a PhotoAdapter that loads each thumbnail through ImageCache, keyed by
 * its asset path. A long press opens a context menu whose item id carries the adapter position and
 * whose group id selects the action. For wallpaper, storage permission is checked first, and the
 * position is kept in pendingPosition until onRequestPermissionsResult resumes the flow. Setting
 * the wallpaper either streams the asset straight to WallpaperManager or copies it into the public
 * Pictures folder, registers it with MediaStore and offers a "set as" chooser. The
 * wallpaperSetPending flag is shared with WallpaperChangeReceiver, which is registered in onCreate
 * and unregistered in onDestroy, so a success toast appears only after this screen starts a direct
 * set.
 */
package com.myapp.New.York.City.Hd.Wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery88102 extends AndromoActivity implements PhotoClickListener {
    /**
     * Evaluated once when the class loads and static, so the static nested PhotoViewHolder can
     * read it to decide whether to offer the wallpaper menu item.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    /**
     * Gates both the share menu item in PhotoViewHolder and the share branch in
     * onContextItemSelected.
     */
    private static boolean shareEnabled = true;
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    protected RecyclerView recyclerView;
    PhotoAdapter photoAdapter;
    /**
     * Set to 2 before any storage permission request, and onRequestPermissionsResult only acts on
     * case 2.
     */
    int permissionRequestCode;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * A value of -1 means not yet assigned, and onCreate fills it from GalleryIdProvider only in
     * that case.
     */
    int galleryId = -1;
    private int selectedIndex = -1;
    /**
     * Position that the wallpaper action was requested for. It is kept across the asynchronous
     * permission request so the result callback knows which photo to use.
     */
    private int pendingPosition;
    /**
     * Set to true just before a direct WallpaperManager set and cleared when that set fails or
     * once the receiver has shown its toast.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Final, so the same instance that onCreate registers is the one onDestroy unregisters.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 0 selects a list, 1 a grid, and any other value falls back to a list. Spacing decoration is
     * added only for 1.
     */
    private int layoutType = 1;  /* index layout type, 1 is Grid */


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        /* listen for wallpaper change intents */
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy. Both must stay, because unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        registerReceiver(wallpaperReceiver, intentFilter);
        if (galleryId == -1) {
            galleryId = GalleryIdProvider.getGalleryId(this);
        }
        setToolbarTitle(R.string.Gallery88102_activity_title);

        /* add the recycler view */
        recyclerView = findViewById(R.id.recycler);
        if(recyclerView != null) {
            Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            /* divide screen into 3*/
            this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            //grid column number
            this.columnCount = display.getWidth() / this.thumbnailSize;
            // Rounds the column count up when the width is not an exact multiple. For 1000/333 = 3
            // against 3.003, it becomes 4, while 1080/360 = 3 against 3.0 stays 3.
            if (this.columnCount < (double) display.getWidth() / thumbnailSize) {
                this.columnCount++;
            }
            //set the default thumbnail size
            this.thumbnailSize = display.getWidth() / this.columnCount;

            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            switch (this.layoutType) {
                //List
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                //Grid
                case 1:
                    // Column count comes from the calculation above, so grid cells match
                    // thumbnailSize.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);


            // specify an adapter
            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);

            // Spacing goes only on the grid layout, in step with the switch above.
            if (layoutType == 1) {
                // add spacing between grid cells
                recyclerView.addItemDecoration(
                        new SpacingItemDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(photoAdapter);

            //end if(recyclerView != null)
        }

        findViewById(R.id.contentAdLayout);
        AdManager.loadAds();

    }


    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery88102_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // parentChecker is static and shared by every instance of this activity.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAds();

    }


    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public final void onPhotoClick(int position) {
        Class detailClass;
        Intent intent;
        try {
            // The detail class is looked up by name at run time. If it cannot be found, the click
            // is silently ignored.
            detailClass = Class.forName("com.myapp.New.York.City.Hd.Wallpapers.Gallery88102_Content");
        }catch(ClassNotFoundException e) {
            return;
        }

        intent = new Intent(this, detailClass);
        // CLEAR_TOP reuses an existing detail activity in the task and removes anything above it,
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The detail screen receives the adapter position under "index_position".
        intent.putExtra("index_position", position);
        ActivityLauncher.launch(this,intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position set in onCreateContextMenu, and the group id
        // selects the action. An id of NO_POSITION means the holder had no position.
        int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION)
            return super.onContextItemSelected(item);
        // Group ids match those set in PhotoViewHolder.onCreateContextMenu: 1 is wallpaper and 3
        // is share. Group 2 is consumed with no action.
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // Request code and position are stored before any request, because the
                    // permission result arrives later in onRequestPermissionsResult.
                    permissionRequestCode = 2;
                    pendingPosition = position;
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            // Rationale path: the dialog's OK button issues the permission
                            // request, while Cancel does nothing and the wallpaper is not set.
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int optionValue) {
                                    switch (optionValue) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery88102.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                        default:
                                            //do nothing
                                    }

                                }
                            };
                            new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create()
                                    .show();

                        } else {

                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    } else {
                        // Permission is already held, so the wallpaper is set at once without the
                        // callback round trip.
                        setAsWallpaper(pendingPosition);
                    }
                }
                // The menu event counts as handled even when the wallpaper feature is disabled.
                return true;
            case 2:
                return true;
            case 3:
                // sendIntent stays null when sharing is disabled or the photo path is empty, and
                // then nothing is started.
                Intent sendIntent = null;
                if (shareEnabled) {
                    sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("image/jpeg");
                    String path = getPhotoPath(position);
                    if (path != "") {
                        // Builds a content URI under the FileAssetProvider authority, with the
                        // asset path as the URI path. For "Gallery88102/gallery_0/x.jpg" the
                        // provider strips the leading slash and opens that asset name.
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.myapp.New.York.City.Hd.Wallpapers.provider.FileAssetProvider/" + path));
                        // Wraps the send intent in a chooser titled from R.string.share_using.
                        sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                    } else {
                        sendIntent = null;
                    }
                }
                if (sendIntent != null) {
                    startActivity(sendIntent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * callback with the result of the storage permission request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 2, the storage request from the wallpaper action, is handled here.
        // Other codes go to the superclass.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the position saved in onContextItemSelected before the request was
                    // issued.
                    setAsWallpaper(pendingPosition);
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The toast appears only when this activity started a direct set, so wallpaper changes
            // made elsewhere are ignored.
            if (wallpaperSetPending) {
                String message = getString(R.string.wallpaper_set_successfully);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Static so it holds no reference to the activity. File names are read once from
     * R.array.Gallery88102_photo_index_files at construction.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        Resources resources;
        private final LayoutInflater inflater;
        String[] photoFiles;
        int photoArrayResId = R.array.Gallery88102_photo_index_files;
        private ImageCache imageLoader = null;
        private int thumbnailSize;
        private PhotoClickListener clickListener;

        /**
         * Provide a reference to the type of views that you are using (custom ViewHolder)
         */

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            /**
             * The thumbnail is forced to a thumbnailSize square. A context menu listener is
             * attached only if at least one of wallpaper or share is enabled.
             */
            public PhotoViewHolder(View view, int thumbnailSize, PhotoClickListener eventListener) {
                super(view);
                this.clickListener = eventListener;
                view.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) view.setOnCreateContextMenuListener(this);

                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION while a layout is
                    // pending, and that value is passed on unchanged.
                    clickListener.onPhotoClick(getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id and the action becomes the group id, which
                // is the pair that onContextItemSelected decodes.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }

        }

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
            this.resources = context.getResources();
            //Photo file names
            this.photoFiles = resources.getStringArray(photoArrayResId);

            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Item count is the length of the array read in the constructor.
            return photoFiles.length;
        }

        // Create new views (invoked by the layout manager)

        @Override
        public final PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.index_grid_entry, parent, false);
            // Each holder gets the adapter's thumbnail size and click listener, which is the
            // activity.
            return new PhotoViewHolder(view, this.thumbnailSize, this.clickListener);
        }



        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            // Holders without a thumbnail view are left unbound.
            if (viewHolder == null || viewHolder.thumbnail == null) {
                return;
            }

            // Uses the same folder prefix as getPhotoPath, so cache keys match the asset names
            // used for wallpaper and share.
            String photoPath = "Gallery88102/gallery_0/" + photoFiles[position];
            ImageLoadTask imageLoadTask = new ImageLoadTask(viewHolder.thumbnail, photoPath);
            // The tag records which asset this view currently expects. It is cleared below when a
            // cached bitmap is applied directly.
            viewHolder.thumbnail.setTag(photoPath);
            BitmapDrawable bitmap = imageLoader.getBitmap(photoPath, imageLoadTask);

            // When the cache returns a drawable it is shown immediately. Otherwise the view keeps
            // its tag of photoPath.
            if (bitmap != null) {
                viewHolder.thumbnail.setImageDrawable(bitmap);
                viewHolder.thumbnail.setTag(null);
            }


        }


    }


    /**
     * Looks up an image row in MediaStore whose DATA column equals the file's absolute path and
     * returns its content URI. If no row exists and the file is on disk, a new row is inserted.
     * Otherwise null is returned.
     */
    private static Uri file2MediaUri(Context context, File file) {
        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[]{MediaStore.Images.Media._ID},
            MediaStore.Images.Media.DATA + "=? ",
            new String[]{path}, null);

        Uri uri = null;
        if (cursor != null && cursor.moveToFirst()) { //file is already in MediaStore catalogue
            // Builds the URI as EXTERNAL_CONTENT_URI with the row id appended as a path segment.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else { //insert it into MediaStore catalogue
            if(file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, path);
                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // The cursor is closed on both branches before returning.
        if (cursor != null) cursor.close();
        return uri;
    }

    /**
     * Copies the asset in 8192-byte chunks until read returns -1. Any IOException is printed and
     * rethrown to the caller, and both streams are closed in finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        BufferedInputStream is = null;
        BufferedOutputStream os = null;
        try {
            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buffer = new byte[8192];
            int read = is.read(buffer);
            while(read != -1) {
                os.write(buffer, 0, read);
                read = is.read(buffer);
            }
        }catch(IOException e) {
            e.printStackTrace();
            throw e;
        }finally{
            try {
                if(is != null) is.close();
                if(os != null) os.close();
            }catch(IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * @param photoIndex  photo index in the app
     * @param copyWallpaper if true, copy as wallpaper image; otherwise, just copy.
     * @return the file URI of the copy
     */
    private Uri saveWallpaperCopy(int photoIndex, boolean copyWallpaper) {
        Uri uri = null;
        String photoPath = getPhotoPath(photoIndex);
        if (photoPath != "") {
            File file = null;
            Uri existingUri = Uri.parse(photoPath);
            if (existingUri != null) {
                String fileName = existingUri.getLastPathSegment();
                // The extension keeps its dot: "skyline.jpg" gives ".jpg".
                String ext = fileName.substring(fileName.lastIndexOf("."));
                // For a wallpaper copy the base name becomes "wallpaper" and only the extension is
                // kept, so "skyline.jpg" is saved as "wallpaper.jpg", or as a numbered variant.
                if(copyWallpaper) {
                    if (fileName  == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        ext = ".jpg";
                    } else {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                }else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        ext = ".jpg";
                    }
                }

                File folder;
                // From API 8 the platform's public Pictures directory is used. Older versions
                // build the same folder under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "New York City Hd Wallpapers");
                } else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "New York City Hd Wallpapers");
                }
                // The folder is created when missing, so uniqueFilePath and the file copy have a
                // parent directory.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                String filepath = folder.getAbsolutePath();
                if (filepath != null) filepath = uniqueFilePath(filepath, fileName, ext);
                Uri fileUri = null;
                if (filepath != null) {
                    fileUri = Uri.parse(filepath);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                }

                if (file != null) {
                    try {
                        AssetFileDescriptor afd = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(afd, file);
                        // Broadcasts a media scan for the new file so media apps can index it.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy leaves no file, so no catalogue entry or chooser is made.
                        file.delete();
                    }
                }
                uri = fileUri;
            }

            //end if photoPath != empty
        }
        return uri;
    }

    /* sets the wallpaper straight from assets on older devices, otherwise goes through a chooser */
    private void setAsWallpaper(int photoIndex) {
        // Checked again here because onRequestPermissionsResult also calls this method.
        if (!wallpaperEnabled) return;
        // Below API 9, unless ExternalStorageHelper disables it, the asset is streamed directly
        // into WallpaperManager. Every other case uses the copy-and-chooser path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !ExternalStorageHelper.isDirectSetDisabled()) {
            /* older devices can set straight from assets */
            String photoPath = getPhotoPath(photoIndex);
            if (photoPath != "") {
                try {
                    // The flag is raised before setStream so the receiver sees it when the
                    // wallpaper-changed broadcast arrives.
                    wallpaperSetPending = true;
                    InputStream inputStream = getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    // Clearing the flag keeps a later unrelated wallpaper change from producing
                    // the success toast.
                    wallpaperSetPending = false;
                    Toast.makeText(this, getString(R.string.failed_to_set_wallpaper), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            openWithOrSetWallpaper(photoIndex);
        }
    }

    /**
     * Reads R.array.Gallery88102_photo_files on every call and prefixes the asset folder. An empty
     * entry yields an empty path, and an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int photoIndex) {
        String photoPath = "";
        String photoPathsArray[] = getResources().getStringArray(R.array.Gallery88102_photo_files);
        if (photoPathsArray[photoIndex] != "") {
            photoPath = "Gallery88102/gallery_0/" + photoPathsArray[photoIndex];
        }
        return photoPath;
    }

    /* we let the user select from apps installed, then fallback to straight set */
    private void openWithOrSetWallpaper(int photoIndex) {
        if (!wallpaperEnabled) return;
        String photoPath = getPhotoPath(photoIndex);

        if (photoPath != "") {
            // wallpaperEnabled is known to be true after the guard above, so the copy is named
            // "wallpaper".
            Uri fileUri = saveWallpaperCopy(photoIndex, wallpaperEnabled);
            // The saved file is turned into a MediaStore content URI so other apps can receive it
            // through the chooser.
            Uri contentUri = file2MediaUri(this, new File(fileUri.getPath()));
            if (contentUri != null) {
                // ACTION_ATTACH_DATA with an image type asks other apps to use the image, for
                // example as wallpaper. The grant flags give the chosen app access to the content
                // URI.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(contentUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                // NEW_TASK makes the chooser start as its own task.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();
                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException e) {
                    // When no app can handle the chooser, ExternalStorageHelper either handles it
                    // or the code falls back to setting the wallpaper directly from the asset.
                    if (ExternalStorageHelper.shouldHandleNoActivity()) {
                        ExternalStorageHelper.handleNoActivity(this);
                    } else {
                        try {
                            if (photoPath != "") {
                                try {
                                    // Same direct set as in setAsWallpaper, including raising the
                                    // flag before setStream and clearing it on failure.
                                    wallpaperSetPending = true;
                                    InputStream inputStream = getResources().getAssets().open(photoPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(inputStream);
                                    } finally {
                                        inputStream.close();
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException e2) {
                                    wallpaperSetPending = false;
                                    Toast.makeText(this, getString(R.string.failed_to_set_wallpaper), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException npe) {
                        }
                    }
                }
                //end contentUri != null
            } else {
                // A null content URI means the file could neither be found in nor added to
                // MediaStore, so the user is told the set failed.
                Toast.makeText(this, getString(R.string.failed_to_set_wallpaper), Toast.LENGTH_LONG).show();
            }

            //end if photoPath != empty
        }

    }

    private static String uniqueFilePath(String parentDir, String fileName, String ext) {
        String filenameWithExt = fileName + ext;
        File f = new File(parentDir, filenameWithExt);
        int i = 0;
        while (f.exists()) {
            ++i;
            filenameWithExt = fileName + i + ext;
            f = new File(parentDir, filenameWithExt);
        }
        return "file://" + parentDir + File.separator + filenameWithExt;
    }

}
