/*
 * Stand-in for androidx.databinding.DataBindingComponent of the androidx.databinding runtime, which
 * Maven Central does not serve. The app declares no binding adapters, so it is an empty marker.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
