/*
 * Abstract data binding type for the pupu_root_layout layout, exposing its ViewStub wrapped in a
 * ViewStubProxy. Each static inflate and bind overload ends in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with R.layout.pupu_root_layout. Overloads that lack a component pass
 * DataBindingUtil.getDefaultComponent(). PupuRootLayoutBindingImpl supplies the concrete wiring,
 * including the included toolbar.
 */
package com.prinevo.adkx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.prinevo.adkx.R;

public abstract class PupuRootLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ViewStubProxy pupuViewStub;

  protected PupuRootLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewStubProxy pupuViewStub) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pupuViewStub = pupuViewStub;
  }

  @NonNull
  public static PupuRootLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent and attachToRoot false, so the caller attaches the root
    // view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PupuRootLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, keeping the caller's parent and attach choice.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PupuRootLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both inflate paths end here, tied to pupu_root_layout by the layout id.
    return ViewDataBinding.<PupuRootLayoutBinding>inflateInternal(inflater, R.layout.pupu_root_layout, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static PupuRootLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Equivalent to passing a null parent and false for attachToRoot to the overload above.
    return ViewDataBinding.<PupuRootLayoutBinding>inflateInternal(inflater, R.layout.pupu_root_layout, null, false, component);
  }

  public static PupuRootLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PupuRootLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view came from pupu_root_layout.
    return (PupuRootLayoutBinding)bind(component, view, R.layout.pupu_root_layout);
  }
}
