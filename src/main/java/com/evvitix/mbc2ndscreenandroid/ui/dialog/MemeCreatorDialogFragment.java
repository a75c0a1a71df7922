/*
 * Builds a meme from a photo inside a dialog. The photo is loaded from the given path or source
 * type, turned upright from its EXIF orientation and capped in size. The user then picks one of
 * three layouts with the bottom buttons: title text, a poster with a crop frame, or one or two
 * speech bubbles. Two edit texts feed their text into the matching text views of every layout, and
 * touch listeners drag and pinch the bubbles, or the photo in poster layout, keeping position and
 * scale in fields between gestures. On Next the photo container is captured, shrunk,
 * JPEG-compressed, Base64-encoded and handed to AddmemeService with the program id, after which
 * the host activity's AddMemeCallback runs.
 */
package com.evvitix.mbc2ndscreenandroid.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AddmemeService;
import com.evvitix.mbc2ndscreenandroid.ui.view.TextFitTextView;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;
import com.evvitix.mbc2ndscreenandroid.util.BitmapScaler;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * The views found in onCreateView are kept in fields and shared by the inner listener classes,
 * which read and change them directly; the lint suppression covers the view calls such as
 * setScaleX, setTranslationX and setRotation used throughout.
 */
@SuppressLint("NewApi")
public class MemeCreatorDialogFragment extends DialogFragment {
    /**
     * The host activity must implement this; onAttach casts the activity to it, and it is called
     * after a meme is sent and again when the fragment is destroyed.
     */
    public interface AddMemeCallback {
        void onAddMemeClick();
    }

    /**
     * Set in onAttach and never null after it, because a failed cast there throws instead of
     * leaving it unset.
     */
    private AddMemeCallback mCallback;

    /**
     * Gesture modes for the bubble touch listener: DRAG moves with one finger, ZOOM scales with
     * two, and NONE ignores moves until ACTION_UP puts the mode back to DRAG.
     */
    private static final int DRAG = 0;
    private static final int ZOOM = 1;
    private static final int NONE = 2;

    private ImageView rotateImageView, rotateImageView2;
    private ImageView flipImageView, flipImageView2;
    private ImageView photoImageView;

    private ImageView bubble, bubble2;
    private ImageView plusButton, minusButton;
    private TextFitTextView bubbleTextView, bubble2TextView;
    private TextView firstTitleTextViewinImageview, secondTitleTextViewinImageview;
    private TextView firstPosterTextView, secondPosterTextView;
    private EditText firstEditText;
    private TextView headerTextView;
    private RelativeLayout secondEditTextWithTextView;
    private RelativeLayout imageviewRelativeLayout;
    private RelativeLayout bubbleLayout, bubble2Layout;
    private ImageView headerIcon;
    private FrameLayout cropFrameLayout;
    private ScrollView mScrollView;

    private OnPlusMinusOnClickListener mOnPlusMinusOnClickListener = new OnPlusMinusOnClickListener();
    private OnMemeButtonsClickListener mOnMemeButtonsClickListener = new OnMemeButtonsClickListener();
    private OnNextClickListener mOnNextClickListener = new OnNextClickListener();
    private BubbleClickListener mBubbleClickListener = new BubbleClickListener();
    private BubbleOnTouchListener mBubbleOnTouchListener = new BubbleOnTouchListener();
    private ImageViewTouchListener mImageViewTouchListener = new ImageViewTouchListener();

    private String mProgramID;
    /**
     * Height-to-width ratio given to the photo view once it is measured; a view 1000 px wide
     * becomes 770 px tall.
     */
    private final float DESIRED_IMAGE_RATIO = 0.77f;
    /**
     * EXIF orientation read by getBitmapOrientation; it stays 0 when the file could not be read,
     * and 0 matches no rotation case in checkBitmapRotation.
     */
    private int bitmapOrientation = 0;

    /**
     * Next angle the rotate button applies to each bubble image, cycling 90, 180, 270, 0; starting
     * at 90 makes the first click a quarter turn from the initial 0.
     */
    private int rotationDegrees = 90;
    private int rotationDegrees2 = 90;

