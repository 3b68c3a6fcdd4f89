/*
 * Stand-in for the data-binding runtime: inflates a layout and asks the app's
 * com.limelight.DataBinderMapperImpl (and the mappers it depends on) for its binding.
 */
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

public class DataBindingUtil {
    private static List<DataBinderMapper> sMappers;

    private static List<DataBinderMapper> mappers() {
        if (sMappers == null) {
            DataBinderMapper app = new com.limelight.DataBinderMapperImpl();
            List<DataBinderMapper> list = new ArrayList<>();
            list.add(app);
            list.addAll(app.collectDependencies());
            sMappers = list;
        }
        return sMappers;
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(View root, int layoutId) {
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(null, root, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        // A layout that no mapper binds throws here, where the library's bind returns null.
        throw new IllegalArgumentException("No binding for layout " + layoutId);
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(view);
        }
        return bind(view, layoutId);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only the first child is bound here; the library binds all added views when there are
        // several.
        return bind(content.getChildAt(0), layoutId);
    }
}
