/*
 * Binds fragment_template's tab strip, its two top buttons and its page pager into typed fields.
 * mapBindings fills a five-slot array from the root using the id-to-slot table. The private
 * constructor casts each slot and tags the root so the binding can be found from it later. The
 * layout has no variables, so every binding hook gives a fixed answer and does nothing else.
 */
package com.lorrotix.jingling.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.lorrotix.jingling.R;

/**
 * Views of fragment_template. The children of templateTabs are the tabs, in page order.
 */
public class FragmentTemplateBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.template_tabs, 1);
        sViewsWithIds.put(R.id.iv_to_vip, 2);
        sViewsWithIds.put(R.id.iv_to_mine, 3);
        sViewsWithIds.put(R.id.vp_template_page, 4);
    }

    @NonNull
    public final LinearLayout templateTabs;

    /**
     * Typed TextView, so the iv_to_vip view in the layout must be a TextView or the cast in the
     * constructor fails.
     */
    @NonNull
    public final TextView ivToVip;

    @NonNull
    public final TextView ivToMine;

    @NonNull
    public final ViewPager2 vpTemplatePage;

    public FragmentTemplateBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root at 0, then template_tabs through vp_template_page at 1 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private FragmentTemplateBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // Only the container itself is bound; its child tabs get no fields of their own.
        this.templateTabs = (LinearLayout) bindings[1];
        this.ivToVip = (TextView) bindings[2];
        this.ivToMine = (TextView) bindings[3];
        this.vpTemplatePage = (ViewPager2) bindings[4];
        setRootTag(root);
    }

    /** Without a parent the root's layout_* attributes are dropped; the container sets them. */
    @NonNull
    public static FragmentTemplateBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<FragmentTemplateBinding>inflateInternal(inflater, R.layout.fragment_template, null, false,
                DataBindingUtil.getDefaultComponent());
    }

    // No variables and no expressions: nothing to invalidate or execute.
    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // With no expressions there is never anything waiting for executePendingBindings.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Ignores the value and answers true for any id.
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
