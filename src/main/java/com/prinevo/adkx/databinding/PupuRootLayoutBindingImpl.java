/*
 * Concrete binding for the root layout, made of a LinearLayout at slot 0, the included toolbar
 * binding at slot 1 and a ViewStub at slot 2. The constructor reads these from a three-slot array
 * filled by mapBindings and links the toolbar as a contained binding and the stub proxy to this
 * binding. invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings each pass on
 * to the toolbar binding. executeBindings also runs the stub's binding, but only once one exists.
 * Its own dirty flag is a single bit guarded by synchronized(this), because the layout has no
 * variables.
 */
package com.prinevo.adkx.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.lifecycle.LifecycleOwner;

import com.prinevo.adkx.R;

public class PupuRootLayoutBindingImpl extends PupuRootLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Sized to 3, matching the binding array. The call below declares that the view at slot 0
        // includes _include_pupu_toolbar, whose binding goes into slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"_include_pupu_toolbar"},
            new int[] {1},
            new int[] {R.layout._include_pupu_toolbar});
        sViewsWithIds = new SparseIntArray();
        // Maps the stub's id to slot 2, so mapBindings puts the ViewStub there.
        sViewsWithIds.put(R.id.pupuViewStub, 2);
    }
    @Nullable
    private final IncludePupuToolbarBinding pupuToolbarBinding;
    @NonNull
    private final LinearLayout pupuRootView;

    private long mDirtyFlags = -1L;
    public PupuRootLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: 0 is the root LinearLayout, 1 is the toolbar binding and 2 is the ViewStub.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private PupuRootLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , new ViewStubProxy((ViewStub) bindings[2])
            );
        this.pupuToolbarBinding = (IncludePupuToolbarBinding) bindings[1];
        // Registers the toolbar as part of this binding, so it is treated as part of this parent.
        setContainedBinding(this.pupuToolbarBinding);
        this.pupuRootView = (LinearLayout) bindings[0];
        this.pupuRootView.setTag(null);
        // Lets a binding created when the stub is inflated know this binding as its parent.
        this.pupuViewStub.setContainingBinding(this);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 1L;
        }
        // The child is invalidated too, so a single call marks the whole tree dirty.
        pupuToolbarBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included toolbar counts as pending here, even when this binding's
        // own flag is clear.
        if (pupuToolbarBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the child's LiveData observers follow the same lifecycle as the parent.
        pupuToolbarBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Runs the toolbar's bindings after clearing its own flag.
        executeBindingsOn(pupuToolbarBinding);
        // Only when the stub has been inflated with a data-bound layout is there a binding, and
        // before that getBinding returns null, which this check skips.
        if (this.pupuViewStub.getBinding() != null) {
            executeBindingsOn(this.pupuViewStub.getBinding());
        }
    }

}