    /**
     * Gesture state for BubbleOnTouchListener. Both bubbles share the mode, start point and finger
     * distances, while scale and saved offset are kept per bubble; ImageViewTouchListener has its
     * own fields with the same names.
     */
    private int mode = DRAG;
    private float _xStart;
    private float _yStart;
    /**
     * Finger distance at the previous pinch event; reset on each second-finger press and replaced
     * after every applied zoom step.
     */
    private float oldDist = 1f;
    private float newDist = 1f;
    /**
     * Pinch scale of the first bubble's layout, held between 0.3 and 5; scaleBubble2 is the same
     * for the second bubble.
     */
    private float scale = 1f;
    private float scaleBubble2 = 1f;
    /**
     * Offset of the first bubble's layout when its last drag ended, used as the base for the next
     * drag; the ...forBubble2 fields do the same for the second bubble.
     */
    private float savedTranslationX = 0f;
    private float savedTranslationY = 0f;
    private float savedTranslationXforBubble2 = 0f;
    private float savedTranslationYforBubble2 = 0f;

    /**
     * Whether each bubble image is mirrored; toggled by that bubble's flip button.
     */
    private boolean bubble1isFLipped = false;
    private boolean bubble2isFLipped = false;

    /**
     * Create a new instance of MemeCreatorDialogFragment, providing path, program id and type
     * as arguments.
     */
    public static MemeCreatorDialogFragment newInstance(String path, String programID, int type) {
        // Arguments go into a Bundle so the framework can recreate the fragment with them;
        // onCreateView reads the keys path, program_id and type back.
        MemeCreatorDialogFragment f = new MemeCreatorDialogFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("program_id", programID);
        args.putInt("type", type);
        f.setArguments(args);

        return f;
    }

    /**
     * Creates the fragment through newInstance and shows it under the tag DIALOG in the given
     * manager.
     */
    public static void showDialog(FragmentManager fm, String path, String programID, int type) {
        DialogFragment newFragment = MemeCreatorDialogFragment.newInstance(path, programID, type);

        newFragment.show(fm, "DIALOG");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_meme_creator, null);
        // Arguments are read unconditionally here, so the fragment has to be created through
        // newInstance or showDialog.
        String path = getArguments().getString("path");
        mProgramID = getArguments().getString("program_id");

        photoImageView = (ImageView) root.findViewById(R.id.f_meme_creator_imageview);
        int type = getArguments().getInt("type");
        // setImage only needs photoImageView, so it can run before the remaining views are looked
        // up.
        setImage(type, path);

        mScrollView = (ScrollView) root.findViewById(R.id.f_meme_creator_root);

        headerTextView = (TextView) root.findViewById(R.id.f_meme_creator_titleText);
        headerTextView.setText(R.string.lbl_choose_title_for_your_photo);

        TextView firstTitleTextView = (TextView) root.findViewById(R.id.f_meme_creator_firstTextView);
        TextView secondTitleTextView = (TextView) root.findViewById(R.id.f_meme_creator_secondTextView);

        firstTitleTextView.setText(getResources().getString(R.string.lbl_title1));
        secondTitleTextView.setText(getResources().getString(R.string.lbl_title2));

        firstTitleTextViewinImageview = (TextView) root.findViewById(R.id.f_meme_creator_imageviewTextview1);
        secondTitleTextViewinImageview = (TextView) root.findViewById(R.id.f_meme_creator_imageviewTextview2);

        firstPosterTextView = (TextView) root.findViewById(R.id.f_meme_creator_posterTextview1);
        secondPosterTextView = (TextView) root.findViewById(R.id.f_meme_creator_posterTextview2);

        plusButton = (ImageView) root.findViewById(R.id.f_meme_creator_plusBtn);
        minusButton = (ImageView) root.findViewById(R.id.f_meme_creator_minusBtn);

        // Minus starts selected, meaning one bubble; the bubble button and the plus/minus listener
        // read this selection to decide whether the second bubble is shown.
        minusButton.setSelected(true);
        plusButton.setOnClickListener(mOnPlusMinusOnClickListener);
        minusButton.setOnClickListener(mOnPlusMinusOnClickListener);

        imageviewRelativeLayout = (RelativeLayout) root.findViewById(R.id.f_meme_creator_imageviewRL);

        headerIcon = (ImageView) root.findViewById(R.id.f_meme_creator_imageIcon);
        headerIcon.setImageResource(R.drawable.ic_meme_title);
        Button nextButton = (Button) root.findViewById(R.id.f_meme_creator_nextBtn);
        nextButton.setOnClickListener(mOnNextClickListener);

        Button posterButton = (Button) root.findViewById(R.id.f_meme_creator_posterBtn);
        Button bubbleButton = (Button) root.findViewById(R.id.f_meme_creator_bubbleBtn);
        Button titleButton = (Button) root.findViewById(R.id.f_meme_creator_titleBtn);

