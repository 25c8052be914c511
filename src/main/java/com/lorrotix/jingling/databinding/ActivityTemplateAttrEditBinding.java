package com.lorrotix.jingling.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrotix.jingling.R;

/**
 * Views of activity_template_attr_edit. llHead is the included title bar, a plain layout without a
 * binding of its own, so it is typed View and its children are looked up with findViewById.
 */
public class ActivityTemplateAttrEditBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_head, 1);
        sViewsWithIds.put(R.id.edit_text, 2);
    }

    @NonNull
    public final View llHead;

    @NonNull
    public final EditText editText;

    public ActivityTemplateAttrEditBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ActivityTemplateAttrEditBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.llHead = (View) bindings[1];
        this.editText = (EditText) bindings[2];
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
