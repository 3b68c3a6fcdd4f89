/*
 * Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime is not served by
 * the registries here). Holds the root view; a binding's variables are applied at once by
 * executeBindings.
 */
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {
    private final View mRoot;

    /**
     * The component and field count are ignored here; the library keeps a listener slot per field.
     */
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    protected abstract void executeBindings();

    public void executePendingBindings() {
        executeBindings();
    }

    protected void requestRebind() {
        executePendingBindings();
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent);
    }
}
