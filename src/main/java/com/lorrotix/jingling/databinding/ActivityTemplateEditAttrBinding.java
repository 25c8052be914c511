/*
 * Gives typed access to the four id-bearing views of activity_template_edit_attr, built either
 * from an existing root through the public constructor or freshly through inflate. Both paths end
 * in mapBindings, which uses sViewsWithIds to place each view it finds in a five-slot array. The
 * private constructor then casts those slots into the fields. No data variables exist, so nothing
 * changes after construction.
 */
package com.lorrotix.jingling.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorrotix.jingling.R;

/**
 * Views of activity_template_edit_attr: the title row with back and save, and the value input.
 */
public class ActivityTemplateEditAttrBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.img_back, 1);
        sViewsWithIds.put(R.id.tv_attr_title, 2);
        sViewsWithIds.put(R.id.tv_save, 3);
        sViewsWithIds.put(R.id.et_attr_value, 4);
    }

    @NonNull
    public final ImageView imgBack;

    @NonNull
    public final TextView tvAttrTitle;

    @NonNull
    public final TextView tvSave;

    @NonNull
    public final EditText etAttrValue;

    public ActivityTemplateEditAttrBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root at 0 and the four mapped ids at 1 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ActivityTemplateEditAttrBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.imgBack = (ImageView) bindings[1];
        this.tvAttrTitle = (TextView) bindings[2];
        this.tvSave = (TextView) bindings[3];
        // Each cast requires the view at that id in the layout to be of the field's type;
        // otherwise a ClassCastException is thrown here.
        this.etAttrValue = (EditText) bindings[4];
        // Tags the root with this binding so a later DataBindingUtil.getBinding(root) returns it
        // instead of building a new one.
        setRootTag(root);
    }

    /** Without a parent the root's layout_* attributes are dropped; the container sets them. */
    @NonNull
    public static ActivityTemplateEditAttrBinding inflate(@NonNull LayoutInflater inflater) {
        // inflateInternal inflates the layout and builds the binding with the default
        // DataBindingComponent, which stays null unless the app has installed one through
        // DataBindingUtil.setDefaultComponent.
        return ViewDataBinding.<ActivityTemplateEditAttrBinding>inflateInternal(inflater, R.layout.activity_template_edit_attr, null, false,
                DataBindingUtil.getDefaultComponent());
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
        // Accepts any variable id and reports success without storing the value.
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
