/*
 * Holds typed references to the views of one layout. The public constructor has mapBindings walk
 * the root and fill an 8-slot array, slot 0 being the root and slots 1 to 7 the id views listed in
 * sViewsWithIds, then the private constructor casts each slot into its field. The other overrides
 * are empty or return constants, so after construction the object only serves as a set of view
 * references.
 */
package com.lorrotix.jingling.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrotix.jingling.R;
import com.lorrotix.jingling.widget.FilterImageView;
import com.lorrotix.jingling.widget.TemplateView;

/**
 * Views of activity_local_picture_edit. flPhotoParent holds the picture and the watermark, so
 * drawing it gives the image that is saved.
 */
public class ActivityLocalPictureEditBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings fills; each slot number here
     * must match the index cast in the private constructor.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.close, 1);
        sViewsWithIds.put(R.id.tv_save, 2);
        sViewsWithIds.put(R.id.fl_photo_parent, 3);
        sViewsWithIds.put(R.id.img_picture, 4);
        sViewsWithIds.put(R.id.tmv_watermark, 5);
        sViewsWithIds.put(R.id.ll_watermark, 6);
        sViewsWithIds.put(R.id.ll_filter, 7);
    }

    @NonNull
    public final ImageView close;

    @NonNull
    public final TextView tvSave;

    @NonNull
    public final RelativeLayout flPhotoParent;

    @NonNull
    public final FilterImageView imgPicture;

    @NonNull
    public final TemplateView tmvWatermark;

    @NonNull
    public final LinearLayout llWatermark;

    @NonNull
    public final LinearLayout llFilter;

    public ActivityLocalPictureEditBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the array size: the root plus the seven id views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private ActivityLocalPictureEditBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked.
        super(bindingComponent, root, 0);
        // Each cast assumes the view class used in the layout; changing a view's class there makes
        // construction throw ClassCastException.
        this.close = (ImageView) bindings[1];
        this.tvSave = (TextView) bindings[2];
        this.flPhotoParent = (RelativeLayout) bindings[3];
        this.imgPicture = (FilterImageView) bindings[4];
        this.tmvWatermark = (TemplateView) bindings[5];
        this.llWatermark = (LinearLayout) bindings[6];
        this.llFilter = (LinearLayout) bindings[7];
        // Tags the root with this binding so it can be found again from the view.
        setRootTag(root);
    }

    // No variables and no expressions: nothing to invalidate or execute.
    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts any variable id and stores nothing.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
