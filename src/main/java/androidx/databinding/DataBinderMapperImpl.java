/*
 * Picks the binding class for an inflated layout id. getDataBinder switches on layoutId and builds
 * the matching binding over the given root view and component, so each listed layout maps to
 * exactly one class. Any other id falls through to the default branch and yields null, so callers
 * must handle null as "this layout has no binding".
 */
package androidx.databinding;

import android.view.View;

import com.lorrotix.jingling.R;
import com.lorrotix.jingling.databinding.ActivityLocalPictureEditBinding;
import com.lorrotix.jingling.databinding.ActivityRecordAfterBinding;
import com.lorrotix.jingling.databinding.ActivityRecordeBindingImpl;
import com.lorrotix.jingling.databinding.ActivityTemplateAttrEditBinding;
import com.lorrotix.jingling.databinding.ActivityTemplateEditAttrBinding;
import com.lorrotix.jingling.databinding.FragmentReportImageBinding;
import com.lorrotix.jingling.databinding.FragmentTemplateBinding;
import com.lorrotix.jingling.databinding.ItemReportBinding;
import com.lorrotix.jingling.databinding.ItemTemplatePageBinding;

/**
 * Maps each binding layout of the app to its binding class, the job the data-binding compiler's
 * generated mapper does. activity_recorde_old has no binding implementation and is not mapped.
 */
public class DataBinderMapperImpl {

    /** Returns null for a layout without a binding. */
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A Java switch needs constant case labels, which R.layout ids are in the app module; a
        // new binding layout needs its own case here, or it gets null.
        switch (layoutId) {
            case R.layout.activity_recorde:
                return new ActivityRecordeBindingImpl(component, view);
            case R.layout.activity_record_after:
                return new ActivityRecordAfterBinding(component, view);
            case R.layout.activity_local_picture_edit:
                return new ActivityLocalPictureEditBinding(component, view);
            case R.layout.activity_template_attr_edit:
                return new ActivityTemplateAttrEditBinding(component, view);
            case R.layout.activity_template_edit_attr:
                return new ActivityTemplateEditAttrBinding(component, view);
            case R.layout.item_report:
                return new ItemReportBinding(component, view);
            case R.layout.fragment_report_image:
                return new FragmentReportImageBinding(component, view);
            case R.layout.fragment_template:
                return new FragmentTemplateBinding(component, view);
            case R.layout.item_template_page:
                return new ItemTemplatePageBinding(component, view);
            default:
                return null;
        }
    }
}
