/*
 * Holds typed references to the six views of activity_record_after that carry ids. The public
 * constructor has mapBindings walk the root's tree once and fill a seven-slot array, using
 * sViewsWithIds to turn each id into a slot. The private constructor then casts slots 1 to 6 into
 * the final fields and tags the root. The layout has no variables or expressions, so the overrides
 * only report that there is nothing to bind.
 */
package com.lorrotix.jingling.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrotix.jingling.R;

/**
 * Views of activity_record_after that RecordAfterActivity reads: the photo preview, the video
 * player and its progress row. The operation bar is found with findViewById instead.
 */
public class ActivityRecordAfterBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a view id to its slot in the array that mapBindings returns; these slot numbers must
     * match the indexes the private constructor reads.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.img_preview, 1);
        sViewsWithIds.put(R.id.video_view, 2);
        sViewsWithIds.put(R.id.img_play, 3);
        sViewsWithIds.put(R.id.tv_current_time, 4);
        sViewsWithIds.put(R.id.seek_bar, 5);
        sViewsWithIds.put(R.id.tv_total_time, 6);
    }

    @NonNull
    public final ImageView imgPreview;

    @NonNull
    public final VideoView videoView;

    @NonNull
    public final ImageView imgPlay;

    @NonNull
    public final TextView tvCurrentTime;

    @NonNull
    public final SeekBar seekBar;

    @NonNull
    public final TextView tvTotalTime;

    public ActivityRecordAfterBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the array size: slot 0 for the root plus six id slots, so img_preview, for example,
        // lands in bindings[1].
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ActivityRecordAfterBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 declares no observable fields, which is why onFieldChange never has one to report.
        super(bindingComponent, root, 0);
        this.imgPreview = (ImageView) bindings[1];
        this.videoView = (VideoView) bindings[2];
        this.imgPlay = (ImageView) bindings[3];
        this.tvCurrentTime = (TextView) bindings[4];
        this.seekBar = (SeekBar) bindings[5];
        this.tvTotalTime = (TextView) bindings[6];
        // Tags the root with this binding so DataBindingUtil can find it from the view later,
        // without mapping the tree again.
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
