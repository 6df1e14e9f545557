/*
 * Builds an in-memory album index from the device MediaStore, grouping every external image into a
 * bucket keyed by its bucket ID and attaching a thumbnail path looked up by image ID. One lazily
 * created instance holds all state: init must supply a Context first, because both queries go
 * through the ContentResolver it stores. getImageBuckets triggers loadBuckets, which runs the
 * thumbnail query before the image query so the lookup table is ready. Results stay cached in the
 * bucket map until a refresh is requested.
 */
package com.lorletor.doctor.synergy.photo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class AlbumHelper {

    final String tag = getClass().getSimpleName();

    Context context;

    ContentResolver resolver;

    // 缩略图列表
    HashMap<String, String> thumbnailPaths = new HashMap<String, String>();

    List<HashMap<String, String>> bucketRows = new ArrayList<HashMap<String, String>>();

    /**
     * Keyed by MediaStore bucket ID, so all images from one folder land in the same bucket.
     */
    HashMap<String, ImageBucket> buckets = new HashMap<String, ImageBucket>();

    /**
     * Set only at the end of loadBuckets; until then getImageBuckets always reloads.
     */
    boolean loaded = false;

    private AlbumHelper() {

    }

    private static AlbumHelper instance;

    /**
     * The first call creates the instance; later calls return that same object.
     */
    public static AlbumHelper getInstance() {
        if (instance == null) {
            instance = new AlbumHelper();
        }

        return instance;
    }

    /**
     * An empty cursor leaves the map untouched. Each row maps the owning image's ID to the
     * thumbnail path.
     */
    private void loadThumbnails(Cursor cursor) {
        if (cursor.moveToFirst()) {
            int _id;
            int image_id;
            String image_path;
            int _idColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID);
            int image_idColumn = cursor
                    .getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

            do {
                // Get the field values
                _id = cursor.getInt(_idColumn);
                image_id = cursor.getInt(image_idColumn);
                image_path = cursor.getString(dataColumn);

                // Prefixing an empty string turns the int into text so it matches the string ID
                // read in loadBuckets: image_id 42 becomes key "42", found by
                // thumbnailPaths.get("42").
                thumbnailPaths.put("" + image_id, image_path);
            } while (cursor.moveToNext());
        }
    }

    /**
     * No selection arguments, so every thumbnail row on external storage is read; the cursor is
     * closed once the map is filled.
     */
    private void queryThumbnails() {
        String[] projection = {MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA};

        Cursor thumbnailsCursor = resolver.query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection,
                null,
                null,
                null);

        loadThumbnails(thumbnailsCursor);
        thumbnailsCursor.close();
    }

    /**
     * Reloads when a refresh is asked for or nothing has loaded yet. The returned list is new, but
     * it holds the cached bucket objects, in HashMap order, which is not defined.
     */
    public List<ImageBucket> getImageBuckets(boolean refresh) {
        if (refresh || (!refresh && !loaded)) {

            loadBuckets();
        }

        List<ImageBucket> tmpList = new ArrayList<ImageBucket>();
        Iterator<Entry<String, ImageBucket>> itr = buckets.entrySet().iterator();
        while (itr.hasNext()) {
            Entry<String, ImageBucket> entry = itr.next();
            tmpList.add(entry.getValue());
        }

        return tmpList;
    }

    /**
     * Thumbnails are queried first because each image below reads its thumbnail path from that
     * map.
     */
    void loadBuckets() {
        queryThumbnails();

        String columns[] = new String[]{Media._ID, Media.BUCKET_ID,
                Media.PICASA_ID, Media.DATA, Media.DISPLAY_NAME, Media.TITLE,
                Media.SIZE, Media.BUCKET_DISPLAY_NAME};

        Cursor cur = resolver.query(Media.EXTERNAL_CONTENT_URI, columns, null,
                null, null);

        // Clearing first keeps a reload from appending the same images to buckets left from the
        // previous load.
        buckets.clear();

        // With no images the bucket map stays empty and loaded is still set.
        if (cur.moveToFirst()) {
            // The OrThrow form throws if a requested column is absent from the cursor.
            int photoIDIndex = cur.getColumnIndexOrThrow(Media._ID);
            int photoPathIndex = cur.getColumnIndexOrThrow(Media.DATA);
            int photoNameIndex = cur.getColumnIndexOrThrow(Media.DISPLAY_NAME);
            int photoTitleIndex = cur.getColumnIndexOrThrow(Media.TITLE);
            int photoSizeIndex = cur.getColumnIndexOrThrow(Media.SIZE);
            int bucketDisplayNameIndex = cur
                    .getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
            int bucketIdIndex = cur.getColumnIndexOrThrow(Media.BUCKET_ID);
            int picasaIdIndex = cur.getColumnIndexOrThrow(Media.PICASA_ID);

            String _id;
            String bucketId;
            String picasaId;
            String name;
            String path;
            String title;
            String size;
            String bucketName;

            int totalNum = cur.getCount();

            do {
                _id = cur.getString(photoIDIndex);
                name = cur.getString(photoNameIndex);
                path = cur.getString(photoPathIndex);
                title = cur.getString(photoTitleIndex);
                size = cur.getString(photoSizeIndex);
                bucketName = cur.getString(bucketDisplayNameIndex);
                bucketId = cur.getString(bucketIdIndex);
                picasaId = cur.getString(picasaIdIndex);

                ImageBucket bucket = buckets.get(bucketId);
                // A new bucket takes its display name from the first row seen with that bucket ID.
                if (bucket == null) {
                    bucket = new ImageBucket();
                    buckets.put(bucketId, bucket);
                    bucket.images = new ArrayList<ImageItem>();
                    bucket.bucketName = bucketName;
                }

                // Counts one per row, so it equals images.size().
                bucket.imageCount++;

                ImageItem imageItem = new ImageItem();
                imageItem.imageId = _id;
                imageItem.path = path;
                // Null when no thumbnail row exists for this image ID.
                imageItem.thumbnailPath = thumbnailPaths.get(_id);

                bucket.images.add(imageItem);
            } while (cur.moveToNext());
        }
        cur.close();

        Iterator<Entry<String, ImageBucket>> itr = buckets.entrySet().iterator();
        while (itr.hasNext()) {
            Entry<String, ImageBucket> entry = itr.next();
            ImageBucket bucket = entry.getValue();

            for (int i = 0; i < bucket.images.size(); i++) {
                ImageItem image = bucket.images.get(i);
            }
        }

        loaded = true;
    }

    /**
     * Only the first Context is kept; later calls with another Context are ignored.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
            resolver = context.getContentResolver();
        }
    }

}