        posterButton.setOnClickListener(mOnMemeButtonsClickListener);
        bubbleButton.setOnClickListener(mOnMemeButtonsClickListener);
        titleButton.setOnClickListener(mOnMemeButtonsClickListener);

        secondEditTextWithTextView = (RelativeLayout) root.findViewById(R.id.f_meme_creator_editTextRL_2);

        firstEditText = (EditText) root.findViewById(R.id.f_meme_creator_firstEditText);
        EditText secondtEditText = (EditText) root.findViewById(R.id.f_meme_creator_secondEditText);

        // Each watcher carries 1 or 2 to know which set of overlay text views it copies into.
        firstEditText.addTextChangedListener(new MyTextWatcher(1));
        secondtEditText.addTextChangedListener(new MyTextWatcher(2));


        // Inflated with the photo container as parent so the layout gets RelativeLayout params,
        // but attached only by addView below; the tag 1 set on the layout and on its rotate and
        // flip buttons tells the shared listeners which bubble an event belongs to.
        bubbleLayout = (RelativeLayout) inflater.inflate(R.layout.meme_bubble, imageviewRelativeLayout, false);

        bubbleTextView = (TextFitTextView) bubbleLayout.findViewById(R.id.meme_bubble_text);
        rotateImageView = (ImageView) bubbleLayout.findViewById(R.id.meme_bubble_rotate_btn);
        rotateImageView.setTag(1);
        rotateImageView.setOnClickListener(mBubbleClickListener);
        flipImageView = (ImageView) bubbleLayout.findViewById(R.id.meme_bubble_flip_btn);
        flipImageView.setTag(1);
        flipImageView.setOnClickListener(mBubbleClickListener);
        bubbleLayout.setOnTouchListener(mBubbleOnTouchListener);
        // Both bubbles start hidden; only the bubble button and the plus button show them.
        bubbleLayout.setVisibility(View.INVISIBLE);
        bubbleLayout.setTag(1);

        bubble = (ImageView) bubbleLayout.findViewById(R.id.meme_bubble_imageview);
        imageviewRelativeLayout.addView(bubbleLayout);

        // The second bubble reuses the same layout and the same listener instances, told apart by
        // tag 2.
        bubble2Layout = (RelativeLayout) inflater.inflate(R.layout.meme_bubble, imageviewRelativeLayout, false);

        bubble2TextView = (TextFitTextView) bubble2Layout.findViewById(R.id.meme_bubble_text);
        rotateImageView2 = (ImageView) bubble2Layout.findViewById(R.id.meme_bubble_rotate_btn);
        rotateImageView2.setTag(2);
        rotateImageView2.setOnClickListener(mBubbleClickListener);
        flipImageView2 = (ImageView) bubble2Layout.findViewById(R.id.meme_bubble_flip_btn);
        flipImageView2.setTag(2);
        flipImageView2.setOnClickListener(mBubbleClickListener);
        bubble2Layout.setOnTouchListener(mBubbleOnTouchListener);
        bubble2Layout.setVisibility(View.INVISIBLE);
        bubble2Layout.setTag(2);

        bubble2 = (ImageView) bubble2Layout.findViewById(R.id.meme_bubble_imageview);

        imageviewRelativeLayout.addView(bubble2Layout);
        // Shown only in poster layout by the poster button.
        cropFrameLayout = (FrameLayout) root.findViewById(R.id.f_meme_creator_cropFrameLayout);

        return root;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The no-title feature has to be requested before content is set on the window;
        // DialogFragment adds the view from onCreateView after this returns, so the request is in
        // time.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        // A host that does not implement AddMemeCallback fails here with a ClassCastException
        // carrying a clearer message.
        super.onAttach(activity);
        try {
            mCallback = (AddMemeCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AddMemeCallback.");
        }
    }

    @Override
    public void onDestroy() {
        // The callback runs whenever the fragment is destroyed, whether it was dismissed or closed
        // after sending.
        super.onDestroy();
        mCallback.onAddMemeClick();
    }

