/*
 * Wraps one template page, whose only id-bearing view is the watermark list. Unlike the parentless
 * inflate methods, the one here takes a parent and an attach flag and passes both on to
 * inflateInternal. Either way, mapBindings fills a two-slot array and the private constructor
 * casts slot 1 to RecyclerView. No data is bound.
 */
package com.lorrotix.jingling.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrotix.jingling.R;

/**
 * Views of one template page: the list of the group's watermarks.
 */
public class ItemTemplatePageBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rc_watermark, 1);
    }

    @NonNull
    public final RecyclerView rcWatermark;

    public ItemTemplatePageBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 2 slots: the root and rc_watermark.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ItemTemplatePageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.rcWatermark = (RecyclerView) bindings[1];
        // Tags the root so DataBindingUtil.getBinding can recover this binding from the page view.
        setRootTag(root);
    }

    /**
     * Passing the parent lets the root's layout_* attributes resolve against it. When attachToRoot
     * is true the root is added to the parent; otherwise the caller must add it.
     */
    @NonNull
    public static ItemTemplatePageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return ViewDataBinding.<ItemTemplatePageBinding>inflateInternal(inflater, R.layout.item_template_page, root, attachToRoot,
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
