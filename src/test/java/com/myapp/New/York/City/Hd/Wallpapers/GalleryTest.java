/*
 * End-to-end checks of the gallery app under Robolectric. Each test starts the launcher activity
 * named in the manifest and waits for its thumbnails, which decode off the main thread and arrive
 * through the main looper. It then drives taps, long-press menu items, permission results and
 * broadcasts. It checks the effects against the raw asset bytes or pixels: started intents, saved
 * copies, media-store inserts, the system wallpaper bitmap, toasts and content-provider reads.
 * After every click the main looper is idled, because the app's handlers and load results are
 * posted there and would not run otherwise.
 */
package com.myapp.New.York.City.Hd.Wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests assume the save folder, granted permissions, started activities and toasts begin empty, as
 * the expected file names and first-intent checks depend on it.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * The permission the app requests, under request code 2, before saving a copy.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Indices into the long-press menu's list, where set-as-wallpaper comes first and share
     * second, as the menu test checks.
     */
    private static final int WALLPAPER_ITEM = 0, SHARE_ITEM = 1;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file names in grid order, so position i is the asset Gallery88102/gallery_0/photos[i],
     * the same path the detail screen builds.
     */
    private final String[] photos = app.getResources().getStringArray(R.array.Gallery88102_photo_files);
    /**
     * Copies are saved here as wallpaper.jpg and, if that name is taken, wallpaper1.jpg.
     */
    private final File saveFolder = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "New York City Hd Wallpapers");

    /** Starts the activity that the manifest's launcher entry names, as Android does, and waits for its thumbnails. */
    private Gallery88102 startGrid() throws Exception {
        // Resolving the launch intent from the manifest, rather than naming a class, also tests
        // which screen the app opens on.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher entry names something that is not
        // an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible, so the
        // grid has laid out its cells; the cast fails unless the launcher is the grid screen.
        Gallery88102 gallery = (Gallery88102) Robolectric.buildActivity(launcher, launch).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // Only cells already attached as children are waited on.
        for (int i = 0; i < grid.getChildCount(); i++) waitForImage(grid.getChildAt(i).findViewById(R.id.thumbnail));
        return gallery;
    }

    /** The photo loads off the main thread; its result reaches the view through the main looper. */
    private static void waitForImage(ImageView view) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; on timeout it returns quietly and the
        // assertions that follow fail instead.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            // Gives the thread-pool decode time to finish before the posted result is run.
            Thread.sleep(10);
            // Runs the load task's onPostExecute, which was posted to the main looper; without
            // this the drawable is never set.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private InputStream asset(int position) throws IOException {
        return app.getAssets().open("Gallery88102/gallery_0/" + photos[position]);
    }

    /**
     * Closes the stream it is given, so callers can pass a freshly opened stream inline.
     */
    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private void assertShowsPhoto(Bitmap shown, int position) throws IOException {
        // Decodes the asset afresh and compares pixels with sameAs, so the check holds whether the
        // shown bitmap came from the cache or a new decode.
        assertTrue("photo " + position, BitmapFactory.decodeStream(asset(position)).sameAs(shown));
    }

    private void assertShowsPhoto(ImageView view, int position) throws IOException {
        // The view must hold a BitmapDrawable; a null drawable fails here.
        assertShowsPhoto(((BitmapDrawable) view.getDrawable()).getBitmap(), position);
    }

    /** Long-presses the grid cell and returns the context menu that the press opened. */
    private static AlertDialog longPress(Gallery88102 gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // performLongClick returns true only if a listener handled the press.
        assertTrue(grid.getChildAt(position).performLongClick());
        // The dialog is shown from posted work, so the looper must idle before it can be fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(Gallery88102 gallery, int position, int item) {
        // clickOnItem takes the item's index in the menu list, as WALLPAPER_ITEM or SHARE_ITEM.
        shadowOf(longPress(gallery, position)).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherOpensGridWithEveryThumbnailLoadedFromItsAsset() throws Exception {
        Gallery88102 gallery = startGrid();

        assertEquals(app.getString(R.string.Gallery88102_activity_title), gallery.getSupportActionBar().getTitle());
        // Up is off because the grid screen reports no reachable parent.
        assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP);
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // One child per photo: every cell must fit on screen for the loop below to reach each
        // photo.
        assertEquals(photos.length, grid.getChildCount());
        for (int i = 0; i < photos.length; i++) {
            assertShowsPhoto(grid.getChildAt(i).findViewById(R.id.thumbnail), i);
        }
    }

    @Test
    public void tapOnCellOpensDetailScreenWithThatPhoto() throws Exception {
        Gallery88102 gallery = startGrid();
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // Tapping the second cell should send position 1 to the detail screen.
        assertTrue(grid.getChildAt(1).performClick());

        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(Gallery88102_Content.class.getName(), detail.getComponent().getClassName());
        // Defaulting to -1 keeps a missing extra from passing as position 0.
        assertEquals(1, detail.getIntExtra("index_position", -1));
        // The detail screen is built from the captured intent, as Android would launch it.
        Gallery88102_Content content = Robolectric.buildActivity(Gallery88102_Content.class, detail).setup().get();
        ImageView photo = content.findViewById(R.id.photo);
        waitForImage(photo);
        assertShowsPhoto(photo, 1);
        assertEquals(app.getString(R.string.Gallery88102_activity_title), content.getSupportActionBar().getTitle());
    }

    @Test
    public void setAsWallpaperSavesCopyAndOffersItToSetAsApps() throws Exception {
        // Granting up front skips the permission request, so the menu choice goes straight to
        // saving.
        shadowOf(app).grantPermissions(WRITE);
        Gallery88102 gallery = startGrid();
        AlertDialog menu = longPress(gallery, 2);
        assertEquals(app.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle());
        String[] titles = {app.getString(R.string.photo_context_menu_wallpaper), app.getString(R.string.photo_context_menu_share)};
        // Both items share item id 2 and differ only by group, 1 for wallpaper and 3 for share.
        int[] groups = {1, 3};
        assertEquals(2, menu.getListView().getCount());
        for (int i = 0; i < 2; i++) {
            android.view.MenuItem item = (android.view.MenuItem) menu.getListView().getItemAtPosition(i);
            assertEquals(titles[i], item.getTitle());
            assertEquals(groups[i], item.getGroupId());
            assertEquals(2, item.getItemId());
        }
        shadowOf(menu).clickOnItem(WALLPAPER_ITEM);
        shadowOf(Looper.getMainLooper()).idle();

        File copy = new File(saveFolder, "wallpaper.jpg");
        // The saved copy must be byte-for-byte the asset, not a re-encoded bitmap.
        assertArrayEquals(read(asset(2)), read(new FileInputStream(copy)));
        // The first broadcast is the media scan for the new file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy.getPath(), scan.getData().getPath());
        // The copy is also inserted into the media store with its absolute path in the DATA
        // column.
        ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(copy.getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.MediaColumns.DATA));

        // The saved copy is offered to other apps through an ATTACH_DATA intent wrapped in a
        // chooser.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.set_as_chooser_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Strips a trailing row id, so for example .../images/media/42 compares equal to the base
        // images URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), attach.getData().toString().replaceFirst("/\\d+$", ""));

        // A second save of the same photo must not overwrite: wallpaper.jpg exists, so the copy
        // becomes wallpaper1.jpg.
        choose(gallery, 2, WALLPAPER_ITEM);
        assertTrue(new File(saveFolder, "wallpaper1.jpg").exists());
    }

    @Test
    public void setAsWallpaperAsksForStoragePermissionAndGoesOnOnlyWhenGranted() throws Exception {
        Gallery88102 gallery = startGrid();
        // Without the permission, choosing the item only requests it.
        choose(gallery, 3, WALLPAPER_ITEM);
        PermissionsRequest first = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(2, first.requestCode);
        assertArrayEquals(new String[] {WRITE}, first.requestedPermissions);
        // Clearing what was started so far lets the next check see only what the denial causes.
        shadowOf(app).clearNextStartedActivities();

        gallery.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).getNextStartedActivity());
        // Passes when the folder was never made or holds no files.
        assertFalse(saveFolder.exists() && saveFolder.list().length > 0);

        // Where a rationale is due, the dialog explains: Cancel drops the request, OK makes it.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        // Cancel first, then OK, so the last request recorded afterwards comes from the OK press.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            choose(gallery, 3, WALLPAPER_ITEM);
            // The rationale is a support-library dialog, unlike the framework dialog the menu
            // uses.
            android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.file_save_permission_request),
                    ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
            rationale.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        PermissionsRequest afterDialog = shadowOf(gallery).getLastRequestedPermission();
        // A different request object proves a fresh request was made after the rationale.
        assertNotSame(first, afterDialog);
        assertEquals(2, afterDialog.requestCode);

        shadowOf(app).grantPermissions(WRITE);
        gallery.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Once granted, the pending save goes on with the photo chosen before the request.
        assertArrayEquals(read(asset(3)), read(new FileInputStream(new File(saveFolder, "wallpaper.jpg"))));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void withNoSetAsAppTheAssetBecomesTheWallpaperAndOnlyThatChangeIsAnnounced() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // Makes startActivity throw when no activity resolves the intent, so the set-as chooser
        // cannot start and the app must set the wallpaper itself.
        shadowOf(app).checkActivities(true);
        Gallery88102 gallery = startGrid();
        // A change broadcast before any set must raise no toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        choose(gallery, 1, WALLPAPER_ITEM);
        // The system wallpaper must carry the pixels of photo 1, streamed from its asset.
        assertShowsPhoto(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM), 1);
        // Setting the wallpaper alone raises no toast; only the following broadcast does.
        assertNull(ShadowToast.getLatestToast());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedPhotoIsReadByOtherAppsThroughTheAssetProvider() throws Exception {
        Gallery88102 gallery = startGrid();
        // Sharing needs no permission: it reads the asset through a provider instead of saving a
        // copy.
        choose(gallery, 1, SHARE_ITEM);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(R.string.share_using), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The type is fixed to image/jpeg whatever the photo.
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the shared URI through the content resolver must yield the asset's exact bytes.
        assertArrayEquals(read(asset(1)), read(app.getContentResolver().openInputStream(stream)));
        try (Cursor cursor = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The display name is the bare file name, without the gallery folder.
            assertEquals(photos[1], cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(read(asset(1)).length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }

        // A URI naming no asset under the provider's authority.
        Uri missing = Uri.parse("content://com.myapp.New.York.City.Hd.Wallpapers.provider.FileAssetProvider/Gallery88102/none.jpg");
        try {
            app.getContentResolver().openInputStream(missing);
            fail("no such asset");
        } catch (FileNotFoundException e) {
            // The error message is the string resource formatted with the missing URI.
            assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
    }

    @Test
    public void savedCopiesAreServedByTheAppsFileProvider() throws Exception {
        // As on a device, the public Pictures folder lies on the external storage; Robolectric puts it elsewhere.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "New York City Hd Wallpapers");
        // mkdirs returns false if the folder already exists, so this also checks that the test
        // starts without it.
        assertTrue(folder.mkdirs());
        File saved = new File(folder, "wallpaper.jpg");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            out.write(read(asset(0)));
        }
        // The authority is the package name plus .fileprovider, as the assertion below pins down.
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", saved);

        assertEquals("com.myapp.New.York.City.Hd.Wallpapers.fileprovider", uri.getAuthority());
        // The provider must serve the saved file's bytes unchanged.
        assertArrayEquals(read(asset(0)), read(app.getContentResolver().openInputStream(uri)));
    }
}