    /**
     * Set image to imageview, rotate and scale it
     *
     * @param type input - type of image source
     * @param path input - path of the image
     */
    private void setImage(int type, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapScaler scaler = null;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Types 1 and 2 both read the file's EXIF orientation, load the file through BitmapScaler
        // with 640 as its argument, then rotate and cap it. Type 3 hands loading to ImageUtil with
        // null as the listener. A read failure is only logged, which leaves the view without an
        // image, and any other type sets no image.
        switch (type) {
            case 1:
                getBitmapOrientation(path);
                try {
                    scaler = new BitmapScaler(path, 640);
                    Bitmap bitmap = scaler.getScaled();
                    photoImageView.setImageBitmap(checkBitmapRotation(bitmap));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                getBitmapOrientation(path);
                try {
                    scaler = new BitmapScaler(path, 640);
                    Bitmap bitmap = scaler.getScaled();
                    photoImageView.setImageBitmap(checkBitmapRotation(bitmap));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                ImageUtil.displayImage(photoImageView, path, null);
                break;
        }

        // Runs for every type, including when no image was set.
        setImageHeight(photoImageView);
    }

    /**
     * Defers sizing to the first pre-draw pass, when the view's measured width is known, and sets
     * height to width times DESIRED_IMAGE_RATIO.
     */
    private void setImageHeight(final ImageView iv) {
        ViewTreeObserver vto = iv.getViewTreeObserver();

        if (vto != null) {
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iv.getMeasuredWidth(),
                            (int) (iv.getMeasuredWidth() * DESIRED_IMAGE_RATIO));
                    iv.setLayoutParams(params);
                    // Removing the listener means the height is set only once; returning true lets
                    // the current frame draw.
                    iv.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
    }

    /**
     * Read the EXIF orientation of the image into bitmapOrientation
     *
     * @param path input - image path to rotate
     */
    private void getBitmapOrientation(String path) {
        // A file that cannot be opened leaves exif null, so bitmapOrientation keeps its previous
        // value.
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            // A missing orientation tag falls back to ORIENTATION_NORMAL, which matches no
            // rotation case.
            bitmapOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
    }

    /**
     * Determine distance between two fingers for zoom
     *
     * @param event input - touch event
     * @return float - distance between two fingers, 0 if there is only one
     */
    private float spacing(MotionEvent event) {
        // Uses the first two pointers only; fingers 30 px apart in x and 40 px in y give 50.
        if (event.getPointerCount() > 1) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }
        return 0f;
    }

    /**
     * Take bitmap, set rotation (if it has to be rotated) and scale if it is too big
     *
     * @param bitmap input - image to be modified
     * @return bitmap - modified bitmap
     */
    public Bitmap checkBitmapRotation(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Only the three plain rotation values turn the image; normal and mirrored EXIF
        // orientations leave it unrotated.
        switch (bitmapOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float widthRatio = 1f;
        float heightRatio = 1f;

        float scaleRatio;

        // Each side over 1200 px gets its own ratio, and the smaller ratio scales both sides, so
        // the longer side ends at 1200 and the aspect ratio is kept. For 1600x1200, widthRatio is
        // 0.75 and heightRatio 1, giving 1200x900, or 900x1200 with a 90-degree rotation.
        if (width > 1200)
            widthRatio = (float) 1200 / width;
        if (height > 1200)
            heightRatio = (float) 1200 / height;

        scaleRatio = widthRatio <= heightRatio ? widthRatio : heightRatio;

        matrix.postScale(scaleRatio, scaleRatio);

        // Rotation and scaling are applied in one pass through the matrix; filter true smooths the
        // resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
    }

    /**
     * Take screen shot of all elements in imageviewRelativeLayout, convert it to certain size and send into server
     */
    private void takeScreenshotAndSendToServer() {
        //hide buttons for rotation and flip on screenshot
        rotateImageView.setVisibility(View.INVISIBLE);
        rotateImageView2.setVisibility(View.INVISIBLE);
        flipImageView.setVisibility(View.INVISIBLE);
        flipImageView2.setVisibility(View.INVISIBLE);
        // The drawing cache is built when getDrawingCache is called, after the rotate and flip
        // buttons were hidden, so they are left out of the captured bitmap.
        imageviewRelativeLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = imageviewRelativeLayout.getDrawingCache();

        //show buttons for rotation and flip again
        rotateImageView.setVisibility(View.VISIBLE);
        rotateImageView2.setVisibility(View.VISIBLE);
        flipImageView.setVisibility(View.VISIBLE);
        flipImageView2.setVisibility(View.VISIBLE);

        // The second argument is the height and the third the width, so the capture is fitted to
        // 600 wide by 460 high before being encoded.
        String imageInbase64 = encodeTobase64(getResizedBitmap(bitmap, 460, 600));

        // Starts AddmemeService with the program id and the encoded image, then tells the host
        // through the callback.
        getActivity().startService(AddmemeService.INTENT_ADD_MEME(getActivity(), mProgramID, imageInbase64));
        mCallback.onAddMemeClick();
    }

    /**
     * Resize bitmap - scale if it is bigger than certain size
     *
     * @param bm        input - bitmap to be scaled
     * @param newHeight desired height
     * @param newWidth  desired width
     * @return bitmap - scaled bitmap
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        // Width and height are scaled separately, so a capture larger than the target on either
        // side is stretched to about newWidth by newHeight and may change shape; 1080x900 becomes
        // 600x460 with factors 0.556 and 0.511. A capture within both bounds is returned
        // unchanged.
        int width = bm.getWidth();
        int height = bm.getHeight();
        if (width > newWidth || height > newHeight) {
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);

            // "RECREATE" THE NEW BITMAP
            Bitmap resizedBitmap = Bitmap.createBitmap(
                    bm, 0, 0, width, height, matrix, false);
            return resizedBitmap;
        } else {
            return bm;
        }
    }

    /**
     * Base64 encode bitmap to be sent to server
     *
     * @param image input - image to be encoded and sent to server
     * @return string - encoded image
     */
    public static String encodeTobase64(Bitmap image) {
        Bitmap immagex = image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 80 drops any alpha channel, and Base64.DEFAULT breaks the output into
        // lines.
        immagex.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

        return imageEncoded;
    }

    //listener for clicks on poster, bubble and title buttons in bottom layout
    class OnMemeButtonsClickListener implements View.OnClickListener {

        /**
         * Each branch sets the full visible state of one layout. The photo's saved pan and zoom
         * and the one-or-two-bubble choice carry over between layouts.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.f_meme_creator_posterBtn:
                    //show crop frame layout...
                    cropFrameLayout.setVisibility(View.VISIBLE);
                    secondEditTextWithTextView.setVisibility(View.VISIBLE);
                    //...set width of the first edit text
                    if (ActivityUtil.isTablet(getActivity()))
                        firstEditText.setEms(10);
                    else
                        firstEditText.setEms(5);
                    headerTextView.setText(R.string.lbl_choose_busterc_title);
                    headerIcon.setImageResource(R.drawable.ic_picture_dark);
                    firstTitleTextViewinImageview.setVisibility(View.INVISIBLE);
                    secondTitleTextViewinImageview.setVisibility(View.INVISIBLE);
                    firstPosterTextView.setVisibility(View.VISIBLE);
                    secondPosterTextView.setVisibility(View.VISIBLE);
                    plusButton.setVisibility(View.GONE);
                    minusButton.setVisibility(View.GONE);
                    bubbleLayout.setVisibility(View.INVISIBLE);
                    bubble2Layout.setVisibility(View.INVISIBLE);
                    photoImageView.setOnTouchListener(mImageViewTouchListener);
                    // Poster layout reattaches the photo touch listener and restores the scale and
                    // offset it saved, so an earlier crop comes back after switching away and
                    // returning.
                    photoImageView.setScaleX(mImageViewTouchListener.scale);
                    photoImageView.setScaleY(mImageViewTouchListener.scale);
                    photoImageView.setTranslationX(mImageViewTouchListener.savedTranslationX);
                    photoImageView.setTranslationY(mImageViewTouchListener.savedTranslationY);
                    break;
                case R.id.f_meme_creator_bubbleBtn:
                    //hide crop frame layout...
                    cropFrameLayout.setVisibility(View.GONE);
                    // With one bubble selected the second text field is hidden; with two, the
                    // second bubble is shown and the field keeps its current visibility.
                    if (minusButton.isSelected())
                        secondEditTextWithTextView.setVisibility(View.INVISIBLE);
                    else
                        bubble2Layout.setVisibility(View.VISIBLE);
                    //...set width of the first edit text
                    if (ActivityUtil.isTablet(getActivity()))
                        firstEditText.setEms(7);
                    else
                        firstEditText.setEms(3);
                    headerTextView.setText(R.string.lbl_write_bubble);
                    headerIcon.setImageResource(R.drawable.ic_quotes);
                    firstTitleTextViewinImageview.setVisibility(View.INVISIBLE);
                    secondTitleTextViewinImageview.setVisibility(View.INVISIBLE);
                    firstPosterTextView.setVisibility(View.INVISIBLE);
                    secondPosterTextView.setVisibility(View.INVISIBLE);
                    plusButton.setVisibility(View.VISIBLE);
                    minusButton.setVisibility(View.VISIBLE);
                    bubbleLayout.setVisibility(View.VISIBLE);
                    // Bubble and title layouts detach the photo listener and reset the photo to no
                    // scale or offset, while the listener keeps its values for the next poster
                    // visit.
                    photoImageView.setOnTouchListener(null);
                    photoImageView.setScaleX(1f);
                    photoImageView.setScaleY(1f);
                    photoImageView.setTranslationX(0f);
                    photoImageView.setTranslationY(0f);
                    break;
                case R.id.f_meme_creator_titleBtn:
                    //hide crop frame layout...
                    cropFrameLayout.setVisibility(View.GONE);
                    secondEditTextWithTextView.setVisibility(View.VISIBLE);
                    //...set width of the first edit text
                    if (ActivityUtil.isTablet(getActivity()))
                        firstEditText.setEms(10);
                    else
                        firstEditText.setEms(5);
                    headerTextView.setText(R.string.lbl_choose_title_for_your_photo);
                    headerIcon.setImageResource(R.drawable.ic_meme_title);
                    firstTitleTextViewinImageview.setVisibility(View.VISIBLE);
                    secondTitleTextViewinImageview.setVisibility(View.VISIBLE);
                    firstPosterTextView.setVisibility(View.INVISIBLE);
                    secondPosterTextView.setVisibility(View.INVISIBLE);
                    plusButton.setVisibility(View.GONE);
                    minusButton.setVisibility(View.GONE);
                    bubbleLayout.setVisibility(View.INVISIBLE);
                    bubble2Layout.setVisibility(View.INVISIBLE);
                    photoImageView.setOnTouchListener(null);
                    photoImageView.setScaleX(1f);
                    photoImageView.setScaleY(1f);
                    photoImageView.setTranslationX(0f);
                    photoImageView.setTranslationY(0f);
                    break;
            }

        }
    }

    /**
     * Keeps plus and minus as a choice between one and two bubbles. Clicking the button already
     * selected changes nothing; otherwise the selection moves, and the second bubble and its text
     * field are shown or hidden together.
     */
    class OnPlusMinusOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.f_meme_creator_plusBtn:
                    if (plusButton.isSelected()) {
                    } else {
                        plusButton.setSelected(true);
                        minusButton.setSelected(false);

                        secondEditTextWithTextView.setVisibility(View.VISIBLE);
                        bubble2Layout.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.f_meme_creator_minusBtn:
                    if (minusButton.isSelected()) {

                    } else {
                        minusButton.setSelected(true);
                        plusButton.setSelected(false);

                        secondEditTextWithTextView.setVisibility(View.INVISIBLE);
                        bubble2Layout.setVisibility(View.INVISIBLE);
                    }
                    break;
            }

        }
    }

    /**
     * Starts the capture and upload when Next is pressed.
     */
    class OnNextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            takeScreenshotAndSendToServer();
        }
    }

    /**
     * Both bubbles' rotate and flip buttons share this listener, and the button's tag, 1 or 2,
     * picks the bubble. Rotate applies the stored angle and then advances it by 90, wrapping after
     * 270 to 0, so successive clicks give 90, 180, 270, 0, 90. Flip mirrors only the bubble image
     * horizontally, leaving the text and the pinch scale on the surrounding layout untouched.
     */
    class BubbleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.meme_bubble_rotate_btn:
                    if ((Integer) v.getTag() == 1) {
                        bubble.setRotation(rotationDegrees);
                        if (rotationDegrees != 270) {
                            rotationDegrees += 90;
                        } else {
                            rotationDegrees = 0;
                        }
                    } else {
                        bubble2.setRotation(rotationDegrees2);
                        if (rotationDegrees2 != 270) {
                            rotationDegrees2 += 90;
                        } else {
                            rotationDegrees2 = 0;
                        }
                    }
                    break;
                case R.id.meme_bubble_flip_btn:
                    if ((Integer) v.getTag() == 1) {
                        if (bubble1isFLipped) {
                            bubble.setScaleX(1f);
                            bubble.setScaleY(1f);
                        } else {
                            bubble.setScaleX(-1f);
                            bubble.setScaleY(1f);
                        }

                        bubble1isFLipped = !bubble1isFLipped;
                    } else {
                        if (bubble2isFLipped) {
                            bubble2.setScaleX(1f);
                            bubble2.setScaleY(1f);
                        } else {
                            bubble2.setScaleX(-1f);
                            bubble2.setScaleY(1f);
                        }

                        bubble2isFLipped = !bubble2isFLipped;
                    }

                    break;
            }
        }
    }

    /**
     * Drags and pinch-scales a whole bubble layout, so its image, text and buttons move together;
     * the layout's tag, 1 or 2, picks which bubble's scale and offset fields are used.
     */
    class BubbleOnTouchListener implements View.OnTouchListener {

        @Override
        @SuppressLint("NewApi")
        public boolean onTouch(View v, MotionEvent event) {
            // Stops the enclosing ScrollView from taking over the gesture as a scroll while the
            // bubble is being handled.
            mScrollView.requestDisallowInterceptTouchEvent(true);
            int bubbleNumber = (Integer) v.getTag();
            // Raw screen coordinates are used because the view itself moves during the drag, which
            // would shift view-relative coordinates under the finger.
            int X = (int) event.getRawX();
            int Y = (int) event.getRawY();

            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:

                    _xStart = X;
                    _yStart = Y;
                    break;

                case MotionEvent.ACTION_UP:
                    if (bubbleNumber == 1) {

                        savedTranslationX = v.getTranslationX();
                        savedTranslationY = v.getTranslationY();
                    } else {
                        savedTranslationXforBubble2 = v.getTranslationX();
                        savedTranslationYforBubble2 = v.getTranslationY();
                    }
                    // ACTION_UP stores the current offset as the base for the next drag and
                    // returns to drag mode.
                    mode = DRAG;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(event);
                    // A second finger switches to zoom only when the fingers are more than 10 px
                    // apart, which also keeps the later division by oldDist away from near-zero
                    // values.
                    if (oldDist > 10f) {
                        mode = ZOOM;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // After one of two fingers lifts, moves are ignored until ACTION_UP resets the
                    // mode.
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == ZOOM) {
                        newDist = spacing(event);
                        if (newDist > 10f) {
                            if (bubbleNumber == 1) {
                                // The update works out to scale * (3 + r) / 4, with r = newDist /
                                // oldDist, so the scale moves a quarter of the way toward the
                                // pinch ratio on each event. For example, at scale 1 with the
                                // fingers twice as far apart as at the previous event (r = 2),
                                // the new scale is 1.25. oldDist is then set to newDist, so each
                                // move event applies only the change since the previous one. The
                                // result is then clamped to 0.3..5.
                                float newRatio = (scale + scale * (newDist / oldDist)) / 2;
                                scale = (scale + newRatio) / 2;
                                scale = scale > 5 ? 5 : scale;
                                scale = scale < 0.3f ? 0.3f : scale;
                                v.setScaleX(scale);
                                v.setScaleY(scale);
                            } else {
                                float newRatio = (scaleBubble2 + scaleBubble2 * (newDist / oldDist)) / 2;
                                scaleBubble2 = (scaleBubble2 + newRatio) / 2;
                                scaleBubble2 = scaleBubble2 > 5 ? 5 : scaleBubble2;
                                scaleBubble2 = scaleBubble2 < 0.3f ? 0.3f : scaleBubble2;
                                v.setScaleX(scaleBubble2);
                                v.setScaleY(scaleBubble2);
                            }
                            oldDist = newDist;
                        }
                    } else if (mode == DRAG) {
                        float newTranslationX;
                        float newTranslationY;
                        if (bubbleNumber == 1) {
                            // Offset is the finger's travel since ACTION_DOWN added to the offset
                            // saved at the last ACTION_UP.
                            newTranslationX = X - _xStart + savedTranslationX;
                            newTranslationY = Y - _yStart + savedTranslationY;
                        } else {
                            newTranslationX = X - _xStart + savedTranslationXforBubble2;
                            newTranslationY = Y - _yStart + savedTranslationYforBubble2;
                        }
                        // Limits scale with screen density: at density 2 on a 720 px wide photo, x
                        // is held between -200 and 520 px, and y between -190 and the photo height
                        // minus 190.
                        float density = getResources().getDisplayMetrics().density;

                        // keep the bubble within the photo bounds
                        if (newTranslationX < -100 * density)
                            newTranslationX = -100 * density;
                        if (newTranslationX > photoImageView.getWidth() - 100 * density)
                            newTranslationX = photoImageView.getWidth() - 100 * density;
                        if (newTranslationY < -95 * density)
                            newTranslationY = -95 * density;
                        if (newTranslationY > photoImageView.getHeight() - 95 * density) {
                            newTranslationY = photoImageView.getHeight() - 95 * density;
                        }

                        v.setTranslationX(newTranslationX);
                        v.setTranslationY(newTranslationY);

                    }
                    break;
            }
            // Returning true consumes every event, so the following move and up events keep coming
            // to this listener.
            imageviewRelativeLayout.invalidate();
            return true;
        }
    }

    /**
     * Pans and zooms the photo in poster layout. Its own mode, start point, distances, scale and
     * offsets shadow the outer fields of the same names, so photo gestures leave bubble state
     * alone. The poster branch of OnMemeButtonsClickListener reads scale and the saved offsets to
     * restore the photo.
     */
    class ImageViewTouchListener implements View.OnTouchListener {

        static final int DRAG = 0;
        static final int ZOOM = 1;
        static final int NONE = 2;
        private float _xStart;
        private float _yStart;
        int mode = DRAG;
        float oldDist = 1f;
        float newDist = 1f;
        float scale = 1f;
        private float savedTranslationX = 0f;
        private float savedTranslationY = 0f;

        @Override
        @SuppressLint("NewApi")
        public boolean onTouch(View v, MotionEvent event) {
            mScrollView.requestDisallowInterceptTouchEvent(true);
            float X = event.getRawX();
            float Y = event.getRawY();

            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    _xStart = X;
                    _yStart = Y;
                    break;
                case MotionEvent.ACTION_UP:
                    // The offset saved here is the base for the next drag and is what poster
                    // layout restores later.
                    savedTranslationX = v.getTranslationX();
                    savedTranslationY = v.getTranslationY();

                    mode = DRAG;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(event);
                    // The same 10 px threshold as for bubbles decides whether a second finger
                    // starts a zoom.
                    if (oldDist > 10f) {
                        mode = ZOOM;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == ZOOM) {
                        newDist = spacing(event);
                        if (newDist > 10f) {

                            // Same smoothing as for the bubbles, scale * (3 + r) / 4, but the
                            // photo may grow to 7 instead of 5. oldDist is set to newDist after
                            // each update, so holding a pinch still leaves the scale where it
                            // is.
                            float newRatio = (scale + scale * (newDist / oldDist)) / 2;
                            scale = (scale + newRatio) / 2;
                            scale = scale > 7 ? 7 : scale;
                            scale = scale < 0.3f ? 0.3f : scale;
                            v.setScaleX(scale);
                            v.setScaleY(scale);
                            oldDist = newDist;
                        }
                    } else if (mode == DRAG) {
                        // The photo offset is not clamped, unlike the bubble drag.
                        v.setTranslationX(X - _xStart + savedTranslationX);
                        v.setTranslationY(Y - _yStart + savedTranslationY);
                    }
                    break;
            }
            imageviewRelativeLayout.invalidate();

            return true;
        }
    }

    /**
     * Copies one edit text's content into the title, poster and bubble text views with the same
     * index, so every layout already shows the current text when it is selected; editTextNumber 1
     * feeds the first views, any other value the second.
     */
    class MyTextWatcher implements TextWatcher {
        int editTextNumber;

        public MyTextWatcher(int editTextID) {
            editTextNumber = editTextID;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (editTextNumber == 1) {
                firstTitleTextViewinImageview.setText(s);
                firstPosterTextView.setText(s);
                bubbleTextView.setText(s);
            } else {
                secondTitleTextViewinImageview.setText(s);
                secondPosterTextView.setText(s);
                bubble2TextView.setText(s);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }
    }

    /**
     * Image loader listener that runs the loaded bitmap through the fragment's
     * checkBitmapRotation, using whatever orientation the fragment last read, before passing it
     * on. The fragment is held through a WeakReference, and nothing is passed on when it has been
     * cleared or is no longer added.
     */
    class CustomImageLoadingListener extends SimpleImageLoadingListener {
        WeakReference<MemeCreatorDialogFragment> mMemeCreatorDialogFragmentWeakReference;

        public CustomImageLoadingListener(MemeCreatorDialogFragment fragment) {
            mMemeCreatorDialogFragmentWeakReference = new WeakReference<MemeCreatorDialogFragment>(fragment);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            MemeCreatorDialogFragment fragment = mMemeCreatorDialogFragmentWeakReference.get();
            if (fragment != null && fragment.isAdded())
                super.onLoadingComplete(imageUri, view, fragment.checkBitmapRotation(loadedImage));
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
            // Failures are passed to the base listener unchanged.
            super.onLoadingFailed(imageUri, view, failReason);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // Cancellation is passed to the base listener unchanged.
            super.onLoadingCancelled(imageUri, view);
        }
    }
}
