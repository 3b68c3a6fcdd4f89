/* Stand-in for the data-binding runtime: the component handed to bindings (unused here). */
package androidx.databinding;

public interface DataBindingComponent {
}
