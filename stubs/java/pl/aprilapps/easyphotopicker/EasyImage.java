// Stand-in for the unserved EasyImage library (2.x static API): opens a chooser of the gallery and
// the camera (photo written to a file given as EXTRA_OUTPUT) and hands the result back as files.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EasyImage {

    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA
    }

    /** Request code of the chooser; fits the 16 bits FragmentActivity allows. */
    private static final int REQ_PICK = 0x1D22;
    private static final String PREFS = "pl.aprilapps.easyphotopicker";
    private static final String KEY_FOLDER = "folder_name";
    private static final String KEY_COPY_TAKEN = "copy_taken";
    private static final String KEY_COPY_PICKED = "copy_picked";
    private static final String KEY_MULTIPLE = "allow_multiple";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CAMERA_FILE = "camera_file";

    private EasyImage() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static Configuration configuration(Context context) {
        return new Configuration(context);
    }

    public static void clearConfiguration(Context context) {
        prefs(context).edit().remove(KEY_FOLDER).remove(KEY_COPY_TAKEN).remove(KEY_COPY_PICKED)
                .remove(KEY_MULTIPLE).apply();
    }

    /** Settings kept until clearConfiguration. */
    public static class Configuration {
        private final Context context;

        private Configuration(Context context) {
            this.context = context;
        }

        public Configuration setImagesFolderName(String folderName) {
            prefs(context).edit().putString(KEY_FOLDER, folderName).apply();
            return this;
        }

        public Configuration setCopyTakenPhotosToPublicGalleryAppFolder(boolean copy) {
            prefs(context).edit().putBoolean(KEY_COPY_TAKEN, copy).apply();
            return this;
        }

        public Configuration setCopyPickedImagesToPublicGalleryAppFolder(boolean copy) {
            prefs(context).edit().putBoolean(KEY_COPY_PICKED, copy).apply();
            return this;
        }

        public Configuration setAllowMultiplePickInGallery(boolean allow) {
            prefs(context).edit().putBoolean(KEY_MULTIPLE, allow).apply();
            return this;
        }
    }

    private static File folder(Context context) {
        File dir = new File(context.getCacheDir(), prefs(context).getString(KEY_FOLDER, "EasyImage"));
        dir.mkdirs();
        return dir;
    }

    /**
     * Starts a chooser between the gallery and the camera. The photo file's Uri goes to the camera
     * as EXTRA_OUTPUT: a content Uri where the app declares a FileProvider with authority
     * "<package>.easyphotopicker.fileprovider", else a file Uri.
     */
    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        File photo = new File(folder(activity), "photo_" + System.currentTimeMillis() + ".jpg");
        prefs(activity).edit().putInt(KEY_TYPE, type).putString(KEY_CAMERA_FILE, photo.getAbsolutePath()).apply();

        Uri photoUri;
        try {
            photoUri = FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".easyphotopicker.fileprovider", photo);
        } catch (RuntimeException noProvider) {
            photoUri = Uri.fromFile(photo);
        }
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        if (prefs(activity).getBoolean(KEY_MULTIPLE, false)) {
            gallery.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        Intent chooser = Intent.createChooser(gallery, chooserTitle);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        activity.startActivityForResult(chooser, REQ_PICK);
    }

    /**
     * Reads a result of openChooserWithGallery (other request codes are left alone). A result with
     * a data Uri (or ClipData) came from the gallery: each picked image is copied into a file;
     * one without came from the camera: the photo file is handed on.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                            DefaultCallback callbacks) {
        if (requestCode != REQ_PICK) {
            return;
        }
        SharedPreferences prefs = prefs(activity);
        int type = prefs.getInt(KEY_TYPE, 0);
        boolean fromGallery = data != null && (data.getData() != null || data.getClipData() != null);
        ImageSource source = fromGallery ? ImageSource.GALLERY : ImageSource.CAMERA;

        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source, type);
            return;
        }

        List<File> files = new ArrayList<>();
        try {
            if (fromGallery) {
                List<Uri> uris = new ArrayList<>();
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
                    }
                }
                if (uris.isEmpty()) uris.add(data.getData());
                for (Uri uri : uris) {
                    File file = new File(folder(activity), UUID.randomUUID() + ".jpg");
                    InputStream in = activity.getContentResolver().openInputStream(uri);
                    if (in == null) throw new IOException("Cannot read " + uri);
                    copy(in, file);
                    files.add(file);
                }
                if (prefs.getBoolean(KEY_COPY_PICKED, false)) copyToGalleryFolder(activity, files);
            } else {
                String path = prefs.getString(KEY_CAMERA_FILE, null);
                File photo = path == null ? null : new File(path);
                if (photo == null || !photo.exists() || photo.length() == 0) {
                    throw new IOException("No photo was taken");
                }
                prefs.edit().remove(KEY_CAMERA_FILE).apply();
                files.add(photo);
                if (prefs.getBoolean(KEY_COPY_TAKEN, false)) copyToGalleryFolder(activity, files);
            }
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source, type);
            return;
        }
        callbacks.onImagesPicked(files, source, type);
    }

    /** The camera's photo file of the last chooser, if it exists (e.g. after a cancel), else null. */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        String path = prefs(context).getString(KEY_CAMERA_FILE, null);
        if (path == null) return null;
        prefs(context).edit().remove(KEY_CAMERA_FILE).apply();
        File photo = new File(path);
        return photo.exists() ? photo : null;
    }

    // Best effort: a copy in the app's own Pictures/<folder name> directory on external storage.
    private static void copyToGalleryFolder(Context context, List<File> files) {
        // App-private storage the gallery does not list; EasyImage copies to the public Pictures
        // folder.
        File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (pictures == null) return;
        File dir = new File(pictures, prefs(context).getString(KEY_FOLDER, "EasyImage"));
        dir.mkdirs();
        for (File file : files) {
            try {
                copy(new FileInputStream(file), new File(dir, file.getName()));
            } catch (IOException ignored) {
                // the picked file itself is still handed on
            }
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
