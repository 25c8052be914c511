/*
 * Wraps one report image cell. mapBindings finds the thumbnail and the selection-mark views and
 * puts them in a three-slot array, and the private constructor casts them into fields. inflate
 * creates a cell without a parent, and setRootTag links the cell root back to this binding. Having
 * no variables, the binding never rebinds.
 */
package com.lorrotix.jingling.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorrotix.jingling.R;

/**
 * Views of one report image cell: the thumbnail and its selection mark.
 */
public class ItemReportBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        // iv_recycle_item goes to slot 1 and select_indicator to slot 2, the indexes the
        // constructor reads.
        sViewsWithIds.put(R.id.iv_recycle_item, 1);
        sViewsWithIds.put(R.id.select_indicator, 2);
    }

    @NonNull
    public final ImageView ivRecycleItem;

    @NonNull
    public final ImageView selectIndicator;

    public ItemReportBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 covers slot 0 for the root and the two ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ItemReportBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observable fields: nothing in the cell is watched for changes.
        super(bindingComponent, root, 0);
        this.ivRecycleItem = (ImageView) bindings[1];
        this.selectIndicator = (ImageView) bindings[2];
        setRootTag(root);
    }

    /** Without a parent the root's layout_* attributes are dropped; the container sets them. */
    @NonNull
    public static ItemReportBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<ItemReportBinding>inflateInternal(inflater, R.layout.item_report, null, false,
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
        // Answers true for any id, though nothing is stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are registered, so there is never a change to report.
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
