package com.fennolor.lib.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Decodes a drawable resource off the UI thread, downsampled toward a requested size, and shows it
 * in an ImageView. Task parameters are, in order: resId, reqWidth, reqHeight, imageLevel.
 */
public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap>  {

    private final static String TAG = "BitmapWorkerTask" ;
    /**
     * Weak references keep a pending task from holding the view or resources alive after the
     * screen is gone.
     */
    private final WeakReference<android.content.res.Resources> mResource ;

    private final WeakReference<ImageView> mImageViewReference ;
    private int mResId = 0 ;
    private int mReqWidth = 0 ;
    private int mReqHeight = 0 ;
    /**
     * -1 means no level is applied; setImageLevel is only called for values of zero or more.
     */
    private int mImageLevel = -1;


    BitmapWorkerTask ( ImageView imageView, Resources res ) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        mImageViewReference = new WeakReference<>(imageView);
        mResource = new WeakReference<>(res) ;
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(Integer... params) {

        Bitmap bitmap = null ;

        // Both references may already be cleared. In that case the result is null and
        // onPostExecute takes the fallback branch.
        Resources resource = mResource.get();
        ImageView imageView = mImageViewReference.get() ;

        if (imageView != null) {
            if (resource != null) {
                // Fewer than four parameters throws ArrayIndexOutOfBoundsException here.
                mResId = params [0] ;
                mReqWidth = params[1];
                mReqHeight = params[2];
                mImageLevel = params[3];
                CtUtilityLogger.d(TAG, "doInBackground() - ImageView ID:" + imageView.getId() + " ResId:" + mResId + " w:" + mReqWidth + " h:" + mReqHeight);
                bitmap = decodeSampledBitmapFromResource(resource, mResId, mReqWidth, mReqHeight);
            }
        }
        return bitmap ;
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        CtUtilityLogger.d(TAG, "onPostExecute() - bitmap:" + bitmap);
        // A cancelled result is dropped rather than shown.
        if (isCancelled()) {
            CtUtilityLogger.d(TAG, "onPostExecute() - cancelled");
            bitmap = null;
        }

        if (mImageViewReference != null ) {
            ImageView imageView = mImageViewReference.get();
            if (imageView != null) {
                if (bitmap!=null) {
                    BitmapWorkerTask bitmapWorkerTask =
                            getBitmapWorkerTask(imageView);
                    // Only the task still attached to the view through its AsyncDrawable may set
                    // the bitmap. A view reused for another image carries a newer task, and this
                    // stale result is ignored.
                    if (this == bitmapWorkerTask) {
                        CtUtilityLogger.d(TAG, "setImageBitmap()");
                        imageView.setImageBitmap(bitmap);
                        if(mImageLevel >= 0) {
                            imageView.setImageLevel(mImageLevel);
                        }
                    }
                }
                else {
                    // fall back to setting the resource directly
                    imageView.setImageResource(getResId());
                    if(mImageLevel >= 0) {
                        imageView.setImageLevel(mImageLevel);
                    }
                }
            }
        }
    }


    /**
     * Stays 0 until doInBackground runs, so a queued task compares as 0 in cancelPotentialWork.
     */
    int getResId() {
        return mResId ;
    }

    /**
     *
     * A dedicated Drawable subclass to store a reference back to the worker task
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        AsyncDrawable ( Resources res
                , BitmapWorkerTask bitmapWorkerTask ) {
            super ( res );
            // Weak, so the placeholder does not keep the task alive; getBitmapWorkerTask may then
            // return null.
            bitmapWorkerTaskReference =
                    new WeakReference<> ( bitmapWorkerTask );
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }


    public static void loadBitmap(int resId, ImageView imageView, int reqWidth ,int reqHeight) {
        loadBitmap(resId, imageView, reqWidth, reqHeight, -1);
    }

    /**
     * reqWidth or reqHeight may be WRAP_CONTENT to keep that dimension at its raw size.
     */
    public static void loadBitmap(int resId, ImageView imageView, int reqWidth ,int reqHeight, int imageLevel) {
        CtUtilityLogger.d(TAG, "loadBitmap()");
        if (cancelPotentialWork(resId, imageView)) {

            final BitmapWorkerTask task = new BitmapWorkerTask(imageView, imageView.getResources());
            final AsyncDrawable asyncDrawable = new AsyncDrawable(imageView.getResources(), task);
            // The placeholder must be attached before execute, so that getBitmapWorkerTask and
            // onPostExecute find this task on the view.
            imageView.setImageDrawable(asyncDrawable);
            task.execute(resId, reqWidth, reqHeight, imageLevel);
        }
    }

    /*****************************************************************************
     * Function : getBitmapWorkerTask
     * Description : Get the worker task attached to the imageView's drawable.
     * imageView - The view to inspect.
     * Return : The attached task, or null if there is none.
     *****************************************************************************/
    static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null ) {
            final Drawable drawable = imageView.getDrawable();

            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /*****************************************************************************
     * Function : decodeSampledBitmapFromResource
     * Description : Load bitmaps from resource and reduce the bitmap if necessary.
     * res, resId - The pair to load image.
     * reqWidth, reqHeight- The request width and height of bitmap.
     * Return : The loaded bitmap.
     *****************************************************************************/
    static Bitmap decodeSampledBitmapFromResource ( Resources res, int resId, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels. The second
        // pass decodes with the computed sample size.
        options.inJustDecodeBounds = true;
        options.inPurgeable = true ;
        BitmapFactory.decodeResource ( res, resId, options ) ;
        options.inSampleSize = calculateInSampleSize ( options, reqWidth, reqHeight ) ;
        options.inJustDecodeBounds = false ;

        return BitmapFactory.decodeResource ( res, resId, options ) ;
    }

    /**
     * The smaller rounded ratio wins. For example, a 2000x1000 image requested at 500x500 gives
     * ratios 2 (height) and 4 (width), so the sample size is 2 and the decoded size is 1000x500.
     */
    static int calculateInSampleSize ( BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (reqHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            reqHeight = height ;
        }

        if (reqWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
            reqWidth = width ;
        }

        // An image that already fits both dimensions keeps sample size 1 and is never scaled up.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /*****************************************************************************
     * Function : cancelPotentialWork
     * Description : Compare the image ResId and cancel task if the ResId is not equals
     * this image.
     * data, imageView - The pair to compare image ResId and ImageView.
     * Return : If the work has been cancelled and new thread to load image needs to be created.
     *****************************************************************************/
    private static boolean cancelPotentialWork (int data
                                                , ImageView imageView) {

        // Only the resource ID is compared. A running task for the same ID is kept even if the
        // size or level differ.
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask ( imageView ) ;
        CtUtilityLogger.d(TAG, "cancelPotentialWork() - ResId:" + data);
        if (bitmapWorkerTask != null) {
            final int bitmapData = bitmapWorkerTask.getResId ( ) ;
            CtUtilityLogger.d(TAG, "cancelPotentialWork() - bitmapData:" + bitmapData);
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData != data) {
                CtUtilityLogger.d(TAG, "cancelPotentialWork() - cancel");
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                CtUtilityLogger.d(TAG, "cancelPotentialWork() - same work");
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }


}
