/*
 * Abstract data binding type for the _include_pupu_toolbar layout, exposing the inflated Toolbar
 * as a field. Every static inflate and bind overload ends in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with that layout id. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent(). The result is cast to this type, and
 * IncludePupuToolbarBindingImpl is the concrete subclass in this document.
 */
package com.prinevo.adkx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prinevo.adkx.R;

public abstract class IncludePupuToolbarBinding extends ViewDataBinding {
  /**
   * Set once by the constructor and never reassigned, so callers can reach the toolbar without a
   * lookup.
   */
  @NonNull
  public final Toolbar PupuToolbar;

  protected IncludePupuToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar PupuToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.PupuToolbar = PupuToolbar;
  }

  @NonNull
  public static IncludePupuToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false through the component overload below, so the
    // caller must add the root view to a hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static IncludePupuToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form, with the default component filled in.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static IncludePupuToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both inflate paths meet here, and the layout id fixes which XML is inflated, regardless of
    // the caller.
    return ViewDataBinding.<IncludePupuToolbarBinding>inflateInternal(inflater, R.layout._include_pupu_toolbar, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static IncludePupuToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<IncludePupuToolbarBinding>inflateInternal(inflater, R.layout._include_pupu_toolbar, null, false, component);
  }

  public static IncludePupuToolbarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static IncludePupuToolbarBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from _include_pupu_toolbar, so a view from another
    // layout cannot be bound as this type.
    return (IncludePupuToolbarBinding)bind(component, view, R.layout._include_pupu_toolbar);
  }
}
