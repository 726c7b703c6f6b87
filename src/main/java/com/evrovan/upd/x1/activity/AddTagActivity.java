/*
 * Lets the user place up to five text or location tags over an image. onCreate reads the image Uri
 * from the intent extra "key_uri", decodes it into a bitmap and finds the views, then gives the
 * bitmap and listeners to the overlay with zoom turned off. That order matters because the overlay
 * setup needs both the bitmap and the views. The tag buttons show a fragment in the content
 * container, and the fragment reports back through onTagAdded or onTagCancelled, both of which
 * hide it. An added tag becomes a LabelView placed at a random point in the tag layout and
 * registered with the overlay.
 */
package com.evrovan.upd.x1.activity;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.fragment.LocationTagFragment;
import com.evrovan.upd.x1.fragment.OnTagFragmentInteractionListener;
import com.evrovan.upd.x1.fragment.TextTagFragment;
import com.evrovan.upd.x1.imageprocess.DrawableEventListener;
import com.evrovan.upd.x1.imageprocess.LabelView;
import com.evrovan.upd.x1.imageprocess.MyImageViewDrawableOverlay;
import com.evrovan.upd.x1.imageprocess.TagItem;
import com.evrovan.upd.x1.imagezoom.ImageZoomListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AddTagActivity extends BaseActivity implements View.OnClickListener, OnTagFragmentInteractionListener {

    private ContentResolver contentResolver;
    private Uri imageUri;
    private Bitmap bitmap;
    MyImageViewDrawableOverlay imageOverlay;
    RelativeLayout tagLayout;
    private FrameLayout contentContainer;
    List<LabelView> labelViews = new ArrayList<LabelView>();
    private ImageZoomListener zoomListener = new AddTagZoomListener(this);
    private DrawableEventListener drawableListener = new AddTagDrawableListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tag);
        contentResolver = getContentResolver();
        readImageUri();
        initViews();
        setupOverlay();
    }

    /**
     * The extra must be present, because a null Uri throws when its scheme is read during
     * decoding.
     */
    private void readImageUri() {
        this.imageUri = (Uri) getIntent().getParcelableExtra("key_uri");
        decodeBitmap();
    }

    /**
     * The stream is closed in finally whenever it was opened; a failure on close is ignored
     * because decoding has already finished or failed.
     */
    private void decodeBitmap() {
        InputStream inputStream = null;
        try {
            inputStream = openImageStream(imageUri);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Uris with the "file" scheme are opened directly from their path, and every other scheme goes
     * through the ContentResolver; a missing file shows a toast and returns null instead of
     * throwing.
     */
    private InputStream openImageStream(Uri imageUri) {
        InputStream inputStream = null;
        try {
            inputStream = imageUri.getScheme().equals("file") ?
                    new FileInputStream(imageUri.getPath())
                    : contentResolver.openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            Toast.makeText(this, "无法打开图片！", Toast.LENGTH_SHORT).show();
        }
        return inputStream;
    }

    private void initViews() {
        setTitleBarVisibility(View.GONE);
        imageOverlay = (MyImageViewDrawableOverlay) findViewById(R.id.add_tag_imageview);
        tagLayout = (RelativeLayout) findViewById(R.id.add_tag_lay);
        contentContainer = (FrameLayout) findViewById(R.id.activity_basefull_content);
    }

    private void setupOverlay() {
        imageOverlay.setImageBitmap(bitmap);
        imageOverlay.setDrawableEventListener(drawableListener);
        imageOverlay.setZoomListener(zoomListener);
        imageOverlay.setZoomEnabled(false);
    }

    /**
     * The container is made visible before the replace; addToBackStack lets either the back key or
     * hideTagFragment remove the fragment again.
     */
    private void showTextTagFragment() {
        contentContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new TextTagFragment(), "text_tag").addToBackStack(null).commit();
    }

    /**
     * Pops the entry pushed by the show methods and hides the container again.
     */
    private void hideTagFragment() {
        contentContainer.setVisibility(View.GONE);
        getSupportFragmentManager().popBackStack();
    }

    private void showLocationTagFragment() {
        contentContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new LocationTagFragment(), "location_tag")
                .addToBackStack(null).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open tag fragment; the default back handling runs only when the
            // back stack is empty.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                result = true;
            } else
                result = super.onKeyDown(keyCode, event);
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_back:
                finish();
                break;
            case R.id.right_next:
                List<TagItem> tagItems = new ArrayList<TagItem>();
                for (LabelView labelView : labelViews) {
                    tagItems.add(labelView.getTagItem());
                }

                break;
            case R.id.text_tag:
                showTextTagFragment();
                break;
            case R.id.location_tag:
                showLocationTagFragment();
                break;
        }
    }

    @Override
    public void onTagAdded(String tag, int tagType) {
        hideTagFragment();
        addTagItem(new TagItem(tagType, tag));
    }

    @Override
    public void onTagCancelled() {
        hideTagFragment();
    }

    /**
     * Example: with five labels already placed, a sixth tag only shows a toast. Otherwise the
     * pivot is random inside the tag layout, and since nextInt needs a positive bound, the layout
     * must already have been measured.
     */
    private void addTagItem(TagItem tagItem) {
        if (labelViews.size() >= 5) {
            Toast.makeText(this, "您只能添加5个标签！", Toast.LENGTH_SHORT).show();
        } else {
            Random random = new Random();
            int pivotX = random.nextInt(tagLayout.getWidth());
            int pivotXY = random.nextInt(tagLayout.getHeight());
            // Only for the first label, and only when both random values are 0, does the pivot
            // move to just left of the overlay's centre; on a 1080-wide overlay x becomes 540 - 10
            // = 530.
            if (labelViews.size() == 0 && pivotX == 0 && pivotXY == 0) {
                pivotX = imageOverlay.getWidth() / 2 - 10;
                pivotXY = imageOverlay.getHeight() / 2;
            }
            LabelView labelView = new LabelView(this);
            labelView.bindTag(tagItem);
            addLabelView(imageOverlay, tagLayout, labelView, pivotX, pivotXY);
            labelViews.add(labelView);
        }
    }

    /**
     * Positions the label inside the view group first, then registers it with the overlay and
     * gives it a touch listener that holds both.
     */
    public static void addLabelView(final MyImageViewDrawableOverlay imageView, ViewGroup viewGroup, LabelView tag, int pivotX, int pivotY) {
        positionLabel(viewGroup, tag, pivotX, pivotY);
        attachLabel(imageView, tag);
    }

    /**
     * Reverses addLabelView by detaching the label from the view group and removing it from the
     * overlay.
     */
    public static void removeLabelView(final MyImageViewDrawableOverlay imageView, ViewGroup viewGroup, LabelView tag) {
        viewGroup.removeView(tag);
        imageView.removeLabel(tag);
    }

    private static void positionLabel(ViewGroup mainLayout, LabelView tag, int pivotX, int pivotY) {
        tag.attachTo(mainLayout, pivotX, pivotY);
    }

    private static void attachLabel(final MyImageViewDrawableOverlay imageView, final LabelView tag) {
        imageView.addLabel(tag);
        tag.setOnTouchListener(new LabelTouchListener(imageView, tag));
    }
}
