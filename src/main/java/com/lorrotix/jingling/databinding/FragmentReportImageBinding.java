/*
 * Exposes the five id-bearing views of fragment_report_image as typed final fields. Both inflate
 * and the public constructor lead to mapBindings, which walks the tree once and, guided by
 * sViewsWithIds, drops each matching view into a six-slot array. The private constructor casts
 * slots 1 to 5 in the order of the map. The layout binds no data, so these view references are all
 * the class provides.
 */
package com.lorrotix.jingling.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrotix.jingling.R;

/**
 * Views of fragment_report_image: the write button, the image grid with its empty view, and the
 * save and delete buttons for the selection.
 */
public class FragmentReportImageBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Pairs each id with its array slot. Adding a view means a new entry here, a larger size in
     * the constructor call and a new cast.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_to_write_image, 1);
        sViewsWithIds.put(R.id.report_image_list, 2);
        sViewsWithIds.put(R.id.empty_view, 3);
        sViewsWithIds.put(R.id.tv_save, 4);
        sViewsWithIds.put(R.id.tv_delete, 5);
    }

    @NonNull
    public final TextView tvToWriteImage;

    @NonNull
    public final RecyclerView reportImageList;

    @NonNull
    public final TextView emptyView;

    @NonNull
    public final TextView tvSave;

    @NonNull
    public final TextView tvDelete;

    public FragmentReportImageBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 6 is the root plus the five ids; any slot number at or above it would fall outside
        // the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private FragmentReportImageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.tvToWriteImage = (TextView) bindings[1];
        this.reportImageList = (RecyclerView) bindings[2];
        this.emptyView = (TextView) bindings[3];
        this.tvSave = (TextView) bindings[4];
        this.tvDelete = (TextView) bindings[5];
        setRootTag(root);
    }

    /** Without a parent the root's layout_* attributes are dropped; the container sets them. */
    @NonNull
    public static FragmentReportImageBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and attachToRoot false, the returned root is not yet in any view
        // hierarchy.
        return ViewDataBinding.<FragmentReportImageBinding>inflateInternal(inflater, R.layout.fragment_report_image, null, false,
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
        // Returning false tells the base class that no observed field changed, so no rebind is
        // scheduled.
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
